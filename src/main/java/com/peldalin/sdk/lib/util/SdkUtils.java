package com.peldalin.sdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldalin.sdk.lib.internal.SdkCore;

import java.util.UUID;

/**
 * Device id and stamp, kept in the SDK's shared preferences so that later runs read them.
 */
public final class SdkUtils {

    public static final String PREFS_NAME = "peldalin_sdk";
    private static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_STAMP = "stamp";

    private SdkUtils() {
    }

    /**
     * A random id made on first use and kept for this install.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static void setStamp(long stamp) {
        SdkCore.getInstance().getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(KEY_STAMP, stamp).commit();
    }
}
