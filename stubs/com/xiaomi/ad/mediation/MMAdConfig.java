/* Stand-in for the Xiaomi ad mediation SDK (not served by any registry): the load settings of a
   rewarded video. The stand-in ad shows the reward name and count; sizes and orientation are kept. */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public int videoOrientation = Orientation.ORIENTATION_VERTICAL;

    private Activity rewardVideoActivity;

    public void setRewardVideoActivity(Activity activity) {
        this.rewardVideoActivity = activity;
    }

    public static class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
        public static final int ORIENTATION_HORIZONTAL = 2;
    }
}
