package com.branozo.onesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits, or "" for null or on failure.
     */
    public static String MD5Encode(String origin) {
        if (origin == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return SignUtil.bytesToHexStr(md.digest(origin.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
