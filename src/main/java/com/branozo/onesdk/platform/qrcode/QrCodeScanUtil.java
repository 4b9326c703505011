package com.branozo.onesdk.platform.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.branozo.onesdk.utils.AndroidUtil;

/**
 * Opens the QR scan screen. The listener waits here until the screen reports, on the UI thread.
 */
public class QrCodeScanUtil {
    private static final String TAG = "QrCodeScanUtil";

    public static final int CODE_ERROR = -1;
    public static final int CODE_CANCEL = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NO_PERMISSION = 2;

    static final String MSG_NO_PERMISSION = "没有相机权限，无法扫描二维码";
    static final String MSG_CAMERA_UNAVAILABLE = "相机无法使用，无法扫描二维码";

    private static CodeScanListener _listener;

    /**
     * Without the camera permission, needPermission lets the scan screen ask for it; otherwise
     * the scan is refused at once with CODE_NO_PERMISSION.
     */
    public static void scan(Activity activity, CodeScanListener listener, boolean needPermission) {
        boolean granted = AndroidUtil.checkSelfPermission4ContextCompat(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted && !needPermission) {
            Log.d(TAG, "camera permission not granted, request skipped");
            listener.scanComplete(CODE_NO_PERMISSION, MSG_NO_PERMISSION);
            return;
        }
        // A newer scan replaces a listener still waiting.
        _listener = listener;
        activity.startActivity(new Intent(activity, QrCodeScanActivity.class));
    }

    /** Called once by the scan screen; the waiting listener is dropped before it is told. */
    static void complete(int code, String result) {
        CodeScanListener listener = _listener;
        _listener = null;
        if (listener != null) {
            listener.scanComplete(code, result);
        }
    }
}
