package com.branozo.jelly;

/**
 * The app's splash: the splash layout, privacy dialog and game start all come from
 * JellyBaseSplashActivity; channel builds (XiaomiSplashActivity) extend this class.
 */
public class AppSplashActivity extends JellyBaseSplashActivity {
}
