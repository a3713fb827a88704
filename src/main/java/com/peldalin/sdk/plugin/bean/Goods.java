package com.peldalin.sdk.plugin.bean;

/** A good: its identifier, and its type (0 for goods that stay owned once bought). */
public class Goods {
    public String identifier;
    public int type;
}
