/*
 * Shows a full-screen splash image over an Activity's content and later removes it. onCreate
 * stores the helper as the static instance, keeps the screen on, records a start time for two
 * specific package names and adds the image overlay. hideSplash later hides that overlay, so
 * onCreate must run first because it sets both _packageName and convertView. For the two listed
 * packages the overlay vanishes without animation, either at once or after a one-second delay. For
 * any other package it fades out over one second.
 */
package com.branozo.jelly;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class JellySplashProxyHelper {
	/**
	 * Set only in onCreate, so it stays null until a helper's onCreate has run, and the latest
	 * helper to run onCreate replaces any earlier one.
	 */
	private static JellySplashProxyHelper _instance = null;
    private Activity _context = null; 
    private String _packageName;
    /**
     * Only assigned for the two listed package names, and only read by hideSplash under the same
     * package check.
     */
    private long startTime;
    private View convertView = null;
	private static final String TAG = "JellySplashProxyHelper";

    public JellySplashProxyHelper(Activity context) {
        _context = context;
    }

    /**
     * Callers must handle null if no helper has run onCreate yet.
     */
    public static JellySplashProxyHelper getInstance() {
    	return _instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        _instance = this;
        // 保持屏幕常亮
        _context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _packageName = _context.getPackageName();
        // The same two package names are checked again in hideSplash, which chooses the timed,
        // non-animated hide for them.
        if ("com.tencent.tmgp.jellyblast".equals(_packageName) || "com.tencent.tmgp.jellyml2".equals(_packageName)) {
            startTime = System.currentTimeMillis();
        }
        doSplashAnimation();
    }

    protected void doSplashAnimation() {
        // 加载过场静态图
        if (convertView == null) {
            // The null check makes repeated calls add the overlay only once. The drawable is
            // looked up by name at runtime in the app's own package.
            int imageId = _context.getResources().getIdentifier("loading_1024", "drawable", _packageName);
            convertView = new RelativeLayout(_context);
            ImageView view = new ImageView(_context);
            view.setImageResource(imageId);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                                                                                  FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params1);

            RelativeLayout convertRelativeLayout = (RelativeLayout)convertView;
            convertRelativeLayout.addView(view);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                                                                             FrameLayout.LayoutParams.MATCH_PARENT);
            // addContentView places the layout on top of the existing content, so the image covers
            // the whole window until hidden.
            _context.addContentView(convertView, params2);
        }
    }

    // 释放闪屏
    private void enterGame() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                convertView.setVisibility(View.GONE);
            }
        });
    }

    // 隐藏闪屏
    public void hideSplash() {
        // 显示不足 2 秒时延迟 1 秒再隐藏
        if ("com.tencent.tmgp.jellyblast".equals(_packageName) || "com.tencent.tmgp.jellyml2".equals(_packageName)) {
            long endTime = System.currentTimeMillis();
            long delayTime = 2000;
            // For example, if hideSplash is called 1500 ms after onCreate, 1500 is less than 2000,
            // so the hide is posted for 1000 ms later and the splash stays up about 2500 ms in
            // total.
            long currentTime = endTime - startTime;
            if (currentTime < delayTime) {
                // The delay is always 1000 ms, however far short of 2000 ms the elapsed time is.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { 
                      _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                convertView.setVisibility(View.GONE);
                            }
                        });
                    } 
                },
                1000);
                return;
            }

            // The splash has already been shown for at least 2000 ms, so it is hidden without
            // waiting.
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    convertView.setVisibility(View.GONE);
                }
            });
            return;
        }

        // All other package names take this path and fade the overlay from opaque to transparent.
        _context.runOnUiThread(new Runnable() {
            public void run() { 
                int duration = 1000;
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(duration);
                // Fill-after keeps the view transparent after the fade. onAnimationEnd then sets
                // it to GONE and clears the finished animation.
                aa.setFillAfter(true);
                aa.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override 
                    public void onAnimationEnd(Animation animation)
                    {
                        convertView.setVisibility(View.GONE);
                        convertView.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                convertView.startAnimation(aa);
            }
        });
    }
}
