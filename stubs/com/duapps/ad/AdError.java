// Stand-in for the DU ad SDK (DuAdNetwork): com.duapps.ad.AdError.
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL_ERROR = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
