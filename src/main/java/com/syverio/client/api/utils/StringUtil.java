package com.syverio.client.api.utils;

public class StringUtil {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        // Whitespace counts as content: " " is not empty.
        return str == null || str.length() == 0;
    }
}
