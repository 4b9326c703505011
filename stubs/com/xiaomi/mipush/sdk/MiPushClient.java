/* Stand-in for the Xiaomi push SDK (not served by any registry): registering makes a registration id once per
 * install (kept in this stand-in's SharedPreferences) and delivers the "register" command result to the app's
 * receivers for com.xiaomi.mipush.RECEIVE_MESSAGE by an explicit broadcast. No push server is reached. */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    // result code for a missing app id or key
    public static final long ERROR_INVALID_APP = 70000001L;

    private static final String TAG = "MiPushStub";
    private static final String PREFS = "mipush_stub";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, null, ERROR_INVALID_APP, "invalid app id or key");
        } else {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REG_ID, regId).commit();
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null);
        }
        Log.i(TAG, "registerPush appId:" + appId + " " + result);

        Intent query = new Intent(ACTION_RECEIVE_MESSAGE);
        query.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, 0);
        for (ResolveInfo info : receivers == null ? new ArrayList<ResolveInfo>() : receivers) {
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, result);
            context.sendBroadcast(intent);
        }
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }
}
