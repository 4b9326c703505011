package com.branozo.jelly;

import android.content.Context;
import android.util.DisplayMetrics;

public class AbScreenUtils {
    /**
     * Width of the screen the app draws on, in pixels or (inDp) in dp rounded to the nearest.
     */
    public static int getScreenWidth(Context context, boolean inDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (inDp) {
            return (int) (dm.widthPixels / dm.density + 0.5f);
        }
        return dm.widthPixels;
    }
}
