package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.platform.wechat.WechatListener;

/**
 * Base of the login platforms LoginController builds. A platform overrides what its SDK offers;
 * the rest does nothing here (the calls the game makes are logged), and the boolean calls answer
 * false.
 */
public abstract class LoginPlatform {
    private static final String TAG = "LoginPlatform";

    protected Activity _activity;
    protected PlatformEnum _platform;
    protected LoginListener _listener;

    public LoginPlatform(Activity activity, LoginListener listener) {
        this._activity = activity;
        this._listener = listener;
    }

    protected void callbackLogin(boolean isSuc, int socialType, String openId, String originalData) {
        if (_listener != null) {
            _listener.onLogin(isSuc, socialType, openId, originalData);
        }
    }

    private void notSupported(String call) {
        Log.i(TAG, call + " not supported by " + (_platform != null ? _platform.getPlatform() : getClass().getSimpleName()));
    }

    protected boolean canShare() {
        return false;
    }

    protected boolean exitGame() {
        notSupported("exitGame");
        return false;
    }

    /**
     * The package of the store that installed this app, "" when unknown (side-loaded or not found).
     */
    protected String whereAPKFrom() {
        String installer = null;
        try {
            PackageManager pm = _activity.getPackageManager();
            String packageName = _activity.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installer != null ? installer : "";
    }

    protected void getFriends() {
        notSupported("getFriends");
    }

    protected void initPush() {
        notSupported("initPush");
    }

    protected void initStatistic() {
        notSupported("initStatistic");
    }

    protected void inviteFriends(String content) {
        notSupported("inviteFriends");
    }

    /**
     * Ends with callbackLogin (unless the platform is told not to call back).
     */
    protected abstract void login(String extra);

    /**
     * Nothing to end in the base: the listener is not told (as LoginController without a platform).
     */
    protected void logout() {
        notSupported("logout");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onCaptureSuccess(String fileLocal) {
        notSupported("onCaptureSuccess");
    }

    protected void onConfigurationChanged(boolean isLandscape) {
    }

    protected void onCreate() {
    }

    protected void onDestroy() {
    }

    protected void onNewIntent(Intent data) {
    }

    protected void onPause() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void openBBS() {
        notSupported("openBBS");
    }

    protected void reportRoleInfo(String jsonInfo) {
        notSupported("reportRoleInfo");
    }

    protected boolean shareImageFile(int dst, String path, WechatListener listener) {
        notSupported("shareImageFile");
        return false;
    }

    protected boolean shareLinkContent(int dst, String title, String desc, String url, String icon, WechatListener listener, boolean skipJudgeObserver) {
        notSupported("shareLinkContent");
        return false;
    }

    protected void showDiffDialog() {
        notSupported("showDiffDialog");
    }
}
