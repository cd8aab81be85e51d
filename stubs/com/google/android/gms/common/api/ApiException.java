// Stand-in for Google Play services' ApiException: written from the app's callers.
package com.google.android.gms.common.api;

/**
 * A failed Play services call, with one of the CommonStatusCodes.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
