package com.branozo.onesdk.platform.login;

/**
 * What a login platform reports back to the shell (ControllerActivity hands it on to the game).
 */
public interface LoginListener {
    void onAntiAddiction(String result);

    void onExtra(int type);

    void onGetFirends(String result);

    void onGetUserInfo(String result);

    void onLogin(boolean isSuc, int socialType, String value, String originalData);

    void onShareResult(String result);

    void onUpdate(boolean isSuc, int type, String value);
}
