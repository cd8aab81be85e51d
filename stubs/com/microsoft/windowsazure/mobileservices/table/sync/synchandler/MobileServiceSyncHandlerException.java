// Stand-in for the Azure Mobile Apps Android client (MobileServiceSyncHandlerException), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public class MobileServiceSyncHandlerException extends Exception {

    public MobileServiceSyncHandlerException(Throwable cause) {
        super(cause);
    }
}
