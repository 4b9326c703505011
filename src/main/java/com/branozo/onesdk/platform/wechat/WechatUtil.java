package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.util.Log;

import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.utils.AndroidUtil;

/**
 * Registers the game activity with WeChat, using the app id of the manifest meta-data
 * "wechat_app_id". Responses then reach the listener through WXEntryActivity and WechatManager.
 */
public class WechatUtil {
    private static final String TAG = "WechatUtil";

    public static void regToWx(Activity activity, WechatListener listener, LoginController loginController) {
        String appId = AndroidUtil.getMetaValue(activity, "wechat_app_id");
        Log.d(TAG, "regToWx appId = " + appId);
        WechatManager.getInstance().init(activity, appId, listener);
    }
}
