// Stand-in for Google Play services' ApiException: written from the app's callers.
package com.google.android.gms.common.api;

/**
 * A failed Play services call, with one of the CommonStatusCodes.
 */
public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
