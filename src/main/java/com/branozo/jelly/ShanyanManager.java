/*
 * Drives one-key phone login through the SDK's OneKeyLoginManager and reports the outcome to
 * native code. initShanyanSDKOnCreate reads the app id from manifest meta-data, initializes the
 * SDK and, on success, prefetches phone info. openLoginAuth then sets the dialog theme from
 * ShanyanConfig and opens the authorization page, fetching phone info first when getPreIntStatus
 * is false. The two listener fields turn SDK callbacks into LoginSuccess with the token or
 * LoginFail with a code and text, and all of this state lives in one lazily created instance.
 */
package com.branozo.jelly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.branozo.onesdk.utils.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanyanManager {
    static String TAG = "ShanyanManager";

    private static ShanyanManager _instance = null;
    /**
     * Creates the single instance on first use, so every later call shares the same listeners and
     * manager handle.
     */
    public static ShanyanManager getInstance(){
        if (_instance == null){
            _instance = new ShanyanManager();
        }
        return _instance;
    }

    private ShanyanManager(){

    }

    private OpenLoginAuthListener _loginAuthListener = new OpenLoginAuthListener() {
        @Override
        public void getOpenLoginAuthStatus(int code, String result) {
            Log.i(TAG, "getOpenLoginAuthStatus:" + code);
            if (code == 1000){
                Log.i(TAG, "授权页成功拉起");
            }
            else {
                // Page-open failures are shifted by 20000000 so native code can tell them apart
                // from login failures; for example, code 1011 arrives as 20001011.
                LoginFail(code + 20000000, result);
            }
        }
    };
    private OneKeyLoginListener _loginListener = new OneKeyLoginListener() {
        @Override
        public void getOneKeyLoginStatus(int code, String result) {
            Log.i(TAG, "getOneKeyLoginStatus:" + code);
            if (code == 1000){
                // Only code 1000 with a JSON result holding a non-empty token succeeds. Malformed
                // JSON or a missing token is reported as LoginFail(1000, ...) with the raw result
                // and the parse error, and that error is null when the JSON itself parsed.
                String token = null;
                String err = null;
                try {
                    JSONObject object = new JSONObject(result);
                    token = object.optString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    err = e.getMessage();
                }
                if (!TextUtils.isEmpty(token)){
                    LoginSuccess(token);
                }
                else {
                    String msg = String.format("result: %s, err: %s", result, err);
                    LoginFail(code, msg);
                }
            }
            else {
                LoginFail(code, result);
            }
        }
    };
    private OneKeyLoginManager _loginManager = OneKeyLoginManager.getInstance();

    public void initShanyanSDKOnCreate(Context context){
        // A missing context or app id returns silently and leaves the SDK uninitialized.
        if (context == null){return;}

        String appId = AndroidUtil.getMetaValue(context, "shanyan_appid");
        if (TextUtils.isEmpty(appId)){return;}

        if (_loginManager != null){
            _loginManager.init(context.getApplicationContext(), appId, new InitListener() {
                @Override
                public void getInitStatus(int code, String result) {
                    // Only 1022 counts as success here. The prefetch outcome is only logged, and
                    // nothing from this path reaches native code.
                    if (code == 1022){
                        Log.i(TAG, "init success.");
                        _loginManager.getPhoneInfo(new GetPhoneInfoListener() {
                            @Override
                            public void getPhoneInfoStatus(int code, String result) {
                                if (code == 1022){
                                    Log.i(TAG, "getPhoneInfo success");
                                }
                                else {
                                    String msg = String.format("getPhoneInfo error: code=%d, result=%s", code, result);
                                    Log.e(TAG, msg);
                                }
                            }
                        });
                    }
                    else {
                        String msg = String.format("Init error! code: %d, result: %s", code, result);
                        Log.e(TAG, msg);
                    }
                }
            });
        }
    }

    private void _openLoginAuth(){
        // The theme is set before the page opens so the page uses it, and it is rebuilt on every
        // open from ControllerActivity's application context.
        _loginManager.setAuthThemeConfig(ShanyanConfig.getDialogUiConfig(ControllerActivity.getInstance().getApplicationContext()));

        if (_loginManager.getPreIntStatus()){
            _loginManager.openLoginAuth(true, _loginAuthListener, _loginListener);
        }
        else {
            _loginManager.getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    if (code == 1022){
                        _loginManager.openLoginAuth(true, _loginAuthListener, _loginListener);
                    }
                    else {
                        // Prefetch failures are shifted by 30000000, so 1023 becomes 30001023 and
                        // stays apart from the 20000000 range.
                        LoginFail(code + 30000000, result);
                    }
                }
            });
        }
    }

    public static void openLoginAuth(){
        getInstance()._openLoginAuth();
    }

    //JNI start
    static native void LoginSuccess(String authCode);
    /**
     * Both methods are implemented in native code. Every failure in the open flow ends in
     * LoginFail, and LoginSuccess is reached only from _loginListener.
     */
    static native void LoginFail(int code, String result);
}
