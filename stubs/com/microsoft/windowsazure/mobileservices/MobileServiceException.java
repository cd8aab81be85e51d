// Stand-in for the Azure Mobile Apps Android client (MobileServiceException), written from the app's callers.
package com.microsoft.windowsazure.mobileservices;

/**
 * A request to the backend failed. The cause is the network error or an IOException naming the
 * HTTP status.
 */
public class MobileServiceException extends Exception {

    public MobileServiceException(String message) {
        super(message);
    }

    public MobileServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
