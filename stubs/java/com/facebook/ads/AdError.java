/*
 * Stand-in for the Facebook Audience Network SDK's AdError (see AdView).
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String _errorMessage;

    private AdError(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
