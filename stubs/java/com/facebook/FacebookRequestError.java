/* Stand-in for the Facebook SDK's FacebookRequestError. */
package com.facebook;

/**
 * Holds only messages; the SDK's error also carries codes.
 */
public final class FacebookRequestError {

    private final String errorMessage;
    private final String errorUserMessage;

    FacebookRequestError(String errorMessage, String errorUserMessage) {
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
