/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): the auth page callback. */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    /**
     * 1000 when the auth page is shown, a failure code when it cannot be.
     */
    void getOpenLoginAuthStatus(int code, String result);
}
