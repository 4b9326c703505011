/*
 * Runs the game's main activity. onCreate first stores the activity in two static fields, makes
 * the window immersive full-screen and lets content extend into the display cutout. It then starts
 * BI reporting, reports any notification task id, picks push registration by package name and
 * Android version, removes leftover upgrade files and forwards any view deep link to native code.
 * Optional SDKs are reached only by reflection inside try blocks that print and swallow their
 * failures. onNewIntent sends later intents through the same task-id and deep-link path. onResume
 * and onPause bracket each BI session log.
 */
package com.branozo.jelly;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branozo.client.jni.DeviceManager;
import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JellyActivity extends ControllerActivity {

    private static final String TAG = "JellyActivity";
    /**
     * Set in onCreate and never cleared, so getInstance returns the most recently created
     * activity, or null before the first onCreate.
     */
    public static JellyActivity _instance;
    /**
     * Holds the same object as _instance but typed as the Cocos2dx base; getContext reads it,
     * including from onCreate itself.
     */
    private static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics must be set before the rest of onCreate, because getContext() is used
        // further down and would otherwise still be null on first launch.
        sContext = this;
        _instance = this;
        setViewFullScreen();

        // Only the package named here skips the ShanyanManager singleton setup; for every other
        // package a failed lookup or call is printed and startup continues.
        if (!("com.tencent.tmgp.jellyblast".equals(getPackageName()))) {

            try {
                Class<?> clz = Class.forName("com.branozo.jelly.ShanyanManager");
                Object thiz = clz.getMethod("getInstance").invoke(null);
                clz.getMethod("initShanyanSDKOnCreate", Context.class).invoke(thiz, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cutout field is set reflectively. If LayoutParams has no such field,
        // getDeclaredField throws and the empty catch leaves the window as it was.
        try {
            // Android P刘海屏相关开关设置
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Class layoutParamsType = WindowManager.LayoutParams.class;

            Field layoutInDisplayCutoutModeField = layoutParamsType.getDeclaredField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutModeField.set(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

            // Changes to the LayoutParams object take effect only once it is handed back to the
            // window.
            window.setAttributes(layoutParams);
        } catch (Exception e) {
        }

        // 初始化 onesdk bi
        initBIManager();
        // The lowercase taskid key wins, and the camel-case key is read only when it is null. An
        // empty string is kept here, but sendNotifyBi drops empty ids anyway.
        String  taskId = null;
        try {
            taskId = getIntent().getStringExtra("taskid");
            if(null == taskId) {
                taskId= getIntent().getStringExtra("taskId");
            }
        }catch (Exception e){

        }
        sendNotifyBi(taskId);

        // Two package names use the HW push manager and one uses Mi push. XG push below is decided
        // separately, so one launch can register more than one channel.
        if ("com.mibetix.jelly.huawei".equals(getPackageName()) || "com.mibetix.jelly.yingyongbao".equals(getPackageName())) {
            registerHWPush();
        } else if ("com.mibetix.jelly.xiaomi".equals(getPackageName())) {
            registerMiPush();
        }
        // O_MR1 is API 27, so XG registration is tried only up to Android 8.1, and registerXGPush
        // still applies its own platform and package skip list.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            registerXGPush();
        }
        checkUpgradeInfo();
        final Context context = JellyActivity.this.getContext();
        // For this package, the game-center check runs on the launch intent; onNewIntent repeats
        // it for intents that arrive later.
        if (context.getPackageName().equals("com.mibetix.jelly.oppo")) {
            try {
                Class<?> cx = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object oppoManager = cx.getMethod("getInstance").invoke(null);
                oppoManager.getClass().getMethod("isFromGameCenter", Context.class, Intent.class).invoke(oppoManager, JellyActivity.this, getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The launch intent's deep link is forwarded only after BI and push setup above have run.
        handleIntent(getIntent());
    }

    /**
     * Optional push SDK classes are named as strings and resolved with Utils.hasClass and
     * Class.forName rather than imported, so these SDKs need not be on the classpath.
     */
    static final String XGPushManagerClsName = "com.tencent.android.tpush.XGPushManager";
    static final String XGPushConfigClsName = "com.tencent.android.tpush.XGPushConfig";
    static final String XGPushCallbackClsName = "com.tencent.android.tpush.XGIOperateCallback";
    static final String MIPushClientClsName = "com.xiaomi.mipush.sdk.MiPushClient";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When this ad platform class is bundled, the process is killed as soon as the activity is
        // destroyed, so the next launch starts a fresh process.
        if (this.checkClassExist("com.branozo.onesdk.platform.ads.AnyThinkPlatform")) {
            Log.d(TAG, "onDestroy AnyThinkPlatform");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Only ClassNotFoundException maps to false; other loading errors propagate to the caller.
     * Class.forName also runs the class's static initialiser.
     */
    private boolean checkClassExist(String className) {
        try {
            Class.forName(className);

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void sendNotifyBi(String taskId) {
        Log.e(TAG, "sendNotifyBi taskId:" + taskId);
        // Both null and empty ids are logged and then dropped; only a non-empty id reaches native
        // code.
        if (!TextUtils.isEmpty(taskId)) {
            DeviceManager.nativeCall("sendNotificationBI", taskId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // true here pairs with false in onPause, marking the start of each foreground period.
        BIManager.getInstance().recordSessionLog(true);
        // For two package names, notification permission is requested only when the platform
        // manager reports it can initialise in the application. A null singleton skips the check.
        if ("com.mibetix.jelly.oppo".equals(getContext().getPackageName())||
                "com.mibetix.jelly.astore.nearme.gamecenter".equals(getContext().getPackageName())) {
            try {
                Class<?> cx = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object oppoManager = cx.getMethod("getInstance").invoke(null);
                if (oppoManager != null) {
                    boolean isCanInitInApp = (boolean) oppoManager.getClass().getMethod("getCanInitInApplication", Context.class).invoke(oppoManager, this);
                    if(isCanInitInApp) {
                        cx = Class.forName("com.heytap.msp.push.HeytapPushManager");
                        cx.getMethod("requestNotificationPermission").invoke(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Recorded before super.onPause, mirroring onResume, where the log comes after
        // super.onResume.
        BIManager.getInstance().recordSessionLog(false);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The camel-case key is read when the lowercase one is null or empty.
        String taskId = intent.getStringExtra("taskid");
        // Unlike onCreate, an empty lowercase value also falls back to the camel-case key.
        if(TextUtils.isEmpty(taskId)) {
            taskId = intent.getStringExtra("taskId");
        }
        sendNotifyBi(taskId);

        // Package-specific launch-source handling: one package reports the game-center check,
        // another passes an intent and a source tag to its platform manager.
        if (JellyActivity.this.getContext().getPackageName().equals("com.mibetix.jelly.oppo")) {
            try {
                Class<?> cx = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Object oppoManager = cx.getMethod("getInstance").invoke(null);
                oppoManager.getClass().getMethod("isFromGameCenter", Context.class, Intent.class).invoke(oppoManager, JellyActivity.this, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (JellyActivity.this.getContext().getPackageName().equals("com.mibetix.jelly.vivo")) {
            try {
                Class<?> cx = Class.forName("com.mibetix.jelly.vivo.VivoPlatformManager");
                Object vivoManager = cx.getMethod("getInstance").invoke(null);
                vivoManager.getClass().getMethod("fromPackage", Intent.class, Context.class, String.class).invoke(vivoManager, getIntent(), JellyActivity.this, "JellyActivity_onNewIntent");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handleIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The full-screen flags are reapplied each time focus returns; losing focus changes
        // nothing.
        if (hasFocus)
            this.setViewFullScreen();
    }

    /**
     * The manager class name comes from the running package: com.mibetix.jelly.huawei gives
     * com.mibetix.jelly.huawei.HuaweiPushManager. registerPush is called with a null receiver, and
     * only the four reflection exceptions below are caught.
     */
    private void registerHWPush() {
        try {
            Class<?> clz = Class.forName(this.getPackageName() + ".HuaweiPushManager");
            clz.getMethod("registerPush", Context.class).invoke(null, this);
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

    private void registerMiPush() {
        String xiaomi_app_id = AndroidUtil.getMetaValue(this, "xiaomi_app_id");
        String xiaomi_app_key = AndroidUtil.getMetaValue(this, "xiaomi_app_key");
        // Both meta-data values must be non-empty; otherwise Mi registration is skipped without a
        // log.
        if (!xiaomi_app_id.isEmpty() && !xiaomi_app_key.isEmpty()) {
            try {
                Class<?> clz = Class.forName(MIPushClientClsName);
                clz.getMethod("registerPush", Context.class, String.class, String.class).invoke(clz, getApplicationContext(), xiaomi_app_id, xiaomi_app_key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers with XG push in two stages: optional channel config, then registration plus
     * account binding through one shared callback proxy.
     */
    private void registerXGPush() {
        final String packageName = JellyActivity.this.getPackageName();

        // Defaults to 100 when the native platform string is not a number, so a parse failure
        // leads on to registration instead of the skip list.
        int currentPlatform = 100;
        try {
            currentPlatform = Integer.parseInt(DeviceManager.getCurrentPlatform());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Three platform ids and three package names opt out of XG push entirely.
        if (currentPlatform == 104 || currentPlatform == 44 || currentPlatform == 137
                || "com.tencent.tmgp.jellyblast".equals(packageName)
                || "com.mibetix.jelly.oppo".equals(packageName)
                || "com.mibetix.jelly.astore.nearme.gamecenter".equals(packageName)
        ) {
            return;
        }

        if (Utils.hasClass(XGPushConfigClsName)) {
            try {
                // Config is changed only for these two package names. Both enable other push
                // channels, then one turns on its debug flag and the other sets its app id and
                // key.
                if (packageName.equals("com.mibetix.jelly.huawei") ||// 华为
                        packageName.equals("com.mibetix.jelly.xiaomi") // 小米
                ) {
                    Class<?> clz = Class.forName(XGPushConfigClsName);
                    clz.getMethod("enableOtherPush", Context.class, boolean.class)
                            .invoke(null, JellyActivity.this.getApplicationContext(), true);

                    if (packageName.equals("com.mibetix.jelly.huawei")) {
                        clz.getMethod("setHuaweiDebug", boolean.class)
                                .invoke(null, true);
                    } else // 小米
                    {
                        clz.getMethod("setMiPushAppId", Context.class, String.class)
                                .invoke(null, JellyActivity.this.getApplicationContext(), "YOUR_MIPUSH_APP_ID");
                        clz.getMethod("setMiPushAppKey", Context.class, String.class)
                                .invoke(null, JellyActivity.this.getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Utils.hasClass(XGPushManagerClsName)) {
            try {
                Class<?> clz = Class.forName(XGPushManagerClsName);
                Class<?> regInfCls = Class.forName(XGPushCallbackClsName);
                // The callback interface is implemented with a dynamic proxy because it is known
                // only by name. The same proxy is passed to registerPush and appendAccount, so its
                // handler runs for both results.
                Object regInf = Proxy.newProxyInstance(regInfCls.getClassLoader(),
                        new Class[]{regInfCls}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // onSuccess takes the token from args[0], and onFail reads args[1]
                                // and args[2], so the handler relies on that argument order.
                                if (method.getName().equals("onSuccess")) {
                                    String token = (String) args[0];
                                    String logstring = String.format("regiest xg push success: token=%s", token);
                                    Log.w("JellyPush", logstring);
                                    DeviceManager.putStringSharedPreferences("gcm_registration_id", token);
                                } else if (method.getName().equals("onFail")) {
                                    int errCode = (Integer) args[1];
                                    String errMsg = (String) args[2];
                                    String logstring = String.format("regiest xg push failed: errCode=%d, msg=%s", errCode, errMsg);
                                    Log.w("JellyPush", logstring);
                                }

                                // Runs for every method called on the proxy, whatever its name,
                                // and overwrites register_id with the current Mi registration id
                                // whenever that SDK is present.
                                if (Utils.hasClass("com.xiaomi.mipush.sdk.MiPushClient")) {
                                    Class<?> clz = Class.forName("com.xiaomi.mipush.sdk.MiPushClient");
                                    String token = (String) clz.getMethod("getRegId", Context.class).invoke(null, JellyActivity.this);
                                    Log.i("Jelly", "regiest mi push token:" + token);
                                    DeviceManager.putStringSharedPreferences("register_id", token);
                                }

                                return null;
                            }
                        });
                clz.getMethod("registerPush", Context.class, regInfCls)
                        .invoke(null, JellyActivity.this, regInf);
                // The account bound here is the native user id as text. It is appended right after
                // registerPush is called, without waiting for that registration's callback.
                String accountId = String.valueOf(DeviceManager.nativeGetUserID());
                clz.getMethod("appendAccount", Context.class, String.class, regInfCls)
                        .invoke(null, JellyActivity.this, accountId, regInf);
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

    /**
     * If onesdk.properties is missing or unreadable, props stays empty and every getProperty below
     * passes null to init.
     */
    private void initBIManager() {
        Properties props = new Properties();
        AssetManager assetManager = getAssets();
        if (assetManager != null) {
            try (InputStream is = assetManager.open("onesdk.properties")) {
                props.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the test package reports 0; any other package name is treated as production (1).
        int isProduction = !"com.mibetix.jelly.jellytest".equals(getPackageName()) ? 1 : 0;
        BIManager.getInstance().init(JellyActivity.this,
                props.getProperty("token"),
                DeviceManager.getCurrentPlatform(),
                props.getProperty("region"),
                props.getProperty("httpsUrl"),
                props.getProperty("ipUrls"),
                props.getProperty("biPath"),
                props.getProperty("ssoGameToken"),
                props.getProperty("strictPrivacyMode"),
                isProduction);

        String userID = DeviceManager.nativeGetUserID();
        // uid and level are set only for a signed-in user; an empty id or "0" counts as none.
        if (!TextUtils.isEmpty(userID) && !"0".equals(userID)) {
            BIManager.getInstance().setStringForKey("onesdk.game.uid", userID);
            BIManager.getInstance().setStringForKey("onesdk.game.level", String.valueOf(DeviceManager.nativeGetUserLevel()));
        }
    }

    /**
     * JELLY_UPGRADE_APK holds a downloaded apk path. The external-storage name joins the package
     * name and file name with no separator: package com.mibetix.jelly.xiaomi and file jelly.apk give
     * com.mibetix.jelly.xiaomijelly.apk. That copy is always deleted. The apk itself is deleted only
     * once the installed version code is at least the apk's, for the same package. The preference
     * is left as is.
     */
    private void checkUpgradeInfo() {
        try {
            String apkPath = DeviceManager.getStringSharedPreferences(DeviceManager.UPGRADE_FILE_KEY, "");
            if (TextUtils.isEmpty(apkPath))
                return;
            File tempFile = new File(apkPath);
            File sdCard = Environment.getExternalStorageDirectory();
            String fpath = sdCard.getAbsolutePath() + "/" + getPackageName() + tempFile.getName();
            File oldFile = new File(fpath);
            if (oldFile.exists()) {
                oldFile.delete();
            }

            if (!tempFile.exists())
                return;

            String packageName = getPackageName();
            // A version-code tie counts as already updated. getPackageArchiveInfo returns null for
            // an archive it cannot parse, and then the apk is kept.
            PackageInfo localPkgInfo = getPackageManager().getPackageInfo(packageName, 0);
            PackageInfo remotePkgInfo = getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (remotePkgInfo != null
                    && packageName.equals(remotePkgInfo.packageName)
                    && localPkgInfo.versionCode >= remotePkgInfo.versionCode) {
                // 已经更新，删除文件
                tempFile.delete();
            }
        } catch (Exception e) {
            // Any failure, such as a missing installed package, stops the remaining steps; the
            // external copy may already be gone by then.
            e.printStackTrace();
        }
    }

    /**
     * Only ACTION_VIEW intents with a data URI reach native code, as the full URI string; null
     * intents and other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            DeviceManager.nativeCall("getDataAppLinks", data.toString());
        }
    }

    public void setViewFullScreen() {
        // LAYOUT_STABLE with the LAYOUT_* flags keeps content laid out behind the bars, and
        // IMMERSIVE_STICKY lets the user swipe the bars back briefly without clearing these flags.
        View decorView = this.getWindow().getDecorView();
        // 沉浸式全屏，隐藏状态栏和导航栏
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Returns null until the first onCreate, then the latest activity instance.
     */
    public static Context getContext() {
        return sContext;
    }

    public static JellyActivity getInstance() {
        return _instance;
    }
}
