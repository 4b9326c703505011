/*
 * Checks PermissionHelper's result codes, reported to a callback as "code description" strings
 * collected in results. The game path goes through DeviceManager's static calls and reads
 * "androidPermissionResult" payloads, while the other tests drive a helper bound to a plain
 * Activity. Denials are fed back through onRequestPermissionsResult, and the rationale flag set on
 * the package manager decides which branch a denial takes. With alerts enabled a dialog offers
 * retry, cancel or the system settings screen; returning from settings is fed through
 * onActivityResult.
 */
package com.branozo.onesdk.platform.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * One result per request, matching the single permission each test asks for.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private PermissionHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each report becomes "code des", e.g. "100 granted" or "301 android.permission.CAMERA".
        helper = new PermissionHelper(activity, (code, des) -> results.add(code + " " + des));
    }

    @Test
    public void gameChecksRequestsAndOpensSettings() throws Exception {
        JellyActivity game = GameStart.launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET);
        // The answer lists only the permissions not yet granted: INTERNET is granted, so only
        // CAMERA is returned.
        assertEquals(CAMERA, DeviceManager.checkPermission(INTERNET + "," + CAMERA));

        NativeCalls.clear();
        DeviceManager.requestPermission(CAMERA, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The permission is granted before the result arrives, and the game is told with request
        // code 100.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(100, new JSONObject(NativeCalls.last("androidPermissionResult")).getInt("requestCode"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        DeviceManager.toSystemSetting(CAMERA);
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        // CAMERA is still denied when settings returns, so the game gets 302 with the permission
        // name as resultMsg.
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        JSONObject back = new JSONObject(NativeCalls.last("androidPermissionResult"));
        assertEquals(302, back.getInt("requestCode"));
        assertEquals(CAMERA, back.getString("resultMsg"));
    }

    @Test
    public void nothingToAskIsGrantedAtOnceAndOtherCodesAreIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // An empty list and an already-granted permission each report "100 granted" at once,
        // without any system request.
        helper.requestPermission(Collections.<String>emptyList());
        helper.requestPermission(Collections.singletonList(CAMERA));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // 1225 is not a code the helper issued, so this denial adds no entry.
        helper.onRequestPermissionsResult(1225, new String[]{CAMERA}, DENIED);
        assertEquals(List.of("100 granted", "100 granted"), results);
    }

    @Test
    public void denialWithoutAlertIs301WhenAskableElse302() {
        // true turns the alert off: each denial is reported directly, 301 while the rationale flag
        // says the system may ask again and 302 once it says not.
        int code = ask(true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper.onRequestPermissionsResult(code, new String[]{CAMERA}, DENIED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        helper.onRequestPermissionsResult(code, new String[]{CAMERA}, DENIED);
        assertEquals(List.of("301 " + CAMERA, "302 " + CAMERA), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void alertOffersRetryCancelOrSettings() {
        int code = ask(false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper.onRequestPermissionsResult(code, new String[]{CAMERA}, DENIED);
        assertTrue(helper.getIsAlertDialogOn());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(helper.getIsAlertDialogOn());
        helper.onRequestPermissionsResult(code, new String[]{CAMERA}, DENIED);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Over the positive press, the second denial and the negative press, exactly two reports
        // arrive, "301" and then "200 cancel".
        assertEquals(List.of("301 " + CAMERA, "200 cancel"), results);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        helper.onRequestPermissionsResult(code, new String[]{CAMERA}, DENIED);
        // With no rationale the positive button leads to the app's details settings screen instead
        // of another request.
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The result code is ignored and the permission's current state decides: granted while
        // away gives "100 granted" as the third entry.
        helper.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("100 granted", results.get(2));
    }

    private int ask(boolean noNeedToAlert) {
        helper.requestPermission(Collections.singletonList(CAMERA), noNeedToAlert);
        // Returns the request code the helper chose, so the tests can answer that request.
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
