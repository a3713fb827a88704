package com.peldalin.sdk.plugin.bean;

import java.util.ArrayList;

/** The goods asset's JSON: {"result": [item, ...]}. */
public class GoodsWrapper {
    public ArrayList<Item> result;
}
