/*
 * Singleton that turns game events into JSON POSTs. init stores the endpoint and app identity, and
 * each record method builds an event and hands it to recordLog. recordLog merges the event over
 * commonFields and queues it on the shared Volley queue. init must come before any record call,
 * and session start and end are paired through one timestamp field.
 */
package com.branozo.onesdk.bi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.onesdk.utils.NetworkVolleyManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * OneSDK analytics: each event is one JSON object POSTed to httpsUrl + biPath, together with the
 * app's common fields and the user keys kept in OneSDKPrefsFile. Events recorded before init are
 * dropped. With strictPrivacyMode "1" nothing is sent until the user agreed to the privacy policy.
 */
public class BIManager {

    private static final String TAG = "BIManager";
    public static final String PREFS_NAME = "OneSDKPrefsFile";

    // stored key -> field name in the event
    private static final String[][] USER_KEYS = {
            {"onesdk.game.uid", "uid"},
            {"onesdk.game.level", "level"},
            {"onesdk.wechat.id", "wechat_id"},
            {"onesdk.game.pi", "pi"},
            {"onesdk.game.cert.mode", "cert_mode"},
            {"onesdk.sso.game.token", "sso_game_token"},
    };

    private static BIManager instance;

    private Context _context;
    private String _token;
    private String _platform;
    private String _region;
    private String _url;
    private String _ssoGameToken;
    private boolean _strictPrivacy;
    private int _isProduction;
    // elapsedRealtime of the open session, 0 when none is open
    private long _sessionStart;

    /**
     * Synchronized so concurrent first calls still create a single instance; init and the record
     * calls take no lock.
     */
    public static synchronized BIManager getInstance() {
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    /**
     * ipUrls is not used: events go to httpsUrl only.
     */
    public void init(Context context, String token, String platform, String region, String httpsUrl,
                     String ipUrls, String biPath, String ssoGameToken, String strictPrivacyMode,
                     int isProduction) {
        // Holds the application context, so a passed activity is not kept alive by the singleton.
        _context = context.getApplicationContext();
        _token = token;
        _platform = platform;
        _region = region;
        // Null parts count as empty; for example, a null biPath leaves just httpsUrl. When both
        // are null the URL is empty and recordLog drops every event.
        _url = (httpsUrl == null ? "" : httpsUrl) + (biPath == null ? "" : biPath);
        _ssoGameToken = ssoGameToken;
        // Only the exact text "1" turns strict mode on; null or "true" leave it off.
        _strictPrivacy = "1".equals(strictPrivacyMode);
        _isProduction = isProduction;
        Log.i(TAG, "init url:" + _url + " platform:" + platform);
    }

    public void setStringForKey(String key, String value) {
        if (_context == null) {
            Log.w(TAG, "setStringForKey before init, dropped: " + key);
            return;
        }
        // commit writes synchronously, so the next event's commonFields already sees the value.
        _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void recordSessionLog(boolean start) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "a_session");
            if (start) {
                // A second start replaces the open timestamp without sending an end for the first
                // session.
                _sessionStart = SystemClock.elapsedRealtime();
                event.put("status", "start");
            } else {
                // An end closes only an open session (exit and onPause may both end it).
                if (_sessionStart == 0) {
                    return;
                }
                event.put("status", "end");
                // Whole seconds by integer division; for example, 65400 ms since start gives 65.
                event.put("duration", (SystemClock.elapsedRealtime() - _sessionStart) / 1000);
                // Cleared even when recordLog drops the event, so one start yields at most one
                // end.
                _sessionStart = 0;
            }
            recordLog(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordRegisterServiceTimeLog(String serviceTime, String userId) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "a_register");
            event.put("service_time", serviceTime);
            // This uid replaces any stored onesdk.game.uid in the merged event.
            event.put("uid", userId);
            recordLog(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordUserIdInstallLog(String userId) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "a_install_uid");
            event.put("uid", userId);
            recordLog(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops rather than queues: events sent before init or with an empty URL are lost, not sent
     * later.
     */
    public void recordLog(JSONObject event) {
        if (_context == null || TextUtils.isEmpty(_url)) {
            Log.w(TAG, "recordLog before init, dropped: " + event);
            return;
        }
        // The agreement flag is read on every event, so sending starts as soon as it is stored,
        // without another init.
        if (_strictPrivacy && !_context.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)
                .getBoolean("agree_privacy", false)) {
            Log.w(TAG, "recordLog before privacy agreement, dropped: " + event);
            return;
        }
        try {
            // Common fields first, so the event's own fields win.
            final JSONObject json = commonFields();
            Iterator<String> keys = event.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, event.get(key));
            }
            // Both listeners only log; a failed send is neither retried nor stored.
            StringRequest request = new StringRequest(Request.Method.POST, _url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "sent " + json.optString("event") + ": " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "send failed " + json.optString("event") + ": " + error);
                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Replaces Volley's default form encoding so the server gets the JSON object
                    // as the raw UTF-8 body.
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    return json.toString().getBytes(StandardCharsets.UTF_8);
                }
            };
            // Send order and threading are left to the Volley queue; this method returns at once.
            NetworkVolleyManager.getInstance(_context).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject commonFields() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", _token);
        json.put("platform", _platform);
        json.put("region", _region);
        json.put("production", _isProduction);
        json.put("package", _context.getPackageName());
        try {
            // A lookup failure only leaves app_version out; the event is still built and sent.
            PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            json.put("app_version", info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing or empty stored values are left out rather than sent as empty strings.
        for (String[] key : USER_KEYS) {
            String value = prefs.getString(key[0], "");
            if (!TextUtils.isEmpty(value)) {
                json.put(key[1], value);
            }
        }
        // The token from onesdk.properties stands until the game stores one.
        if (!json.has("sso_game_token") && !TextUtils.isEmpty(_ssoGameToken)) {
            json.put("sso_game_token", _ssoGameToken);
        }
        // Epoch milliseconds taken as the request is built, not when Volley delivers it.
        json.put("time", System.currentTimeMillis());
        return json;
    }
}
