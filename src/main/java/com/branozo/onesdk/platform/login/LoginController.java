/*
 * Chooses one login platform implementation at runtime by checking which classes are on the
 * classpath, builds it by reflection, and then forwards login, sharing, social and Activity
 * lifecycle calls to it. The constructor runs the detection and stores itself in a static field,
 * so other code can reach the latest controller through getInstance. When no class matches, or
 * reflection fails, the platform reference stays null. Every forwarding method then becomes a
 * no-op or returns false or an empty string, and only login reports the failure back through the
 * listener.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.branozo.onesdk.R;
import com.branozo.onesdk.platform.wechat.WechatListener;
import com.branozo.onesdk.utils.Utils;

import java.lang.reflect.Constructor;

public class LoginController {

    /**
     * Reset by every constructor call, so it holds the creation time in milliseconds of the most
     * recently built controller, not of the first.
     */
    public static long startTime;

    /**
     * Null until the first constructor finishes. Each constructor path assigns it, including the
     * path where no platform is found, so getInstance can return a controller whose platform is
     * null.
     */
    private static LoginController instance;
    private Activity activity;
    private LoginListener listener;
    /**
     * Null when no candidate class matched or createPlatform failed. Every method below checks it
     * before delegating.
     */
    private LoginPlatform loginPlatform;

    /**
     * Used when the caller passes no listener; it turns each callback into a short toast. As a
     * field initializer it is built before the constructor body runs, so it already exists when
     * the constructor falls back to it. The toasts read the activity field at the moment the
     * callback fires.
     */
    private LoginListener defaultListener = new LoginListener() {
        @Override
        public void onAntiAddiction(String result) {
            Toast.makeText(activity, "onAntiAddiction:" + result, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onExtra(int type) {
            Toast.makeText(activity, "onExtra", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onGetFirends(String result) {
            Toast.makeText(activity, "Friends: " + result, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onGetUserInfo(String result) {
            Toast.makeText(activity, "UserInfo: " + result, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onLogin(boolean isSuc, int socialType, String value, String originalData) {
            Toast.makeText(activity, "Login result" + ": isSuc=" + isSuc + ", socialType=" + socialType + ",openId=" + value + ",originalData=" + originalData, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onShareResult(String result) {
            Toast.makeText(activity, "Share: " + result, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onUpdate(boolean isSuc, int type, String value) {
            Toast.makeText(activity, "onUpdate", Toast.LENGTH_SHORT).show();
        }
    };

    public LoginController(Activity activity) {
        // Passing null selects defaultListener in the two-argument constructor.
        this(activity, null);
    }
    public LoginController(Activity activity, LoginListener listener) {
        this.activity = activity;
        startTime = System.currentTimeMillis();
        this.listener = listener != null ? listener : defaultListener;
        // This implementation is tried first and, if present, skips the whole probe chain below.
        String implClassName = "com.branozo.onesdk.platform.login.QuickSdkPlatform";
        // 通过类是否存在来选择哪个平台
        if (!Utils.hasClass(implClassName)) {
            // The chain stops at the first class that exists, so order sets priority. If two
            // marker classes are both bundled, only the earlier branch's platform is built. The
            // early branches look for a third-party SDK class and map it to a different wrapper
            // class.
            if (Utils.hasClass("com.anzhi.sdk.middle.single.manage.AnzhiSingleSDK")) {
                implClassName = "com.branozo.onesdk.platform.login.AnzhiPlatform";
            } else if (Utils.hasClass("com.meizu.gamesdk.offline.core.MzGameCenterPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.MeizuPlatform";
            } else if (Utils.hasClass("com.qihoo.gamecenter.sdk.matrix.Matrix")) {
                implClassName = "com.branozo.onesdk.platform.login.QihooPlatform";
            } else if (Utils.hasClass("com.tencent.ysdk.api.YSDKApi")) {
                implClassName = "com.branozo.onesdk.platform.login.YsdkPlatform";
            } else if (Utils.hasClass("com.tencent.msdk.api.WGPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.MsdkPlatform";
            } else if (Utils.hasClass("com.sogou.singlegame.sdk.SogouGamePlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.SogouPlatform";
            } else if (Utils.hasClass("com.huawei.android.hms.agent.HMSAgent")) {
                implClassName = "com.branozo.onesdk.platform.login.HuaweiPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.HuaweiHMSPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.HuaweiHMSPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.VivoUnionPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.VivoUnionPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.OppoPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.OppoPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.OppoOverseaPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.OppoOverseaPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.Game233Platform")) {
                implClassName = "com.branozo.onesdk.platform.login.Game233Platform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.XiaomiNetPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.XiaomiNetPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.HaoWanPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.HaoWanPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.BilibiliPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.BilibiliPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.M4399NetPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.M4399NetPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.TapTapPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.TapTapPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.BaiduNetPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.BaiduNetPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.UcPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.UcPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.NubiaPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.NubiaPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.LenovoNetPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.LenovoNetPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.JinliPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.JinliPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.SamsungPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.SamsungPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.SamsungCPSPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.SamsungCPSPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.HelloGamePlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.HelloGamePlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.NeteasePlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.NeteasePlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.GbsdkPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.GbsdkPlatform";
            } else if (Utils.hasClass("com.branozo.onesdk.platform.login.HonorPlatform")) {
                implClassName = "com.branozo.onesdk.platform.login.HonorPlatform";
            } else {
                // 没有可用的平台
                instance = this;
                // Returning here skips createPlatform and leaves loginPlatform null. Calls to
                // login then fail through the listener instead of reaching a platform.
                return;
            }
        }
        createPlatform(implClassName);
        // Assigned only after createPlatform returns, so getInstance never sees this object before
        // the platform attempt.
        instance = this;
    }

    // 根据类名生成SDK对象
    private void createPlatform(String className){
        try {
            Class cls = Class.forName(className);
            Constructor constructor = cls.getConstructor(Activity.class, LoginListener.class);
            loginPlatform = (LoginPlatform)constructor.newInstance(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the most recently constructed controller, or null if none has been built yet.
     */
    public static LoginController getInstance() { return instance; }

    /**
     * Without a platform, the three queries answer false, false and an empty string.
     */
    public boolean canShare() {
        return loginPlatform != null && loginPlatform.canShare();
    }
    public boolean exitGame() {
        return loginPlatform != null && loginPlatform.exitGame();
    }
    public String whereAPKFrom() {
        return loginPlatform != null ? loginPlatform.whereAPKFrom() : "";
    }

    public void getFriends() {
        if (loginPlatform != null) {
            loginPlatform.getFriends();
        }
    }
    public void initPush() {
        if (loginPlatform != null) {
            loginPlatform.initPush();
        }
    }
    public void initStatistic() {
        if (loginPlatform != null) {
            loginPlatform.initStatistic();
        }
    }
    public void inviteFriends(String content) {
        if (loginPlatform != null) {
            loginPlatform.inviteFriends(content);
        }
    }
    /**
     * With no platform, the user sees a long toast and the listener still gets onLogin. That call
     * passes isSuc false, socialType -1, an empty value, and the localized message as
     * originalData, so callers waiting on a login callback are not left hanging.
     */
    public void login(String extra) {
        if (loginPlatform != null) {
            loginPlatform.login(extra);
        } else {
            String msg = activity.getResources().getString(R.string.onesdk_login_platform_not_found);
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            listener.onLogin(false, -1, "", msg);
        }
    }
    /**
     * Unlike login, the fallback only shows a toast and sends no listener callback.
     */
    public void logout() {
        if (loginPlatform != null) {
            loginPlatform.logout();
        } else {
            String msg = activity.getResources().getString(R.string.onesdk_login_platform_not_found);
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * From here on the lifecycle forwarders only reach the platform if the host Activity calls
     * them from its own matching callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginPlatform != null) {
            loginPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void onCaptureSuccess(String fileLocal) {
        if (loginPlatform != null) {
            loginPlatform.onCaptureSuccess(fileLocal);
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        if (loginPlatform != null) {
            // Reduces the configuration to one flag: only ORIENTATION_LANDSCAPE gives true, while
            // portrait and undefined both give false.
            loginPlatform.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
    public void onCreate() {
        if (loginPlatform != null) {
            loginPlatform.onCreate();
        }
    }
    public void onDestroy() {
        if (loginPlatform != null) {
            loginPlatform.onDestroy();
        }
    }
    public void onNewIntent(Intent data) {
        if (loginPlatform != null) {
            loginPlatform.onNewIntent(data);
        }
    }
    public void onPause() {
        if (loginPlatform != null) {
            loginPlatform.onPause();
        }
    }
    public void onRestart() {
        if (loginPlatform != null) {
            loginPlatform.onRestart();
        }
    }
    public void onResume() {
        if (loginPlatform != null) {
            loginPlatform.onResume();
        }
    }
    public void onStart() {
        if (loginPlatform != null) {
            loginPlatform.onStart();
        }
    }
    public void onStop() {
        if (loginPlatform != null) {
            loginPlatform.onStop();
        }
    }
    public void openBBS() {
        if (loginPlatform != null) {
            loginPlatform.openBBS();
        }
    }
    public void reportRoleInfo(String jsonInfo) {
        if (loginPlatform != null) {
            loginPlatform.reportRoleInfo(jsonInfo);
        }
    }
    /**
     * The WechatListener parameter shadows the LoginListener field and goes only to the platform.
     * With no platform this returns false and never calls that listener.
     */
    public boolean shareImageFile(int dst, String path, WechatListener listener) {
        return loginPlatform != null && loginPlatform.shareImageFile(dst, path, listener);
    }
    public boolean shareLinkContent(int dst, String title, String desc, String url, String icon, WechatListener listener) {
        // Uses false for skipJudgeObserver.
        return shareLinkContent(dst, title, desc, url, icon, listener, false);
    }
    public boolean shareLinkContent(int dst, String title, String desc, String url, String icon, WechatListener listener, boolean skipJudgeObserver) {
        // Returns false without delegating when no platform exists, so the supplied listener is
        // never invoked in that case.
        return loginPlatform != null && loginPlatform.shareLinkContent(dst, title, desc, url, icon, listener, skipJudgeObserver);
    }

    public void showDiffDialog() {
        if(loginPlatform != null) {
            loginPlatform.showDiffDialog();
            // Logged at error level, and only when a platform exists to handle the dialog.
            Log.e("MsdkPlatform","login controller showDiffDialog");
        }
    }
}
