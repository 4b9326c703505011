package com.branozo.testsupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the native game stand-in received, read back from its "JellyNative" log. */
public final class NativeCalls {
    private NativeCalls() {
    }

    /** The payloads logged for one action, oldest first. */
    public static List<String> of(String action) {
        List<String> payloads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JellyNative")) {
            if (item.msg.startsWith(action + " ")) {
                payloads.add(item.msg.substring(action.length() + 1));
            }
        }
        return payloads;
    }

    public static String last(String action) {
        List<String> payloads = of(action);
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }

    public static void clear() {
        ShadowLog.clear();
    }
}
