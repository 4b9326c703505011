/*
 * Drives the device bridge in a Robolectric JVM the way the native game would, through static
 * DeviceManager and ControllerActivity calls, and checks what each returns or starts. Most tests
 * call GameStart.launch() first; the first test shows that the facts it asserts stay empty or zero
 * before that launch. Shadows supply telephony, connectivity, battery, alarms, the package manager
 * and started activities. setUp clears the bridge's static fields before every test, so state from
 * one test does not carry into the next. The last three tests pin the rules behind single facts:
 * operator codes, ICCID slices and MAC formatting.
 */
package com.branozo.client.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.branozo.jelly.ControllerActivity;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device bridge as the native game calls it: static DeviceManager / ControllerActivity methods. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    private Application app;

    /**
     * Writes a private static field by reflection. Passing null as the target works only because
     * the field is static.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Resets the game context, controller instance, privacy flag and Wi-Fi address the bridge
        // keeps in statics. Without this, a launch or agreement from an earlier test would leave
        // facts readable here.
        setStatic(Cocos2dxActivity.class, "sContext", null);
        setStatic(ControllerActivity.class, "_instance", null);
        setStatic(DeviceManager.class, "g_bHadPrivacyAgree", false);
        setStatic(DeviceManager.class, "s_strWifiAddress", "");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the agreement flag straight in the preferences, for tests that need facts readable
     * without launching the game.
     */
    private void agreePrivacy() {
        app.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE).edit().putBoolean("agree_privacy", true).commit();
    }

    /**
     * Takes the running game to the background and back, then lets 200 ms of main-looper time
     * pass. This lets work posted with a delay on resume run before the test reads its result.
     */
    private void restart(ActivityController<JellyActivity> game) {
        game.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The next activity started through the application, or null when nothing has started since
     * the last call.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deviceFactsOpenAfterPrivacyAgreementAndPhonePermission() {
        // SIM operator, IMEI, Android ID, Wi-Fi, battery level and signature are all arranged
        // before the bridge is asked, so each assertion below can pass only by reading them.
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimOperator("46001");
        tm.setImei("861234567890123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};

        // Before launch nothing is agreed: the ISP code is "0" and MCC and vendor ID are empty,
        // even though the values are already set.
        assertEquals("0", DeviceManager.getISPCode());
        assertEquals("", DeviceManager.getMCC());
        assertEquals("", DeviceManager.getVendorID());

        GameStart.launch();
        // Operator 46001 splits into MCC 460 (the first three digits) and MNC 01 (the rest), and
        // maps to ISP code 2.
        assertEquals("2", DeviceManager.getISPCode());
        assertEquals("460", DeviceManager.getMCC());
        assertEquals("01", DeviceManager.getMNC());
        assertEquals("a1b2c3d4e5f60718", DeviceManager.getVendorID());
        // The IMEI also needs READ_PHONE_STATE: it stays empty until that permission is granted,
        // then returns the shadow's value.
        assertEquals("", DeviceManager.getIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", DeviceManager.getIMEI());
        assertEquals("", DeviceManager.getIMEIs());
        // Wi-Fi as the active connected network reports "1".
        assertEquals("1", DeviceManager.getNetworkStatus());
        // The expected text is what getSig derives from the three-byte signature set above.
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", DeviceManager.getSig());
        assertEquals("1.0.0", DeviceManager.getVersionName());
        assertEquals("57", DeviceManager.getBatteryLevel());
        // Concatenating the three results and parsing them as a long fails if any of them holds a
        // non-digit character.
        Long.parseLong(DeviceManager.getTotalDiskSpaceInBytes() + DeviceManager.getMemoryUsed() + DeviceManager.getStatusBarHeight());
        // getProxy reads the JVM-wide proxy properties as host:port. The finally block clears them
        // so later tests see no proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            assertEquals("127.0.0.1:8888", DeviceManager.getProxy());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // ToString lists facts as key=value; pairs, here including the IMEI now that the
        // permission is granted.
        assertTrue(DeviceManager.ToString().contains("IMEI=861234567890123;"));
    }

    @Test
    public void clipboardIsReadWhenTheGameStartsAgainExceptRightAfterAPurchase() {
        // Setting the clipboard and restarting the game makes the bridge read the value back on
        // the next resume.
        ActivityController<JellyActivity> game = GameStart.launch();
        DeviceManager.setClipboardValue("INVITE-42");
        restart(game);
        assertEquals("INVITE-42", DeviceManager.getClipboardValue());

        // A purchase started through the controller affects the next restart. The clipboard
        // changed to OTHER is not read on that restart, only on the one after it.
        ControllerActivity.startPurchase("{\"channel\":\"xiaominet\",\"orderId\":\"o1\",\"productId\":\"gem1\"}");
        // Lets work the purchase posted to the main thread finish before the clipboard changes.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceManager.setClipboardValue("OTHER");
        restart(game);
        assertEquals("INVITE-42", DeviceManager.getClipboardValue());
        restart(game);
        assertEquals("OTHER", DeviceManager.getClipboardValue());
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() {
        GameStart.launch();
        long before = System.currentTimeMillis();
        // delay is in seconds, so 3600 becomes an alarm 3,600,000 ms after the call. The trigger
        // time is checked against the clock read before the call and the clock read after it.
        DeviceManager.registerNotification("{\"id\":7,\"delay\":3600,\"title\":\"Lives full\",\"content\":\"Come back\"}");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 3600_000L && alarm.triggerAtTime <= System.currentTimeMillis() + 3600_000L);
        // Firing the alarm delivers its broadcast, and idling the main looper lets the receiver
        // post notification 7 with the given title.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("Lives full", shadowOf(nm).getNotification(7).extras.getString("android.title"));
        assertEquals("1", DeviceManager.getNotificationsEnabled());

        DeviceManager.registerNotification("{\"id\":8,\"delay\":60,\"title\":\"t\",\"content\":\"c\"}");
        // cancelNotification removes both the pending alarm for id 8 and the notification already
        // shown for id 7.
        DeviceManager.cancelNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void openersStartTheMatchingIntentOrAnswerNo() {
        GameStart.launch();
        // While the package manager knows no game-center package, the bridge answers "0" and
        // startMiGameActivity starts nothing.
        assertEquals("0", DeviceManager.isAppInstalled("com.xiaomi.gamecenter"));
        assertEquals("0", DeviceManager.gotoGameCenter());
        DeviceManager.startMiGameActivity("pay");
        assertNull(nextStarted());
        // openUrl passes the link through unchanged. openDownloadUrl starts a view whose data has
        // https replaced by http, as asserted.
        DeviceManager.openUrl("https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());
        DeviceManager.openDownloadUrl("https://play.google.com/store/apps/details?id=com.example.game");
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", nextStarted().getDataString());
        // sendMail splits its argument on "##" into address, subject and body, percent-encodes the
        // space in the subject, and returns "true" when the mail intent starts.
        assertEquals("true", DeviceManager.sendMail("dev@example.com##Hi there##Body"));
        assertEquals("mailto:dev@example.com?subject=Hi%20there&body=Body", nextStarted().getDataString());
        // sendGamingInfo only writes a log line under the GameUtils tag here, with 0 before the
        // JSON.
        DeviceManager.sendGamingInfo("{\"scene\":\"level\"}");
        assertEquals("sendGamingInfo 0 {\"scene\":\"level\"}", ShadowLog.getLogsForTag("GameUtils").get(0).msg);

        // Registering a launcher activity for the game-center package is enough for both
        // openAppUrl and moreGame to start it.
        ComponentName center = new ComponentName("com.xiaomi.gamecenter", "com.xiaomi.gamecenter.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(center);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(center, launcher);
        assertEquals("1", DeviceManager.openAppUrl("com.xiaomi.gamecenter"));
        assertEquals(center, nextStarted().getComponent());
        DeviceManager.moreGame();
        assertEquals(center, nextStarted().getComponent());
        // The custom-scheme dialog starts only once something resolves that exact intent.
        Intent dialog = new Intent(Intent.ACTION_VIEW, Uri.parse("migamecenter://opendlg/pay"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dialog, new ResolveInfo());
        DeviceManager.startMiGameActivity("pay");
        assertEquals("migamecenter://opendlg/pay", nextStarted().getDataString());
        // With the package present, gotoGameCenter opens the game-info link, answers "1" and ends
        // the game's own process, which the shadow records.
        assertEquals("1", DeviceManager.gotoGameCenter());
        assertEquals("migamecenter://game_info_act?gameId=62234015", nextStarted().getDataString());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // checkActivities(true) makes an unresolvable start fail. A mail intent with no handler
        // then makes sendMail answer "false".
        shadowOf(app).checkActivities(true);
        assertEquals("false", DeviceManager.sendMail("dev@example.com##Hi##Body"));
    }

    @Test
    public void updateApkGoesToTheInstallerAndIsCleanedUpOnceInstalled() throws Exception {
        GameStart.launch();
        File apk = new File(app.getExternalFilesDir(null), "jelly.apk");
        // the app's own resource package: same package name and version code as the installed app
        Files.copy(new File("target/apk/resources.ap_").toPath(), apk.toPath());
        // installApk answers "0" and starts the package installer with a content URI from the
        // app's file provider and a read grant. It also stores the file path under
        // UPGRADE_FILE_KEY.
        assertEquals("0", DeviceManager.installApk(apk.getPath()));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.mibetix.jelly.xiaomi.mfpfileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(apk.getPath(), DeviceManager.getStringSharedPreferences(DeviceManager.UPGRADE_FILE_KEY, ""));
        assertTrue(apk.exists());

        // On the next launch the stored update counts as already installed and is deleted.
        // Installing the now-missing file answers something longer than the one-character success
        // code.
        GameStart.launch();
        assertFalse(apk.exists());
        assertTrue(DeviceManager.installApk(apk.getPath()).length() > 1);
    }

    @Test
    public void gameFilesAndPreferences() throws Exception {
        ActivityController<JellyActivity> game = GameStart.launch();
        // Int preferences round-trip through the bridge, and put reports a successful write as
        // true.
        assertTrue(DeviceManager.putIntSharedPreferences("stars", 3));
        assertEquals(3, DeviceManager.getIntSharedPreferences("stars", 0));

        // While external storage is not mounted the game directory is empty. Once mounted, it ends
        // in the game's folder name.
        assertEquals("", DeviceManager.getStorageDirectoryPKGName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = DeviceManager.getStorageDirectoryPKGName();
        assertTrue(dir.endsWith("/branozo_jelly"));
        File sub = new File(dir, "levels");
        sub.mkdirs();
        new FileOutputStream(new File(dir, "save.dat")).close();
        new FileOutputStream(new File(sub, "l1.json")).close();
        // getFileListInFolder names both files and subfolders, comma-separated and not recursive.
        // save.dat and levels give two entries, and after removeFile only levels is left.
        assertEquals(2, DeviceManager.getFileListInFolder(dir).split(",").length);
        // getAllFilesWithPath returns absolute paths of the files it finds.
        assertEquals(Collections.singletonList(new File(sub, "l1.json").getAbsolutePath()),
                DeviceManager.getAllFilesWithPath(sub.getPath()));
        DeviceManager.removeFile(new File(dir, "save.dat").getPath());
        assertEquals("levels", DeviceManager.getFileListInFolder(dir));

        File files = game.get().getFilesDir();
        File keep = new File(files, "AutoTest.log");
        File scratch = new File(files, "scratch.tmp");
        new FileOutputStream(keep).close();
        new FileOutputStream(scratch).close();
        // clearWritableDirectory leaves files alone while the app is not debuggable. With
        // FLAG_DEBUGGABLE set it deletes the scratch file but keeps AutoTest.log.
        DeviceManager.clearWritableDirectory();
        assertTrue(scratch.exists());
        game.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DeviceManager.clearWritableDirectory();
        assertFalse(scratch.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void crashesAreKeptWithTheGameUserAndTheDebugThreadRuns() throws Exception {
        ActivityController<JellyActivity> game = GameStart.launch();
        // The game uid is stored and the game restarted, after which crash reports carry that
        // user.
        app.getSharedPreferences("OneSDKPrefsFile", 0).edit().putString("onesdk.game.uid", "12345").commit();
        restart(game);
        // Invoking the installed default handler directly writes exactly one file under
        // files/crash. It holds the package, the stored user and the exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File[] crashes = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, crashes.length);
        String text = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
        assertTrue(text.contains("package: com.mibetix.jelly.xiaomi\nuser: 12345\n"));
        assertTrue(text.contains("IllegalStateException: boom"));

        // getDbgThreadId returns the id of a thread that is alive and a daemon, searched for here
        // among all running threads.
        long id = Long.parseLong(DeviceManager.getDbgThreadId());
        boolean found = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            found |= t.getId() == id && t.isAlive() && t.isDaemon();
        }
        assertTrue(found);
    }

    // Rules the facts rest on.

    @Test
    public void ispCodeFollowsTheChineseOperatorCodes() {
        // 46000 and 46007 give 1, 46001 and 46009 give 2, 46003 and 46011 give 3. Any other code,
        // including empty, gives 0. Each code is the assertion message, so a failure names its
        // case.
        agreePrivacy();
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        String[][] cases = {{"46000", "1"}, {"46007", "1"}, {"46001", "2"}, {"46009", "2"},
                {"46003", "3"}, {"46011", "3"}, {"310260", "0"}, {"", "0"}};
        for (String[] c : cases) {
            tm.setSimOperator(c[0]);
            assertEquals(c[0], c[1], DeviceManager.getISPCode());
        }
    }

    @Test
    public void provinceIsTheIccidSliceForItsPrefix() {
        // The 00 and 02 prefixes give the characters at indices 8 to 9 ("34"), and 01 gives
        // indices 9 to 10 ("45"). 03 gives the three at 9 to 11 ("456"). Other prefixes and a
        // 12-character ICCID give "0".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        String[][] cases = {{"89860012345678901234", "34"}, {"89860212345678901234", "34"},
                {"89860112345678901234", "45"}, {"89860312345678901234", "456"},
                {"89860412345678901234", "0"}, {"898600123456", "0"}};
        for (String[] c : cases) {
            tm.setSimSerialNumber(c[0]);
            assertEquals(c[0], c[1], DeviceManager.getProvince());
        }
    }

    @Test
    public void macInfoIsTheFirstHardwareAddressLowerCaseWithoutColons() throws Exception {
        // Privacy agreement alone leaves the MAC empty; it appears only once READ_PHONE_STATE is
        // granted.
        agreePrivacy();
        assertEquals("", DeviceManager.getMacInfo());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Expected value: the first non-loopback interface with a non-empty hardware address, each
        // byte as two lower-case hex digits without separators. It stays empty if the host has no
        // such interface.
        String expected = "";
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = intf.isLoopback() ? null : intf.getHardwareAddress();
            if (expected.isEmpty() && mac != null && mac.length > 0) {
                for (byte b : mac) {
                    expected += String.format("%02x", b);
                }
            }
        }
        assertEquals(expected, DeviceManager.getMacInfo());
    }
}
