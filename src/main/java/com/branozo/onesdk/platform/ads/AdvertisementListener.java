package com.branozo.onesdk.platform.ads;

/**
 * What an ad platform reports. ControllerActivity implements it with a dynamic proxy that returns
 * null for every call, so every callback is void.
 */
public interface AdvertisementListener {
    void onInitResult(boolean result, String platform);

    void onLoadResult(boolean result, boolean isRewardAd, String platform, String msg);

    void onShowResult(boolean result, boolean isRewardAd, String platform, String msg);

    void onLog(String event, String platform, String msg);
}
