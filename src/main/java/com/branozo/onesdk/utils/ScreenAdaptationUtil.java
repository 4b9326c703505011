package com.branozo.onesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Notch and rounded-screen facts. Cutouts come from the platform (WindowInsets.getDisplayCutout);
 * vendor checks use each vendor's documented class, system feature, resource or setting, and are
 * false where that is absent. Null insets or no cutout give 0 / null.
 */
public class ScreenAdaptationUtil {
    private static DisplayCutout getCutout(WindowInsets windowInsets) {
        if (windowInsets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return windowInsets.getDisplayCutout();
    }

    /**
     * The cutout's safe inset in pixels on one side: "top", "left", "right" or "bottom".
     */
    public static int getSafeInset(WindowInsets windowInsets, String direction) {
        DisplayCutout cutout = getCutout(windowInsets);
        if (cutout == null || direction == null) {
            return 0;
        }
        switch (direction) {
            case "top":
                return cutout.getSafeInsetTop();
            case "left":
                return cutout.getSafeInsetLeft();
            case "right":
                return cutout.getSafeInsetRight();
            case "bottom":
                return cutout.getSafeInsetBottom();
            default:
                return 0;
        }
    }

    /**
     * The cutout's bounding rect on one side (API 29+); null when that side has none.
     */
    public static Rect getBoundingRect(WindowInsets windowInsets, String direction) {
        DisplayCutout cutout = getCutout(windowInsets);
        if (cutout == null || direction == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        Rect rect;
        switch (direction) {
            case "top":
                rect = cutout.getBoundingRectTop();
                break;
            case "left":
                rect = cutout.getBoundingRectLeft();
                break;
            case "right":
                rect = cutout.getBoundingRectRight();
                break;
            case "bottom":
                rect = cutout.getBoundingRectBottom();
                break;
            default:
                return null;
        }
        return rect == null || rect.isEmpty() ? null : rect;
    }

    public static List<Rect> getBoundingRects(WindowInsets windowInsets) {
        DisplayCutout cutout = getCutout(windowInsets);
        return cutout == null ? null : cutout.getBoundingRects();
    }

    /**
     * Safe insets (left, top, right, bottom in the Rect's fields) of Huawei's curved side region
     * (DisplaySideRegionEx); without Huawei's classes, those of the platform cutout. Null when
     * there is neither.
     */
    public static Rect getHuaweiSafeInsets(WindowInsets windowInsets) {
        if (windowInsets == null) {
            return null;
        }
        try {
            Class<?> paramsEx = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Object region = paramsEx.getMethod("getDisplaySideRegion", WindowInsets.class).invoke(null, windowInsets);
            if (region != null) {
                return (Rect) region.getClass().getMethod("getSafeInsets").invoke(region);
            }
        } catch (Throwable e) {
            // not a Huawei device: fall back to the platform cutout
        }
        DisplayCutout cutout = getCutout(windowInsets);
        if (cutout == null) {
            return null;
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }

    /**
     * Lets the window use the curved side region: Huawei's LayoutParamsEx side mode "always", or
     * on other devices (API 30+) the platform's cutout mode "always". Runs on the UI thread.
     */
    public static void setHuaweiSideRegionMode(final Window window) {
        if (window == null) {
            return;
        }
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = window.getAttributes();
                try {
                    Class<?> paramsEx = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
                    Object ex = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
                    int mode = paramsEx.getField("LAYOUT_IN_DISPLAY_SIDE_MODE_ALWAYS").getInt(null);
                    paramsEx.getMethod("setDisplaySideMode", int.class).invoke(ex, mode);
                } catch (Throwable e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    }
                }
                window.setAttributes(params);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            new Handler(Looper.getMainLooper()).post(apply);
        }
    }

    /**
     * Huawei: HwNotchSizeUtil.hasNotchInScreen().
     */
    public static boolean isHuaweiSupport() {
        try {
            Class<?> cls = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) cls.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Oppo: the system feature com.oppo.feature.screen.heteromorphism.
     */
    public static boolean isOppoSupport(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean vivoFeature(int mask) {
        try {
            Class<?> cls = Class.forName("android.util.FtFeature");
            Method method = cls.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(null, mask);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * vivo: FtFeature 0x20 (notch).
     */
    public static boolean isVivoSupport() {
        return vivoFeature(0x20);
    }

    /**
     * vivo: FtFeature 0x08 (rounded corners).
     */
    public static boolean isVivoRound() {
        return vivoFeature(0x08);
    }

    /**
     * Lenovo: the system bool resource config_screen_has_notch.
     */
    public static boolean isLenovoSupport(Context context) {
        try {
            int id = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            return id > 0 && context.getResources().getBoolean(id);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the user chose to hide the notch: Huawei's Settings.Secure display_notch_status
     * or Xiaomi's Settings.Global force_black set to 1.
     */
    public static boolean isDisplayNotchStatus(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            if (Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0) == 1) {
                return true;
            }
            return Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }
}
