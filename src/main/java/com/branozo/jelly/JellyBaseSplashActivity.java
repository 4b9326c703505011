/*
 * Runs the startup screen of a Cocos2d-x game. onCreate prepares the window, loads the native
 * library and the engine, shows a timed splash, and sends a Volley request for the privacy-policy
 * version. The splash animation callbacks and the version request's callbacks all call doPrivacy,
 * and its flag lets only the first call act. That call shows the privacy dialog or moves on, and
 * agreement, required permissions through PermissionHelper and its listener, then optional
 * permissions through doUnnecessaryPermissions follow in that order. The success paths end in
 * startGameActivity, while refusing the privacy terms twice, or cancelling a required permission
 * while _bPermissionMustNeeded is set, ends in exitGame.
 */
package com.branozo.jelly;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.client.jni.DeviceManager;
import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.platform.permission.PermissionHelper;
import com.branozo.onesdk.platform.permission.RequestPermissionListener;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.NetworkVolleyManager;
import com.branozo.onesdk.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * Implements AnimationListener only to use the splash animation as a timer; its start and end
 * callbacks drive the privacy flow.
 */
public class JellyBaseSplashActivity extends Activity implements Animation.AnimationListener{
    private static final String TAG = "JellyBaseSplashActivity";

    private static final String PERMISSION_TIPS_SHOWN = "permission_tips_shown";
    /**
     * Preference key in the privacy preferences file; it defaults to true and is set false once
     * the notification permission has been queued, so that request is made only on the first
     * launch that reaches it.
     */
    private static final String FIRST_REQUEST_PERMISSION = "first_request_permission";
    /**
     * Request code passed to ActivityCompat.requestPermissions for the optional permissions;
     * onRequestPermissionsResult matches it to start the game once the user answers.
     */
    private static  final  int UNNECESSARY_PERMISSION_REQUEST_CODE = 1225;
    /**
     * Static, so it lasts as long as the process: only the first call of doUnnecessaryPermissions
     * in the process requests anything, and later calls, even from a new instance of this
     * activity, go straight to the game.
     */
    private static boolean  s_bIsFirstDoUnnecessaryPermission = true ;

    public static final String SPLASH_AD_SHARED_PREFS = "splash_ad_shared";

    /**
     * Splash duration in milliseconds; onCreate subtracts the time already spent since
     * construction, so the time from construction to the end of the animation stays near 2000 ms.
     */
    protected  long animationTime = 2000;

    private PermissionHelper _permissionHelper = null;
    /**
     * Required permissions still missing, as filtered by PermissionHelper.checkPermission; an
     * empty list lets doPrivacy and the agree button skip straight to the optional permissions.
     */
    protected List<String> _permissionsNeeded = null;
    private List<String> _permissionsUnnecessary = null;
    /**
     * Chooses, when the user cancels the required-permission request, between exiting the game and
     * going on with optional permissions; it starts as true.
     */
    private boolean _bPermissionMustNeeded = true;

    /**
     * Filled in onCreate before any of the flow that compares it against fixed package names to
     * pick per-package behaviour and resources.
     */
    protected String _packageName = null;

    private boolean _bDoPrivacyFirst = false;   // 是否已经优先执行过doPrivacy()


    /**
     * Kept so onDestroy can cancel the version request if it is still pending when the activity
     * goes away.
     */
    private StringRequest privacyReq = null;

    /**
     * SharedPreferences file that holds the agreement flag, the update flag, the last known policy
     * version and the first-request flag.
     */
    public static final String PRIVACY_SHARED_PREFS = "privacy_preferences";
    public static final String PRIVACY_SHARED_KEY = "agree_privacy";
    /**
     * Set true when the server reports a newer policy version and cleared when the user agrees
     * again; doPrivacy reads it to show the dialog in its updated form.
     */
    public static final String PRIVACY_UPDATE_SHARED_KEY = "update_privacy";
    public static final String PRIVACY_VER_SHARED_KEY = "privacy_preferences_ver";
    /**
     * Version assumed when none has been stored yet; the server's number must exceed the stored
     * one, or this value, to mark an update.
     */
    public static final int PRIVACY_VER_ORIGIN = 75905;
    public static final String PRIVACY_VER_URL = "https://cdn.studio.example/privacy/jelly_version.json";


    /**
     * Layout resource name looked up by identifier in doSplashAnimation; protected so a subclass
     * can point to its own layout.
     */
    protected String splashLayout = "jellyblast_splash_activity";

    /**
     * Set in doSplashAnimation and reused by startGameActivity for the transition animations, so
     * startGameActivity depends on doSplashAnimation having run first, which onCreate ensures.
     */
    private Resources res;

    /**
     * Loads the native library named by this application's android.app.lib_name meta-data; any
     * failure, such as missing meta-data, is only printed and startup goes on.
     */
    protected void onLoadNativeLibraries() {
        try {
            ApplicationInfo ai = this.getPackageManager()
            .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String libName = bundle.getString("android.app.lib_name");
            System.loadLibrary(libName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captured by the field initializer when the instance is constructed, before onCreate, so the
     * splash timing counts all the setup work done in onCreate.
     */
    private long startTime =  System.currentTimeMillis();

    /**
     * Receives outcomes of required-permission requests from PermissionHelper as numeric codes;
     * 100 is logged as success, 200 as user cancel and 301 as failure.
     */
    private RequestPermissionListener _requestPermissionListener = new RequestPermissionListener() {
        @Override
        public void requestComplete(int code, String des) {

            // Required permissions granted: move on to the optional ones, which in turn start the
            // game.
            if (code == 100) {
                Log.i(TAG, "permission user success");

                doUnnecessaryPermissions();

            } else if (code == 200) {
                // Cancelled by the user: exit when permissions are mandatory, otherwise continue;
                // in both cases the denial is recorded for the packages that track it.
                Log.i(TAG, "permission user cancel");

                // 权限必须授权时退出游戏
                if (_bPermissionMustNeeded) {
                    exitGame("must_need_this_permission");
                }

                // 权限非必须时继续处理非必要权限
                else {
                    doUnnecessaryPermissions();
                }

                // 保存权限拒绝
                savePermissionDeny();
            } else if (code == 301) {
                // Failure: re-filter the list so only permissions that are still missing are asked
                // for; each report of this code repeats the request.
                Log.i(TAG, "permission user fail:" + des);

                // 获取需授权的权限
                _permissionsNeeded = _permissionHelper.checkPermission(_permissionsNeeded);

                // 请求权限
                _permissionHelper.requestPermission(_permissionsNeeded);

                // 保存权限拒绝
                savePermissionDeny();
            }

            else if(code == 302) {
                // Only the denial is recorded; no further request or navigation happens here.
                savePermissionDeny();
            }
        }
    };

    /**
     *  保存权限拒绝
     */
    private void savePermissionDeny() {
        // Records the denial in native user defaults only for three fixed package names, and for
        // one of them only when the current platform number is not the excluded one; other
        // packages record nothing.
        if ("com.mibetix.jelly.xiaomi".equals(_packageName)
                || "com.mibetix.jelly.qihoo".equals(_packageName)
                || ("com.mibetix.jelly.baidu".equals(_packageName) && Integer.parseInt(DeviceManager.getCurrentPlatform()) != 183)) {

            // 保存权限拒绝
            DeviceManager.nativeSetIntUserDefault("permission_deny" , 1);
        }

    }

    /**
     * Order matters here: the package name and the permission helper must exist before the splash
     * starts, and animationTime must be trimmed before doSplashAnimation reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long beforeTime = System.currentTimeMillis();
        Log.i(TAG,"before:" + beforeTime);

        // Initialised with the application context before any DeviceManager call below or in the
        // privacy and permission flow.
        DeviceManager.init(getApplicationContext());
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setViewFullScreen();

        // Sets the cutout mode through reflection; on platform versions whose LayoutParams lack
        // the field, getDeclaredField throws and the empty catch leaves the window as it was.
        try{
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            // 适配缺口屏
            Field layoutInDisplayCutoutModeField = WindowManager.LayoutParams.class
            .getDeclaredField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutModeField.set(params,WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

            window.setAttributes(params);
        }catch(Exception e){
        }

        _packageName = getPackageName();

        // android 6.0以上需要动态权限申请
        _permissionHelper = new PermissionHelper(this, _requestPermissionListener);
        // Starts from an empty list and lets PermissionHelper decide which required permissions
        // are missing; its result replaces the list.
        _permissionsNeeded = new ArrayList<>();

        // 判断权限是否需要申请
        _permissionsNeeded = _permissionHelper.checkPermission(_permissionsNeeded);

        // The native library is loaded before the engine's preInit runs.
        onLoadNativeLibraries();

        Cocos2dxHelper.preInit(this);
        long currentTime = System.currentTimeMillis();
        // Trims the splash by the time spent since construction: if setup took 350 ms,
        // animationTime becomes 2000 - 350 = 1650; if it took 2300 ms, the result of -300 is
        // clamped to 0.
        animationTime = animationTime - (currentTime - startTime);
        if(animationTime<0){
            animationTime=0;
        }
        // Shows the splash, whose animation callbacks call doPrivacy; the version check is queued
        // after it, so either one can reach doPrivacy first.
        doSplashAnimation();

        // Sends a request only when the user agreed before; its response or error also calls
        // doPrivacy.
        checkPrivacyVersion();

    }

    /**
     * 处理隐私协议流程，只执行一次
     */
    private void doPrivacy() {
        // This package skips the privacy dialog and goes straight to doUnnecessaryPermissions(),
        // once, like the flow below.
        if ("com.jellyblast.cmcm".equals(_packageName)) {
            if (!_bDoPrivacyFirst) {
                _bDoPrivacyFirst = true;
                doUnnecessaryPermissions();
            }
            return;
        }

        // Later calls, from the second animation callback or from the version request, do nothing
        // once the flow has run.
        if(_bDoPrivacyFirst){
            return;
        }

        // The fast path needs all three: no required permission missing, agreement already stored
        // and no pending policy update; anything else shows the privacy dialog.
        SharedPreferences prefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
        boolean bUpdate = prefs.getBoolean(PRIVACY_UPDATE_SHARED_KEY,false);
        boolean bAgree = prefs.getBoolean(PRIVACY_SHARED_KEY,false);

        // 已同意隐私协议、协议无更新且无需申请权限
        if (_permissionsNeeded.size() == 0 && bAgree && (!bUpdate)) {


            /** 这里如果不是这样的联通版本就直接走权限申请流程 **/
            if("com.mibetix.jelly.unicom".equals(_packageName)){

                //添加布局文件
                int resourceId_layout = getResources().getIdentifier("custom_diaolog_layout", "layout", getPackageName());
                // For one package the fast path first shows a bottom-anchored custom dialog with a
                // transparent background, whose confirm button dismisses it and goes on to
                // optional permissions; the layout, styles, colour and button id are all looked up
                // by name.
                View dialogView = LayoutInflater.from(this).inflate(resourceId_layout, null);
                /*背景设为透明*/
                dialogView.setBackgroundColor(Color.parseColor("#00000000"));
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogView.setLayoutParams(params);
                int resourceId_style = getResources().getIdentifier("dialog", "style", getPackageName());
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, resourceId_style));
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();

                Window windowDialog = dialog.getWindow();
                windowDialog.setGravity(Gravity.BOTTOM);
                //设置对话框的动画
                int mystyle = getResources().getIdentifier("mystyle", "style", getPackageName());
                windowDialog.setWindowAnimations(mystyle);
                //设置透明背景
                int back_color = getResources().getIdentifier("transparent", "color", getPackageName());
                windowDialog.setBackgroundDrawableResource(back_color);


                int resourceId_dialog_button = getResources().getIdentifier("btn_confirm", "id", getPackageName());
                //设置点击事件
                Button button = dialogView.findViewById(resourceId_dialog_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        doUnnecessaryPermissions();


                    }
                });

                // Zero spacing lets the inflated layout fill the dialog edge to edge.
                dialog.setView(dialogView,0,0,0,0);
                dialog.show();
            }
            else {
                // Every other package goes straight on to optional permissions.
                doUnnecessaryPermissions();
            }
        } else {
            // Without earlier agreement the dialog is shown in its first-time form even if the
            // update flag is set; with agreement it is shown in updated form only when bUpdate is
            // true.
            boolean agree = prefs.getBoolean(JellyBaseSplashActivity.PRIVACY_SHARED_KEY, false);
            if (!agree) {

                // 点击跳转隐私协议界面
                showPrivacyDialog(false);

            }else {
                // 正常显示隐私协议
                showPrivacyDialog(bUpdate);
            }

        }
        // Set after every branch, so a dialog still on screen already counts as the one run.
        _bDoPrivacyFirst = true;
    }

    /**
     * Asks the server for the current policy version, but only for users who agreed before;
     * first-time users and the package handled separately in doPrivacy send no request and rely on
     * the animation callbacks to start the flow.
     */
    private void checkPrivacyVersion() {
        if ("com.jellyblast.cmcm".equals(_packageName)) {
            return;
        }

        SharedPreferences prefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
        boolean agree = prefs.getBoolean(JellyBaseSplashActivity.PRIVACY_SHARED_KEY, false);
        if (!agree) {
            return;
        }

        // The response is read as JSON with an integer version field. The stored version is raised
        // and the update flag set only when the server's number is higher: stored 75905 and server
        // 75906 sets both, while an equal number changes nothing.
        privacyReq = new StringRequest(PRIVACY_VER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "checkPrivacyVersion onResponse: " + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int verNew = jsonObject.getInt("version");

                    SharedPreferences privacyPrefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor privacyEditor = privacyPrefs.edit();

                    int verNow = privacyPrefs.getInt(PRIVACY_VER_SHARED_KEY, PRIVACY_VER_ORIGIN);
                    if (verNew > verNow) {
                        privacyEditor.putInt(PRIVACY_VER_SHARED_KEY, verNew);
                        privacyEditor.putBoolean(PRIVACY_UPDATE_SHARED_KEY, true);
                        // commit writes at once, so doPrivacy in the finally block reads the new
                        // update flag.
                        privacyEditor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even on a parse error, so a malformed response still lets the flow go
                    // on.
                    doPrivacy();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "checkPrivacyVersion netorkError: ");

                // A network failure or timeout also goes on with the flow, with the stored flags
                // unchanged.
                doPrivacy();
            }
        });

        // 超时3秒，不重试
        privacyReq.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 0.0f));

        Log.i(TAG, "checkPrivacyVersion do");
        // Queued on the shared Volley queue, which delivers callbacks on the main thread, where
        // doPrivacy can show dialogs.
        NetworkVolleyManager.getInstance(this).addToRequestQueue(privacyReq);
    }

    /**
     * Builds a dialog from layouts found by name, and bUpdateNeed swaps in the updated title and
     * content strings. Agreeing stores consent and moves on to permissions; refusing records the
     * refusal natively and opens the follow-up tips dialog.
     */
    protected void showPrivacyDialog(final boolean bUpdateNeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resource = getResources();

        // 隐私协议的标题
        int title_r_id = resource.getIdentifier("dialog_title_layout", "layout", _packageName);
        View title_view = LayoutInflater.from(this).inflate(title_r_id, null);
        builder.setCustomTitle(title_view);

        int privacy_r_id = resource.getIdentifier("yin_si_dialog_layout", "layout", _packageName);
        View privacy_view = LayoutInflater.from(this).inflate(privacy_r_id, null);
        // If a view or resource of the updated form is missing, the exception is printed and the
        // dialog keeps the layout's default text.
        if(bUpdateNeed) {
            try {
                // 内容
                TextView content_view = privacy_view.findViewById(resource.getIdentifier("mf_privacy_content_a", "id", _packageName));
                int content_r_id = resource.getIdentifier("yssm_string_content_f", "string", _packageName);
                content_view.setText(content_r_id);

                // 标题
                TextView title_view_1 = title_view.findViewById(resource.getIdentifier("mf_privacy_title", "id", _packageName));
                int title_view_r_id = resource.getIdentifier("yssm_string_title_b", "string", _packageName);
                title_view_1.setText(title_view_r_id);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // LinkMovementMethod lets taps on the link line reach the ClickableSpans built by
        // setTextLinkOpenByWebView.
        TextView textView = privacy_view.findViewById(resource.getIdentifier("dialog_html_text", "id", _packageName));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Chooses the HTML line of policy links by package. The outer test gives two package names
        // their own variant. The inner chain is tested in order and the first match wins; it mixes
        // package-name tests, platform-number tests and class-presence tests through
        // Utils.hasClass, and ends in a default variant. One variant carries a fourth link.
        textView.setText(setTextLinkOpenByWebView((!"com.mibetix.jelly.oppo".equals(_packageName) && !"com.mibetix.jelly.astore.nearme.gamecenter".equals(_packageName))
                ? ("com.mibetix.jelly.xiaomi".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_xiaomi.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.qihoo".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_qihoo.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.vivo".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_vivo.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.iqiyi".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_iqiyi.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : ("com.mibetix.jelly.baidu".equals(_packageName) || "com.branozo.jelly.g.baidu".equals(_packageName)) && Integer.parseInt(DeviceManager.getCurrentPlatform()) != 183 ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_baidu.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : Utils.hasClass("com.branozo.onesdk.purchase.IAPHuaweiHMSWrapper") ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_huawei.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : Utils.hasClass("com.branozo.onesdk.purchase.IAPUcWrapper") ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_jiuyou.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.meizu".equals(_packageName) && Integer.parseInt(DeviceManager.getCurrentPlatform()) != 184 ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_meizu.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.samsung".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_samsung.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : Utils.hasClass("com.branozo.onesdk.purchase.IAPYsdkWrapper") ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_yingyongbao.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.zy".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_zhuoyi.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.jinli".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_jinli.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.lenovo".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_lenovo.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.yixin".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_wangyi.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.sogousousuo".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_sogo_splash.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.bilibili".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_bilibili.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.tencent.tmgp.jellyblast".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_tmgp.html\">《隐私政策》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/information_share_list.html\">《第三方信息共享清单》</a>"
                : "com.mibetix.jellyblast".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_mm.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.official.bytedance.gamecenter".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_douyin.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "165".equals(DeviceManager.getCurrentPlatform()) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_233.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "com.mibetix.jelly.honor".equals(_packageName) ? "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_honor.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>"
                : "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>")
                : "点击查看<a href=\"https://cdn.studio.example/package/jelly/policy/useragreement.html\">《用户协议》</a>、<a href=\"https://cdn.studio.example/package/jelly/policy/privacy_oppo.html\">《隐私政策》</a>和<a href=\"https://cdn.studio.example/package/jelly/policy/childrenprivacypolicy.html\">《儿童隐私保护指引》</a>")
        );

        builder.setView(privacy_view);
        builder.setCancelable(false);

        // show() builds and displays the dialog, so its custom buttons can be found by id only
        // after this call.
        final AlertDialog dialog = builder.show();
        if (dialog != null) {
            // The buttons come from the inflated content layout and are looked up by resource
            // name.
            Button positive_button = dialog.findViewById(resource.getIdentifier("positive_button_ysbh", "id", _packageName));
            Button negative_button = dialog.findViewById(resource.getIdentifier("negtive_button_ysbh", "id", _packageName));

            // 点击同意协议
            positive_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    // Agreeing also clears the update flag, so a later launch takes the fast path
                    // in doPrivacy when no required permission is missing.
                    SharedPreferences prefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PRIVACY_SHARED_KEY, true);
                    editor.putBoolean(PRIVACY_UPDATE_SHARED_KEY, false);
                    editor.commit();

                    // With no required permission missing, go to the optional permissions;
                    // otherwise ask for the required ones, unless the helper already has its own
                    // dialog on screen.
                    if (_permissionsNeeded.size() == 0) {
                        doUnnecessaryPermissions();
                    } else {
                        if (_permissionHelper != null) {
                            if (!_permissionHelper.getIsAlertDialogOn()) {
                                _permissionHelper.requestPermission(_permissionsNeeded);
                            }
                        }
                    }
                }
            });

            // 点击拒绝协议
            negative_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records the refusal in native user defaults before giving the user a second
                    // chance.
                    DeviceManager.nativeSetIntUserDefault("privacy_deny" , 1);
                    // 点击弹出温馨提示框
                    showPrivacyTipsDialog(bUpdateNeed);

                    dialog.cancel();
                }
            });
        }

    }

    /**
     * Follow-up after a refusal: the positive button reopens the privacy dialog in the same form,
     * and the negative one exits the app through exitGame.
     */
    protected void showPrivacyTipsDialog(final boolean bUpdateNeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resource = getResources();

        int title_r_id = resource.getIdentifier("dialog_title_wxts_layout", "layout", _packageName);
        View title_view = LayoutInflater.from(this).inflate(title_r_id, null);
        builder.setCustomTitle(title_view);

        int privacy_r_id = resource.getIdentifier("wen_xin_ti_shi_layout", "layout", _packageName);
        View privacy_view = LayoutInflater.from(this).inflate(privacy_r_id, null);
        builder.setView(privacy_view);
        builder.setCancelable(false);

        AlertDialog dialog = builder.show();
        Button positive_button = dialog.findViewById(resource.getIdentifier("positive_button_wxts", "id", _packageName));
        Button negative_button = dialog.findViewById(resource.getIdentifier("negtive_button_wxts", "id", _packageName));

        // 点击确认：了解一下，弹出隐私协议框
        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                showPrivacyDialog(bUpdateNeed);
            }
        });

        // 点击取消：狠心拒绝，退出游戏
        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                exitGame("must_need_this_privacy");
            }
        });

    }


    /**
     * Sets the splash layout by name, connects an optional button that opens the public filing
     * website in a browser, and attaches an animation to the logo that serves only as a timer.
     */
    protected void doSplashAnimation() {
        res = getResources();
        setContentView(res.getIdentifier(splashLayout, "layout",_packageName));
        Button jingICPBtn = findViewById(res.getIdentifier("jing_icp_button", "id", _packageName));
        // The button is optional, and layouts without it skip the handler.
        if(jingICPBtn != null) {
            jingICPBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "click jing icp buttong");

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri icpUrl = Uri.parse("https://beian.miit.gov.cn/");
                    intent.setDataAndType(icpUrl, "text/html");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    startActivity(intent);

                }
            });
        }
        // Alpha goes from 1 to 1, so nothing visibly changes; the animation only measures
        // animationTime and fires the listener callbacks.
        AlphaAnimation am = new AlphaAnimation(1, 1);
        am.setRepeatMode(Animation.REVERSE);
        am.setDuration(animationTime);
        am.setFillAfter(true);
        ImageView logo = findViewById(res.getIdentifier("splash_logo", "id",_packageName));

        // When the layout has no splash_logo id, the logo is taken as the first child of the first
        // child of the view with id id_splash_layout.
        if(logo == null){
            LinearLayout llLayout = findViewById(res.getIdentifier("id_splash_layout","id",_packageName));
            RelativeLayout relativeLayout = (RelativeLayout)llLayout.getChildAt(0);
            logo = (ImageView) relativeLayout.getChildAt(0);
        }

        logo.setAnimation(am);
        // The start and end callbacks both call doPrivacy.
        am.setAnimationListener(this);
    }

    /**
     * The privacy flow can begin here, at the start of the splash; doPrivacy's flag then makes the
     * call from the end callback do nothing.
     */
    @Override
        public void onAnimationStart(Animation animation) {
        long beforeTime = System.currentTimeMillis();
        Log.i(TAG,"start :" + beforeTime);

        doPrivacy();
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        long beforeTime = System.currentTimeMillis();
        Log.i(TAG,"end   :" + beforeTime);

        doPrivacy();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    /**
     * Cancelling the pending request keeps its callbacks from calling doPrivacy on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (privacyReq != null){
            privacyReq.cancel();
        }
    }

    /**
     * Shows the string resource named by tips as a toast, then after 2000 ms finishes the activity
     * and kills the process, which gives the toast time to appear; the English fallback text is
     * used only when getResources returns null.
     */
    private void exitGame(String tips) {
        Resources resources = getResources();
        String tipsText = resources == null ? "Jelly Blast must need this permission!" : getString(resources.getIdentifier(tips, "string", getPackageName()));
        Toast.makeText(this, tipsText, Toast.LENGTH_SHORT).show();

        // 退出App
        new Handler().postDelayed(new Runnable(){
            public void run() {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);

    }

    /**
     * 开始游戏Activity
     */
    protected void startGameActivity() {
        // Reads the target activity's class name from the main_game_activity meta-data; an empty
        // value, or a class that cannot be loaded, is logged and leaves the user on the splash.
        String mainActivity = AndroidUtil.getMetaValue(this, "main_game_activity");
        if(TextUtils.isEmpty(mainActivity)){
            Log.e(getLocalClassName(),"It does not find main game activity! You should write main_game_activity meta in AndroidManifest!");
            return;
        }

        Class<?> proxyActivity = null;
        try {
            proxyActivity = Class.forName(mainActivity);
        } catch (ClassNotFoundException e) {
            Log.e(getLocalClassName(),"no proxy class found for:"+mainActivity);
        }

        if(proxyActivity == null){
            Log.e(getLocalClassName(),"It does not find main game activity! Your project should have the class "+mainActivity +"which match meta-data main_game_activity in AndroidManifest!");
            return;
        }

        Intent intent = new Intent(this,proxyActivity);
        Intent fromIntent = this.getIntent();
        // Copies the extras of the launching intent so that whatever started the app also reaches
        // the game activity.
        if(fromIntent != null && fromIntent.getExtras() != null){
            intent.putExtras(fromIntent.getExtras());
        }

        startActivity(intent);
        // The fade transition resources are looked up by name through res, which doSplashAnimation
        // set; finish removes the splash from the back stack.
        this.overridePendingTransition(res.getIdentifier("alphain", "anim",_packageName), res.getIdentifier("alphaout", "anim",_packageName));
        finish();
    }

    /**
     *  处理非必要权限
     */
    protected void doUnnecessaryPermissions(){
        // Runs the optional-permission request once per process; every later call goes straight to
        // the game.
        if(!s_bIsFirstDoUnnecessaryPermission)
        {
            tryShowPermissionTips();
            return;
        }

        // Cleared before the request, so any re-entry skips to the game instead of asking again.
        s_bIsFirstDoUnnecessaryPermission = false;
        _permissionsUnnecessary = new ArrayList<>();

        //第一次安装启动弹出通知框
        if("com.jellyblast.cmcm".equals(_packageName)) {
            // Only one package, on API 33 and later, adds the notification permission, and only
            // while the first-request flag is still true; apply writes the flag asynchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SharedPreferences prefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
                if (prefs.getBoolean(FIRST_REQUEST_PERMISSION, true)) {
                    _permissionsUnnecessary.add(Manifest.permission.POST_NOTIFICATIONS);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(FIRST_REQUEST_PERMISSION, false);
                    editor.apply();
                }
            }
        }

        // PermissionHelper drops the permissions already granted; if none are left, the game
        // starts at once.
        _permissionsUnnecessary = _permissionHelper.checkPermission(_permissionsUnnecessary);
        if(_permissionsUnnecessary.size() == 0){
            Log.i(TAG, "no unnecessary permissions:tryShowPermissionTips");
            tryShowPermissionTips();
            return;
        }

        Log.i(TAG, "request unnecessary permissions");
        // Calls ActivityCompat.requestPermissions through reflection, trying the androidx class
        // first and the support-library one second. The answer arrives in
        // onRequestPermissionsResult under UNNECESSARY_PERMISSION_REQUEST_CODE, and any reflection
        // failure is only printed.
        try {
            // 通过反射兼容 androidx 与 support-v4 的 ActivityCompat
            Class<?> aClass;
            try {
                aClass = Class.forName("androidx.core.app.ActivityCompat");
            } catch (ClassNotFoundException e) {
                aClass = Class.forName("android.support.v4.app.ActivityCompat");
            }

            Method method = aClass.getMethod("requestPermissions", Activity.class,
                    String[].class, int.class);
            method.invoke(null, this, _permissionsUnnecessary.toArray(new String[_permissionsUnnecessary.size()]), UNNECESSARY_PERMISSION_REQUEST_CODE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 开启游戏
     */
    private void tryShowPermissionTips(){
        // Only starts the game; nothing is shown from here.
        startGameActivity();
    }

    private void showPermissionTips(List<String> permissionList){
        SharedPreferences privacyPrefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
        if(privacyPrefs.getBoolean(PERMISSION_TIPS_SHOWN, false) || permissionList == null){
            startGameActivity();
            return;
        }

        SharedPreferences prefs = getSharedPreferences(BIManager.PREFS_NAME, MODE_PRIVATE);
        // 已注册用户免提示框，直接进入游戏
        String uid = prefs.getString("onesdk.game.uid", "");
        if(!TextUtils.isEmpty(uid) && !"0".equals(uid)){
            startGameActivity();
            return;
        }

        String permissionTips = "";
        for (int i = 0; i < permissionList.size(); ++i) {
            String permission = permissionList.get(i);
            if(Manifest.permission.READ_PHONE_STATE.equals(permission)){
                permissionTips += "读取电话状态权限";
            }
            else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                permissionTips += "存储权限";
            }

            if(i < permissionList.size()-1){
                permissionTips += "、";
            }
        }

        permissionTips = "我们将通过申请"+ permissionTips +"，读取和收集设备相关信息，保证账户安全，防止游戏进度丢失。"+"\n" +
        "您可以在设置->应用->宾果消消消->权限 中设置或取消授权。";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionTips).setTitle("温馨提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                SharedPreferences privacyPrefs = getSharedPreferences(PRIVACY_SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = privacyPrefs.edit();
                editor.putBoolean(PERMISSION_TIPS_SHOWN, true);
                editor.commit();

                startGameActivity();
            }
        }).setCancelable(false);
        builder.create().show();

    }

    /**
     * Every result goes to PermissionHelper first, so it can report required permissions through
     * its listener; the optional-permission code then starts the game whatever the user chose.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(_permissionHelper!=null){
            _permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if(requestCode == UNNECESSARY_PERMISSION_REQUEST_CODE){
            startGameActivity();
        }
    }

    /**
     * Forwarded so PermissionHelper can handle results from screens it opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(_permissionHelper!=null) {
            _permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On API 19 and later, hides the status and navigation bars in sticky immersive mode, so a
     * swipe shows them only for a moment.
     */
    private void setViewFullScreen(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // 布局全屏，不随系统菜单的变化导致布局变大变小
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    /**
     * Turns the HTML into spans and replaces each URLSpan with a ClickableSpan over the same
     * range, which opens the address in MFWebViewActivity instead of an external browser. Null or
     * empty input, and a parse result that is not a SpannableStringBuilder, are returned as raw
     * text without link handling.
     */
    private SpannableStringBuilder setTextLinkOpenByWebView(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder(content);
        }

        Spanned spanned = Html.fromHtml(content);
        if (!(spanned instanceof SpannableStringBuilder)) {
            return new SpannableStringBuilder(content);
        }
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) spanned;
        // The spans are collected before the loop, so removing and adding spans inside it does not
        // disturb the iteration.
        URLSpan[] urlSpanArray = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        if (null == urlSpanArray || urlSpanArray.length == 0) {
            return spannableStringBuilder;
        }

        for(URLSpan urlSpan : urlSpanArray) {
            int start = spannableStringBuilder.getSpanStart(urlSpan);
            int end = spannableStringBuilder.getSpanEnd(urlSpan);
            if (urlSpan instanceof URLSpan) {
                final String url = urlSpan.getURL();
                spannableStringBuilder.removeSpan(urlSpan);
                // Uses the start and end of the removed span, so the clickable range matches the
                // original link text.
                spannableStringBuilder.setSpan(new ClickableSpan() {
                                                   @Override
                                                   public void onClick(View widget) {
                                                       startWebviewActivity(url);
                                                   }
                                               }
                        , start
                        , end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Hands the address to MFWebViewActivity in the url extra.
     */
    private void startWebviewActivity(String url) {
        Intent intent = new Intent(this, MFWebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

}
