package com.branozo.onesdk.platform.other;

/**
 * Answer of the vivo update service: success with its body, or failure with a code and a
 * {"code":..,"msg":..} text.
 */
public interface UpdateListener {
    void onResult(boolean bSuc, int nCode, String strMsg);
}
