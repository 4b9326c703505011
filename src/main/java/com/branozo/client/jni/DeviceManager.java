/*
 * Collects device, network, storage and identity values for the game client, launches outside apps
 * and web pages through intents, calls optional platform and analytics classes by reflection, and
 * wraps one SharedPreferences file. Most methods return strings such as "1"/"0" or "" instead of
 * booleans or null, and a failed lookup usually gives an empty or zero string. Each identifier
 * getter (IMEI, MAC, vendor ID, MCC/MNC, carrier code) returns a value only when isAndroidAbroad()
 * is true or the user has agreed to the privacy terms, and some also need the phone-state
 * permission. All state is static: a context from init or ControllerActivity, a cached package
 * name, a cached privacy flag and a cached Wi-Fi address. init must run before the
 * SharedPreferences helpers can store anything.
 */
package com.branozo.client.jni;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branozo.jelly.ControllerActivity;
import com.branozo.jelly.JellyBaseSplashActivity;
import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.platform.other.PlatformUpdateManager;
import com.branozo.onesdk.platform.other.UpdateListener;
import com.branozo.onesdk.platform.qrcode.CodeScanListener;
import com.branozo.onesdk.platform.qrcode.QrCodeScanUtil;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.MD5Util;
import com.branozo.onesdk.utils.ScreenAdaptationUtil;
import com.branozo.onesdk.utils.Utils;
import com.mpg.gameutils.GameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a value set through any setter here is shared by the whole process
 * rather than by one object.
 */
public class DeviceManager {
    /**
     * Fallback context stored by init. getContext returns it only when ControllerActivity has no
     * context. getCurrentPlatform and sendRestartInfo read this field directly instead of going
     * through getContext.
     */
    private static Context context;
    public static final String TAG = "DeviceManager";
    static final String UUID_KEY = "jelly_uuid";
    private static SharedPreferences sharedPreferences;
    /**
     * The native declarations are bound to native code at run time through JNI, so calling any of
     * them before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native String nativeClientVersion();
    public static native String nativeGateway();
    public static native int nativeGetIntUserDefault(String strKey, int defaultVal);
    public static native float nativeGetFloatUserDefault(String strKey, float defaultVal);
    public static native String nativeGetStringUserDefault(String strKey, String defaultStr);
    public static native boolean nativeGetBooleanUserDefault(String strKey, boolean defaultVal);
    public static native void nativeSetIntUserDefault(String strKey, int nVal);
    public static native void nativeSetFloatUserDefault(String strKey, float fVal);
    public static native void nativeSetStringUserDefault(String strKey, String strVal);
    public static native void nativeSetBooleanUserDefault(String strKey, boolean bVal);
    public static native String nativeGetUserID();
    public static native String nativeGetUserName();
    public static native int nativeGetUserLevel();
    public static native int nativeIsTestMode();
    private static native void nativeCallAction(String strActionName, String json);
    /**
     * Public wrapper for the private native action call. scanQrCode sends its results through this
     * wrapper, while getVivoUpdate calls nativeCallAction directly.
     */
    public static void nativeCall(String strActionName, String json) {
        nativeCallAction(strActionName, json);
    }

    /**
     * Prefers the live ControllerActivity context and falls back to the one saved by init. It can
     * return null when neither is set, and many callers dereference the result without checking.
     */
    private static Context getContext() {
        Context activityContext = ControllerActivity.getContext();
        if(activityContext != null) {
            return activityContext;
        }
        return context;
    }
    /**
     * Stores the fallback context and opens the private preferences file named by
     * JELLY_NORMAL_SHARED_PREFERENCES. If the context passed in is null, the previously opened
     * preferences object is kept unchanged.
     */
    public static void init(Context context){
        DeviceManager.context = context;
        if(context != null){
            sharedPreferences = context.getSharedPreferences(JELLY_NORMAL_SHARED_PREFERENCES,Context.MODE_PRIVATE);
        }
    }
    /**
     * Kept as an int but always reported as text. setIsFromGameCenter writes it, and the
     * store-link branch of gotoGameCenter sets it to 1.
     */
    private static int g_bIsFromGameCenter = 0;
    public static String getIsFromGameCenter() {
        return String.valueOf(g_bIsFromGameCenter);
    }
    /**
     * A non-numeric input such as "abc" makes parseInt throw, and the exception is caught, so the
     * previous value stays in place.
     */
    public static void setIsFromGameCenter(String strValue) {
        try {
            g_bIsFromGameCenter = Integer.parseInt(strValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Plain holders with no validation. They start as empty strings but keep whatever a setter
     * passes, null included.
     */
    private static String g_strGame233UID = "";
    private static String g_strGame233SID = "";
    public static void setGame233UID(String strGame233UID) {
        g_strGame233UID = strGame233UID;
    }
    public static String getGame233UID() {
        return g_strGame233UID;
    }
    public static void setGame233SID(String strGame233SID) {
        g_strGame233SID = strGame233SID;
    }
    public static String getGame233SID() {
        return g_strGame233SID;
    }
    private static String oem_push_token = "";
    public static void setOEMPushToken(String oem_push_token) {
        DeviceManager.oem_push_token = oem_push_token;
    }

    public static String getOEMPushToken() {
        return DeviceManager.oem_push_token;
    }
    /**
     * Starts a fixed external app's launcher activity directly by component. If that app is
     * missing, startActivity throws ActivityNotFoundException, which is caught and printed, so the
     * call then does nothing visible.
     */
    public static void gotoWechat() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 系统会起一个新的Task
            intent.setComponent(cmp);
            ControllerActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a game-center action from this build's package name and returns "1" when something was
     * launched, otherwise "0". Any reflection or launch exception, such as a missing platform
     * class or no matching activity, is caught and also gives "0".
     */
    public static String gotoGameCenter() {
        try {
            if ("com.mibetix.jelly.oppo".equals(get_packageName())) {
                if (isAppInstalled("com.nearme.gamecenter").equals("1")) {
                    // The platform manager class is loaded by name, so this branch works only in
                    // builds that include that class. Without it, ClassNotFoundException reaches
                    // the outer catch and the method returns "0".
                    Class<?> oppoPlatformManager = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                    Method getInstance = oppoPlatformManager.getMethod("getInstance");
                    Object instance = getInstance.invoke(null);
                    Method launchGameCenter = oppoPlatformManager.getMethod("launchGameCenter");
                    launchGameCenter.invoke(instance);
                    return "1";
                }
                return "0";
            } else if ("com.mibetix.jelly.vivo".equals(get_packageName())) {
                // Unlike the branch above, this branch does not check first that a store app is
                // installed. A missing class or a failing launchGameCenter surfaces as an
                // exception, and the method then returns "0".
                Class<?> vivoPlatformManager = Class.forName("com.mibetix.jelly.vivo.VivoPlatformManager");
                Method getInstance = vivoPlatformManager.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method launchGameCenter = vivoPlatformManager.getMethod("launchGameCenter");
                launchGameCenter.invoke(instance);
                return "1";
            } else if ("com.mibetix.jelly.jinli".equals(get_packageName())) {
                // Uses an implicit action string rather than a component. When nothing handles the
                // action, startActivity throws and the outer catch returns "0".
                Intent intent = new Intent();
                intent.setAction("gn.com.android.gamehall.action.HOME");
                intent.putExtra("from", "BingoGlops");
                intent.putExtra("source", "BingoGlops_GNGameHall_Privilege");
                intent.putExtra("packageName", get_packageName());
                ControllerActivity.getContext().startActivity(intent);
                return "1";
            } else if ("com.mibetix.jelly.xiaomi".equals(get_packageName())) {
                if (isAppInstalled("com.xiaomi.gamecenter").equals("1")) {
                    // The game ID in the URI is a fixed value for this build. The store app's
                    // installation is checked just above, so the deep link has a handler before it
                    // is started.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("migamecenter://game_info_act?gameId=62234015"));
                    // On Android 11 (API 30) and later, the link opens in a new, cleared task, and
                    // the process is then killed through exit(). Below API 30 the game keeps
                    // running behind the opened page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    ControllerActivity.getContext().startActivity(intent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        exit();
                    }
                    return "1";
                }
                return "0";
            } else if ("com.mibetix.jelly.yingyongbao".equals(get_packageName())) {
                // Without a connection the store page cannot load, so "0" is returned before any
                // browser is opened.
                if (getNetworkStatus().equals("0")) {
                    return "0";
                }
                openUrl("https://imgcache.qq.com/club/themes/mobile/middle_page/index.html?url=https%3A%2F%2Fqzs.qq.com%2Fopen%2Fmobile%2Ftransfer-page%2Findex.html%3Fid%3D10%26dest%3Dtmast%253A%252F%252Fappdetails%253Fselflink%253D1%2526appid%253D11292460%2526extradata%253Dscene%253Aplayingcard%26via%3DFBI.ACT.H5.TRANSFER10_MARKET_YINGYONGBAO_COM.TENCENT.ANDROID.QQDOWNLOADER_5848_QDTQ");
                // Marks the session so that getIsFromGameCenter reports "1" after the store page
                // has been opened.
                setIsFromGameCenter("1");
                return "1";
            } else {
                return "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Lazily filled cache of getPackageName. Some methods read this field directly, and those see
     * null until get_packageName has run at least once with a context.
     */
    private static String _packageName;

    /**
     * Fills the cache on the first call that has a context, then returns the cached value. It
     * returns null when no context has been available yet.
     */
    private static String get_packageName() {
        if (TextUtils.isEmpty(_packageName)) {
            if (getContext() != null) {
                _packageName = getContext().getPackageName();
            }
        }
        return _packageName;
    }

    /**
     * Returns "1" when any vendor screen-adaptation check reports support or ControllerActivity
     * reports a positive top safe inset. Any exception, including a null package name, gives "0".
     */
    public static String isIphoneX() {
        try {
            // Because && binds tighter than ||, the package-name exclusion applies only to the
            // first check. The other checks and the safe-inset test still apply to every package.
            if ((!get_packageName().equals("com.mibetix.jelly.samsung") &&
                    ScreenAdaptationUtil.isHuaweiSupport()) ||
                    ScreenAdaptationUtil.isOppoSupport(getContext()) ||
                    ScreenAdaptationUtil.isVivoSupport() ||
                    ScreenAdaptationUtil.isLenovoSupport(getContext()) ||
                    ControllerActivity.getSafeInset("top") > 0) {
                return "1";
            }
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String isFilletScreen() {
        if (ScreenAdaptationUtil.isVivoRound()) {
            return "1";
        }
        return "0";
    }

    public static String isHideNotch() {
        if (ScreenAdaptationUtil.isDisplayNotchStatus(ControllerActivity.getInstance())) {
            return "1";
        }
        return "0";
    }

    /**
     * Always asks for IPv4, so this returns the first non-loopback IPv4 address found, or "" when
     * there is none.
     */
    public static String getIP() {
        return getIPAddress(true); //ipv4
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback address of the requested family. Any exception, such as a null interface
     * enumeration, is swallowed, and the method falls through to "".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            //return inet address
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // An address is treated as IPv6 exactly when its text contains a colon,
                        // because dotted IPv4 text never does.
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return hostAddress;
                        } else {
                            if (!isIPv4) {
                                // Strips the scope suffix and uppercases the result, so
                                // "fe80::1%wlan0" becomes "FE80::1".
                                int end = hostAddress.indexOf('%');
                                return end < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, end).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { }
        return "";
    }

    public static String getICCID() {
        return AndroidUtil.getICCID(getContext());
    }

    /**
     * Returns a substring of the ICCID chosen by its six-character prefix, or "0" when the ICCID
     * is null, too short or has another prefix. For a 20-character value beginning "898601", it
     * returns the characters at indexes 9 and 10.
     */
    public static String getProvince() {
        String ICCID = getICCID();
        // A length above 12 keeps every slice below in range, because the longest slice,
        // substring(9,12), ends at index 12.
        if (ICCID != null && ICCID.length() > 12 ) {
            // 省份编码在 ICCID 中的位置因前缀而异
            String subIccid = ICCID.substring(0, 6);
            if (subIccid.equalsIgnoreCase("898600") || subIccid.equalsIgnoreCase("898602")) {
                return ICCID.substring(8, 10);
            } else if (subIccid.equalsIgnoreCase("898601") ) {
                return ICCID.substring(9 ,11);
            } else if (subIccid.equalsIgnoreCase("898603")) {
                return ICCID.substring(9,12);
            }
        }
        return "0";
    }

    /**
     * Cached consent flag. Once true it is never reread, and while false it is reloaded on each
     * call.
     */
    private static boolean g_bHadPrivacyAgree = false;
    /**
     * Reads the splash screen's privacy preference only while the cached flag is false, so a later
     * agreement is picked up on the next call. The flag can never switch back from true to false
     * here.
     */
    public static boolean getHadPrivacyAgree() {
        if (!g_bHadPrivacyAgree && getContext() != null) {
            SharedPreferences privacyPrefs = getContext().getSharedPreferences(JellyBaseSplashActivity.PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE);
            g_bHadPrivacyAgree = privacyPrefs.getBoolean(JellyBaseSplashActivity.PRIVACY_SHARED_KEY, false);
        }
        return g_bHadPrivacyAgree;
    }

    /**
     * Returns exactly what getIMEI returns, including its privacy and permission gating.
     */
    public static String getOpenUDID() {
        return getIMEI();
    }

    /**
     * Gives the Android ID abroad, or after privacy agreement on builds that isYingyongbao does
     * not match. In every other case it returns "".
     */
    public static String getVendorID() {
        if (isAndroidAbroad() || (getHadPrivacyAgree() && !isYingyongbao())) {
            return AndroidUtil.getAndroidID(getContext());
        }
        return "";
    }

    /**
     * Only one package name leads to the reflective call, and any reflection failure returns "".
     * The called method is static, so invoke receives a null target.
     */
    public static String callAdvertisingID() {
        if ("com.jellyblast.cmcm".equals(get_packageName())) {
            try {
                Class<?> googlePlatformClazz = Class.forName("com.branozo.platform.GooglePlatformInterface");
                Method callAdvertisingID = googlePlatformClazz.getMethod("callAdvertisingID");
                return (String) callAdvertisingID.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Takes the first three digits of the SIM operator code, so "12345" gives "123". It returns ""
     * when gated off or when the operator string is null or shorter than three characters.
     */
    public static String getMCC() {
        if (isAndroidAbroad() || getHadPrivacyAgree()) {
            String simOperator = AndroidUtil.getSimOperator(getContext());
            if (simOperator != null && simOperator.length() >= 3) {
                return simOperator.substring(0, 3);
            }
        }
        return "";
    }

    /**
     * Takes everything after the first three digits, so "12345" gives "45". A three-character
     * operator string gives an empty MNC.
     */
    public static String getMNC() {
        if (isAndroidAbroad() || getHadPrivacyAgree()) {
            String simOperator = AndroidUtil.getSimOperator(getContext());
            if (simOperator != null && simOperator.length() >= 3) {
                return simOperator.substring(3, simOperator.length());
            }
        }
        return "";
    }

    /**
     * Maps AndroidUtil's network type to text: 0 becomes "2", 1 becomes "1", and every other value
     * becomes "0". gotoGameCenter treats "0" as no network.
     */
    public static String getNetworkStatus() {
        int networkType = AndroidUtil.getNetworkStatus(getContext());
        if (networkType == 0) {
            return "2";
        } else if (networkType == 1) {
            return "1";
        }
        return "0";
    }

    /**
     * Returns true only when there is an active network that is both available and connected or
     * connecting. A null ConnectivityManager would throw here rather than return false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) DeviceManager.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.isAvailable()
                && activeNetInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    // 获取isp  1 中国移动 2 中国联通 3 电信
    public static String getISPCode() {
        // The three checks run in the order shown, so a value that matches more than one check
        // gets the first code. The method returns "0" when gated off or when nothing matches.
        if (isAndroidAbroad() || getHadPrivacyAgree()) {
            String simOperator = AndroidUtil.getSimOperator(getContext());
            if (AndroidUtil.isChinaUnicom(simOperator)) {
                return "2";
            } else if (AndroidUtil.isChinaTelecom(simOperator)) {
                return "3";
            } else if (AndroidUtil.isChinaMobile(simOperator)) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * Build.USER is the account name recorded when the system image was built, not a name taken
     * from the device's user.
     */
    public static String getName() {
        return Build.USER;
    }

    public static String getLocal() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the MAC address in lowercase hex with the colons removed, or "" when gated off or
     * when AndroidUtil returns empty. The same three-way gate is used in getWifiMacAddress.
     */
    public static String getMacInfo() {
        String macAddress = "";
        // The value is allowed abroad, for the two platform values 28 and 142 after privacy
        // agreement, or after privacy agreement when the phone-state permission is also granted.
        if (isAndroidAbroad() ||
                (("28".equals(getCurrentPlatform()) ||
                        "142".equals(getCurrentPlatform())) &&
                        getHadPrivacyAgree())||
                (AndroidUtil.checkSelfPermission4ContextCompat(getContext(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED && getHadPrivacyAgree())) {
            macAddress = AndroidUtil.getMacAddress(null);
        }
        // Normalises the text, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". An empty result is
        // returned unchanged.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress.replace(":", "").toLowerCase();
        }
        return macAddress;
    }

    public static String getProxy() {
        return AndroidUtil.getProxy();
    }

    public static String getSig() {
        return AndroidUtil.getCertificateFingerprint(getContext());
    }

    /**
     * Requires the build to be abroad, or the phone-state permission plus privacy agreement on a
     * build that isYingyongbao does not match. In every other case it returns "".
     */
    public static String getIMEI() {
        if (isAndroidAbroad() ||
                (AndroidUtil.checkSelfPermission4ContextCompat(getContext(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED && getHadPrivacyAgree() && !isYingyongbao())) {
            return AndroidUtil.getIMEI(getContext());
        }
        return "";
    }

    /**
     * Falls back to a fixed placeholder string only when the TelephonyManager service is missing.
     * A device without a SIM still goes through getNetworkOperatorName, which may return an empty
     * string.
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : "MFP-carrier";
    }

    /**
     * Process-lifetime cache for getWifiMacAddress. Only a non-empty value is cached, so a
     * gated-off call is retried on the next request.
     */
    protected static String s_strWifiAddress = "";
    /**
     * Returns the cached value first. Otherwise it reads the Wi-Fi MAC address behind the same
     * gate as getMacInfo and, failing that, makes up a random hashed value.
     */
    protected static String getWifiMacAddress() {
        if (!TextUtils.isEmpty(s_strWifiAddress)) {
            return s_strWifiAddress;
        }
        if (isAndroidAbroad() ||
                (("28".equals(getCurrentPlatform()) ||
                        "142".equals(getCurrentPlatform())) &&
                        getHadPrivacyAgree())||
                (AndroidUtil.checkSelfPermission4ContextCompat(getContext(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED && getHadPrivacyAgree())) {
            WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                // Removes both ':' and '.' separators and caches the result in the same expression
                // that returns it.
                return s_strWifiAddress = info.getMacAddress().replace(":","").replace(".","");
            }
            try {
                // When no hardware address is available, an MD5 of a random UUID is cached.
                // Repeated calls in one process therefore agree, but a new process gets a new
                // value.
                return s_strWifiAddress = MD5Util.MD5Encode(UUID.randomUUID().toString());
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Resolves to the app-specific Pictures folder under external files, not a shared public
     * folder.
     */
    public static String getExternalStoragePublicDirectory() {
        return getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Returns the app-specific Downloads folder with STORAGE_DIRECTORY appended, but only when
     * external storage is mounted. Otherwise it returns "". The folder itself is not created here.
     */
    public static String getStorageDirectoryPKGName() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            return file.getAbsolutePath() + "/" + STORAGE_DIRECTORY;
        }
        return "";
    }

    /**
     * The input format is "address##subject##body". At least three parts are needed and extra
     * parts are ignored. Subject and body are URI-encoded in the mailto data and plain in the
     * extras. The result is "true" or "false" as text.
     */
    public static String sendMail(String strMail) {
        if (!TextUtils.isEmpty(strMail)) {
            String[] array = strMail.split("##");
            if (array.length >= 3) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // For "x##Hi there##Body", the data becomes
                // "mailto:x?subject=Hi%20there&body=Body", because Uri.encode turns spaces into
                // %20.
                emailIntent.setData(Uri.parse("mailto:" + array[0] + "?subject=" + Uri.encode(array[1]) + "&body=" + Uri.encode(array[2])));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, array[1]);
                emailIntent.putExtra(Intent.EXTRA_TEXT,  array[2]);
                try {
                    // ACTION_SENDTO with mailto data resolves only to apps that send mail. When
                    // none is installed, the exception is logged and the method reports "false".
                    ControllerActivity.getContext().startActivity(emailIntent);
                } catch (Exception e) {
                    Log.i(TAG, "Send email error: There is no app which has Intent.ACTION_SENDTO.");
                    return "false";
                }
                return "true";
            }
        }
        return "false";
    }

    /**
     * Limits the view intent to one store package. If the launch fails, a toast is posted through
     * runOnUiThread because a Toast needs a Looper thread. The method always returns "".
     */
    public static String openOppoMarket(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.oppo.market");
            ControllerActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ControllerActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ControllerActivity.getContext(),
                            "请安装OPPO软件商店", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return "";
    }

    /**
     * Tries a fixed system browser component first, and otherwise sends a generic VIEW intent that
     * any handler can take. Failures are only printed, and the method always returns "".
     */
    public static String openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setComponent(new ComponentName( "com.android.browser", "com.android.browser.BrowserActivity"));
            // The browser component is used only when it resolves and the scheme is not the
            // special game scheme, so links with that scheme always go through the generic path.
            if (isIntentAvailable(ControllerActivity.getContext(), intent) && !"vivogame".equals(uri.getScheme())) {
                ControllerActivity.getContext().startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                if ("vivogame".equals(uri.getScheme())) {
                    // The extra is set only for the special game scheme and gives the handler a
                    // URI to return to.
                    intent.putExtra("privilege_start_uri","microfunplus://jellyblast");
                }
                ControllerActivity.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Forwards the JSON to GameUtils with a fixed first argument of 0 and ignores any result.
     */
    public static String sendGamingInfo(String strJson) {
        GameUtils.sendGamingInfo(0, strJson);
        return "";
    }

    /**
     * Opens the URL directly when a store package is present. Otherwise it opens a fixed fallback
     * page, preferring the system browser component and then a generic VIEW intent.
     */
    public static void openHWUrl(String url) {
        if (checkApkExist(ControllerActivity.getContext(), "com.huawei.appmarket")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            ControllerActivity.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://a.vmall.com/appdl/C27162"));

            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            if (isIntentAvailable(ControllerActivity.getContext(), intent)) {
                ControllerActivity.getContext().startActivity(intent);
            } else {
                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setData(Uri.parse("http://a.vmall.com/appdl/C27162"));
                ControllerActivity.getContext().startActivity(intent1);
            }
        }
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES also matches packages that were removed but kept their data, so
     * such a package counts as present here.
     */
    private static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the package's launcher activity when one exists and returns "1". It returns "0" when
     * the package is missing or has no launcher entry.
     */
    public static String openAppUrl(String packageName) {
        Intent intent = ControllerActivity.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent!=null){
            ControllerActivity.getContext().startActivity(intent);
            return "1";
        }
        else {
            return "0";
        }
    }

    /**
     * Reports a registration to an optional analytics class through a static reflective call. Any
     * of the four reflection failures is only printed.
     */
    public static void setRegister() {  // 注册统计
        try {
            Class<?> cls = Class.forName("com.ss.android.common.lib.EventUtils");
            Method md = cls.getMethod("setRegister",String.class, boolean.class);
            md.invoke(null,"mobile",true);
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

    /**
     * @param strValue(格式为：integer#success 或 integer#failed  请注意#分隔)
     */
    public static String setPurchase(String strValue) { // 支付统计
        // The input must contain '#', and it is split at the first one. "600#success" gives an
        // amount of 600 and a success flag of true, while any text other than "success" counts as
        // failure.
        String delims = "#";
        int index = strValue.indexOf(delims);
        String amount = strValue.substring(0, index);
        String result = strValue.substring(index+1);
        try {
            Class<?> cls = Class.forName("com.ss.android.common.lib.EventUtils");
            Method md = cls.getMethod("setPurchase",String.class, String.class,
                  String.class , int.class, String.class, String.class, boolean.class,int.class);
            boolean bSuc = result.equals("success");
            // Only the count (1), the success flag and the parsed amount are passed, and every
            // string argument is null. A non-numeric amount throws NumberFormatException, which is
            // not one of the caught types and so reaches the caller.
            md.invoke(null,null,null, null, 1,null, null, bSuc, Integer.parseInt(amount));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the deep link only when some activity resolves it, so a missing handler makes the
     * call do nothing. It always returns "".
     */
    public static String startMiGameActivity(String strParam) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("migamecenter://opendlg/" + strParam));
        if(isIntentAvailable(ControllerActivity.getContext(), intent)) {
            try {
                ControllerActivity.getContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns true when at least one activity can handle the intent. The result does not say which
     * activity startActivity would pick.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * Deletes the path if it exists and ignores whether the deletion succeeded. A non-empty
     * directory is not removed.
     */
    public static String removeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return "";
    }

    /**
     * Looks up the system status bar dimension by name and returns its pixel size. It returns "0"
     * when the resource is not found.
     */
    public static String getStatusBarHeight() {
        int height = 0;
        int statusBarHeightId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            height = getContext().getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return String.valueOf(height);
    }

    /**
     * Records the session log before finishing the activity and killing this process. The cast
     * requires ControllerActivity's context to be an Activity.
     */
    public static void exit() {
        BIManager.getInstance().recordSessionLog(false);
        Activity activity = (Activity)ControllerActivity.getContext();
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Asks ControllerActivity on the UI thread whether it will handle the exit itself. The process
     * is ended only when that method returns "false".
     */
    public static void exitGame() {
        if(ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity)ControllerActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("false".equals(ControllerActivity.exitGame())) {
                    exit();
                }
            }
        });
    }

    /**
     * The dialog is shown on the UI thread, and nothing happens when there is no Activity context.
     */
    public static void showDiffLogin() {
        if(ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity)ControllerActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllerActivity.getInstance().showDiffDialog();
            }
        });
    }

    /**
     * Compares against the _packageName field directly, so the platform branch is taken only after
     * get_packageName has filled the cache. Other builds fall through to ControllerActivity on the
     * UI thread.
     */
    public static void openBBS() {
        if ("com.mibetix.jelly.oppo".equals(_packageName)) {
            try {
                Class<?> oppoPlatformManager = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Method getInstance = oppoPlatformManager.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method openBBS = oppoPlatformManager.getMethod("openBBS", Activity.class);
                openBBS.invoke(instance, ControllerActivity.getInstance());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            if(ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity)ControllerActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ControllerActivity.getInstance().openBBS();
                }
            });
        }
    }

    /**
     * Runs only when the cached package name matches. Otherwise it does nothing, and reflection
     * failures are only printed.
     */
    public static void reportOppoUserInfo() {
        if ("com.mibetix.jelly.oppo".equals(_packageName)) {
            try {
                Class<?> oppoPlatformManager = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
                Method getInstance = oppoPlatformManager.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method reportUserInfo = oppoPlatformManager.getMethod("reportUserInfo");
                reportUserInfo.invoke(instance);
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
     * Runs AndroidUtil.moreGame on the UI thread with the current Activity. It returns early when
     * there is no Activity context.
     */
    public static void moreGame() {
        if(ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity)ControllerActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.moreGame((Activity)ControllerActivity.getContext());
            }
        });
    }
    /**
     * Returns "" at once. The scan result arrives later as a JSON object with "status" and "data"
     * keys, sent to native code under the "QrcodeAction" action name.
     */
    public static String scanQrCode(final String strParam) {
        if(ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return "";
        }
        // Permission is skipped only for the exact text "not_request_permission". Any other value,
        // null included, requests it.
        boolean bNeedRequestPermission = !"not_request_permission".equals(strParam);
        final Activity activity = (Activity)ControllerActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QrCodeScanUtil.scan(activity, new CodeScanListener() {
                    @Override
                    public boolean scanComplete(int code, String result) {
                        String strData = "";
                        int nCode = -1;
                        // Status -1 carries the scanned text, 0 means the scan was cancelled, and
                        // 1 is any other non-error code after its message has been shown as a
                        // toast.
                        if (code == QrCodeScanUtil.CODE_SUCCESS) {
                            strData = result;
                        } else if (code == QrCodeScanUtil.CODE_CANCEL) {
                            strData = "";
                            nCode = 0;
                        } else {
                            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                            // For CODE_ERROR the toast is shown, but native code receives no
                            // callback.
                            if (code == QrCodeScanUtil.CODE_ERROR) {
                                return true;
                            }
                            strData = "";
                            nCode = 1;
                        }
                        String strObject = "";
                        try {
                            JSONObject object = new JSONObject();
                            object.putOpt("status", nCode);
                            object.putOpt("data", strData);
                            strObject = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This hand-built fallback does not escape quotes in the data, so it
                            // is valid JSON only when the data contains no quote characters. The
                            // data is always empty on these paths.
                            strObject = "{\"status\":" + nCode + ",\"data\":\"" + strData + "\"}";
                        }
                        nativeCall("QrcodeAction", strObject);
                        return true;
                    }
                }, bNeedRequestPermission);
            }
        });
        return "";
    }

    /**
     * Whole seconds since boot, counting deep sleep. Integer division drops the remainder, so
     * 12,345,678 ms gives "12345".
     */
    public static String getCpuTime() {
        return "" + (SystemClock.elapsedRealtime() / 1000);
    }

    public static String getPackagePath() {
        return ControllerActivity.getContext().getPackageCodePath();
    }

    public static String getClipboardValue() {
        return AndroidUtil.getClipboardValue();
    }

    /**
     * The clipboard is written only through an Activity context. The result is always "", whether
     * or not anything was written.
     */
    public static String setClipboardValue(String content) {
        if (ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return "";
        } else {
            AndroidUtil.setClipboardValue((Activity)ControllerActivity.getContext(), content);
            return "";
        }
    }

    /**
     * This method and the four after it load an optional social-platform manager by name, get its
     * singleton and call one method. Each failure is printed and otherwise ignored.
     */
    public static void sendInviteRequest(String content) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method inviteFriend = facebookPlatformManager.getMethod("inviteFriend", String.class);
            inviteFriend.invoke(instance, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendShareContentRequest(String link, String name, String caption, String description, String pictureUrl) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method shareContent = facebookPlatformManager.getMethod("shareContent", String.class, String.class, String.class, String.class, String.class);
            shareContent.invoke(instance, link, name, caption, description, pictureUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPhoto(String photoPath) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method shareImage = facebookPlatformManager.getMethod("shareImage", String.class);
            shareImage.invoke(instance, photoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFacebookFansPage(String strPageInfo) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method openFacebookFansPage = facebookPlatformManager.getMethod("openFacebookFansPage", String.class);
            openFacebookFansPage.invoke(instance, strPageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFacebookGroupPage(String strGroupInfo) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method openFacebookGroupPage = facebookPlatformManager.getMethod("openFacebookGroupPage", String.class);
            openFacebookGroupPage.invoke(instance, strGroupInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reflected method name differs from this method's name. It always returns "", even when
     * the call fails.
     */
    public static String logFacebookEvents(String strInfo) {
        try {
            Class<?> facebookPlatformManager = Class.forName("com.branozo.platform.FacebookPlatformManager");
            Method getInstance = facebookPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method logFacebookEvents = facebookPlatformManager.getMethod("logFBEvent", String.class);
            logFacebookEvents.invoke(instance, strInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Searches for "details?id=" case-insensitively and takes everything after it as the package.
     * The index found in the lowercased copy also applies to the original text, because their
     * lengths match for ASCII URLs.
     */
    public static void openDownloadUrl(String stringUrl) {
        String markerId = "details?id=";
        int ret = stringUrl.toLowerCase().indexOf(markerId);
        if (ret >= 0) {
            String pkgName = stringUrl.substring(ret + markerId.length());
            try {
                Intent intent = ControllerActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (intent == null) {
                    // A missing store app raises the same exception type as a failed launch, so
                    // both cases share one fallback to the web store page opened through openUrl.
                    throw new ActivityNotFoundException();
                }
                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                ControllerActivity.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUrl("http://play.google.com/store/apps/details?id=" + pkgName);
            }
        } else {
            openUrl(stringUrl);
        }
    }


    /**
     * Uses the deprecated int versionCode and returns "0" when the package lookup fails.
     */
    private static String getVersionCode() {
        int version = 0;
        try {
            PackageInfo info = ControllerActivity.getContext().getPackageManager().getPackageInfo(get_packageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(version);
    }

    /**
     * Falls back to "1.0.0" only when the package lookup throws. A null versionName from the
     * manifest is returned as it is.
     */
    public static String getVersionName() {
        String version = "1.0.0";
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Builds one semicolon-separated debug line in fixed key order. Gated identifiers appear as
     * empty values when privacy conditions are not met.
     */
    public static String ToString() {
        String str = "openUDID=" + getOpenUDID();
        str += "; vendorID=" + getVendorID();
        str += "; networkStatus=" + getNetworkStatus();
        str += "; ispCode=" + getISPCode();
        str += "; name=" + getName();
        str += "; local=" + getLocal();
        str += "; osVersion=" + getOSVersion();
        str += "; deviceModel=" + getDeviceModel();
        str += "; macInfo=" + getMacInfo();
        str += "; proxy=" + getProxy();
        str += "; IMEI=" + getIMEI();
        str += "; carrier=" + getCarrier();
        str += "; wifiMacInfo=" + getWifiMacAddress();
        return str;
    }

    /**
     * Joins the direct children's names with commas and no trailing comma. An unreadable path or a
     * non-directory gives "". File.listFiles guarantees no order, and it is called twice here.
     */
    public static String getFileListInFolder(String path) {
        File folder = new File(path);
        String fileList = "";
        if(folder.listFiles() != null){
            File[] fileArray = folder.listFiles();
            for (int i = 0; i < fileArray.length; i++) {
                fileList += fileArray[i].getName();
                if (i < fileArray.length - 1) {
                    fileList += ",";
                }
            }
        }
        return fileList;
    }
    /**
     * Returns AndroidUtil's installed check as text: "1" when installed and "0" otherwise.
     */
    public static String isAppInstalled(String packageName){
        if (AndroidUtil.isAppInstalled(getContext(), packageName)) {
            return "1";
        } else {
            return "0";
        }

    }
    public static void registerNotification(String arg) {
        AndroidUtil.registerNotification(getContext(),arg);
    }
    public static void cancelNotification() {
        AndroidUtil.cancelNotification(getContext());
    }
    /**
     * ClassNotFoundException is caught, but any other linkage or initializer error from loading
     * the class still propagates.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    /**
     * Returns "1" only when the primary ABI is a known value that is not ARM, such as "x86". ARM
     * ABIs and the case with no ABI information both give "0". Below LOLLIPOP, the older CPU_ABI
     * fields stand in for SUPPORTED_ABIS.
     */
    public static String isNotArmeabi() {
        String[] abis = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        } else{
            abis = Build.SUPPORTED_ABIS;
        }
        if (abis != null && abis.length >= 1) {
            String abi = abis[0];
            if ("armeabi-v7a".equals(abi) || "armeabi".equals(abi) || "arm64-v8a".equals(abi)) {
                return "0";
            } else {
                return "1";
            }
        }
        return "0";
    }

    /**
     * These six setters store values in BIManager under fixed "onesdk." keys.
     * hasUserIDInSharedPreferences reads the key that setGameUserId writes.
     */
    public static void setWechatId(String weChatID) {
        BIManager.getInstance().setStringForKey("onesdk.wechat.id", weChatID);
    }
    public static void setGameUserId(String userID) {
        BIManager.getInstance().setStringForKey("onesdk.game.uid", userID);
    }
    public static void setGameUserLevel(String userLevel) {
        BIManager.getInstance().setStringForKey("onesdk.game.level", userLevel);
    }
    public static void setGameCertPi(String certPi) {
        BIManager.getInstance().setStringForKey("onesdk.game.pi", certPi);
    }
    public static void setCertMode(String certMode) {
        BIManager.getInstance().setStringForKey("onesdk.game.cert.mode",certMode);
    }
    public static void setSSOGameToken(String gameToken) {
        BIManager.getInstance().setStringForKey("onesdk.sso.game.token",gameToken);
    }

    public static final String UPGRADE_FILE_KEY = "JELLY_UPGRADE_APK";
    /**
     * The FileProvider authority is the package name with ".mfpfileprovider" appended. The APK
     * path is saved under UPGRADE_FILE_KEY only when installApp returns "0".
     */
    public static String installApk(String apkPath) {
        String ret = AndroidUtil.installApp(ControllerActivity.getContext(), apkPath,
                ControllerActivity.getContext().getPackageName() + ".mfpfileprovider");
        if ("0".equals(ret)) {
            putStringSharedPreferences(UPGRADE_FILE_KEY, apkPath);
        }
        return ret;
    }

    /**
     * Copies the file in 1 KB chunks into a folder named after the package on external storage,
     * replacing any older copy. It returns the copy's path, or the original path when the source
     * is missing or any exception occurs.
     */
    private static String copyFileToSDCard(String path) {
        try {
            File fileSrc = new File(path);
            if(!fileSrc.exists()){
                return path;
            }
            String storage = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/"+ControllerActivity.getContext().getPackageName();
            File fileDir = new File(storage);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File fileDst = new File(storage+"/"+fileSrc.getName());
            if (fileDst.exists()) {
                fileDst.delete();
            }
            InputStream in = new FileInputStream(fileSrc);
            OutputStream out = new FileOutputStream(fileDst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            path = fileDst.getAbsolutePath();
        } catch (Exception e){
        }
        return path;
    }
    /**
     * Sends the comma-split list to ControllerActivity.checkPermission and rejoins whatever comes
     * back with commas. A reply of [A, B] gives "A,B", and an empty reply gives "".
     */
    public static String checkPermission(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String[] permissions = permission.split(",");
        // split drops trailing empty strings, so an input made only of commas such as "," yields
        // zero parts and is returned unchanged.
        if (permissions.length == 0) {
            return permission;
        }
        List<String> perms = ControllerActivity.checkPermission(Arrays.asList(permissions));
        String permsResult = "";
        for (String perm : perms) {
            permsResult += perm + ",";
        }
        return permsResult.endsWith(",") ? permsResult.substring(0, permsResult.length() - 1) : permsResult;
    }

    /**
     * Splits on commas and passes the list on with the alert flag. Empty input, or input made only
     * of commas, is ignored.
     */
    public static void requestPermission(String permission, boolean bNoNeedToAlert) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        String[] permissions = permission.split(",");
        if (permissions.length == 0) {
            return;
        }
        ControllerActivity.requestPermission(Arrays.asList(permissions),bNoNeedToAlert);
    }

    /**
     * Uses the same comma-splitting rules as requestPermission and passes the list to
     * ControllerActivity.toSystemSetting.
     */
    public static void toSystemSetting(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        String[] permissions = permission.split(",");
        if (permissions.length == 0) {
            return;
        }
        ControllerActivity.toSystemSetting(Arrays.asList(permissions));
    }

    /**
     * optString gives "" for missing keys, so an incomplete JSON still records a log with empty
     * fields. Only malformed JSON is rejected, through the caught exception.
     */
    public static void trackRegisterServiceTime(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            String serviceTime = data.optString("serviceTime");
            String userID = data.optString("userId");
            BIManager.getInstance().recordRegisterServiceTimeLog(serviceTime, userID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordUserIdInstall(String userId) {
        if (BIManager.getInstance() != null) {
            BIManager.getInstance().recordUserIdInstallLog(userId);
        }
    }

    /**
     * Passes the parsed JSON object to BIManager as it is. Malformed JSON is printed and dropped.
     */
    public static void trackOneSDKEvent(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            BIManager.getInstance().recordLog(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On Android 10 (API 29) and later this always returns "". Otherwise, behind the same gate as
     * getIMEI, it joins three lookups (default, slot 0, slot 1) as "a,b,c", and a null lookup
     * appears as the text "null".
     */
    public static String getIMEIs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (isAndroidAbroad() ||
                (AndroidUtil.checkSelfPermission4ContextCompat(getContext(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED && getHadPrivacyAgree() && !isYingyongbao())) {
            String imeis = AndroidUtil.getIMEI(getContext()) + ",";
            imeis += AndroidUtil.getIMEI(getContext(), 0) + ",";
            imeis += AndroidUtil.getIMEI(getContext(), 1);
            return imeis;
        }
        return "";
    }
    /**
     * Checks for the optional activity class first, so builds without it skip the reflection
     * entirely.
     */
    public static void logToFirebase(String content) {
        if (Utils.hasClass("com.branozo.jelly.GoogleJellyActivity")) {
            try {
                Class<?> cls = Class.forName("com.branozo.jelly.GoogleJellyActivity");
                Method getInstance = cls.getMethod("getInstance");
                Object instance = getInstance.invoke(null);
                Method logToFirebase = cls.getMethod("logToFirebase", String.class);
                logToFirebase.invoke(instance, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Performs the same reflective call as reportOppoUserInfo but without the package-name check,
     * so on other builds it fails inside the catch.
     */
    public static void reportUserInfo2Oppo() {
        try {
            Class<?> oppoPlatformManager = Class.forName("com.mibetix.jelly.oppo.OppoPlatformManager");
            Method getInstance = oppoPlatformManager.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method reportUserInfo = oppoPlatformManager.getMethod("reportUserInfo");
            reportUserInfo.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Converts the int result to text: "1" means enabled, "0" disabled, "-1" no context and "-2" a
     * failed reflective check.
     */
    public static String getNotificationsEnabled() {
        return String.valueOf(getNotificationsEnabled(getContext()));
    }

    /**
     * 获取是否开启通知权限
     */
    public static int getNotificationsEnabled(Context context) {
        // On API 24 and later the NotificationManager answers directly. From API 19 to 23 the
        // app-op is checked through reflection, and below API 19 the method assumes notifications
        // are enabled and returns 1.
        if (context == null) {
            return -1;
        }
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.N) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            return manager != null && manager.areNotificationsEnabled() ? 1 : 0;
        }
        if (version >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class appOpsClass = AppOpsManager.class;
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is static, so Field.get ignores its argument, and the
                // Integer.class passed here has no effect.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return (int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED ? 1 : 0;
            } catch (Exception e) {
                return -2;
            }
        }
        return 1;
    }

    /**
     * Only tried on API 29 and later through an optional helper class. A null or empty result, or
     * any failure, leaves "".
     */
    public static String getOAID() {
        String oaid = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
            try {
                Class<?> cls = Class.forName("com.branozo.onesdk.third.msa.MiitHelper");
                Method getOAID = cls.getMethod("getOAID");
                String strOAID = (String)getOAID.invoke(null);
                if (!TextUtils.isEmpty(strOAID)) {
                    oaid = strOAID;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return oaid;
    }

    /**
     * Requires both "account" and "key". When either is missing or the JSON cannot be parsed, the
     * method returns without any callback.
     */
    public static void getVivoUpdate(String strParams) {
        String account = "";
        String key = "";
        try {
            JSONObject jsonObject = new JSONObject(strParams);
            account = jsonObject.getString("account");
            key = jsonObject.getString("key");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(key)) {
            return;
        }
        PlatformUpdateManager.getVivoGameOnlineVersion(ControllerActivity.getInstance(), account, key, new UpdateListener() {
            @Override
            public void onResult(boolean bSuc, int nCode, String strMsg) {
                String strJsonResult = strMsg;
                if (bSuc) {
                    try {
                        JSONObject object = new JSONObject(strMsg);
                        object.put("localVersionCode", DeviceManager.getVersionCode());
                        object.put("localVersionName", DeviceManager.getVersionName());
                        strJsonResult = object.toString();
                    } catch (Exception e) {
                        // When the success payload is not valid JSON, it is replaced by an error
                        // object with code -10. A failed check passes strMsg through unchanged.
                        strJsonResult = "{\"code\":" + -10 + ",\"msg\":\"" + e.getMessage() + "\"}";
                    }
                }
                nativeCallAction("onVivoUpdateCallback", strJsonResult);
            }
        });
    }

    /**
     * A versionCode of 0 counts as missing, so the update starts only when all three fields are
     * present and non-zero.
     */
    public static void doVivoGameUpdate(String strParams) {
        String packageName = "";
        int nVersionCode = 0;
        String nonce = "";
        try {
            JSONObject jsonObject = new JSONObject(strParams);
            nVersionCode = jsonObject.getInt("versionCode");
            packageName = jsonObject.getString("packageName");
            nonce = jsonObject.getString("token");
        } catch (Exception e) {
        }
        if (0 == nVersionCode || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(nonce)) {
            return;
        }
        PlatformUpdateManager.doVivoGameUpdate(ControllerActivity.getInstance(), nVersionCode, nonce, packageName);
    }
    /**
     * 获取app内存使用大小
     */
    public static String getMemoryUsed() {
        try {
            ActivityManager activityManager = (ActivityManager)getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            Debug.MemoryInfo[] dbinfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (dbinfo.length > 0) {

                long totalPss = dbinfo[0].getTotalPss();
                if (totalPss >= 0) {
                    // getTotalPss reports kilobytes, so 150000 KB becomes "153600000" bytes. Any
                    // failure, or no memory info, gives "0".
                    return Long.toString(totalPss * 1024);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * 获取电池信息 电量
     */
    public static String getBatteryLevel() {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage. Any exception, such
        // as a missing BatteryManager service, gives "0".
        try {
            BatteryManager mBatteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
            return String.valueOf(mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * 获取app 存储使用大小
     */
    public static String getAppDataDiskSpaceInBytes() {
        // Only on API 26 and later. The method returns the sum of cache, data and app bytes for
        // the first volume whose query succeeds, and "0" when none succeeds or the API is older.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Context context = getContext();
                StorageStatsManager stats = (StorageStatsManager) context
                        .getSystemService(Context.STORAGE_STATS_SERVICE);
                List<StorageVolume> volumes = ((StorageManager) context.getSystemService(
                        Context.STORAGE_SERVICE)).getStorageVolumes();
                for (StorageVolume storageVolume : volumes) {
                    String uuidStr = storageVolume.getUuid();
                    // A volume without a UUID string is the primary one, which
                    // StorageManager.UUID_DEFAULT identifies.
                    UUID uuid = uuidStr == null
                            ? StorageManager.UUID_DEFAULT
                            : UUID.fromString(uuidStr);
                    // An IOException for one volume moves the loop on to the next volume instead
                    // of ending the method.
                    try {
                        StorageStats storageStats = stats.queryStatsForUid(uuid,
                                context.getApplicationInfo().uid);
                        long cacheSize = storageStats.getCacheBytes();
                        long fileSize = storageStats.getDataBytes();
                        long appSize = storageStats.getAppBytes();
                        return String.valueOf(cacheSize + fileSize + appSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }
    //获取可用存储空间容量
    /**
     * Returns the remaining disk space in bytes on the device.
     */
    public static String getRemainingDiskSpaceInBytes(){
        try {
            // Usable space is the part of the data partition this app may write, which can be less
            // than the partition's free space.
            return Long.toString(Environment.getDataDirectory().getUsableSpace());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns the total disk space in bytes on the device.
     */
    public static String getTotalDiskSpaceInBytes() {
        try {
            return Long.toString(Environment.getDataDirectory().getTotalSpace());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    /**
     * 递归获取文件夹 包含子文件夹的文件
     */
    public static List<String> getAllFilesWithPath(String destPath) {
        // Returns absolute file paths found recursively. A path that is a plain file gives only
        // itself, and a missing or empty directory gives an empty list.
        List<String> filesList = new ArrayList<>();
        File dir = new File(destPath);
        if (!dir.exists()) {
            return filesList;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                return filesList;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    filesList.add(files[i].getAbsolutePath());
                } else {
                    // Any entry that is not a regular file is treated as a directory and searched
                    // again.
                    filesList.addAll(getAllFilesWithPath(files[i].getAbsolutePath()));
                }
            }
        } else {
            filesList.add(dir.getAbsolutePath());
        }
        return filesList;
    }

    /**
     * 获取android Version
     */
    public static String getAndroidOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 是不是安卓海外版本
     */
    public static boolean isAndroidAbroad() {
        // True only when a context exists and the package name is one of seven fixed names. This
        // flag lets most identifier getters skip the privacy checks.
        if (getContext() == null) {
            return false;
        }
        return get_packageName().equals("com.jellyblast.cmcm") ||
                get_packageName().equals("com.branozo.jellyblast") ||
                get_packageName().equals("com.mibetix.jellipop.huawei") ||
                get_packageName().equals("com.mibetix.jelly.higame.hwgame") ||
                get_packageName().equals("com.mibetix.jelly.nearme.gamecenter") ||
                get_packageName().equals("com.mibetix.jellipop.in.vivo") ||
                get_packageName().equals("com.mibetix.jellipop.xiaomi");
    }
    /**
     * Reads BIManager's preferences file. It returns false for an empty or "0" user ID and true
     * for any other stored ID.
     */
    public static boolean hasUserIDInSharedPreferences(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences mSharedPref = context.getSharedPreferences(BIManager.PREFS_NAME, Context.MODE_PRIVATE);
        try {
            String game_uid = mSharedPref.getString("onesdk.game.uid", "");
            if(TextUtils.isEmpty(game_uid) || "0".equals(game_uid)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Reads the "current_platform" manifest meta value through the context field that init sets.
     * It returns "100" only when the lookup throws.
     */
    public static String getCurrentPlatform() {
        try {
            return AndroidUtil.getMetaValue(context, "current_platform");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "100";
    }
    /**
     * Matches the platform values 44, 911, 924 and 137 and the ranges 104–107 and 113–117. So
     * "105" gives true, "108" false, and a value that does not parse also gives false.
     */
    public static boolean isYingyongbao() {
        try {
            int nCurrentPlatform = Integer.parseInt(DeviceManager.getCurrentPlatform());
            if (44 == nCurrentPlatform
                    || 911 == nCurrentPlatform
                    || 924 == nCurrentPlatform
                    || 137 == nCurrentPlatform
                    || 104 <= nCurrentPlatform && nCurrentPlatform <= 107
                    || 113 <= nCurrentPlatform && nCurrentPlatform <= 117) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 存入String SharedPreferences 信息
     */
    public static boolean putStringSharedPreferences(String strKey, String strInfo) {
        // commit() writes synchronously and returns whether the write reached storage. The other
        // put helpers follow the same pattern.
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return false;
        }
        return sharedPreferences.edit().putString(strKey,strInfo).commit();
    }

    /**
     * 存入Int SharedPreferences 信息
     */
    public static boolean putIntSharedPreferences(String strKey, int value) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return false;
        }
        return sharedPreferences.edit().putInt(strKey,value).commit();
    }

    /**
     * 存入Float SharedPreferences 信息
     */
    public static boolean putFloatSharedPreferences(String strKey, float value) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return false;
        }
        return sharedPreferences.edit().putFloat(strKey,value).commit();
    }

    /**
     * 存入Long SharedPreferences 信息
     */
    public static boolean putLongSharedPreferences(String strKey, long value) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return false;
        }
        return sharedPreferences.edit().putLong(strKey,value).commit();
    }

    /**
     * 存入boolean SharedPreferences 信息
     */
    public static boolean putBooleanSharedPreferences(String strKey,boolean bvalue) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return false;
        }
        return sharedPreferences.edit().putBoolean(strKey,bvalue).commit();
    }

    /**
     * 获取String SharedPreferences 信息
     *
     * @param strKey
     * @param defaultInfo 缺省值
     */
    public static String getStringSharedPreferences(String strKey,String defaultInfo) {
        // SharedPreferences throws ClassCastException when the key holds another type, and the
        // catch turns that into the caller's default. The other typed getters below follow the
        // same pattern.
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return defaultInfo;
        }
        String info="";
        try {
            info=sharedPreferences.getString(strKey, defaultInfo);
        }catch (Exception e){
            e.printStackTrace();
            info=defaultInfo;
        }
        return info;
    }

    /**
     * 获取Int SharedPreferences 信息
     *
     * @param strKey
     * @param defaultValue 缺省值
     */
    public static int getIntSharedPreferences(String strKey,int defaultValue) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return defaultValue;
        }
        int info=0;
        try {
            info=sharedPreferences.getInt(strKey, defaultValue);
        }catch (Exception e){
            e.printStackTrace();
            info=defaultValue;
        }
        return info;
    }

    /**
     * 获取Float SharedPreferences 信息
     *
     * @param strKey
     * @param defaultValue 缺省值
     */
    public static float getFloatSharedPreferences(String strKey,float defaultValue) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return defaultValue;
        }
        float info=0;
        try {
            info=sharedPreferences.getFloat(strKey, defaultValue);
        }catch (Exception e){
            e.printStackTrace();
            info=defaultValue;
        }
        return info;
    }

    /**
     * 获取Long SharedPreferences 信息
     *
     * @param strKey
     * @param defaultValue 缺省值
     */
    public static long getLongSharedPreferences(String strKey,long defaultValue) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return defaultValue;
        }
        long info=0;
        try {
            info=sharedPreferences.getLong(strKey, defaultValue);
        }catch (Exception e){
            e.printStackTrace();
            info=defaultValue;
        }
        return info;
    }

    /**
     * 获取boolean SharedPreferences 信息
     *
     * @param strKey
     * @param defaultValue 缺省值
     */
    public static boolean getBooleanSharedPreferences(String strKey,boolean defaultValue) {
        if(sharedPreferences == null) {
            Log.e(TAG, "DeviceManager.sharedPreferences is null, please call DeviceManager.init first!");
            return defaultValue;
        }
        boolean info=false;
        try {
            info=sharedPreferences.getBoolean(strKey, defaultValue);
        }catch (Exception e){
            e.printStackTrace();
            info=defaultValue;
        }
        return info;
    }

    /**
     * JELLY_NORMAL_SHARED_PREFERENCES is the preferences file name opened by init.
     * STORAGE_DIRECTORY is the folder name that getStorageDirectoryPKGName appends.
     */
    public static final String JELLY_NORMAL_SHARED_PREFERENCES = "jelly_normal_shared_preferences";
    public static final String STORAGE_DIRECTORY = "branozo_jelly";

    /**
     * Set only through setDbgThreadId and reported as text. -1 means no thread ID has been set.
     */
    public static int DBG_THREAD_ID = -1;

    public static void setDbgThreadId(int nThreadId) {
        DBG_THREAD_ID = nThreadId;
    }

    public static String getDbgThreadId() {
        return String.valueOf(DBG_THREAD_ID);
    }

    /**
     * Starts a three-second timer that ends the process, then opens a support app with this
     * package name and the message as extras, if that app is installed.
     */
    public static void sendRestartInfo(String strMsg) {
        if (ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return;
        }
        int debug_mode_flag = ((Activity) ControllerActivity.getContext()).getApplicationInfo().flags;
        // This path runs only in debuggable builds and is a no-op in release.
        if ((debug_mode_flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 是debug模式
            // The delay runs on a background thread, so the support app can be launched before
            // exit() finishes the activity and kills the process.
            new Thread(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                exit();
            }).start();
            Intent intent = context == null ? null : context.getPackageManager().getLaunchIntentForPackage("com.branozo.jellysupportapp");
            if (intent != null) {
                intent.putExtra("origin_package_name", context.getPackageName());
                intent.putExtra("url", strMsg);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Only in debuggable builds. It deletes the plain files directly inside the internal files
     * folder, keeps any whose name contains "AutoTest", and leaves subfolders untouched.
     */
    public static void clearWritableDirectory() {
        if (ControllerActivity.getContext() == null || !(ControllerActivity.getContext() instanceof Activity)) {
            return;
        }
        int debug_mode_flag = ((Activity) ControllerActivity.getContext()).getApplicationInfo().flags;
        if ((debug_mode_flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 是debug模式
            File dir = ((Activity) ControllerActivity.getContext()).getFilesDir();
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }
            File[] fileList = dir.listFiles();
            if (fileList == null) {
                return;
            }
            for (File file : fileList) {
                String fileName = file.getName();
                if (file.isFile() && !fileName.contains("AutoTest")) { // 保留 AutoTest 文件
                    file.delete();
                }
            }
        }
    }
    /**
     * These three methods return fixed values: "" for the first two and "1" for isMusicEnabled.
     */
    public static String getMFID(){
        return "";
    }

    public static String getTel(){
        return "";
    }

    public static String isMusicEnabled(){
        return "1";
    }

}
