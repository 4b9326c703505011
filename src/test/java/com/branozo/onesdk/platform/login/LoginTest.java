/*
 * Checks the login path as the native game sees it: ControllerActivity.login opens the sign-in
 * dialog, and the button pressed decides the "loginAction" and "getUserAction" payloads recorded
 * by NativeCalls. Calls the platform does not handle are detected through its "not supported by
 * xiaominet" log lines under the "LoginPlatform" tag. One test drives XiaomiNetPlatform directly,
 * installing a MiCommplatform subclass into the static sInstance field to feed chosen result
 * codes. setUp clears that field before each launch so such a replacement never carries into the
 * next test.
 */
package com.branozo.onesdk.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.ControllerActivity;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        setStatic(MiCommplatform.class, "sInstance", null);
        game = GameStart.launch().get();
        NativeCalls.clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ControllerActivity.login, then the stand-in's sign-in dialog answered with one of its buttons.
    private static JSONObject loginAndPress(int button) throws Exception {
        // The sign-in dialog appears only after the posted work runs, so the looper is idled
        // before reading it.
        ControllerActivity.login("{}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button's label is checked first to confirm the latest dialog is the sign-in
        // dialog and not one left by another step.
        assertEquals("登录", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(button).performClick();
        idle();
        // Returns the newest payload, so a repeated call within one test reads its own result.
        return new JSONObject(NativeCalls.last("loginAction"));
    }

    private static boolean platformLogged(String call) {
        // Matches the whole message exactly; a call that logs nothing, or logs different text,
        // counts as not reaching the platform.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoginPlatform")) {
            if (item.msg.equals(call + " not supported by xiaominet")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginSignsInWithTheDeviceAccountAndSendsTheUser() throws Exception {
        JSONObject login = loginAndPress(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.getBoolean("result"));
        assertEquals(31, login.getInt("socialType"));
        String openId = login.getString("openId");
        assertFalse(openId.isEmpty());
        // originalData is itself a JSON string whose "id" must equal openId.
        assertEquals(openId, new JSONObject(login.getString("originalData")).getString("id"));

        JSONObject user = new JSONObject(NativeCalls.last("getUserAction"));
        assertEquals(1, user.getInt("result"));
        assertEquals("xiaominet", user.getString("platformName"));
        JSONObject data = user.getJSONObject("data");
        assertEquals(openId, data.getString("id"));
        assertFalse(data.getString("name").isEmpty());
        assertEquals("", data.getString("icon"));

        // A second sign-in must give the same openId: the account stays the same across logins.
        assertEquals(openId, loginAndPress(DialogInterface.BUTTON_POSITIVE).getString("openId"));

        JSONObject cancelled = loginAndPress(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancelled.getBoolean("result"));
        // Cancelling is reported with the result code appended to the message, here -12.
        assertEquals("user cancel:-12", cancelled.getString("originalData"));
    }

    @Test
    public void logoutReachesThePlatformAndNoPlatformFailsLogin() throws Exception {
        ControllerActivity.logout();
        idle();
        assertTrue(platformLogged("logout"));

        // XiaomiNetPlatform is always found in this build: only reflection leaves the controller without one.
        Field platform = LoginController.class.getDeclaredField("loginPlatform");
        platform.setAccessible(true);
        // With the field nulled on the singleton, login fails with socialType -1, and the same
        // resource string is used both as originalData and as the toast text.
        platform.set(LoginController.getInstance(), null);
        ControllerActivity.login("{}");
        idle();
        JSONObject login = new JSONObject(NativeCalls.last("loginAction"));
        assertFalse(login.getBoolean("result"));
        assertEquals(-1, login.getInt("socialType"));
        String msg = game.getString(com.branozo.onesdk.R.string.onesdk_login_platform_not_found);
        assertEquals(msg, login.getString("originalData"));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardedCallsReachThePlatform() {
        // No installer is recorded yet, so the answer is the empty string.
        assertEquals("", ControllerActivity.whereApkFrom());
        shadowOf(game.getPackageManager()).setInstallSourceInfo(game.getPackageName(), "com.xiaomi.market", "com.xiaomi.market");
        assertEquals("com.xiaomi.market", ControllerActivity.whereApkFrom());
        LoginController.getInstance().inviteFriends("come and play");
        // inviteFriends logs without a looper pass, and initStatistic has not been logged yet, so
        // the later check cannot be satisfied by anything logged before this point.
        assertTrue(platformLogged("inviteFriends"));
        assertFalse(platformLogged("initStatistic"));

        ControllerActivity.reportUserInfo("{\"roleId\":\"1\"}");
        ControllerActivity.initPush();
        ControllerActivity.initStatistic();
        DeviceManager.showDiffLogin();
        DeviceManager.openBBS();
        ControllerActivity.getFriends();
        // The calls above reach the platform only after this idle, so their log checks come after
        // it.
        idle();
        assertTrue(platformLogged("reportRoleInfo"));
        assertTrue(platformLogged("initPush"));
        assertTrue(platformLogged("initStatistic"));
        assertTrue(platformLogged("showDiffDialog"));
        assertTrue(platformLogged("openBBS"));
        // This package's getFriends stops in ControllerActivity (only the qihoo build forwards it).
        assertFalse(platformLogged("getFriends"));
    }

    @Test
    public void xiaomiResultCodesAndTheNoCallbackFlag() throws Exception {
        // A one-element array so the anonymous subclass reads the code set before each toLogin.
        final int[] code = {0};
        setStatic(MiCommplatform.class, "sInstance", new MiCommplatform() {
            @Override
            public void miLogin(Activity activity, OnLoginProcessListener listener) {
                listener.finishLoginProcess(code[0], null);
            }
        });
        final List<String> results = new ArrayList<>();
        XiaomiNetPlatform platform = new XiaomiNetPlatform(game, new LoginAdapter() {
            @Override
            public void onLogin(boolean isSuc, int socialType, String value, String originalData) {
                results.add(isSuc + " " + socialType + " [" + value + "] " + originalData);
            }
        });
        // Each code maps to its own message: -102 gives "login fail:-102", -12 "user cancel:-12",
        // -18 "login error:-18", all with result false, socialType 31 and an empty value.
        for (int c : new int[] {-102, -12, -18}) {
            code[0] = c;
            platform.toLogin("{}");
        }
        code[0] = -102;
        // With NOT_CALLBACK_FLAG the failure adds nothing, which the three-entry list below
        // confirms.
        platform.toLogin(XiaomiNetPlatform.NOT_CALLBACK_FLAG);
        assertEquals("[false 31 [] login fail:-102, false 31 [] user cancel:-12, false 31 [] login error:-18]", results.toString());

        // The purchase helper logs in silently: the account is kept, nobody is told.
        setStatic(MiCommplatform.class, "sInstance", null);
        platform.toLogin(XiaomiNetPlatform.NOT_CALLBACK_FLAG);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Still three entries: the flagged success reached no listener, yet the uid and session id
        // were stored.
        assertEquals(3, results.size());
        assertFalse(platform.getMiUid().isEmpty());
        assertFalse(platform.getMiSessionId().isEmpty());
    }

    @Test
    public void platformEnumByChannel() {
        // getValueOf maps the channel numbers 31 and 61 to their constants and returns null for an
        // unmatched value such as 0.
        assertEquals(PlatformEnum.XiaomiNet, PlatformEnum.getValueOf(PlatformEnum.class, 31));
        assertEquals(PlatformEnum.Xiaomiad, PlatformEnum.getValueOf(PlatformEnum.class, 61));
        assertNull(PlatformEnum.getValueOf(PlatformEnum.class, 0));
    }

    /**
     * Empty LoginListener so a test overrides only the callback it watches.
     */
    private static class LoginAdapter implements LoginListener {
        public void onAntiAddiction(String result) { }
        public void onExtra(int type) { }
        public void onGetFirends(String result) { }
        public void onGetUserInfo(String result) { }
        public void onLogin(boolean isSuc, int socialType, String value, String originalData) { }
        public void onShareResult(String result) { }
        public void onUpdate(boolean isSuc, int type, String value) { }
    }
}
