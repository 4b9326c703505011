/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): the phone-info prefetch callback. */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    /**
     * 1022 when the device (its SIM) can sign in, a failure code otherwise.
     */
    void getPhoneInfoStatus(int code, String result);
}
