package com.hgod.sdk;

import android.app.Application;

/** Stand-in for the channel SDK's Application base class: a plain Application. */
public class HgodApplication extends Application {
}
