// Stand-in for the Azure Mobile Apps Android client (MobileServicePushCompletionResult), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.push;

/**
 * How a push ended: "Complete", or "Failed" when an operation stopped it.
 */
public class MobileServicePushCompletionResult {

    private final String status;

    public MobileServicePushCompletionResult(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
