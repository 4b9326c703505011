package com.branozo.onesdk.platform.wechat;

/**
 * Results coming back from WeChat (and from QQ, which reuses it for shares).
 */
public interface WechatListener {
    void onAuthCallback(int errCode, String code, String state, String lang, String country);

    void onShareCallback(int errCode, Object object);
}
