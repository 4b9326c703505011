/* Stand-in for the Xiaomi ad mediation SDK (not served by any registry): init succeeds for any
   non-empty app id, fails with INIT_NO_APP_ID otherwise; the answer comes on the main looper, as
   the SDK's does. Reward videos load only once the SDK is inited. */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    private static final String TAG = "MiMoNewSdk";
    public static final int INIT_NO_APP_ID = -1;

    private static volatile String sAppId;

    public static void init(Context context, final String appId, String appName, MIMOAdSdkConfig config, final IMediationConfigInitListener listener) {
        if (config != null && config.debug) {
            Log.d(TAG, "init appId=" + appId + " appName=" + appName);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailed(INIT_NO_APP_ID);
                } else {
                    sAppId = appId;
                    listener.onSuccess();
                }
            }
        });
    }

    public static boolean isInited() {
        return sAppId != null;
    }
}
