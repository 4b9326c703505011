package com.branozo.onesdk.utils;

import android.util.Base64;

public class Base64Util {
    /**
     * Decodes standard Base64 (line breaks allowed). Null or text that is not Base64 gives an
     * empty array.
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }
}
