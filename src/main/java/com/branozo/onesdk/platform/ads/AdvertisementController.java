package com.branozo.onesdk.platform.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over the ad platforms present in this build, keyed by their PlatformEnum name.
 * Every call from the game names its platform in one text form:
 *   ""                                   every platform, no parameters;
 *   "xiaomiad"                           that platform, no parameters;
 *   {"platform":"xiaomiad","params":[..]} that platform (every one when "platform" is absent or
 *                                        empty) with those parameters (for xiaomiad init: appId, posId;
 *                                        without them the ids come from the manifest).
 * A named platform this build does not hold is answered with result false, "ad platform not found".
 */
public class AdvertisementController {
    private static final String TAG = "AdvertisementController";
    private static final String NOT_FOUND = "ad platform not found";

    /**
     * Platform class and the name it reports under. A class is used when it loads (its SDK present).
     */
    private static final Object[][] PLATFORMS = {
            {"com.branozo.onesdk.platform.ads.XiaomiadPlatform", PlatformEnum.Xiaomiad},
    };

    private Activity _activity;
    private AdvertisementListener _listener;
    private Map<String, AdvertisementPlatform> _platforms = new LinkedHashMap<String, AdvertisementPlatform>();
    /**
     * True from showAds until the platform reports the show result: Back is kept from the game then.
     */
    private boolean _isShowing = false;

    /**
     * Platforms report through this, so the controller sees when a show has ended.
     */
    private AdvertisementListener _platformListener = new AdvertisementListener() {
        @Override
        public void onInitResult(boolean result, String platform) {
            _listener.onInitResult(result, platform);
        }

        @Override
        public void onLoadResult(boolean result, boolean isRewardAd, String platform, String msg) {
            _listener.onLoadResult(result, isRewardAd, platform, msg);
        }

        @Override
        public void onShowResult(boolean result, boolean isRewardAd, String platform, String msg) {
            _isShowing = false;
            _listener.onShowResult(result, isRewardAd, platform, msg);
        }

        @Override
        public void onLog(String event, String platform, String msg) {
            Log.i(TAG, "log " + platform + ": " + event + " " + msg);
            _listener.onLog(event, platform, msg);
        }
    };

    public AdvertisementController(Activity activity, AdvertisementListener listener) {
        this._activity = activity;
        this._listener = listener;
        for (Object[] platform : PLATFORMS) {
            String className = (String) platform[0];
            if (Utils.hasClass(className)) {
                createPlatform(className, ((PlatformEnum) platform[1]).getPlatform());
            }
        }
        Log.i(TAG, "ad platforms: " + _platforms.keySet());
    }

    private void createPlatform(String className, String name) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor(Activity.class, AdvertisementListener.class);
            _platforms.put(name, (AdvertisementPlatform) constructor.newInstance(_activity, _platformListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform name of the call ("" for all) and its parameters.
     */
    private static class AdRequest {
        String platform = "";
        String[] params = new String[0];
    }

    private AdRequest parse(String info) {
        AdRequest request = new AdRequest();
        if (TextUtils.isEmpty(info)) {
            return request;
        }
        String text = info.trim();
        if (!text.startsWith("{")) {
            request.platform = text;
            return request;
        }
        try {
            JSONObject json = new JSONObject(text);
            request.platform = json.optString("platform", "");
            JSONArray params = json.optJSONArray("params");
            if (params != null) {
                request.params = new String[params.length()];
                for (int i = 0; i < params.length(); i++) {
                    request.params[i] = params.optString(i, "");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad ad info: " + info);
            request.platform = text;
        }
        return request;
    }

    private List<AdvertisementPlatform> select(String platform) {
        List<AdvertisementPlatform> list = new ArrayList<AdvertisementPlatform>();
        if (TextUtils.isEmpty(platform)) {
            list.addAll(_platforms.values());
        } else if (_platforms.containsKey(platform)) {
            list.add(_platforms.get(platform));
        }
        return list;
    }

    public void initAds(String initAdInfo) {
        AdRequest request = parse(initAdInfo);
        List<AdvertisementPlatform> platforms = select(request.platform);
        if (platforms.isEmpty()) {
            _listener.onInitResult(false, request.platform);
            return;
        }
        for (AdvertisementPlatform platform : platforms) {
            platform.init(request.params);
        }
    }

    public void loadAds(String loadAdInfo) {
        AdRequest request = parse(loadAdInfo);
        List<AdvertisementPlatform> platforms = select(request.platform);
        if (platforms.isEmpty()) {
            _listener.onLoadResult(false, true, request.platform, NOT_FOUND);
            return;
        }
        for (AdvertisementPlatform platform : platforms) {
            platform.loadAds(request.params);
        }
    }

    /**
     * Shows with the first chosen platform holding a ready ad; with none ready, the first chosen one
     * is asked all the same and reports that its ad is not ready.
     */
    public void showAds(boolean isReward, String showAdInfo) {
        AdRequest request = parse(showAdInfo);
        List<AdvertisementPlatform> platforms = select(request.platform);
        if (platforms.isEmpty()) {
            _listener.onShowResult(false, isReward, request.platform, NOT_FOUND);
            return;
        }
        AdvertisementPlatform chosen = platforms.get(0);
        for (AdvertisementPlatform platform : platforms) {
            if (platform.isReady(isReward)) {
                chosen = platform;
                break;
            }
        }
        _isShowing = true;
        chosen.showAds(isReward, request.params);
    }

    /**
     * "1" when a chosen platform holds an ad ready to show, else "0".
     */
    public String isAdReady(boolean isReward, String adPlatform) {
        for (AdvertisementPlatform platform : select(parse(adPlatform).platform)) {
            if (platform.isReady(isReward)) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * The stand-in SDKs have no debug screen of their own: a dialog lists the state of the chosen
     * platforms.
     */
    public void showDebugActivity(String adPlatform) {
        String name = parse(adPlatform).platform;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, AdvertisementPlatform> entry : _platforms.entrySet()) {
            if (TextUtils.isEmpty(name) || name.equals(entry.getKey())) {
                AdvertisementPlatform platform = entry.getValue();
                sb.append(entry.getKey()).append(": ").append(platform.getClass().getSimpleName())
                        .append(", inited ").append(platform._isInited)
                        .append(", reward ad ready ").append(platform.isReady(true)).append('\n');
            }
        }
        if (sb.length() == 0) {
            sb.append(name).append(": ").append(NOT_FOUND).append('\n');
        }
        sb.append("showing: ").append(_isShowing);
        new AlertDialog.Builder(_activity)
                .setTitle("Ad debug")
                .setMessage(sb.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void onCreate() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onCreate();
        }
    }

    public void onStart() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onStart();
        }
    }

    public void onResume() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onResume();
        }
    }

    public void onPause() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onPause();
        }
    }

    public void onStop() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onStop();
        }
    }

    public void onRestart() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onRestart();
        }
    }

    public void onDestroy() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onDestroy();
        }
    }

    public void onActivityResult() {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onActivityResult();
        }
    }

    public void onNewIntent(Intent intent) {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (AdvertisementPlatform platform : _platforms.values()) {
            platform.onConfigurationChanged(newConfig);
        }
    }

    /**
     * True while an ad is showing (the ad keeps Back), or when a platform handled Back itself.
     */
    public boolean onBackPressed() {
        if (_isShowing) {
            return true;
        }
        for (AdvertisementPlatform platform : _platforms.values()) {
            if (platform.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
