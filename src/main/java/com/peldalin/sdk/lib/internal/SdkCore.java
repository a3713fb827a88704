package com.peldalin.sdk.lib.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the application context that the SDK's caller gives it once, through init, before any
 * other SDK call.
 */
public final class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    private Context context;

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Whether the app is a debuggable build. */
    public boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
