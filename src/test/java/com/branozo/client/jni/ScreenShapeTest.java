/*
 * Checks the notch and screen-shape answers of DeviceManager and ControllerActivity against a
 * launched game window. setUp launches the game for each test. topCutout then pushes a cutout into
 * the window's insets so the same calls see a top notch. Settings and a system feature set through
 * the shadows switch on the hidden-notch and vendor answers.
 */
package com.branozo.client.jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.WindowManager;

import com.branozo.jelly.ControllerActivity;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Screen shape as the game asks for it; the default Robolectric display is 320 px wide at 160 dpi. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShapeTest {
    private ActivityController<JellyActivity> game;

    @Before
    public void setUp() {
        game = GameStart.launch();
    }

    /** Gives the game window a display cutout whose top bounding rect is top, as the system would. */
    private void topCutout(Rect top) {
        // Copies the controller's current insets state, adds a cutout whose top safe inset equals
        // the rect's bottom, and dispatches it. Idling the main looper delivers the new insets
        // before the test asks.
        InsetsController controller = game.get().getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, top.bottom, 0, 0), null, top, null, null));
        controller.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plainScreenHasNoNotch() {
        // With no cutout, vendor marker or setting, every answer is zero, "none" or empty.
        assertEquals("0", DeviceManager.isIphoneX());
        assertEquals("0", DeviceManager.isHideNotch());
        assertEquals("0", DeviceManager.isFilletScreen());
        assertEquals(0, ControllerActivity.getSafeInset("top"));
        assertEquals("none", ControllerActivity.leftOrRightNotch());
        assertEquals("0,0,0,0,0", ControllerActivity.getTopNotchWithWidth());
        assertEquals("", ControllerActivity.getHuaweiSafeInsets());
        // No vendor side-region class is present, so the platform cutout mode "always" is what
        // lands on the window.
        ControllerActivity.setHuaweiSideRegionMode();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                game.get().getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void topNotchIsReported() {
        // A notch from x 110 to 210 and 40 px tall gives a top safe inset of 40 and a left inset
        // of 0. getTopNotchWithWidth joins left, top, right and bottom plus the 320 px screen
        // width. The vendor safe insets fall back to the platform ones as left top right bottom.
        topCutout(new Rect(110, 0, 210, 40));
        assertEquals("1", DeviceManager.isIphoneX());
        assertEquals(40, ControllerActivity.getSafeInset("top"));
        assertEquals(0, ControllerActivity.getSafeInset("left"));
        assertEquals("110,0,210,40,320", ControllerActivity.getTopNotchWithWidth());
        assertEquals("0 40 0 0", ControllerActivity.getHuaweiSafeInsets());
    }

    @Test
    public void hiddenNotchAndVendorNotchAreSeen() {
        // Either setting at 1 hides the notch. The secure one is reset first so the second answer
        // comes from the global one alone. The system feature by itself makes isIphoneX report "1"
        // without any cutout.
        Settings.Secure.putInt(game.get().getContentResolver(), "display_notch_status", 1);
        assertEquals("1", DeviceManager.isHideNotch());
        Settings.Secure.putInt(game.get().getContentResolver(), "display_notch_status", 0);
        Settings.Global.putInt(game.get().getContentResolver(), "force_black", 1);
        assertEquals("1", DeviceManager.isHideNotch());
        shadowOf(game.get().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("1", DeviceManager.isIphoneX());
    }

    @Test
    public void notchSideFollowsTheTopCutoutPosition() {
        // On the 320 px screen, a notch touching the left edge reads left and one touching the
        // right edge reads right. One spanning the centre reads middle.
        topCutout(new Rect(0, 0, 60, 40));
        assertEquals("left", ControllerActivity.leftOrRightNotch());
        topCutout(new Rect(260, 0, 320, 40));
        assertEquals("right", ControllerActivity.leftOrRightNotch());
        topCutout(new Rect(100, 0, 220, 40));
        assertEquals("middle", ControllerActivity.leftOrRightNotch());
    }
}
