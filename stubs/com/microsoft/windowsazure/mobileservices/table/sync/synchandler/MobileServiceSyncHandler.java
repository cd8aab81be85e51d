// Stand-in for the Azure Mobile Apps Android client (MobileServiceSyncHandler), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;

/**
 * Called by push for every queued operation; the JsonObject returned (if any) becomes the local
 * row. An exception stops the push.
 */
public interface MobileServiceSyncHandler {

    JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
            throws MobileServiceSyncHandlerException;

    void onPushComplete(MobileServicePushCompletionResult result);
}
