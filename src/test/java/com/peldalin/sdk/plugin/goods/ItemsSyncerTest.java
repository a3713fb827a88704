/*
 * Seeds the owned-goods table with one encoded row whose device id is not this install's, then
 * runs ItemsSyncer.syncOwnership under Robolectric. It checks that no item is found for that
 * identifier and that -1 is stored under SdkUtils' stamp key.
 */
package com.peldalin.sdk.plugin.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.peldalin.sdk.lib.internal.SdkCore;
import com.peldalin.sdk.lib.util.SdkUtils;
import com.peldalin.sdk.lib.util.StringCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemsSyncerTest {

    @Test
    public void syncOwnershipWithoutGoodsAssetEndsEmptyAndRecordsStamp() {
        Context app = RuntimeEnvironment.getApplication();
        // ItemDatabase.getInstance builds its helper from SdkCore's context, so init has to come
        // first.
        SdkCore.getInstance().init(app);
        // A row stored by another device is read and decoded, but not taken as owned.
        ContentValues row = new ContentValues();
        // StringCodec XORs with its key, so each column gives back its plain text only with the
        // same key it was encoded under.
        row.put("_identifier", new StringCodec("PLACEHD2").encode("gem_pack"));
        row.put("_deid", new StringCodec("PLACEHD1").encode("another-device"));
        ItemDatabase.getInstance().getHelper().insert("p_items_pd", row);

        ItemsSyncer syncer = new ItemsSyncer();
        syncer.syncOwnership();

        assertNull(syncer.findItem("gem_pack"));
        // The default of 0 lets an unwritten stamp fail the check, since only a stored -1 passes.
        assertEquals(-1L, app.getSharedPreferences(SdkUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(SdkUtils.KEY_STAMP, 0L));
    }
}
