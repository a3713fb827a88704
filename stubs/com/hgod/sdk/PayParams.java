package com.hgod.sdk;

import java.util.HashMap;

/** Stand-in for the channel SDK's purchase parameters: named strings and a pass-through extra. */
public class PayParams extends HashMap<String, String> {
    public String extra;
}
