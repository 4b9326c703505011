package com.branozo.onesdk.platform.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the originalData text a platform sends with a successful login. ControllerActivity's
 * platform branches read "id" and "name" from it.
 */
public class LoginUserInfoManager {

    public static String appendLoginUserInfoJson(JSONObject json, String uid, String name) throws JSONException {
        json.put("id", uid);
        json.put("name", name);
        return json.toString();
    }
}
