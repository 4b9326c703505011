package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Base of the ad platforms AdvertisementController builds. A platform loads and shows its ads and
 * reports through _advertisementListener; the lifecycle calls do nothing unless a platform needs them.
 */
public abstract class AdvertisementPlatform {
    private static final String TAG = "AdvertisementPlatform";

    protected Activity _activity;
    protected AdvertisementListener _advertisementListener;
    /**
     * Set by the platform once its SDK has reported a successful init.
     */
    protected boolean _isInited = false;

    public AdvertisementPlatform(Activity activity, AdvertisementListener listener) {
        this._activity = activity;
        this._advertisementListener = listener;
    }

    protected void init(String ...initParameter) {
        Log.i(TAG, getClass().getSimpleName() + " init with " + initParameter.length + " parameter(s)");
    }

    protected abstract void loadAds(String ...params);

    protected abstract void showAds(boolean isReward, String ...params);

    protected abstract boolean isReady(boolean isReward);

    protected void onCreate() {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onRestart() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult() {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * True when the platform handled Back itself.
     */
    protected boolean onBackPressed() {
        return false;
    }
}
