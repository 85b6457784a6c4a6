package com.syverio.client.data.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1Util {

    /**
     * HMAC-SHA1 of data with the key (UTF-8), as lower-case hex.
     */
    public static String HmacSHA1Encrypt(byte[] data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            // Each byte gives two hex digits, so the 20-byte MAC gives 40 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
