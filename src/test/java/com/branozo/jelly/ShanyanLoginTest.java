/*
 * Drives the one-tap phone-number sign-in page under Robolectric. A simulated SIM operator and
 * line number are set before the game starts. openLoginAuth() then either shows a dialog or
 * reports LoginFail straight to the native side. The helpers find views in the dialog by text or
 * content description, click them and drain the main looper so posted work runs before each
 * assertion. Success shows up as a LoginSuccess call with a non-empty token. Closing the page, or
 * having no SIM, shows up as a LoginFail message that starts with a numeric code and a space.
 */
package com.branozo.jelly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShanyanLoginTest {

    // The game starts on a device with (or without) a SIM; its start initialises the one-tap SDK.
    private static void startGame(String simOperator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string decides the outcome: "46000" lets a page open, while the empty
        // string in the no-SIM test makes openLoginAuth fail with 30001023.
        shadowOf(tm).setSimOperator(simOperator);
        shadowOf(tm).setLine1Number("13812345678");
        GameStart.launch();
        // Calls made during the start are cleared, so the tests see only sign-in callbacks.
        NativeCalls.clear();
    }

    private static void tap(Dialog page, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, flags);
        // Exactly one match is required, with the label as the failure message, so an ambiguous
        // label fails instead of clicking the wrong view.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        // Clicks may post work to the main looper; idling runs it so the next check sees the
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Dialog page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void oneTapSignInGivesTheGameAToken() {
        startGame("46000");
        ShanyanManager.openLoginAuth();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The number set in startGame appears with its middle four digits masked.
        assertTrue(shows(page, "138****5678"));
        assertTrue(shows(page, "同意闪验用户协议和闪验隐私政策并授权获取本机号码"));

        // The config leaves the privacy box unticked: signing in waits for it.
        tap(page, "本机号码一键登录", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(NativeCalls.of("LoginSuccess").isEmpty());
        tap(page, "privacy_check", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(page, "本机号码一键登录", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(page.isShowing());
        String token = NativeCalls.last("LoginSuccess");
        assertNotNull(token);
        assertFalse(token.isEmpty());

        // A second page is opened after success; closing it must give LoginFail 1011 and leave the
        // LoginSuccess count at one.
        ShanyanManager.openLoginAuth();
        tap(ShadowDialog.getLatestDialog(), "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(NativeCalls.last("LoginFail").startsWith("1011 "));
        assertEquals(1, NativeCalls.of("LoginSuccess").size());
    }

    @Test
    public void withoutSimTheGameHearsLoginFail() {
        startGame("");
        Dialog before = ShadowDialog.getLatestDialog();
        ShanyanManager.openLoginAuth();
        assertTrue(NativeCalls.last("LoginFail").startsWith("30001023 "));
        // The latest dialog is the same object as before, so no sign-in page was shown without a
        // SIM.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
