/*
 * Reads an app asset whole into a String through one process-wide instance, which the first
 * getInstance call creates. Any IOException while opening or reading, including a missing asset,
 * gives null instead of an exception, so callers must check for null.
 */
package com.peldalin.sdk.lib.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text assets of the app.
 */
public final class AssetLoader {

    private static AssetLoader instance;

    private final Context context;

    private AssetLoader(Context context) {
        this.context = context;
    }

    public static synchronized AssetLoader getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the one passed in. Later calls ignore
            // their argument and return this same instance.
            instance = new AssetLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the asset's text as UTF-8, or null when the app has no such asset.
     */
    public String readText(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
