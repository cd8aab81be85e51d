// Stand-in for the Azure Mobile Apps Android client (RemoteTableOperationProcessor), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;

import java.util.concurrent.ExecutionException;

/**
 * Carries queued operations to the backend's tables.
 */
public class RemoteTableOperationProcessor {

    private final MobileServiceClient client;

    public RemoteTableOperationProcessor(MobileServiceClient client) {
        this.client = client;
    }

    JsonObject process(TableOperation operation) throws Throwable {
        MobileServiceJsonTable table = client.getTable(operation.getTableName());
        try {
            if (TableOperation.INSERT.equals(operation.getKind())) {
                return table.insert(operation.getItem()).get();
            } else if (TableOperation.UPDATE.equals(operation.getKind())) {
                return table.update(operation.getItem()).get();
            } else {
                table.delete(operation.getItemId()).get();
                return null;
            }
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }
}
