package com.branozo.onesdk.utils;

import java.util.Map;
import java.util.TreeMap;

public class StringUtils {
    /**
     * Joins the entries as "k=v&k=v" with the keys in ascending order, values as given (not
     * URL-encoded). This is the form the Xiaomi login validation signs and posts.
     */
    public static String map2String(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
