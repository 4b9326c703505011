package com.branozo.onesdk.platform.qq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.platform.wechat.WechatListener;

/**
 * QQ share results. The QQ app answers a share started for result with QQ's request codes; the
 * result comes back through the game activity's onActivityResult.
 */
public class QQUtil {
    private static final String TAG = "QQUtil";

    // QQ SDK Constants.REQUEST_QQ_SHARE and REQUEST_QZONE_SHARE.
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static WechatListener _listener;
    // File-provider authority for sharing local files with QQ ("" before Android 7.0).
    private static String _authority = "";

    public static void regToQQ(Activity activity, WechatListener listener, LoginController loginController, String authority) {
        _listener = listener;
        _authority = authority;
    }

    /**
     * RESULT_OK gives errCode 0 and status "complete", RESULT_CANCELED gives -2 and "cancel",
     * any other result -1 and "error". Other request codes are not QQ's and are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return;
        }
        if (_listener == null) {
            return;
        }
        Log.d(TAG, "QQ share result " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            _listener.onShareCallback(0, "complete");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            _listener.onShareCallback(-2, "cancel");
        } else {
            _listener.onShareCallback(-1, "error");
        }
    }
}
