/* Stand-in for the Xiaomi ad mediation SDK (not served by any registry): an ad error, code and message. */
package com.xiaomi.ad.mediation;

public class MMAdError {
    public static final int LOAD_NOT_INIT = -100;
    public static final int LOAD_NO_POSITION = -300;

    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
