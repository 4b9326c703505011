/* Stand-in for the Xiaomi game-center SDK (not served by any registry): the payment callback. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    /**
     * 0 paid, -18003 failed, -18004 cancelled, -18006 still in progress.
     */
    void finishPayProcess(int code);
}
