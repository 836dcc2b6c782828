/*
 * Stand-in for Facebook Audience Network's AdError: why an ad did not load.
 */
package com.facebook.ads;

public final class AdError {
    /** No ad to show (the only answer here, as there is no ad server). */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
