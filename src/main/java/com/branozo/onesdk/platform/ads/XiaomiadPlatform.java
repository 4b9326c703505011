/*
 * Wraps the Xiaomi mediation SDK's reward-video ads behind the AdvertisementPlatform contract.
 * init resolves the app and position ids from its parameters or from manifest meta-data,
 * initializes the SDK, and on success immediately calls loadAds to preload an ad. loadAds keeps
 * one pending load at a time through isLoading and stores the loaded ad in _mmRewardVideoAd.
 * showAds consumes that ad, and the shared interactionListener reports the final outcome when the
 * ad closes or errors, using mIsReward as the success flag. All results are sent to
 * _advertisementListener.
 */
package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.AndroidUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class XiaomiadPlatform extends AdvertisementPlatform {

    private static final String TAG = "XiaomiadPlatform";

    private String _appID = null;
    private String _posID = null;
    private MMAdRewardVideo _mmAdRewardVideo = null;
    private MMRewardVideoAd _mmRewardVideoAd = null;
    /**
     * Set from the mimo_landscape meta-data; it picks horizontal or vertical video orientation in
     * loadAds.
     */
    private boolean _isLandscape = false;
    /**
     * Set just before a load starts and cleared by either load callback or by the exception path;
     * while it is set, further loadAds calls report failure instead of starting a second load.
     */
    private boolean isLoading = false;
    /**
     * Reset at each show, set by onAdVideoComplete or onAdReward, and read in onAdClosed as the
     * show result.
     */
    private boolean mIsReward = false;

    public XiaomiadPlatform(Activity activity, AdvertisementListener listener) {
        super(activity, listener);
    }

    @Override
    protected void init(String ...initParameter) {
        // Below API 24 this returns before super.init runs, so _isInited stays false and every
        // later loadAds reports "ad has not init!".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.w(TAG, "Ads from Xiaomi cannot be played on devices with an SDK version below 24.");
            this._advertisementListener.onInitResult(false, PlatformEnum.Xiaomiad.getPlatform());
            return;
        }

        super.init(initParameter);
        // A repeated init returns here without re-reading the ids or initializing the SDK again.
        if (this._isInited) {
            Log.w(TAG, "It has inited!");
            return;
        }

        super.init(initParameter);
        // Explicit parameters win: the first is the app id and the second the position id; with
        // fewer than two, or with empty values, each falls back to its manifest meta-data key.
        if (initParameter.length >= 2) {
            this._appID = initParameter[0];
            this._posID = initParameter[1];
        }
        if (TextUtils.isEmpty(this._appID)) {
            this._appID = AndroidUtil.getMetaValue(this._activity, "xiaomiad_adid");
        }
        if (TextUtils.isEmpty(this._posID)) {
            this._posID = AndroidUtil.getMetaValue(this._activity, "xiaomiad_posid");
        }
        // Only the exact string "true" enables landscape; any other value, or a missing key, means
        // vertical.
        this._isLandscape = String.valueOf(true).equals(AndroidUtil.getMetaValue(this._activity, "mimo_landscape"));
        // Without both ids the SDK is never initialized and the failure is reported at once.
        if (TextUtils.isEmpty(this._appID) || TextUtils.isEmpty(this._posID)) {
            this._advertisementListener.onInitResult(false, PlatformEnum.Xiaomiad.getPlatform());
            return;
        }

        String appName = this._activity.getString(this._activity.getResources().getIdentifier("app_name", "string", this._activity.getPackageName()));
        boolean isDebug = String.valueOf(true).equals(AndroidUtil.getMetaValue(this._activity, "mimo_debug"));
        MIMOAdSdkConfig adConfig = new MIMOAdSdkConfig.Builder().setDebug(isDebug).build();
        // _isInited becomes true only in onSuccess, so a loadAds call made before this callback
        // fails with "ad has not init!"; on success an ad is preloaded with no parameters.
        MiMoNewSdk.init(this._activity, this._appID, appName, adConfig, new IMediationConfigInitListener(){
            @Override
            public void onSuccess() {
                _isInited = true;
                _advertisementListener.onInitResult(true, PlatformEnum.Xiaomiad.getPlatform());
                loadAds();
            }

            @Override
            public void onFailed(int i) {
                _advertisementListener.onInitResult(false, PlatformEnum.Xiaomiad.getPlatform());
            }
        });
    }

    @Override
    protected void loadAds(String ...params) {
        Log.i(TAG, "loadAds");
        // Check order matters: a load in progress is reported first, then an already loaded ad is
        // reported as success without reloading, and only then is initialization checked.
        if (this.isLoading) {
            this._advertisementListener.onLoadResult(false, true, PlatformEnum.Xiaomiad.getPlatform(), "ad is loading!");
            return;
        }
        // Only reward video is supported, so readiness is always checked with true.
        if (this.isReady(true)) {
            this._advertisementListener.onLoadResult(true, true, PlatformEnum.Xiaomiad.getPlatform(), "ad has loaded!");
            return;
        }
        if (this._isInited == false) {
            this._advertisementListener.onLoadResult(false, true, PlatformEnum.Xiaomiad.getPlatform(), "ad has not init!");
            return;
        }

        Log.i(TAG, "start to load ad");
        this.isLoading = true;
        try {
            // Fixed sizes are requested: 720x1280 images in a 1080x1920 view, with a reward count
            // of 1.
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageWidth = 720;
            adConfig.imageHeight = 1280;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.rewardCount = 1;
            adConfig.rewardName = "奖励";
            adConfig.setRewardVideoActivity(this._activity);
            adConfig.videoOrientation = this._isLandscape ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
            
            // A new MMAdRewardVideo bound to the Application context is created for every load,
            // replacing the previous one.
            this._mmAdRewardVideo = new MMAdRewardVideo(this._activity.getApplication(), this._posID);
            this._mmAdRewardVideo.onCreate();
            this._mmAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                    // Clearing the flag in both callbacks lets the next loadAds call proceed.
                    isLoading = false;
                    _mmRewardVideoAd = mmRewardVideoAd;
                    _advertisementListener.onLoadResult(true, true, PlatformEnum.Xiaomiad.getPlatform(), "");
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                    isLoading = false;
                    _advertisementListener.onLoadResult(false, true, PlatformEnum.Xiaomiad.getPlatform(), mmAdError != null ? mmAdError.toString() : "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // Without this reset a synchronous failure would leave isLoading set, and every later
            // loadAds would be rejected as "ad is loading!".
            this.isLoading = false;
            this._advertisementListener.onLoadResult(false, true, PlatformEnum.Xiaomiad.getPlatform(), "ad load failed!");
        }
    }

    @Override
    protected void showAds(boolean isReward, String ...params) {
        // A non-reward request always fails isReady and is reported as "ad is not ready".
        if (this.isReady(isReward)) {
            // Cleared before showing so a reward from an earlier show cannot leak into this one's
            // result.
            this.mIsReward = false;
            try {
                // The listener is attached before showAd so the shown, closed and error callbacks
                // reach this class.
                this._mmRewardVideoAd.setInteractionListener(this.interactionListener);
                // A successful showAd sends no result here; the result comes later from onAdClosed
                // or onAdError.
                this._mmRewardVideoAd.showAd(this._activity);
            } catch (Exception e) {
                e.printStackTrace();
                this._advertisementListener.onShowResult(false, isReward, PlatformEnum.Xiaomiad.getPlatform(), "ad show failed!");
            }
        }
        else {
            this._advertisementListener.onShowResult(false, isReward, PlatformEnum.Xiaomiad.getPlatform(), "ad is not ready");
        }
        // The ad is dropped on every path, so each loaded ad is shown at most once and a new
        // loadAds is needed before the next show.
        this._mmRewardVideoAd = null;
    }

    @Override
    protected boolean isReady(boolean isReward) {
        return isReward && this._mmRewardVideoAd != null;
    }

    /**
     * One listener is shared by all shows and writes mIsReward, which showAds resets before each
     * show.
     */
    private MMRewardVideoAd.RewardVideoAdInteractionListener interactionListener= new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                Log.i(TAG, "onAdShown");
                _advertisementListener.onLog("VideoDidStartPlaying", PlatformEnum.Xiaomiad.getPlatform(), "");
            }

            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                Log.i(TAG, "onAdClicked");
            }

            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                Log.i(TAG, "onAdVideoComplete");
                mIsReward = true;
            }

            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                Log.i(TAG, "onAdVideoSkipped");
            }

            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                Log.i(TAG, "onAdClosed");
                // Success depends on whether completion or reward fired before the close; for
                // example, a skipped video leaves mIsReward false, so the show is reported as
                // failed.
                _advertisementListener.onShowResult(mIsReward, true, PlatformEnum.Xiaomiad.getPlatform(), "");
            }

            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                Log.i(TAG, "onAdReward");
                mIsReward = true;
            }

            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                Log.i(TAG, "onAdError");
                // An error is reported as failure whatever mIsReward holds.
                _advertisementListener.onShowResult(false, true, PlatformEnum.Xiaomiad.getPlatform(), mmAdError != null ? mmAdError.toString() : "");
            }
    };
}
