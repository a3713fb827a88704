package com.peldalin.sdk.plugin.bean;

/** One entry of the goods list, and whether this device owns it. */
public class Item {
    public Goods goods;
    public boolean isOwned;
}
