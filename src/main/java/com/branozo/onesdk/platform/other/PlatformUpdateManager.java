package com.branozo.onesdk.platform.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.NetworkVolleyManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * vivo game update: asks the update service for the online version, and opens the vivo app
 * store's update page.
 */
public class PlatformUpdateManager {
    private static final String TAG = "PlatformUpdateManager";

    // Used when the manifest has no meta-data "vivo_update_url".
    public static final String DEFAULT_VIVO_UPDATE_URL = "https://vivo-update.studio.example/api/game/version";
    private static final String VIVO_STORE_PACKAGE = "com.bbk.appstore";

    /**
     * POSTs account, key, packageName and versionCode (form fields). An HTTP 2xx answer gives
     * (true, 0, body); anything else (false, status or -1 without an answer, {"code","msg"}).
     */
    public static void getVivoGameOnlineVersion(Activity activity, String account, String key, final UpdateListener listener) {
        String url = AndroidUtil.getMetaValue(activity, "vivo_update_url");
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_VIVO_UPDATE_URL;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("key", key);
        params.put("packageName", activity.getPackageName());
        params.put("versionCode", String.valueOf(getVersionCode(activity)));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResult(true, 0, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                String msg = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                Log.e(TAG, "vivo update check failed: " + code + " " + msg);
                String result;
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("msg", msg);
                    result = object.toString();
                } catch (Exception e) {
                    result = "{\"code\":" + code + ",\"msg\":\"\"}";
                }
                listener.onResult(false, code, result);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        NetworkVolleyManager.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Opens the vivo store's page of packageName with the version to update to and the
     * service's nonce. Nothing happens (but a log) when the store is not installed.
     */
    public static void doVivoGameUpdate(Activity activity, int versionCode, String nonce, String packageName) {
        Uri uri = new Uri.Builder().scheme("vivomarket").authority("details")
                .appendQueryParameter("id", packageName).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(VIVO_STORE_PACKAGE);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("nonce", nonce);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "vivo app store not found", e);
        }
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
