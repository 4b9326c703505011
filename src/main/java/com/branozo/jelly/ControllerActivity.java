/*
 * Hosts the game engine and connects native code to the purchase, login, permission and
 * advertising controllers. Native code calls the public static methods, which find the single live
 * activity in _instance. Most of them post the work to _handler, which runs on the thread that ran
 * onCreate. Controller results come back through listener objects, become JSON strings and go to
 * the engine through DeviceManager.nativeCall under a fixed action name. The activity passes its
 * lifecycle events on to each controller. The ad controller is loaded by reflection and is skipped
 * whenever it is absent. Many steps branch on the running package name or on which optional
 * classes exist. Static calls do nothing, or return a default, before onCreate sets _instance and
 * after onDestroy clears it.
 */
package com.branozo.jelly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.Toast;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.purchase.IAPBIModel;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.R;
import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.platform.login.LoginListener;
import com.branozo.onesdk.platform.permission.PermissionHelper;
import com.branozo.onesdk.platform.permission.RequestPermissionListener;
import com.branozo.onesdk.platform.qq.QQUtil;
import com.branozo.onesdk.platform.wechat.WechatListener;
import com.branozo.onesdk.platform.wechat.WechatUtil;
import com.branozo.onesdk.purchase.PurchaseController;
import com.branozo.onesdk.purchase.PurchaseInitState;
import com.branozo.onesdk.purchase.PurchaseListener;
import com.branozo.onesdk.purchase.PurchaseResult;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.ScreenAdaptationUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one static reference to itself, so that native code can reach the running activity without
 * holding a handle to it.
 */
public class ControllerActivity extends Cocos2dxActivity{
    private static final String TAG = "ControllerActivity";
    /**
     * Every static entry point checks this field first; while it is null they do nothing or return
     * "", "0", "false" or the input list unchanged.
     */
    private static ControllerActivity _instance;
    /**
     * Static cache for the WebView user-agent string; it stays null until the UI-thread runnable
     * in _getWebViewUserAgent has finished.
     */
    private static String WebViewUserAgent;
    /**
     * Starts empty and is set in onCreate only after the purchase controller is created; every
     * package-specific branch compares against it.
     */
    private String _packageName = "";
    /**
     * Created in onCreate, so its runnables run on the looper of the thread that ran onCreate; the
     * static entry points use it to move controller calls onto that thread.
     */
    private Handler _handler;
    private PurchaseController _iapController;
    protected LoginController _loginController;
    /**
     * Analytics record for the purchase in progress; _purchase replaces it for each purchase, and
     * payComplete creates a default one if a result arrives with no purchase started.
     */
    protected IAPBIModel _model = null;
    private PermissionHelper _permissionHelper = null;
    /**
     * Both ad fields are set by setAdController through reflection; if the ad class cannot be
     * loaded, _advertisementController stays null and every ad call is skipped.
     */
    private Class<?> _adControllerCls;
    private Object _advertisementController = null;
    /**
     * Set to true only after showAds returns without throwing; cleared by the onShowResult
     * callback or by the 5 second check in onResume.
     */
    private boolean _isAdPlaying = false;
    /**
     * Set by _doCertTest and cleared at the start of each _purchase and after each certification
     * callback, so it affects at most the next callback.
     */
    private boolean _isCertificationFromPurchase = false;
    private boolean _isDebugMode = false;
    /**
     * One-shot suppression flag: _purchase clears it, and the next onStart skips the clipboard
     * read once and then sets it back to true.
     */
    private boolean _canReadClip = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned straight after super.onCreate so that static calls from native code reach this
        // instance; the handler is created on the same thread.
        _instance = this;
        _handler = new Handler();
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            // Debug mode comes from the FLAG_DEBUGGABLE bit of the installed app's flags, not from
            // a build constant; it gates the toast and certification test paths.
            if((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                _isDebugMode = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Optional class loaded by name; when it is not packaged, the ClassNotFoundException
            // is caught and printed and startup continues.
            Class matrix = Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix");
            Method method = matrix.getMethod("initInApplication", Application.class);
            method.invoke(null, ControllerActivity.this.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener fields are already non-null here, because instance field initializers run
        // in the constructor before onCreate. The lifecycle overrides call these controllers
        // without null checks, so they must exist before onCreate returns.
        _permissionHelper = new PermissionHelper(this, _requestPermissionListener);
        _iapController = new PurchaseController(this, _purchaseListener);
        _iapController.onCreate();
        _packageName = getPackageName();

        // 登录相关
        _loginController = new LoginController(this, _loginListener);
        _loginController.onCreate();

        // Only this one package starts a monitor on the reflected platform manager, and it passes
        // this activity in.
        if("com.mibetix.jelly.oppo".equals(_packageName)) {
            try {
                Class<?> clazz = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object instance = clazz.getMethod("getInstance").invoke(null);
                clazz.getMethod("startChildrenMonitor", Activity.class).invoke(instance, ControllerActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Packs the authorization fields into JSON for "callbackAuthResp". If building the JSON
        // throws, a fixed error payload with errCode "-106" is sent instead, so the engine still
        // gets a reply.
        WechatListener wechatListener = new WechatListener() {
            @Override
            public void onAuthCallback(int errCode, String code, String state, String lang, String country) {
                String data;
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("errCode", errCode);
                    dataJson.put("code", code);
                    dataJson.put("state", state);
                    dataJson.put("lang", lang);
                    dataJson.put("country", country);
                    data = dataJson.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    data = "{\"errCode\":\"-106\"}";
                }
                DeviceManager.nativeCall("callbackAuthResp", data);
            }

            @Override
            public void onShareCallback(int errCode, Object object) {
                // Only errCode is forwarded for a share; the object argument is ignored here.
                String data;
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("errCode", errCode);
                    data = dataJson.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    data = "{\"errCode\":\"-106\"}";
                }
                DeviceManager.nativeCall("callbackMessageResp", data);
            }
        };
        // The login controller is passed in along with the listener, so the helper can work with
        // the same controller instance.
        WechatUtil.regToWx(this, wechatListener, _loginController);
        // Below API 24 the authority stays empty; otherwise it is the package name plus
        // ".mfpfileprovider", for example "a.b" becomes "a.b.mfpfileprovider".
        String authority = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            authority = getPackageName() + ".mfpfileprovider";
        }
        // The authorization callback is left empty here. The share callback builds its JSON by
        // string concatenation, so the status is the object's toString() value, or "null" when the
        // object is null.
        QQUtil.regToQQ(this, new WechatListener() {
            @Override
            public void onAuthCallback(int errCode, String code, String state, String lang, String country) {
            }
            @Override
            public void onShareCallback(int errCode, Object object) {
                DeviceManager.nativeCall("callbackQQMessageResp", "{\"status\":\""+object+"\",\"errCode\":\""+errCode+"\"}");
            }
        }, _loginController, authority);
        // The ad controller is set up after login and purchase; if it fails, the activity runs
        // with no ads.
        setAdController();

        // On API 29 and later, a helper is created and invoked by reflection, except on devices
        // whose brand contains the excluded string; the brand is lower-cased with the English
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ( !Build.BRAND.toLowerCase(Locale.ENGLISH).contains("samsung")) {
                try {
                    Class<?> clazz = Class.forName("com.branozo.onesdk.third.msa.MiitHelper");
                    Object instance = clazz.getConstructor().newInstance();
                    clazz.getMethod("callFromReflect",Context.class).invoke(instance,this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The crash SDK is started for every package except one, and it is given the package name.
        if( !_packageName.equals("com.jellyblast.cmcm")){
            CrashManager.initSDK(this,_packageName);
        }

        // Starts the user-agent lookup early so getWebViewUserAgent usually has a value cached.
        _getWebViewUserAgent();
    }

    /**
     * Builds the ad listener as a dynamic Proxy of an interface loaded by name, so this class
     * needs no compile-time link to the ad module. Each callback becomes a JSON object whose
     * "status" is init, load or show, sent to "videoAdAction". Any exception leaves ads disabled
     * silently.
     */
    private void setAdController(){
        try {
            _adControllerCls = Class.forName("com.branozo.onesdk.platform.ads.AdvertisementController");
            Class adListenerCls = Class.forName("com.branozo.onesdk.platform.ads.AdvertisementListener");
            Object adListener = Proxy.newProxyInstance(adListenerCls.getClassLoader(), new Class[]{adListenerCls},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                // Callbacks are told apart only by method name, and arguments are
                                // read by position. onInitResult is (boolean result, String
                                // platform).
                                if (method.getName().equals("onInitResult")) {
                                    boolean result = (boolean) args[0];
                                    String platform = (String) args[1];
                                    Log.i("advertisement","init platform:"+platform+", result:"+result);
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("platform",platform);
                                        json.put("result",result);
                                        json.put("status","init");
                                        onCallbackAdvertisementResult(json.toString());
                                    } catch (Exception e) {
                                        // Fallback when JSONObject fails: the same keys are built
                                        // by hand, with result written as a quoted string instead
                                        // of a boolean.
                                        onCallbackAdvertisementResult("{\"platform\":\""+platform+"\",\"result\":\""+result+"\",\"status\":\"init\"}");
                                    }
                                }else if(method.getName().equals("onLoadResult")){
                                    // onLoadResult arguments are (result, isRewardAd, platform,
                                    // msg); isRewardAd is only logged and is not sent to the
                                    // engine.
                                    boolean result = (boolean) args[0];
                                    boolean isRewardAd = (boolean) args[1];
                                    String platform = (String) args[2];
                                    String msg = (String) args[3];
                                    Log.i("advertisement","load platform:"+platform+", result:"+result+", msg:"+msg+", isRewardAd:"+isRewardAd);
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("platform",platform);
                                        json.put("result",result);
                                        json.put("errorMsg",msg);
                                        json.put("status","load");
                                        onCallbackAdvertisementResult(json.toString());
                                    } catch (Exception e) {
                                        onCallbackAdvertisementResult("{\"platform\":\""+platform+"\",\"result\":\""+result+"\",\"errorMsg\":\""+msg+"\",\"status\":\"load\"}");
                                    }
                                }else if(method.getName().equals("onShowResult")){
                                    // Cleared before anything else, so the pending onResume
                                    // timeout sees false and does not report a second, synthetic
                                    // failure.
                                    _isAdPlaying = false;
                                    boolean result = (boolean) args[0];
                                    boolean isRewardAd = (boolean) args[1];
                                    String platform = (String) args[2];
                                    String msg = "";
                                    // The message argument is optional for show callbacks; with
                                    // fewer than four arguments errorMsg is sent as "".
                                    if(args.length >=4){
                                        msg = (String) args[3];
                                    }
                                    Log.i("advertisement","show platform:"+platform+", result:"+result+", isRewardAd:"+isRewardAd);
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("platform",platform);
                                        json.put("result",result);
                                        json.put("errorMsg",msg);
                                        json.put("status","show");
                                        onCallbackAdvertisementResult(json.toString());
                                    } catch (Exception e) {
                                        onCallbackAdvertisementResult("{\"platform\":\""+platform+"\",\"result\":\""+result+"\",\"errorMsg\":\""+msg+"\",\"status\":\"show\"}");
                                    }
                                }
                            }catch (Exception e){
                            }
                            // The handled callbacks need no return value, and null is returned for
                            // every call that reaches the handler.
                            return null;
                        }
                    });
            // Looks up a constructor taking (Activity, listener), then calls the controller's own
            // onCreate; if either step throws, the exception is swallowed.
            _advertisementController = _adControllerCls.getConstructor(Activity.class, adListenerCls).newInstance(ControllerActivity.this, adListener);
            _adControllerCls.getMethod("onCreate").invoke(_advertisementController);
        } catch (Exception e){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded in a fixed order: purchase, then login, then ads.
        _iapController.onPause();
        _loginController.onPause();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onPause").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }

        // For one package only, an analytics class is paused by reflection with this context; each
        // reflection failure is printed and ignored.
        if (_packageName.equals("com.mibetix.jelly.anzhi91")) {
            try {
                Class<?> clazz = Class.forName("com.ss.android.common.applog.TeaAgent");
                clazz.getMethod("onPause", Context.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        _iapController.onStart();
        _loginController.onStart();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onStart").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }
        // Reads the game user id that the analytics module stored in its preferences; the crash
        // reporter user name is set only when the id is neither empty nor "0".
        String gameId = getSharedPreferences(BIManager.PREFS_NAME, MODE_PRIVATE).getString("onesdk.game.uid", "");
        if(!TextUtils.isEmpty(gameId) && !"0".equals(gameId)){
            CrashManager.setUserName(gameId);
        }
        // Android 10 and later only let the focused app read the clipboard, so on those versions
        // the read is delayed 100 ms with a new main-thread Handler; older versions read it at
        // once.
        if(_canReadClip){
            Log.i(TAG,"Read clipboard");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ControllerActivity activity = this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.setClipboardValueOnResume(activity);
                    }
                },100);
            }else{
                AndroidUtil.setClipboardValueOnResume(this);
            }
        }else{
            // This branch runs once after a purchase started; resetting the flag means later
            // starts read the clipboard again.
            Log.i(TAG,"Dont read clipboard");
            _canReadClip = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        _iapController.onStop();
        _loginController.onStop();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onStop").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _iapController.onRestart();
        _loginController.onRestart();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onRestart").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _iapController.onResume();
        _loginController.onResume();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onResume").invoke(_advertisementController);
            } catch (Exception e) {
            }
            // For one package, if an ad was shown and the activity resumes while the flag is still
            // set, a 5 second check runs. If no show callback has cleared the flag by then, the
            // engine gets a failed show result so it does not wait for ever.
            if("com.mibetix.jellyblast".equals(_packageName)){
                if(_isAdPlaying){
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(_isAdPlaying){
                                _isAdPlaying = false;
                                // The platform in this synthetic result is a fixed PlatformEnum
                                // value, not the platform that was actually used.
                                onCallbackAdvertisementResult("{\"platform\":\""+PlatformEnum.Toutiaoad.getPlatform()+"\",\"result\":\"false\",\"errorMsg\":\"Ad activity is missing.\",\"status\":\"show\"}");
                            }
                        }
                    },5000);
                }
            }
        }

        // Same reflected analytics call as in onPause, paired as onResume for the same package.
        if (_packageName.equals("com.mibetix.jelly.anzhi91")) {
            try {
                Class<?> clazz = Class.forName("com.ss.android.common.applog.TeaAgent");
                clazz.getMethod("onResume", Context.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission results are handled first, then purchase, login and ads; the ad controller's
        // onActivityResult is looked up with no parameters, so it is given no arguments.
        _permissionHelper.onActivityResult(requestCode, resultCode, data);
        _iapController.onActivityResult(requestCode, resultCode, data);
        _loginController.onActivityResult(requestCode, resultCode, data);
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onActivityResult").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }
        // The QQ helper receives every activity result as well, after the controllers.
        QQUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed to each controller so that flows which return through an intent
        // can finish.
        _iapController.onNewIntent(intent);
        _loginController.onNewIntent(intent);
        if(_advertisementController != null){
            try {
                Method method = _adControllerCls.getMethod("onNewIntent",Intent.class);
                method.invoke(_advertisementController,intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _iapController.onConfigurationChanged(newConfig);
        _loginController.onConfigurationChanged(newConfig);
        if(_advertisementController != null){
            try {
                Method method = _adControllerCls.getMethod("onConfigurationChanged",Configuration.class);
                method.invoke(_advertisementController,newConfig);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points to this object, so a newer
        // instance that already ran onCreate keeps its registration.
        if (_instance == this) {
            _instance = null;
        }
        _iapController.onDestroy();
        _loginController.onDestroy();
        if(_advertisementController != null){
            try {
                _adControllerCls.getMethod("onDestroy").invoke(_advertisementController);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The ad controller may consume Back by returning true; false, a missing method or any
        // reflection failure falls through to the default behavior.
        if(_advertisementController != null){
            try {
                Method method = _adControllerCls.getMethod("onBackPressed");
                boolean result = (boolean) method.invoke(_advertisementController);
                if(result){
                    return;
                }
            } catch (Exception e) {
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the permission helper and the purchase controller receive permission results; the
        // login controller does not.
        _permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        _iapController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forwards every permission outcome to native "androidPermissionResult" as
     * {"requestCode":..,"resultMsg":..}.
     */
    private RequestPermissionListener _requestPermissionListener = new RequestPermissionListener() {
        @Override
        public void requestComplete(int requestCode, String resultMsg) {
            // The switch only logs; codes outside 100, 200, 301 and 302 (such as the 300 from
            // _requestPermission) are not logged but are still forwarded.
            switch (requestCode){
                case 100:
                    Log.i(TAG, "permission user success");
                    break;
                case 200:
                    Log.i(TAG, "permission user cancel");
                    break;
                case 301:
                    Log.i(TAG, "permission user fail:" + resultMsg);
                    break;
                case 302:
                    Log.i(TAG, "permission never show permission:" + resultMsg);
                    break;
            }
            // If building the JSON throws, an empty string is sent, so native code must handle "".
            String jsonStr = "";
            try {
                JSONObject json = new JSONObject();
                json.put("requestCode",requestCode);
                json.put("resultMsg",resultMsg);
                jsonStr = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DeviceManager.nativeCall("androidPermissionResult", jsonStr);
        }
    };

    protected PurchaseListener _purchaseListener = new PurchaseListener() {
        @Override
        public void initComplete(PlatformEnum platformEnum, PurchaseInitState result) {
            // Maps the init state to a number: success is 1, failure is -1, and any other state
            // stays 0. For example, a successful init on channel 3 sends payChannel 3 and
            // initResult 1.
            int resultNumber = 0;
            if(result == PurchaseInitState.InitedSuccess){
                resultNumber = 1;
            }else if(result == PurchaseInitState.InitedFail){
                resultNumber = -1;
            }
            onInitComplete(platformEnum.getChannel(),resultNumber);
        }

        @Override
        public void updateProducts(String data) {
            onUpdateProducts(data);
        }

        @Override
        public void payComplete(PurchaseResult result) {
            // A result with code "6" from PlatformEnum.Google is dropped with no analytics record
            // and no engine callback.
            if( "6".equals(result.getCode()) && result.getPlatform() == PlatformEnum.Google ){
                return;
            }

            // With no purchase started, a placeholder record is made with tag "0" and status
            // "fail"; the fields below then overwrite most of it.
            if(_model == null){
                _model = new IAPBIModel("0","fail", 0,"", "", "",0, 1, 0);
            }
            if (result != null) {
                _model.set_tag(String.valueOf(result.getPlatform().getChannel()));
                _model.set_order(result.getOrderId());
                try {
                    // An empty code is recorded as 0; a non-numeric code throws, the exception is
                    // printed, and the previous code value is kept.
                    _model.set_code(Integer.parseInt(TextUtils.isEmpty(result.getCode()) ? "0" : result.getCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                _model.set_message(result.getReason());
                _model.set_status(result.getState().getState());
                _model.set_product(result.getProductId());
                // The analytics record is sent before any package-specific handling, so it is
                // logged even for results that are then redirected.
                sendIAPBiModel(_model);

                // For one package, a "-33333" result whose reason equals the
                // onesdk_error_need_login string is turned into a failed login. The engine gets
                // "loginAction" instead of "purchaseAction", along with the stored login flags.
                if ("com.tencent.tmgp.jellyblast".equals(getPackageName())){
                    if(result.getCode() != null && result.getCode().equals("-33333")){
                        if(_instance.getString(R.string.onesdk_error_need_login).equals(result.getReason())){
                            String jsonStr = "";
                            try {
                                JSONObject json = new JSONObject();
                                json.put("result", false);
                                json.put("socialType", "");
                                json.put("openId", "");
                                JSONObject data = new JSONObject();
                                data.put("open_id","");
                                data.put("pf","");
                                // The nested flag 3001 is put inside originalData as a JSON
                                // string, not as an object.
                                data.put("flag",3001);
                                json.put("originalData", data.toString());
                                jsonStr = json.toString();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            DeviceManager.nativeSetIntUserDefault("midas_need_login", 1);
                            // originalData picks the stored login type, one of two values; any
                            // other value leaves the previous setting unchanged.
                            if (result.getOriginalData().equals("ePlatform_Weixin")){
                                DeviceManager.nativeSetStringUserDefault("tmgp_login_type", "wechat");
                            }else if (result.getOriginalData().equals("ePlatform_QQ")){
                                DeviceManager.nativeSetStringUserDefault("tmgp_login_type", "qq");
                            }
                            DeviceManager.nativeCall("loginAction", jsonStr);
                            return;
                        }
                    }
                }
            }
            // Normal path: the controller's own JSON goes unchanged to "purchaseAction".
            onPurchaseComplete(result.getJsonData());
        }

        @Override
        public void certificationCallback(final String jsonData) {
            // In debug builds, a callback started by _doCertTest is shown as a long toast on the
            // UI thread instead of going to the engine. All other callbacks go to
            // "onCertificationCallback".
            if(_isDebugMode && _isCertificationFromPurchase && _instance != null){
                Log.w("onCertificationCallback",jsonData);
                _instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(_instance,jsonData,Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                DeviceManager.nativeCall("onCertificationCallback", jsonData);
            }
            // Reset after every callback, so only the first callback after a test is shown as a
            // toast.
            _isCertificationFromPurchase = false;
        }
    };

    protected LoginListener _loginListener = new LoginListener() {
        @Override
        public void onGetUserInfo(String strInfo){
            // The raw string is the default payload; each branch below tries to rewrite it into
            // the engine format {"result":1,"platformName":..,"data":{..}}. If a branch fails to
            // parse or its conditions are not met, the raw input is forwarded unchanged. The first
            // matching branch wins.
            String jsonStr = strInfo;
            // These packages use this branch only when neither class-presence login platform is
            // packaged; otherwise they fall through to the later class checks.
            if(("com.mibetix.jelly.yingyongbao".equals(_packageName) || "com.tencent.tmgp.jellyml".equals(_packageName) || "com.tencent.tmgp.jellyml2".equals(_packageName))
                    && !DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiPlatform")
                    && !DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiHMSPlatform")){
                // 应用宝用户信息回调
                try {
                    JSONObject json = new JSONObject(strInfo);
                    // 获取、解析具体数据
                    String id = json.optString("id");
                    String icon = json.optString("icon");
                    String name = json.optString("name");
                    int platformEnum = json.optInt("platformEnum");
                    Log.i(TAG, "onGetUserInfo platformEnum:"+platformEnum);
                    // platformEnum 2 returns at once, so nothing reaches the engine and the 233
                    // check below is skipped.
                    if(platformEnum == 2){
                        return;
                    }

                    if(!TextUtils.isEmpty(id)) {
                        // 拼装json数据，回调给引擎
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("id", id);
                        userInfo.put("icon", icon);
                        userInfo.put("name", name);

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("result", 1);
                        // Only platformEnum 1 produces output here; any other value with a
                        // non-empty id returns without a callback. For example, platformEnum 1
                        // with id "u1" gives result 1, a fixed platformName and data
                        // {"id":"u1",..}.
                        if(platformEnum != 1){
                            return;
                        }
                        jsonData.put("platformName", "sina");
                        jsonData.put("data", userInfo);

                        jsonStr = jsonData.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.anzhi".equals(_packageName)) {
                // 安智
                try {
                    JSONObject json = new JSONObject(strInfo);
                    int code = json.optInt("code");
                    // Accepted only when code is 200 and deviceId is present; the device id then
                    // serves as both id and display name.
                    if(code == 200){
                        String deviceId = json.optString("deviceId");
                        if(!TextUtils.isEmpty(deviceId)){
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("id", deviceId);
                            dataJson.put("icon", "");
                            dataJson.put("name", deviceId);

                            JSONObject tempJson = new JSONObject();
                            tempJson.put("result", 1);
                            tempJson.put("platformName", "anzhi");
                            tempJson.put("data", dataJson);
                            jsonStr = tempJson.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.tencent.tmgp.jellyblast".equals(_packageName)){
                // 腾讯
                try {
                    JSONObject json = new JSONObject(strInfo);
                    // 获取、解析具体数据
                    String id = json.optString("id");
                    String icon = json.optString("icon");
                    String name = json.optString("name");
                    int platformEnum = json.optInt("platformEnum");
                    String platformName = "";
                    // Here platformEnum 1 returns with no callback, 2 gets a fixed name, and any
                    // other value is sent with an empty platformName.
                    if(platformEnum == 1){
                        return;
                    }else if(platformEnum == 2){
                        platformName = "sina";
                    }

                    if(!TextUtils.isEmpty(id)) {
                        // 拼装json数据，回调给引擎
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("id", id);
                        userInfo.put("icon", icon);
                        userInfo.put("name", name);

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("result", 1);
                        jsonData.put("platformName", platformName);
                        jsonData.put("data", userInfo);

                        jsonStr = jsonData.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.vivo".equals(_packageName)) {
                // vivo
                try {
                    JSONObject json = new JSONObject(strInfo);
                    String openId = json.optString("openId");
                    String originalData = json.optString("originalData");
                    boolean authenResult = json.optBoolean("result");
                    // originalData is a nested JSON string; when it is missing, optString returns
                    // "" and new JSONObject("") throws. The exception is caught and the raw input
                    // is forwarded.
                    JSONObject vivoData = new JSONObject(originalData);
                    String uname = vivoData.optString("userName");
                    // Output is built only when authentication succeeded and openId is present, so
                    // "result" is always 1 when this branch rewrites the payload.
                    if(authenResult && !TextUtils.isEmpty(openId)) {
                        JSONObject tempJson = new JSONObject();
                        tempJson.put("id", openId);
                        tempJson.put("icon", "");
                        tempJson.put("name", uname);

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("result", authenResult ? 1 : 0);
                        dataJson.put("platformName", "tango");
                        dataJson.put("data", tempJson);

                        jsonStr = dataJson.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.oppo".equals(_packageName) || "com.mibetix.jelly.astore.nearme.gamecenter".equals(_packageName)) {
                // oppo
                try {
                    JSONObject json = new JSONObject(strInfo);
                    String openId = json.optString("openId");
                    String originalData = json.optString("originalData");
                    boolean authenResult = json.optBoolean("result");
                    JSONObject oppoData = new JSONObject(originalData);
                    String uname = oppoData.optString("userName");
                    // Same conversion as the branch above, but for two package names.
                    if (authenResult && !TextUtils.isEmpty(openId)) {
                        JSONObject tempJson = new JSONObject();
                        tempJson.put("id", openId);
                        tempJson.put("icon", "");
                        tempJson.put("name", uname);

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("result", authenResult ? 1 : 0);
                        dataJson.put("platformName", "tango");
                        dataJson.put("data", tempJson);

                        jsonStr = dataJson.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiPlatform") || DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiHMSPlatform")){
                // 华为
                try {
                    JSONObject json = new JSONObject(strInfo);
                    String openId = json.optString("openId");
                    boolean authenResult = json.optBoolean("result");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    String name = originalDataObj.optString("name");
                    String new_open_id = originalDataObj.optString("new_open_id");
                    originalDataObj.put("icon", "");

                    JSONObject tempJson = new JSONObject();
                    tempJson.put("result", TextUtils.isEmpty(openId) ? 0 : 1);
                    tempJson.put("platformName", "huawei");
                    tempJson.put("data", originalDataObj);

                    jsonStr = tempJson.toString();

                    // The ids and name are also stored in native user defaults so the engine can
                    // read them later without this callback.
                    DeviceManager.nativeSetStringUserDefault("HuaWeiUid", openId);
                    DeviceManager.nativeSetStringUserDefault("HuaWeiUname", name);
                    DeviceManager.nativeSetStringUserDefault("HuaWeiNewOpenId", new_open_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(DeviceManager.hasClass("com.branozo.onesdk.platform.login.HonorPlatform")){
                // 荣耀
                try {
                    JSONObject json = new JSONObject(strInfo);
                    String uid = json.optString("openId");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    String name = originalDataObj.optString("name");
                    String openid = originalDataObj.optString("openid");
                    originalDataObj.put("icon", "");

                    JSONObject tempJson = new JSONObject();
                    tempJson.put("result", TextUtils.isEmpty(uid) ? 0 : 1);
                    tempJson.put("platformName", "honor");
                    tempJson.put("data", originalDataObj);

                    jsonStr = tempJson.toString();

                    DeviceManager.nativeSetStringUserDefault("HonorUid", uid);
                    DeviceManager.nativeSetStringUserDefault("HonorUname", name);
                    DeviceManager.nativeSetStringUserDefault("HonorOpenId", openid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.xiaomi".equals(_packageName)) {
                // 小米
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    originalDataObj.put("icon", "");

                    JSONObject tempJson = new JSONObject();
                    // The boolean result is mapped to 1 or 0, and data is the parsed originalData
                    // with an empty icon added.
                    tempJson.put("result", authenResult ? 1 : 0);
                    tempJson.put("platformName", "xiaominet");
                    tempJson.put("data", originalDataObj);
                    jsonStr = tempJson.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.samsung".equals(_packageName)) {
                // 三星
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    originalDataObj.put("icon", "");

                    JSONObject tempJson = new JSONObject();
                    tempJson.put("result", authenResult ? 1 : 0);
                    tempJson.put("platformName", "samsung");
                    tempJson.put("data", originalDataObj);
                    jsonStr = tempJson.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.hellogame".equals(_packageName)) {
                // 哈趣
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    String originalData = json.optString("originalData");
                    // Reuses the incoming object, so keys such as openId stay in the output;
                    // originalData is moved into "data" as a parsed object.
                    json.put("result", authenResult ? 1 : 0);
                    json.put("platformName", "hellogame");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    json.put("data", originalDataObj);
                    json.remove("originalData");
                    jsonStr = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.branozo.jelly.g.baidu".equals(_packageName)) {
                // 百度
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    json.put("result", authenResult ? 1 : 0);
                    json.put("platformName", "baidu");
                    String uid = json.optString("openId");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    // The top-level openId is copied into data as "id", with an empty name and
                    // icon.
                    originalDataObj.put("id", uid);
                    originalDataObj.put("icon", "");
                    originalDataObj.put("name", "");
                    json.put("data", originalDataObj);
                    json.remove("originalData");
                    jsonStr = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.bilibili".equals(_packageName)) {
                // 哔哩哔哩
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    json.put("result", authenResult ? 1 : 0);
                    json.put("platformName", "bilibili");
                    String uid = json.optString("openId");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    originalDataObj.put("icon", "");
                    String accessToken = originalDataObj.optString("accessToken");
                    // The token is copied from accessToken to access_token; both keys remain in
                    // data.
                    originalDataObj.put("access_token", accessToken);
                    json.put("data", originalDataObj);
                    json.remove("originalData");
                    jsonStr = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("com.mibetix.jelly.official.bytedance.gamecenter".equals(_packageName)) {
                // 抖音
                try {
                    JSONObject json = new JSONObject(strInfo);
                    boolean authenResult = json.optBoolean("result");
                    json.put("result", authenResult ? 1 : 0);
                    json.put("platformName", "douyin");
                    String originalData = json.optString("originalData");
                    JSONObject originalDataObj = new JSONObject(originalData);
                    originalDataObj.put("icon", "");
                    String accessToken = originalDataObj.optString("accessToken");
                    // Same token copy as the branch above.
                    originalDataObj.put("access_token", accessToken);
                    json.put("data", originalDataObj);
                    json.remove("originalData");
                    jsonStr = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When this wrapper class is packaged, only uid and sid are read from the raw input
            // and stored; getUserAction is never sent, whatever the branches above built.
            if(DeviceManager.hasClass("com.branozo.onesdk.purchase.IAPGame233UnionWrapper")){
                // 只更新uid和sid，不回调getUserAction
                try {
                    JSONObject data = new JSONObject(strInfo);
                    String uid = data.optString("uid");
                    String sid = data.optString("sid");
                    DeviceManager.setGame233UID(uid);
                    DeviceManager.setGame233SID(sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                DeviceManager.nativeCall("getUserAction", jsonStr);
            }
        }

        @Override
        public void onLogin(boolean authenResult, int socialType, String openId, String originalData){
            // Builds the "loginAction" payload; originalData is put as a string, so a later
            // onGetUserInfo must parse it again.
            String jsonStr = "";
            try {
                JSONObject json = new JSONObject();
                json.put("result", authenResult);
                json.put("socialType", socialType);
                // The UC channel is reported to the engine as socialType 18 when its purchase
                // wrapper is packaged.
                if(socialType == PlatformEnum.UC.getChannel() && DeviceManager.hasClass("com.branozo.onesdk.purchase.IAPUcWrapper")){
                    json.put("socialType", 18);
                }
                json.put("openId", openId);
                json.put("originalData", originalData);
                jsonStr = json.toString();
            }catch (Exception e){
                e.printStackTrace();
                // Fallback used when JSON building throws; openId and originalData are inserted
                // unquoted.
                jsonStr = "{\"result\":"+authenResult+",\"socialType\":"+socialType+",\"openId\":"+openId+",\"originalData\":"+originalData+"}";
            }
            DeviceManager.nativeCall("loginAction", jsonStr);

            if(authenResult){
                // On success, these packages feed their own loginAction JSON back into
                // onGetUserInfo. That works because the branches there read the same openId,
                // result and originalData keys. The last listed package has no package branch in
                // onGetUserInfo, so it is reshaped only if a class-presence branch matches.
                if("com.mibetix.jelly.vivo".equals(_packageName)
                        ||"com.mibetix.jelly.oppo".equals(_packageName)
                        || "com.mibetix.jelly.astore.nearme.gamecenter".equals(_packageName)
                        || "com.mibetix.jelly.xiaomi".equals(_packageName)
                        || "com.mibetix.jelly.samsung".equals(_packageName)
                        || "com.mibetix.jelly.hellogame".equals(_packageName)
                        || "com.branozo.jelly.g.baidu".equals(_packageName)
                        || "com.mibetix.jelly.bilibili".equals(_packageName)
                        || "com.mibetix.jelly.official.bytedance.gamecenter".equals(_packageName)
                        || "com.mibetix.jelly.honor".equals(_packageName)) {
                    onGetUserInfo(jsonStr);
                }else if(DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiPlatform")
                            || DeviceManager.hasClass("com.branozo.onesdk.platform.login.HuaweiHMSPlatform")
                            ) {
                    onGetUserInfo(jsonStr);
                }else if("com.mibetix.jelly.yingyongbao".equals(_packageName)
                            || "com.tencent.tmgp.jellyml".equals(_packageName) || "com.tencent.tmgp.jellyml2".equals(_packageName)
                        ){
                    // For this group, success only stores openId as "register_id"; user info
                    // arrives through a separate callback.
                    DeviceManager.putStringSharedPreferences("register_id", openId);
                }
            }

        }

        // 获取朋友信息
        @Override
        public void onGetFirends(String strInfo) {
            try {
                JSONObject json = new JSONObject(strInfo);
                // A true "action" sends originalData to "getInvitableFriendsAction"; otherwise the
                // list goes to "getFriendsAction".
                boolean result = json.optBoolean("action");
                String data = json.optString("originalData");
                String platformName = json.optString("platformName");
                if(result){
                    DeviceManager.nativeCall("getInvitableFriendsAction", data);
                }else{
                    String friendsInfo = data;
                    // One package's list is reshaped into
                    // {"platformName":..,"friendIds":[{"id","name","icon"}..]}. Empty data, a
                    // non-zero errno or a parse error gives an empty array.
                    if("com.mibetix.jelly.qihoo".equals(_packageName)) {
                        JSONArray friendsArray = new JSONArray();
                        if(!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject dataJson = new JSONObject(data);
                                int errno = dataJson.optInt("errno");
                                if (errno == 0) {
                                    JSONObject dataContent = dataJson.getJSONObject("data");
                                    JSONArray allFriends = dataContent.getJSONArray("all");
                                    int length = allFriends.length();
                                    for(int i=0; i<length; i++){
                                        JSONObject friend = allFriends.getJSONObject(i);
                                        JSONObject friendJson = new JSONObject();
                                        friendJson.put("id", friend.optString("qid"));
                                        friendJson.put("name", friend.optString("nick"));
                                        friendJson.put("icon", friend.optString("avatar"));
                                        friendsArray.put(friendJson);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            JSONObject friendsInfoJson = new JSONObject();
                            friendsInfoJson.put("platformName", platformName);
                            friendsInfoJson.put("friendIds", friendsArray);
                            friendsInfo = friendsInfoJson.toString();
                        } catch (JSONException e) {
                            // Fallback when the reshaped object cannot be built; friendIds is sent
                            // as the string "[]".
                            friendsInfo = "{\"platformName\":\""+platformName+"\",\"friendIds\":\"[]\"}";
                            e.printStackTrace();
                        }
                    }
                    DeviceManager.nativeCall("getFriendsAction", friendsInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // 特殊渠道 扩展功能
        @Override
        public void onExtra(int action) {
            // Action codes become native settings or calls: 2000 and 2001 set need_select_account
            // to 1 or 0, 2002 sets AccountModeKey, 2003 asks for a capture. 3001 acts only for one
            // package; other codes are ignored.
            if(action == 2000){
                DeviceManager.nativeSetIntUserDefault("need_select_account", 1);
            }else if(action == 2001){
                DeviceManager.nativeSetIntUserDefault("need_select_account", 0);
            }else if(action == 2002){
                DeviceManager.nativeSetIntUserDefault("AccountModeKey",2);
            }else if(action == 2003){
                 DeviceManager.nativeCall("capture", "test.png");
            }else if(action == 3001 ){
                if("com.branozo.jelly.g.baidu".equals(_packageName)){
                    DeviceManager.nativeCall("changeAccount", "{\"platform\":\"baidu_new\"}");
                }
            }
        }

        @Override
        public void onAntiAddiction(String jsonData) {
            DeviceManager.nativeCall("callbackAntiAddiction", jsonData);
        }

        @Override
        public void onShareResult(String strShareResult) {

        }

        @Override
        public void onUpdate(boolean singleUpdate, int updateType, String strMessage) {

        }
    };

    private void _login(final String jsonParameter){
        // Posted so the login runs on the handler's thread. One package logs in through a
        // reflected manager instead of the login controller.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if("com.jellyblast.cmcm".equals(_packageName)) {
                    try {
                        Class<?> clazz = Class.forName("com.branozo.platform.FacebookPlatformManager");
                        Object instance = clazz.getMethod("getInstance").invoke(null);
                        clazz.getMethod("login").invoke(instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i(TAG, "login:" + jsonParameter);
                    _loginController.login(jsonParameter);
                }
            }
        });
    }

    private void _logout(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if("com.jellyblast.cmcm".equals(_packageName)) {
                    try {
                        Class<?> clazz = Class.forName("com.branozo.platform.FacebookPlatformManager");
                        Object instance = clazz.getMethod("getInstance").invoke(null);
                        clazz.getMethod("logout").invoke(instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    _loginController.logout();
                }
            }
        });
    }

    private void _init(final String strIAP){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _iapController.initIAPs(strIAP);
            }
        });
    }

    private void _initPlatformIAPWrapper(final String strParameter){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects {"channel":"<int>","parameters":[..]}. For example
                    // {"channel":"5","parameters":["a","b"]} gives params ["a","b"] for channel 5.
                    // If parameters is missing, params is empty; a non-numeric channel throws, and
                    // no wrapper is set up.
                    JSONObject json = new JSONObject(strParameter);
                    String channel = json.optString("channel");
                    JSONArray parameters = json.optJSONArray("parameters");
                    String[] params;
                    if(parameters != null && parameters.length() != 0){
                        params = new String[parameters.length()];
                    }else{
                        params = new String[0];
                    }
                    for(int i=0; i<params.length; i++){
                        params[i] = parameters.optString(i);
                    }
                    PlatformEnum platform = PlatformEnum.getValueOf(PlatformEnum.class, Integer.parseInt(channel));
                    _iapController.initPlatformIAPWrapper(platform, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void _purchase(final String strParameter){
        // Cleared on the calling thread before posting, so a stray certification callback is not
        // shown as a test toast.
        _isCertificationFromPurchase = false;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(strParameter);
                    String channel = json.optString("channel");
                    String orderId = json.optString("orderId");
                    String productId = json.optString("productId");
                    // A new record with status "start" is made and logged before the purchase is
                    // sent, and payComplete later completes it.
                    _model = new IAPBIModel(channel, "start", 0, "", orderId, productId, 0, 1, 0);
                    sendIAPBiModel(_model);
                    // Debug builds also run a certification test for two fixed product ids.
                    if(_isDebugMode && ("com.mibetix.jelly.goldbar28yuan".equals(productId) || "SomeGoldGem".equals(productId))){
                        _doCertTest(productId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set to false before the purchase UI opens, so the onStart after coming back
                // skips one clipboard read.
                _canReadClip = false;
                // Runs even if parsing above failed; the controller receives the original string.
                _iapController.purchase(strParameter);
            }
        });
    }

    private void _finish(final String strInfo){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _iapController.finish(strInfo);
            }
        });
    }

    private void _restore(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _iapController.restore();
            }
        });
    }

    private void _initAdvertisementPlatform(final String initAdInfo){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if(_advertisementController != null){
                    try {
                        _adControllerCls.getMethod("initAds", String.class).invoke(_advertisementController, initAdInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void _loadAdvertisementPlatform(final String loadAdInfo){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if(_advertisementController != null){
                    try {
                        _adControllerCls.getMethod("loadAds", String.class).invoke(_advertisementController, loadAdInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void _showAdvertisementPlatform(final String showAdInfo){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if(_advertisementController != null){
                    try {
                        _adControllerCls.getMethod("showAds", boolean.class, String.class).invoke(_advertisementController, true, showAdInfo);
                        // Marked as playing only if showAds did not throw, which arms the timeout
                        // check in onResume.
                        _isAdPlaying = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Not posted, because it must return a value; it runs on the caller's thread and returns ""
     * when there is no controller or the call fails.
     */
    private String _isAdvertisementReady(final String adPlatform){
        if(_advertisementController != null){
            try {
                return (String) _adControllerCls.getMethod("isAdReady", boolean.class, String.class).invoke(_advertisementController, true, adPlatform);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    private void _openAdDebugActivity(final String adPlatform){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if(_advertisementController != null){
                    try {
                        _adControllerCls.getMethod("showDebugActivity", String.class).invoke(_advertisementController, adPlatform);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void _initPush(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _loginController.initPush();
            }
        });
    }

    private void _initStatistic(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _loginController.initStatistic();
            }
        });
    }

    private void _onCaptureSuccess(final String strFilePath){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _loginController.onCaptureSuccess(strFilePath);
            }
        });
    }

    /**
     * Also runs synchronously on the caller's thread and returns "" without a login controller.
     */
    private String _whereApkFrom(){
        if(_loginController != null){
            return _loginController.whereAPKFrom();
        }
        return "";
    }

    private void sendIAPBiModel(final IAPBIModel model){
        try {
            // Turns the model into the analytics event JSON and records it; any failure, including
            // a null string from getIAPJsonData, is caught, and nothing is recorded.
            JSONObject json = new JSONObject(getIAPJsonData(model.get_tag(), model.get_status(), model.get_product(),
                    model.get_order(), model.get_code(), model.get_message()));
            BIManager.getInstance().recordLog(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getIAPJsonData(String tag, String status, String product, String order, int code, String msg){
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so a null order or message leaves that key out. Province
            // and client version come from native code each time.
            json.putOpt("event", "a_iap");
            json.putOpt("tag", tag);
            json.putOpt("status", status);
            json.putOpt("code", code);
            json.putOpt("order", order);
            json.putOpt("msg", msg);
            json.putOpt("product", product);
            json.putOpt("province", DeviceManager.getProvince());
            json.putOpt("v", DeviceManager.nativeClientVersion());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Entry points called from native code: each one forwards to the live instance and does
	 * nothing when there is none.
	 */
	public static void login(String jsonParameter) {
		if(_instance != null){
			_instance._login(jsonParameter);
		}
	}

	public static void logout() {
		if(_instance != null){
			_instance._logout();
		}
	}

	public static void initPurchase(String strIAP) {
		if(_instance != null){
            _instance._init(strIAP);
		}
	}

    public static void startPurchase(String strParameter) {
		if(_instance != null){
            _instance._purchase(strParameter);
		}
    }

    public static void finishPurchase(final String strInfo) {
		if(_instance != null){
            _instance._finish(strInfo);
		}
    }

    public static void restorePurchase() {
		if(_instance != null){
            _instance._restore();
		}
    }

    public static void initPlatformIAPWrapper(String strParameter){
		if(_instance != null){
            _instance._initPlatformIAPWrapper(strParameter);
		}
	}

    public static void initAdvertisement(final String initAdInfo){
        if(_instance != null){
            _instance._initAdvertisementPlatform(initAdInfo);
        }
    }

    public static void loadAdvertisement(final String loadAdInfo){
        if(_instance != null){
            _instance._loadAdvertisementPlatform(loadAdInfo);
        }
    }

    public static void showAdvertisement(final String showAdInfo){
        if(_instance != null){
            _instance._showAdvertisementPlatform(showAdInfo);
        }
    }

    /**
     * Returns "" when no activity is live, matching what the instance method returns on failure.
     */
    public static String isAdvertisementReady(final String adPlatform){
        if(_instance != null){
            return _instance._isAdvertisementReady(adPlatform);
        }
        return "";
    }

    public static void openAdDebugActivity(final String adPlatform){
        if(_instance != null){
            _instance._openAdDebugActivity(adPlatform);
        }
    }

    private boolean _exitGame(){
	    // One package asks the login controller whether to exit; all others ask the purchase
	    // controller.
	    if("com.mibetix.jelly.sogousousuo".equals(getPackageName())){
            return _loginController.exitGame();
        }else {
            return _iapController.exitGame();
        }
    }

    private void _getFriends(){
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Reads the package name through getInstance at run time instead of _packageName;
                // only two packages have a friends source, and others just log a warning.
                Context context = ControllerActivity.getInstance();
                String packageName = context.getPackageName();
                if("com.jellyblast.cmcm".equals(packageName)) {
                    try {
                        Class<?> clazz = Class.forName("com.branozo.platform.FacebookPlatformManager");
                        Object instance = clazz.getMethod("getInstance").invoke(null);
                        clazz.getMethod("getFriends").invoke(instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if("com.mibetix.jelly.qihoo".equals(packageName)){
                    _loginController.getFriends();
				}else{
					Log.w("getFriends","cannot call getFriends.packageName="+packageName);
				}
            }
        });
    }

	/**
	 * The boolean is returned as the string "true" or "false", and "false" also covers having no
	 * live activity.
	 */
	public static String exitGame(){
		if(_instance != null){
			if(_instance._exitGame()){
			    return "true";
            }
		}
		return "false";
	}

	public static void getFriends(){
        if(_instance != null){
            _instance._getFriends();
        }
    }

	public static void initPush(){
		if(_instance != null){
            _instance._initPush();
		}
	}

	public static void initStatistic(){
		if(_instance != null){
            _instance._initStatistic();
        }
    }

    public static void onCaptureSuccess(final String strFilePath){
        if(_instance != null){
            _instance._onCaptureSuccess(strFilePath);
        }
    }

    public static String whereApkFrom(){
        if(_instance != null){
            return _instance._whereApkFrom();
        }
        return "";
    }

	public static void bindToken(String jsonParameter){
	}

    /**
     * Sends {"payChannel":..,"initResult":..} to "IAP_INIT", for example payChannel 3 and
     * initResult -1 for a failed init. If JSON building throws, the same text is built by hand.
     */
    static void onInitComplete(int payChannel, int initResult) {
        String jsonStr;
        try {
            JSONObject json = new JSONObject();
            json.put("payChannel", payChannel);
            json.put("initResult", initResult);
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            jsonStr = "{\"payChannel\":" + payChannel + ",\"initResult\":" + initResult + "}";
        }
        DeviceManager.nativeCall("IAP_INIT", jsonStr);
    }

    /**
     * Product data from the purchase controller is passed unchanged to "UpdatePurchaseDataAction".
     */
    static void onUpdateProducts(String result) {
        DeviceManager.nativeCall("UpdatePurchaseDataAction", result);
    }

    static void onPurchaseComplete(String result) {
        DeviceManager.nativeCall("purchaseAction", result);
    }

    /**
     * Every ad event, real or from the onResume timeout, reaches the engine through this one
     * action.
     */
    private static void onCallbackAdvertisementResult(String result) {
        DeviceManager.nativeCall("videoAdAction", result);
    }

	public static ControllerActivity getInstance(){
		return _instance;
	}

	public static void initDelegate(Intent intent,Activity activity) {
        if(_instance != null){
            _instance._initDelegate(intent,activity);
        }
    }

    /**
     * The delegate intent and activity are passed to the purchase controller on the handler's
     * thread.
     */
    private void _initDelegate(final Intent intent, final Activity activity) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _iapController.onDelegate(intent, activity);
            }
        });
    }

    /**
     * Instance methods that still check the static field; they call the login controller directly,
     * without posting.
     */
    public void openBBS(){
	    if(_instance != null){
            _loginController.openBBS();
        }
    }

    public void showDiffDialog(){
        if(_instance != null){
            _loginController.showDiffDialog();
        }
    }

    /**
     * Without a helper, the input list is returned as it is.
     */
    protected List<String> _checkPermission(List<String> permissionsList){
        if(_permissionHelper != null){
            return _permissionHelper.checkPermission(permissionsList);
        }
        return permissionsList;
    }

    /**
     * With no helper or handler, the listener is called at once with code 300, so the engine still
     * gets an "androidPermissionResult" reply.
     */
    protected void _requestPermission(final List<String> permissionsNeeded, final boolean bNoNeedToAlert){
        if(_permissionHelper != null && _handler != null){
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _permissionHelper.requestPermission(permissionsNeeded, bNoNeedToAlert);
                }
            });
        }else {
            _requestPermissionListener.requestComplete(300, "permissionHelper is null!");
        }
    }

    protected void _toSystemSetting(List<String> permissionsList){
        if(_permissionHelper != null){
           _permissionHelper.toSystemSettingView(permissionsList);
        }
    }

    public static List<String> checkPermission(List<String> permissionsList){
        if(_instance != null){
            return _instance._checkPermission(permissionsList);
        }
        return permissionsList;
    }

    public static void requestPermission(List<String> permissionsList, boolean bNoNeedToAlert){
        if(_instance != null) {
            _instance._requestPermission(permissionsList,bNoNeedToAlert);
        }
    }

    public static void toSystemSetting(List<String> permissionsList){
        if(_instance != null) {
            _instance._toSystemSetting(permissionsList);
        }
    }

    public void _getCertificationInfo(String jsonData){
        if(_iapController != null){
            _iapController.getCertificationInfo(jsonData);
        }
    }

    public void _checkCertification(String jsonData){
        if(_iapController != null){
            _iapController.checkCertification(jsonData);
        }
    }

    private void _getWebViewUserAgent(){
        // WebView must be created on the UI thread. runOnUiThread runs at once when already on it
        // and posts otherwise, so a caller on another thread may read the cached value before it
        // is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The throwaway WebView exists only to read its default user agent and is
                    // destroyed straight after.
                    WebView webview = new WebView(getContext());
                    WebViewUserAgent = webview.getSettings().getUserAgentString();
                    webview.destroy();
                } catch (Exception e) {
                }
            }
        });
    }

    public static void getCertificationInfo(String jsonData){
        if(_instance != null){
            _instance._getCertificationInfo(jsonData);
        }
    }

    public static void checkCertification(String jsonData){
        if(_instance != null){
            _instance._checkCertification(jsonData);
        }
    }

    /**
     * Insets are read from the decor view's root window insets on API 28 and later; older versions
     * return 0.
     */
    public static int getSafeInset(String direction){
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && _instance != null){
            return ScreenAdaptationUtil.getSafeInset(_instance.getWindow().getDecorView().getRootWindowInsets(),direction);
        }
        return 0;
    }

    public static void setHuaweiSideRegionMode(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && _instance != null){
            ScreenAdaptationUtil.setHuaweiSideRegionMode(_instance.getWindow());
        }
    }

    public static String getHuaweiSafeInsets(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && _instance != null){
            Rect safeInsets = ScreenAdaptationUtil.getHuaweiSafeInsets(_instance.getWindow().getDecorView().getRootWindowInsets());
            if(safeInsets != null){
                // Rect.flattenToString gives "left top right bottom" separated by spaces, for
                // example "0 80 0 0"; "" means no insets were found.
                return safeInsets.flattenToString();
            }
        }
        return "";
    }

    /**
     * An empty cache starts a lookup and returns the current value, which may still be null on the
     * first call.
     */
    public static String getWebViewUserAgent(){
        if(TextUtils.isEmpty(WebViewUserAgent)){
            if(_instance != null){
                _instance._getWebViewUserAgent();
            }
        }
        return WebViewUserAgent;
    }

    public static String leftOrRightNotch(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && _instance != null){
            Rect rect = null;
            WindowInsets windowInsets = _instance.getWindow().getDecorView().getRootWindowInsets();
            // API 29+ asks the helper for the top cutout rect. API 28 uses the first bounding rect
            // that touches the top edge and has a non-zero bottom.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rect = ScreenAdaptationUtil.getBoundingRect(windowInsets, "top");
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                List<Rect> rects = ScreenAdaptationUtil.getBoundingRects(windowInsets);
                if(rects != null){
                    for (Rect elem: rects){
                        if(elem.top == 0 && elem.bottom != 0){
                            rect = elem;
                            break;
                        }
                    }
                }
            }
            if(rect != null){
                Display display = _instance.getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                // The real pixel width is scaled by DENSITY_DEVICE_STABLE / densityDpi. For
                // example, 1080 px at 440 dpi with a stable density of 480 gives 1080 × 480 / 440
                // = 1178.
                int realW = Float.valueOf(displayMetrics.widthPixels *((float)DisplayMetrics.DENSITY_DEVICE_STABLE /displayMetrics.densityDpi)).intValue();
                // Later checks override earlier ones. With realW 1080 (half 540), a rect from 0 to
                // 200 is "left", 900 to 1080 is "right", and 480 to 600 is "middle". A rect that
                // fits no rule stays "none".
                String value = "none";
                if( rect.left >= 0 && rect.right <= realW/2){
                    value = "left";
                }
                if( rect.left >= realW/2 && rect.right <= realW){
                    value = "right";
                }

                if(rect.top == 0 && rect.left < realW/2 && rect.right > realW/2) {
                    value = "middle";
                }
                return value;
            }
        }
        return "none";
    }

    public static String getTopNotchWithWidth(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && _instance != null){
            Rect rect = null;
            WindowInsets windowInsets = _instance.getWindow().getDecorView().getRootWindowInsets();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rect = ScreenAdaptationUtil.getBoundingRect(windowInsets, "top");
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                List<Rect> rects = ScreenAdaptationUtil.getBoundingRects(windowInsets);
                if(rects != null){
                    for (Rect elem: rects){
                        if(elem.top == 0 && elem.bottom != 0){
                            rect = elem;
                            break;
                        }
                    }
                }
            }
            if(rect != null){
                Display display = _instance.getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                // Same cutout lookup and width scaling as leftOrRightNotch, except that two brands
                // use the unscaled pixel width.
                int realW = Float.valueOf(displayMetrics.widthPixels *((float)DisplayMetrics.DENSITY_DEVICE_STABLE /displayMetrics.densityDpi)).intValue();
                if(Build.BRAND.toLowerCase(Locale.ENGLISH).contains("huawei") || Build.BRAND.toLowerCase(Locale.ENGLISH).contains("honor")){
                    realW = displayMetrics.widthPixels;
                }
                // Returned as "left,top,right,bottom,width", for example "480,0,600,80,1080";
                // "0,0,0,0,0" means no cutout or an unsupported version.
                return String.format("%d,%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom, realW);
            }
        }
        return "0,0,0,0,0";
    }
    private void _reportUserInfo(String jsonStr){
        if(_loginController != null) {
            _loginController.reportRoleInfo(jsonStr);
        }
    }

    public static void reportUserInfo(String jsonStr){
        if(_instance != null) {
            _instance._reportUserInfo(jsonStr);
        }
    }

    private void _initOPPOSDK(){
        // Only for two packages, and only when the reflected manager reports the SDK is not yet
        // set up. It initializes with this context and then enables init in the application.
        if("com.mibetix.jelly.oppo".equals(_packageName) || "com.mibetix.jelly.astore.nearme.gamecenter".equals(_packageName)) {
            try {
                Class<?> clazz = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object instance = clazz.getMethod("getInstance").invoke(null);
                Boolean bInit = (Boolean)clazz.getMethod("isOppoSDKInit").invoke(instance);
                if(!bInit){
                    clazz.getMethod("initOppoSDK",Context.class).invoke(instance, this);
                    clazz.getMethod("setCanInitInApplication",Context.class,boolean.class).invoke(instance, this,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initOPPOSDK(){
        if(_instance != null){
            _instance._initOPPOSDK();
        }
    }

    private void _submitPlayerEvent(String jsonData){
        // Called directly on the caller's thread, not posted through the handler.
        _iapController.submitPlayerEvent(jsonData);
    }

    public static void submitPlayerEvent(String jsonData){
        if(_instance != null){
            _instance._submitPlayerEvent(jsonData);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For one package, every touch event is passed to a reflected monitor before normal
        // dispatch; the reflection lookups happen on each event.
        if( "com.mibetix.jelly.oppo".equals(_packageName)) {
            try {
                Class<?> clazz = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object instance = clazz.getMethod("getInstance").invoke(null);
                clazz.getMethod("touchMonitor",MotionEvent.class).invoke(instance, ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void _doCertTest(String product){
        // Debug-only test. It sets the flag so the next certification callback appears as a toast,
        // picks a platform name from the package, and calls the controller directly.
        if(!_isDebugMode){
            return;
        }
        _isCertificationFromPurchase = true;
        try {
            JSONObject json = new JSONObject();
            String platform = "";
            JSONObject dataJson = new JSONObject();
            // The platform string comes from the package; an unlisted package sends an empty
            // platform and empty data, for example {"platform":"","data":{}}.
            if(_packageName.equals("com.mibetix.jelly.oppo") ||  _packageName.equals("com.mibetix.jelly.astore.nearme.gamecenter")){
                platform = "oppo";
            }else if(_packageName.equals("com.mibetix.jelly.vivo")){
                platform = "vivo";
            }else if(_packageName.equals("com.mibetix.jelly.huawei")){
                platform = "huawei";
                if("SomeGoldGem".equals(product)) {
                    dataJson.put("not_to_certification",false);
                }
            }else if(_packageName.equals("com.mibetix.jelly.xiaomi")){
                platform = "xiaominet";
            }else if(_packageName.equals("com.mibetix.jelly.jinli")){
                platform = "jinli";
            }else if(_packageName.equals("com.mibetix.jelly.qihoo")){
                platform = "qihoo";
            }else if(_packageName.equals("com.mibetix.jelly.hellogame")){
                platform = "hellogame";
            }else if(_packageName.equals("com.mibetix.jelly.official")){
                platform = "game233";
                dataJson.put("use_cache",false);
                dataJson.put("not_to_certification",false);
                dataJson.put("function_type","show");
            }else if(_packageName.equals("com.branozo.jelly.g.baidu")) {
                platform = "baidu";
            }else if(_packageName.equals("com.mibetix.jelly.official.bytedance.gamecenter")) {
                platform = "gbsdk";
            }else if(_packageName.equals("com.mibetix.jelly.honor")) {
                platform = "honor";
            }
            json.put("platform", platform);
            json.put("data", dataJson);
            // The product id chooses the call: one id checks certification, the other fetches
            // certification info.
            if("SomeGoldGem".equals(product)) {
                _checkCertification(json.toString());
            }else if("com.mibetix.jelly.goldbar28yuan".equals(product)){
                _getCertificationInfo(json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWebviewActivity(String url){
        if(_instance != null){
            _instance._startWebviewActivity(url);
        }
    }

    private void _startWebviewActivity(String url) {
        // Opens the in-app web view screen, with the address passed in the "url" extra; it runs on
        // the caller's thread.
        Intent intent = new Intent(this, MFWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The controller's boolean is returned as "1" or "0", and "0" also when there is no live
     * activity.
     */
    public static String getHasMM(){
        if(_instance != null){
           return _instance._getHasMM() ? "1" : "0";
        }
        return "0";
    }

    private boolean _getHasMM(){
        return _iapController.getHasMM();
    }

    public static String getHasMigu(){
        if(_instance != null){
            return _instance._getHasMigu() ? "1" : "0";
        }
        return "0";
    }

    private boolean _getHasMigu(){
        return _iapController.getHasMigu();
    }
}
