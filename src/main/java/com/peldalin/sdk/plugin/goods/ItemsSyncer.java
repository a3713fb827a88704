/*
 * Keeps an in-memory list of goods read from a JSON asset and marks which of them this device
 * owns, using a local database table. syncOwnership loads the list once per instance and clears
 * any owned flags that came from the JSON. It then sets isOwned for each stored identifier whose
 * encoded device key matches this device's key. persistOwned writes a row for an item of type 0
 * and flags that item owned in memory. The device key is encoded with one StringCodec key and
 * cached in a static field shared by all instances, while identifiers are encoded with a second
 * key.
 */
package com.peldalin.sdk.plugin.goods;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.peldalin.sdk.google.gson.Gson;
import com.peldalin.sdk.lib.internal.AssetLoader;
import com.peldalin.sdk.lib.internal.SdkCore;
import com.peldalin.sdk.lib.util.SdkUtils;
import com.peldalin.sdk.lib.util.StringCodec;
import com.peldalin.sdk.plugin.bean.GoodsWrapper;
import com.peldalin.sdk.plugin.bean.Item;

import java.util.ArrayList;

public final class ItemsSyncer {

    private static final String TAG = ItemsSyncer.class.getSimpleName();

    /**
     * Encoded device key, computed on the first getDeviceKey call and then shared by every
     * instance for the rest of the process.
     */
    private static String cachedDeviceId;

    private static final String deviceIdKey = "PLACEHD1";

    private static final String identifierKey = "PLACEHD2";

    /**
     * Null until loadGoods runs, so findItem and getItemAt return null before the first
     * syncOwnership.
     */
    private ArrayList<Item> items;
    /**
     * Set only after the first syncOwnership completes, so later calls neither reload the asset
     * nor query the table again.
     */
    private boolean loaded;
    private boolean initialized;

    private void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    private ArrayList<Item> getItems() {
        return items;
    }

    /**
     * If loadGoods throws, loaded stays false and the next call tries again. Stored identifiers
     * that match no loaded item are ignored.
     */
    public final synchronized void syncOwnership() {
        if (!loaded) {
            loadGoods();
            ArrayList<String> owned = queryOwnedIds();
            for (String key : owned) {
                Item item = findItem(key);
                if (item != null) {
                    item.isOwned = true;
                }
            }
            loaded = true;
        }
    }

    /**
     * Linear search by goods identifier that returns the first match or null. The item's
     * identifier is the receiver of equals, so a null key simply matches nothing.
     */
    public final Item findItem(String key) {
        ArrayList<Item> list = getItems();
        Item item = null;
        if (list != null) {
            int s = list.size();
            if (s != 0) {
                for (int i = 0; i < s; i++) {
                    Item itemAtIndex = list.get(i);
                    if (itemAtIndex.goods.identifier.equals(key)) {
                        item = itemAtIndex;
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns null only when the list is null or empty; an out-of-range index on a non-empty list
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    private Item getItemAt(int index) {
        Item item = null;

        ArrayList<Item> list = getItems();
        if (list != null) {
            int s = list.size();
            if (s != 0) {
                item = list.get(index);
            }
        }

        return item;
    }

    private boolean isItemOwned(String str) {
        Item item = findItem(str);
        return item != null && item.isOwned;
    }

    private void persistOwned(String itemKey) {
        Item item = findItem(itemKey);
        // Only goods of type 0 are stored; items of any other type are neither written nor flagged
        // owned.
        if (item != null && item.goods.type == 0) {
            StringCodec codec = new StringCodec(identifierKey);
            item.isOwned = true;
            ContentValues values = new ContentValues();
            // The identifier is stored encoded with identifierKey, so queryOwnedIds decodes it
            // with a codec built from the same key.
            values.put("_identifier", codec.encode(item.goods.identifier));
            // Each row is tagged with this device's encoded key, and queryOwnedIds keeps only rows
            // whose tag equals it.
            values.put("_deid", getDeviceKey());
            ItemDatabase.getInstance().getHelper().insert("p_items_pd", values);
        }
    }

    /**
     * Returns the decoded identifiers of rows whose stored device key equals getDeviceKey(). The
     * list is empty when the query gives no cursor or no matching rows.
     */
    private static ArrayList<String> queryOwnedIds() {
        ArrayList<String> owned = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ItemDatabase.getInstance().getHelper().rawQuery("SELECT _identifier, _deid FROM p_items_pd", null);
            if (cursor != null) {
                StringCodec decoder = null;
                while (cursor.moveToNext()) {
                    // The codec is created lazily on the first row, so an empty table never builds
                    // one.
                    if (decoder == null) {
                        decoder = new StringCodec(identifierKey);
                    }
                    String s = decoder.decode(cursor.getString(cursor.getColumnIndex("_identifier")));
                    if (cursor.getString(cursor.getColumnIndex("_deid")).equals(getDeviceKey())) {
                        owned.add(s);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return owned;
    }

    /**
     * Uses ANDROID_ID, and falls back to SdkUtils.getDeviceId only when that is null or empty. The
     * encoded result is cached, so any later change to the id goes unseen. There is no locking, so
     * concurrent first calls may each compute and store the value.
     */
    private static String getDeviceKey() {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        Context appContext = SdkCore.getInstance().getContext();
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String idToUse = TextUtils.isEmpty(androidId)
                ? SdkUtils.getDeviceId(appContext)
                : androidId;

        StringCodec codec = new StringCodec(deviceIdKey);
        cachedDeviceId = codec.encode(idToUse);
        return cachedDeviceId;
    }

    /**
     * Replaces items only when the asset parses into a wrapper with a non-null result. An empty
     * asset or a missing result keeps the previous list, or an empty one if there was none. Any
     * parse failure is rethrown as a RuntimeException.
     */
    private ArrayList<Item> loadGoods() {
        String content = readGoodsFile();
        if (!TextUtils.isEmpty(content)) {
            try {
                GoodsWrapper wrapper = new Gson().fromJson(content, GoodsWrapper.class);

                if (wrapper != null
                        && wrapper.result != null) {
                    items = wrapper.result;
                    // Owned flags from the asset are cleared so that ownership comes only from the
                    // database rows applied in syncOwnership.
                    for (Item item : items) {
                        if (item.isOwned) {
                            item.isOwned = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("parse goods.txt happened error.");
            }
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    private static String readGoodsFile() {
        Context appContext = SdkCore.getInstance().getContext();
        AssetLoader assetLoader = AssetLoader.getInstance(appContext);
        String content = assetLoader.readText(new StringBuilder().append((char) 104).append((char) 103).append((char) 111).append((char) 100).append('/')
                .append((char) 103).append((char) 111).append((char) 111).append((char) 100).append((char) 115).append('.')
                .append((char) 116).append((char) 120).append((char) 116).toString());
        // Outside debug mode, an empty asset sets the stamp to -1 and yields null. In debug mode
        // the empty text is returned, and loadGoods treats either result as no goods.
        if (TextUtils.isEmpty(content) && !SdkCore.getInstance().isDebug()) {
            SdkUtils.setStamp(-1L);
            content = null;
        }
        return content;
    }

}
