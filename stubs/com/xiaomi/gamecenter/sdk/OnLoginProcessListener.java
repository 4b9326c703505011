/* Stand-in for the Xiaomi game-center SDK (not served by any registry): the sign-in callback. */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    /**
     * 0 with the account on success, -12 with null when the user cancels.
     */
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
