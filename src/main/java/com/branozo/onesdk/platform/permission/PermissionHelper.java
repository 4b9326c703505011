/*
 * Runs one runtime-permission request for an activity and reports a single outcome code to the
 * listener. requestPermission drops permissions already granted and either completes at once or
 * asks the system. The activity must forward onRequestPermissionsResult and onActivityResult,
 * where the saved _bNoNeedToAlert and _settingPermissions decide what happens next. On denial,
 * either the result is reported directly, or a non-cancelable dialog is shown whose buttons report
 * a result or open the app's settings page for a recheck on return.
 */
package com.branozo.onesdk.platform.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.branozo.onesdk.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity. The activity forwards onRequestPermissionsResult and
 * onActivityResult; the outcome goes to the listener as 100 / 200 / 301 / 302.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * These exact numbers are what requestComplete receives.
     */
    private static final int CODE_GRANTED = 100;
    private static final int CODE_CANCEL = 200;
    private static final int CODE_DENIED = 301;
    private static final int CODE_NEVER_ASK = 302;

    /**
     * Each request is tagged so the two forwarded callbacks ignore results that belong to other
     * requests of the activity.
     */
    private static final int PERMISSION_REQUEST_CODE = 7101;
    private static final int SETTING_REQUEST_CODE = 7102;

    private Activity _activity;
    private RequestPermissionListener _listener;
    /**
     * Remembered from the last requestPermission call, because the system answers later and this
     * flag picks between a dialog and a direct result.
     */
    private boolean _bNoNeedToAlert = false;
    /**
     * True from showAlert until either dialog button is pressed.
     */
    private boolean _isAlertDialogOn = false;
    /**
     * Set only while the settings page is open; null makes onActivityResult ignore a settings
     * result.
     */
    private List<String> _settingPermissions = null;

    public PermissionHelper(Activity activity, RequestPermissionListener listener) {
        _activity = activity;
        _listener = listener;
    }

    /**
     * 返回尚未授权的权限（新列表，入参不变）
     */
    public List<String> checkPermission(List<String> permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission whose check is not PERMISSION_GRANTED is kept, in input order;
            // duplicates in the input stay duplicated.
            if (AndroidUtil.checkSelfPermission4ContextCompat(_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public void requestPermission(List<String> permissions) {
        requestPermission(permissions, false);
    }

    public void requestPermission(List<String> permissions, boolean noNeedToAlert) {
        _bNoNeedToAlert = noNeedToAlert;
        List<String> needed = checkPermission(permissions);
        // An empty list, or one that is all granted, completes synchronously with 100 and shows no
        // system dialog.
        if (needed.size() == 0) {
            complete(CODE_GRANTED, "granted");
            return;
        }
        Log.i(TAG, "requestPermission: " + needed);
        ActivityCompat.requestPermissions(_activity, needed.toArray(new String[needed.size()]), PERMISSION_REQUEST_CODE);
    }

    public boolean getIsAlertDialogOn() {
        return _isAlertDialogOn;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        final List<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        // permissions and grantResults are parallel arrays; an empty grantResults yields no
        // denials and is reported as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // 拒绝且不再提示：系统不会再弹出授权框
                if (!ActivityCompat.shouldShowRequestPermissionRationale(_activity, permissions[i])) {
                    // One permanently refused permission marks the whole batch: with CAMERA denied
                    // but askable and RECORD_AUDIO denied for good, neverAsk is true and names
                    // lists both.
                    neverAsk = true;
                }
            }
        }
        if (denied.size() == 0) {
            complete(CODE_GRANTED, "granted");
            return;
        }

        final String names = TextUtils.join(",", denied);
        // No dialog in this mode: 302 if any denial is permanent, otherwise 301.
        if (_bNoNeedToAlert) {
            complete(neverAsk ? CODE_NEVER_ASK : CODE_DENIED, names);
        } else if (neverAsk) {
            showAlert("游戏需要以下权限才能正常运行，请在设置中开启：\n" + names, "去设置", new Runnable() {
                @Override
                public void run() {
                    toSystemSettingView(denied);
                }
            });
        } else {
            // The positive button here only reports 301; it does not ask the system again.
            showAlert("游戏需要以下权限才能正常运行：\n" + names, "重新授权", new Runnable() {
                @Override
                public void run() {
                    complete(CODE_DENIED, names);
                }
            });
        }
    }

    /**
     * 打开应用详情设置页，返回时在 onActivityResult 中重新检查
     */
    public void toSystemSettingView(List<String> permissions) {
        // Copied so the recheck uses the list as it was when the settings page opened.
        _settingPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", _activity.getPackageName(), null));
        _activity.startActivityForResult(intent, SETTING_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SETTING_REQUEST_CODE || _settingPermissions == null) {
            return;
        }
        List<String> denied = checkPermission(_settingPermissions);
        // Cleared before completing, so a repeated settings result is ignored.
        _settingPermissions = null;
        if (denied.size() == 0) {
            complete(CODE_GRANTED, "granted");
        } else {
            // Anything still missing after the settings page is reported as 302, whatever the
            // rationale state.
            complete(CODE_NEVER_ASK, TextUtils.join(",", denied));
        }
    }

    private void showAlert(String message, String positive, final Runnable onPositive) {
        _isAlertDialogOn = true;
        // Not cancelable, so the dialog ends only through one of its two buttons, each clearing
        // the flag before acting.
        new AlertDialog.Builder(_activity)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _isAlertDialogOn = false;
                        onPositive.run();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _isAlertDialogOn = false;
                        complete(CODE_CANCEL, "cancel");
                    }
                })
                .show();
    }

    private void complete(int code, String des) {
        Log.i(TAG, "requestComplete " + code + " " + des);
        // Precondition: the listener given to the constructor is non-null.
        _listener.requestComplete(code, des);
    }
}
