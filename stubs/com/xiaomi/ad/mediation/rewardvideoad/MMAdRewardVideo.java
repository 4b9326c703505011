/* Stand-in for the Xiaomi ad mediation SDK (not served by any registry): the loader of one ad
   position. A load answers on the main looper with a new ad, or with an error when the position
   id is empty or the SDK is not inited. */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdRewardVideo {
    private final String posId;
    private Handler handler;

    public MMAdRewardVideo(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void load(final MMAdConfig config, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!MiMoNewSdk.isInited()) {
                    listener.onRewardVideoAdLoadError(new MMAdError(MMAdError.LOAD_NOT_INIT, "sdk not init"));
                } else if (TextUtils.isEmpty(posId)) {
                    listener.onRewardVideoAdLoadError(new MMAdError(MMAdError.LOAD_NO_POSITION, "position id is empty"));
                } else {
                    listener.onRewardVideoAdLoaded(new MMRewardVideoAd(posId, config));
                }
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
