/*
 * Runs QR scanning end to end under Robolectric: DeviceManager.scanQrCode starts
 * QrCodeScanActivity, which asks for the camera, opens it on surface creation and decodes preview
 * frames on its own HandlerThread. Tests reach the screen's private camera, surface and decode
 * thread by reflection to feed frames built as NV21 bytes with a ZXing-encoded QR code. Results
 * reach the game as "QrcodeAction" JSON with a status and data: -1 with the text when decoded, 0
 * on back, 1 when the camera permission is refused; camera failure gives only a toast. setUp
 * registers one back-facing camera so the screen can open it, and clears earlier toasts.
 */
package com.branozo.onesdk.platform.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branozo.client.jni.DeviceManager;
import com.branozo.jelly.JellyActivity;
import com.branozo.testsupport.GameStart;
import com.branozo.testsupport.NativeCalls;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    private static final int W = 640, H = 480; // ShadowCamera's preview size
    private JellyActivity game;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without a registered camera the screen has nothing to open;
        // noCameraGivesToastWithoutResult clears this list to reach that case.
        ShadowCamera.addCameraInfo(0, back);
        game = GameStart.launch().get();
        NativeCalls.clear();
        ShadowToast.reset();
    }

    /** Runs scanQrCode and the scan screen it opens (created, started, resumed). */
    private QrCodeScanActivity openScan(String param) {
        DeviceManager.scanQrCode(param);
        shadowOf(Looper.getMainLooper()).idle();
        // scanQrCode only starts the screen through the game; the screen is built from that intent
        // so it sees the same extras.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup().get();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = QrCodeScanActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** An NV21 preview frame, white, with text drawn as a QR code in the middle (null: no code). */
    private static byte[] frame(String text) throws Exception {
        // 640 * 480 * 3 / 2 = 460800 bytes: a 307200-byte luma plane filled with 0xFF for white,
        // then the chroma bytes at 0x80 so no colour is added.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 0xFF);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (qr.get(x, y)) {
                        // Offsets 170 and 90 are (640 - 300) / 2 and (480 - 300) / 2, which centre
                        // the 300x300 code; only luma bytes are set to 0 for its dark modules.
                        nv21[(y + 90) * W + x + 170] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Hands one camera frame to the screen and lets the decode thread and the UI thread run. */
    private void showFrame(QrCodeScanActivity scan, byte[] nv21) throws Exception {
        // The decode runs on the screen's decode thread and posts its result to the main thread,
        // so that looper is idled first, then the main one.
        shadowOf((Camera) field(scan, "_camera")).invokePreviewCallback(nv21);
        shadowOf(((HandlerThread) field(scan, "_decodeThread")).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanAsksCameraThenSendsDecodedText() throws Exception {
        QrCodeScanActivity scan = openScan("");
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        SurfaceView surface = (SurfaceView) field(scan, "_surfaceView");
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, so its callbacks are invoked by
        // hand; only then is the camera opened and previewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) field(scan, "_camera");
        assertTrue(shadowOf(camera).isPreviewing());

        showFrame(scan, frame(null));
        // A frame with no code reports nothing and the screen keeps scanning.
        assertNull("a frame without a code keeps scanning", NativeCalls.last("QrcodeAction"));
        assertFalse(scan.isFinishing());

        showFrame(scan, frame("jelly:room=42"));
        assertEquals("{\"status\":-1,\"data\":\"jelly:room=42\"}", NativeCalls.last("QrcodeAction"));
        assertTrue(scan.isFinishing());
        // A decoded code is sent with status -1, and the screen finishes and releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void backGivesStatusZero() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCodeScanActivity scan = openScan("");
        // Already granted before opening, so the screen asks nothing.
        assertNull("no request when already granted", shadowOf(scan).getLastRequestedPermission());
        scan.onBackPressed();
        assertEquals("{\"status\":0,\"data\":\"\"}", NativeCalls.last("QrcodeAction"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void refusedCameraGivesToastAndStatusOne() {
        QrCodeScanActivity scan = openScan("");
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusal gives the no-permission toast, status 1 with empty data, and the screen
        // finishes.
        assertEquals(QrCodeScanUtil.MSG_NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        assertEquals("{\"status\":1,\"data\":\"\"}", NativeCalls.last("QrcodeAction"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void notRequestPermissionSkipsTheRequest() {
        DeviceManager.scanQrCode("not_request_permission");
        shadowOf(Looper.getMainLooper()).idle();
        // With "not_request_permission" and no grant, no scan screen is started; the same toast
        // and status 1 come straight from the call.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(QrCodeScanUtil.MSG_NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        assertEquals("{\"status\":1,\"data\":\"\"}", NativeCalls.last("QrcodeAction"));
    }

    @Test
    public void noCameraGivesToastWithoutResult() {
        ShadowCamera.clearCameraInfo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCodeScanActivity scan = openScan("");
        assertEquals(QrCodeScanUtil.MSG_CAMERA_UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        // A camera that cannot be opened gives only the unavailable toast: the game gets no
        // QrcodeAction at all.
        assertNull(NativeCalls.last("QrcodeAction"));
        assertTrue(scan.isFinishing());
    }
}
