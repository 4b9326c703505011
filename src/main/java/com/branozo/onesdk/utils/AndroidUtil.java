/*
 * Static helpers the shell calls for device identity, network, clipboard, packages, installing,
 * quitting and local notifications. Most of them wrap the system call in a try block and turn a
 * failure into an empty result. They share two pieces of state. s_clipboardValue is written by
 * setClipboardValueOnResume and read by getClipboardValue. A shared-preferences set of
 * notification ids is added to by registerNotification and read and cleared by cancelNotification.
 * formatHexPairs builds both the certificate fingerprint and the MAC address.
 */
package com.branozo.onesdk.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Device, package and system helpers of the shell. Guarded device reads never throw: a missing
 * service, permission or value gives "" (or the documented default).
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";

    /** Text read from the clipboard by the last setClipboardValueOnResume. */
    private static volatile String s_clipboardValue = "";

    /**
     * AlarmManager cannot list pending alarms, so the ids are kept here for cancelNotification to
     * find.
     */
    static final String NOTIFICATION_PREFS = "mf_local_notifications";
    static final String NOTIFICATION_IDS_KEY = "scheduled_ids";

    /**
     * Application meta-data as text. aapt stores numbers and booleans typed, so they come back
     * through String.valueOf (31 gives "31", false gives "false"). "" when absent.
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // GET_META_DATA is needed; without it metaData is null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED (also for a null context).
     */
    public static int checkSelfPermission4ContextCompat(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return PackageManager.PERMISSION_DENIED;
        }
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static String getAndroidID(Context context) {
        try {
            // A null context throws a NullPointerException here, which the catch turns into "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * SHA-1 of the app's first signing certificate, upper-case hex pairs joined by ':' as keytool
     * prints it. "" when the package has no signature.
     */
    public static String getCertificateFingerprint(Context context) {
        try {
            // GET_SIGNATURES is needed to fill info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            // formatHexPairs gives lower-case pairs, and toUpperCase turns them to upper case,
            // e.g. bytes 0x0A, 0xFF give "0a:ff" and then "0A:FF".
            return formatHexPairs(digest).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getClipboardValue() {
        return s_clipboardValue;
    }

    /**
     * Puts plain text on the clipboard, on the UI thread (the game calls from its own thread).
     */
    public static void setClipboardValue(final Activity activity, final String content) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // A null content is put on the clipboard as "" rather than null.
                    cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the clipboard's first item as text into what getClipboardValue returns; an empty
     * clipboard gives "".
     */
    public static void setClipboardValueOnResume(Activity activity) {
        String value = "";
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns an item that holds a URI or an intent into text, so a
                // non-text clip still gives a value.
                CharSequence text = clip.getItemAt(0).coerceToText(activity);
                if (text != null) {
                    value = text.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned even after a failure, so a failed read replaces the earlier value with "".
        s_clipboardValue = value;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM serial number; needs READ_PHONE_STATE (privileged from Android 10 on).
     */
    public static String getICCID(Context context) {
        try {
            String iccid = getTelephonyManager(context).getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            Log.w(TAG, "getICCID: " + e);
        }
        return "";
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // getImei exists from API 26 (O). Older systems use getDeviceId. A missing permission
            // throws SecurityException, which gives "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.w(TAG, "getIMEI: " + e);
        }
        return "";
    }

    /**
     * The IMEI of one SIM slot (0 or 1).
     */
    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // A slot the device does not have, or a missing permission, ends in the catch and
            // gives "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.w(TAG, "getIMEI(" + slot + "): " + e);
        }
        return "";
    }

    /**
     * Hardware address of the named interface, or with a null/empty name of the first interface
     * that is not loopback and has one. Upper-case pairs joined by ':' ("AA:BB:CC:DD:EE:FF");
     * "" when none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // With a name, only that interface is considered; if it has no hardware address
                // the loop goes on and ends with "". Without a name, loopback is skipped and the
                // first interface with an address wins.
                if (!TextUtils.isEmpty(interfaceName)) {
                    if (!interfaceName.equals(intf.getName())) {
                        continue;
                    }
                } else if (intf.isLoopback()) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    return formatHexPairs(mac).toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String formatHexPairs(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // b & 0xff maps the signed byte into 0..255, e.g. byte -1 gives 255 and "ff". An empty
            // array gives "".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The active network: 0 mobile, 1 wifi (or ethernet), -1 none or not connected.
     */
    public static int getNetworkStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return -1;
            }
            // Ethernet is reported as 1, like wifi.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 1;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Any other connected type, such as Bluetooth or VPN, falls through and gives -1.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The HTTP proxy the system set for this process as "host:port", "" when there is none.
     */
    public static String getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String port = System.getProperty("http.proxyPort");
        return TextUtils.isEmpty(port) ? host : host + ":" + port;
    }

    /**
     * MCC+MNC of the SIM, e.g. "46001"; "" without a SIM.
     */
    public static String getSimOperator(Context context) {
        try {
            String operator = getTelephonyManager(context).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isChinaMobile(String simOperator) {
        // Only exact string matches count; a null or "" operator gives false for all three checks.
        return "46000".equals(simOperator) || "46002".equals(simOperator) || "46004".equals(simOperator)
                || "46007".equals(simOperator) || "46008".equals(simOperator);
    }

    public static boolean isChinaUnicom(String simOperator) {
        return "46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator);
    }

    public static boolean isChinaTelecom(String simOperator) {
        return "46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator);
    }

    /**
     * Starts the system installer for the apk through the FileProvider authority. Returns "0" when
     * the installer was started, otherwise the reason as text.
     */
    public static String installApp(Context context, String path, String authority) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return "file not found: " + path;
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context start the installer. GRANT_READ_URI_PERMISSION
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is returned as the reason, e.g. an IllegalArgumentException when
            // the authority does not cover the path.
            return e.toString();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only NameNotFoundException is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * More games: the Xiaomi game center when it is installed, else its web page.
     */
    public static void moreGame(Activity activity) {
        if (activity == null) {
            return;
        }
        // null when that package is not installed, which selects the web page below.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.xiaomi.gamecenter");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.xiaomi.com/"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "moreGame: nothing can open " + intent);
        }
    }

    /**
     * Leaves the game: the activity finishes and the process ends.
     */
    public static void quit(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // The process is killed right after finish is requested, without waiting for the activity
        // to close.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Schedules one local notification. arg is JSON:
     * {"id":1,"delay":3600,"title":"...","content":"..."} with delay in seconds from now. The same
     * id replaces an earlier one. NotificationReceiver posts it when the alarm fires.
     */
    public static void registerNotification(Context context, String arg) {
        if (context == null || TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            // A missing id becomes 0 and a missing delay 0. A delay of 0 sets the alarm for the
            // current time.
            int id = json.optInt("id", 0);
            long delay = json.optLong("delay", 0);
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra(NotificationReceiver.EXTRA_ID, id);
            intent.putExtra(NotificationReceiver.EXTRA_TITLE, json.optString("title"));
            intent.putExtra(NotificationReceiver.EXTRA_CONTENT, json.optString("content"));
            // The request code is the id, and the intent always names the same receiver.
            // Registering the same id therefore matches the same PendingIntent:
            // FLAG_UPDATE_CURRENT replaces its extras and set replaces its alarm. FLAG_IMMUTABLE
            // is required when targeting Android 12 or later.
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // delay is in seconds, so 3600 sets the alarm 3,600,000 ms after now. From API 19, set
            // is inexact and the system may deliver late.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pi);

            SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied before the id
            // is added.
            Set<String> ids = new HashSet<String>(prefs.getStringSet(NOTIFICATION_IDS_KEY, new HashSet<String>()));
            ids.add(String.valueOf(id));
            prefs.edit().putStringSet(NOTIFICATION_IDS_KEY, ids).apply();
        } catch (Exception e) {
            Log.e(TAG, "registerNotification: bad argument " + arg + ": " + e);
        }
    }

    /**
     * Cancels every scheduled local notification and removes the posted ones.
     */
    public static void cancelNotification(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION_PREFS, Context.MODE_PRIVATE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (String id : prefs.getStringSet(NOTIFICATION_IDS_KEY, new HashSet<String>())) {
                // Extras are not part of intent matching, so a bare intent to the receiver with
                // the same request code finds the registered PendingIntent. FLAG_NO_CREATE returns
                // null if none exists. parseInt always succeeds because the ids were stored with
                // String.valueOf(int).
                PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(id),
                        new Intent(context, NotificationReceiver.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pi != null) {
                    // The alarm is cancelled first, and then the PendingIntent itself, so it
                    // cannot be sent again.
                    am.cancel(pi);
                    pi.cancel();
                }
            }
            prefs.edit().remove(NOTIFICATION_IDS_KEY).apply();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the ones
            // scheduled here.
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
