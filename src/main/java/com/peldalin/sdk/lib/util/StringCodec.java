package com.peldalin.sdk.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes stored values under a key: the UTF-8 bytes are XORed with the key's bytes, then written
 * as Base64. The same key decodes them again.
 */
public final class StringCodec {

    private final byte[] key;

    public StringCodec(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String encode(String plain) {
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        return new String(xor(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
