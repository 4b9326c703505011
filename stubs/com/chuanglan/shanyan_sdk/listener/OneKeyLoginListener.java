/* Stand-in for the Shanyan one-tap phone sign-in SDK (not served by any registry): the one-tap sign-in callback. */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    /**
     * 1000 with {"token":...}, 1011 when cancelled.
     */
    void getOneKeyLoginStatus(int code, String result);
}
