package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;

/** A loaded ad whose show throws, as the SDK's does when it cannot play. */
public class UnplayableRewardVideoAd extends MMRewardVideoAd {
    public UnplayableRewardVideoAd() {
        super("f00d", new MMAdConfig());
    }

    @Override
    public void showAd(Activity activity) {
        throw new IllegalStateException("cannot play");
    }
}
