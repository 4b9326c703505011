/* Stand-in for the Xiaomi game-center SDK (not served by any registry): the exit-dialog callback. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    /**
     * 10001 when the player chose to leave the game.
     */
    void onExit(int code);
}
