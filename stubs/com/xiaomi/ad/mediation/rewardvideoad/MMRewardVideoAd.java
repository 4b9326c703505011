/* Stand-in for the Xiaomi ad mediation SDK (not served by any registry): a loaded rewarded video,
   played as a plain dialog. "看完" (watched) completes and rewards, "跳过" (skip) skips; both close
   the ad. Tapping the coloured ad area counts as a click. */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    private final String posId;
    private final MMAdConfig config;
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd(String posId, MMAdConfig config) {
        this.posId = posId;
        this.config = config;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final MMRewardVideoAd ad = this;
        TextView video = new TextView(activity);
        video.setBackgroundColor(Color.rgb(255, 103, 0));
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setMinHeight(400);
        video.setText("激励视频 " + posId + "\n看完可得 " + config.rewardName + " x" + config.rewardCount);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(ad);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("广告播放中")
                .setView(video)
                .setCancelable(false)
                .setPositiveButton("看完", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdVideoComplete(ad);
                        listener.onAdReward(ad, new MMAdReward(config.rewardName, config.rewardCount));
                        listener.onAdClosed(ad);
                    }
                })
                .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdVideoSkipped(ad);
                        listener.onAdClosed(ad);
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onAdShown(ad);
            }
        });
        dialog.show();
    }

    /**
     * In this stub onAdError is never called, and onAdVideoComplete always comes right before
     * onAdReward and onAdClosed, unlike the SDK, which plays a real video and can report playback
     * errors.
     */
    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdError(MMRewardVideoAd ad, MMAdError error);
    }
}
