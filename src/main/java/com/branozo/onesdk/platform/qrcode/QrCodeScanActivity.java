/*
 * The scan flow spans the activity lifecycle: onCreate builds the layout, limits zxing to QR
 * codes, starts the decode thread and asks for the camera permission if it is missing. The camera
 * opens in onResume or once the permission arrives, and is released in onPause. Preview starts
 * only when both the camera and the surface exist, from whichever of openCamera and surfaceCreated
 * runs second. Frames are requested one at a time with a one-shot callback; each is decoded on the
 * worker thread and handed back to the main thread, which either finishes or asks for the next
 * frame. _done makes finishWith report and release only once.
 */
package com.branozo.onesdk.platform.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.branozo.onesdk.utils.AndroidUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The QR scan screen: a camera preview whose frames are decoded one at a time on a worker
 * thread with zxing. The first QR code read, Back, a refused permission or an unusable camera
 * ends the screen and is reported once through QrCodeScanUtil.
 */
public class QrCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QrCodeScanActivity";
    /**
     * Permission results with any other request code are ignored.
     */
    private static final int REQUEST_CAMERA = 0x5143;

    private SurfaceView _surfaceView;
    /**
     * Together with _camera != null, decides whether openCamera or surfaceCreated starts the
     * preview.
     */
    private boolean _surfaceReady = false;
    private Camera _camera;
    /**
     * Set by openCamera and read by Camera.open and displayOrientation.
     */
    private int _cameraId = 0;
    /**
     * Read after the camera parameters are set, and copied into each decode task along with its
     * frame.
     */
    private int _previewWidth;
    private int _previewHeight;
    /**
     * Once true, frames, decode results, openCamera calls and further finishWith calls are all
     * ignored.
     */
    private boolean _done = false;

    private HandlerThread _decodeThread;
    /**
     * Decodes run on the worker thread; results come back through _mainHandler so the camera and
     * _done are only touched on the UI thread.
     */
    private Handler _decodeHandler;
    private Handler _mainHandler;
    // Used on the decode thread only.
    private final MultiFormatReader _reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        _surfaceView = new SurfaceView(this);
        _surfaceView.getHolder().addCallback(this);
        layout.addView(_surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入取景框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = 48;
        layout.addView(hint, hintParams);
        setContentView(layout);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // With only QR_CODE in the hints, other barcode types are not reported.
        _reader.setHints(hints);

        _mainHandler = new Handler(Looper.getMainLooper());
        _decodeThread = new HandlerThread("QrCodeDecode");
        // Started before any preview can run, so _decodeHandler exists when the first frame
        // arrives.
        _decodeThread.start();
        _decodeHandler = new Handler(_decodeThread.getLooper());

        // While the permission is missing, onResume skips the camera and
        // onRequestPermissionsResult opens it instead.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here gives the camera back while the screen is hidden; onResume opens it
        // again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // quit discards decode tasks not yet run.
        _decodeThread.quit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults counts as a refusal and ends the screen with CODE_NO_PERMISSION.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finishWith(QrCodeScanUtil.CODE_NO_PERMISSION, QrCodeScanUtil.MSG_NO_PERMISSION);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports CODE_CANCEL with empty text rather than just closing, so the waiting
        // listener is told.
        finishWith(QrCodeScanUtil.CODE_CANCEL, "");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _surfaceReady = true;
        if (_camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not stopped here; onPause releases it.
        _surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive after release or after a result are dropped.
        if (_camera == null || _done || data == null) {
            return;
        }
        // Size captured now, so the task decodes this frame with the dimensions it was taken at.
        final int width = _previewWidth;
        final int height = _previewHeight;
        _decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    private boolean hasCameraPermission() {
        return AndroidUtil.checkSelfPermission4ContextCompat(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the back camera (the first camera when none faces back). */
    private void openCamera() {
        // Both onResume and the permission result can call this; the guard stops a second open.
        if (_camera != null || _done) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            Log.e(TAG, "no camera");
            finishWith(QrCodeScanUtil.CODE_ERROR, QrCodeScanUtil.MSG_CAMERA_UNAVAILABLE);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera wins: with cameras front, back, back, _cameraId becomes 1.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                _cameraId = i;
                break;
            }
        }
        try {
            _camera = Camera.open(_cameraId);
            Camera.Parameters parameters = _camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when supported; otherwise the camera's default mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                _camera.setParameters(parameters);
            }
            // Parameters are read again after setParameters, so the size is the one the camera
            // actually uses.
            Camera.Size size = _camera.getParameters().getPreviewSize();
            _previewWidth = size.width;
            _previewHeight = size.height;
            _camera.setDisplayOrientation(displayOrientation());
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            // Clears a half-opened camera before reporting CODE_ERROR.
            releaseCamera();
            finishWith(QrCodeScanUtil.CODE_ERROR, QrCodeScanUtil.MSG_CAMERA_UNAVAILABLE);
            return;
        }
        if (_surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The surface must be attached before startPreview.
            _camera.setPreviewDisplay(_surfaceView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
            finishWith(QrCodeScanUtil.CODE_ERROR, QrCodeScanUtil.MSG_CAMERA_UNAVAILABLE);
            return;
        }
        _camera.startPreview();
        // A one-shot callback delivers a single frame; onDecoded asks for the next one.
        _camera.setOneShotPreviewCallback(this);
    }

    private void releaseCamera() {
        if (_camera != null) {
            // The callback is cleared first so no frame is delivered while the camera is being
            // released.
            _camera.setOneShotPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /** The rotation that shows the preview upright on the current display. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_cameraId, info);
        // getRotation returns 0 to 3 quarter turns; for a back camera with orientation 90 on a
        // display turned once (90), the result is (90 - 90 + 360) % 360 = 0.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored: orientation 270 on an unrotated display gives (360 -
            // 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The text of a QR code in an NV21 preview frame, or null when none is found. */
    private String decode(byte[] data, int width, int height) {
        // The whole frame is scanned without cropping or rotation, using the luminance plane that
        // NV21 stores first.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return _reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset in finally so no state from this frame carries into the next decode.
            _reader.reset();
        }
    }

    private void onDecoded(String text) {
        if (_done) {
            return;
        }
        // No code found and the camera still open: the next frame is requested.
        if (text != null) {
            finishWith(QrCodeScanUtil.CODE_SUCCESS, text);
        } else if (_camera != null) {
            // Nothing found: try the next frame.
            _camera.setOneShotPreviewCallback(this);
        }
    }

    private void finishWith(int code, String result) {
        if (_done) {
            return;
        }
        _done = true;
        // The camera is released before the listener runs and before the screen finishes.
        releaseCamera();
        QrCodeScanUtil.complete(code, result);
        finish();
    }
}
