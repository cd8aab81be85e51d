/*
 * Records work-order status changes in an offline-sync table. Each insert writes an
 * Amrit_WO_Status row to a local SQLite store, and a background push then sends pending operations
 * to the server. The constructor loads the account id and shared settings, binds the sync table
 * and initializes the local store unless the sync context is already initialized. Both insert
 * methods take the work-order id from the static CreateWorkOrder.wo_row_id, so that value must
 * name the target work order before either is called. A nested sync handler resolves version
 * conflicts during a push by returning the server's copy.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_Status;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WoStatusDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_Status> statusTable;
    private Context context;
    /**
     * Shared settings that supply the account id, the current date-time and the user id for new
     * status rows.
     */
    SharedValue shared;
    private String account_id;

    public WoStatusDB(Context con) {

        context = con;
        shared=new SharedValue(context);
        account_id = shared.getValue("account_id", null);

        AzureClient azure = new AzureClient(context);

        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        statusTable = mClient.getSyncTable("Amrit_WO_Status", Amrit_WO_Status.class);

        initLocalStore();

    }

    private void initLocalStore() {

        try {

            // All columns are String, including the status code and changed_date.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();//Table Schema
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("wo_status", ColumnDataType.String);
            tableDefinition.put("changed_date", ColumnDataType.String);
            tableDefinition.put("changed_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Returns early if the sync context is already initialized, so this table definition
            // and handler are not installed again.
            if (syncContext.isInitialized())
                return;

            // Local SQLite database named after the table, with schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_Status", null, 2);

            localStore.defineTable("Amrit_WO_Status", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Amrit_WO_Status",""+e);
        }

    }

    /*
 * WoStatus Data Sync OnDemand
 */
    public void woStatusSync() {

        // A fresh single-thread executor per call; shutdown after execute lets the push finish and
        // then ends the thread. Nothing is returned, so callers cannot wait for the push.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    // Sends every pending operation in the sync context and waits on the worker
                    // thread; errors are only logged.
                    syncContext.push().get();

                } catch (Exception exception) {
                    Log.i("errorWoStatus", "" + exception);
                }

            }
        });

        executorService.shutdown();

    }

    /**
     * Fills in the account, work order, change time, changing user and archive "0", so only
     * wo_status has to come from the caller.
     */
    public void insertStatus(Amrit_WO_Status status) {
        status.setAccount_id(account_id);
        status.setWo_id(CreateWorkOrder.wo_row_id);
        status.setChanged_date(shared.getDateTime());
        status.setChanged_by(shared.getUserID());
        status.setArchive("0");
        try {
            // Waits for the local insert and then starts the push asynchronously. If the insert
            // fails, the error is logged and no push is started.
            statusTable.insert(status).get();
            woStatusSync();
        } catch (Exception e) {
            Log.i("ex",""+e);
        }
    }

    /**
     * Forces status "9" and sets the account, work order and archive, but not changed_date or
     * changed_by, so those keep whatever the caller set.
     */
    public void insertInspectionStatus(Amrit_WO_Status status) {
        status.setWo_status("9");
        status.setAccount_id(account_id);
        status.setWo_id(CreateWorkOrder.wo_row_id);
        status.setArchive("0");
        try {
            statusTable.insert(status).get();
            woStatusSync();
        } catch (Exception e) {
            Log.i("ex",""+e);
        }
    }

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Called for each queued operation during a push. On a precondition failure it returns the
         * server's current row, taken from the exception or found by a remote lookup, so the push
         * continues.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                result = operation.accept(processor);
            } catch(MobileServicePreconditionFailedExceptionJson ex) {
                preConditionException = ex;
            } catch(Throwable throwable) {
                // Unwraps a wrapped conflict; any other failure aborts the push as a sync error.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preConditionException = (MobileServicePreconditionFailedExceptionJson)throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            if (preConditionException != null) {
                // Conflict detected, retrieve the server item and return to the caller to resolve
                result = preConditionException.getValue();
                if (result == null) {
                    // No server copy in the exception, look the item up
                    try {
                        // Remote lookup of the server row by table name and item id; if it fails,
                        // the push is aborted.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }

            return result;
        }

        /**
         * No action is taken when a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }

    }


}
