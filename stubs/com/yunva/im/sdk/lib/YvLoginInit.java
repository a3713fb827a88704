package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the voice-chat service SDK's start-up hook, which no registry serves: it only notes
 * the call.
 */
public class YvLoginInit {

    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i("YvLoginInit", "initApplicationOnCreate " + appId);
    }
}
