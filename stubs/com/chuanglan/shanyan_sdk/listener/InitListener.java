/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): the init callback. */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    /**
     * 1022 when the SDK is ready, a failure code otherwise.
     */
    void getInitStatus(int code, String result);
}
