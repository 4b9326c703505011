package com.branozo.onesdk.platform.qrcode;

/**
 * Result of a QR scan: code 1 with the decoded text, 0 when the player backs out, -1 with a
 * message when the camera cannot be used, 2 with a message when the camera permission is refused.
 */
public interface CodeScanListener {
    boolean scanComplete(int code, String result);
}
