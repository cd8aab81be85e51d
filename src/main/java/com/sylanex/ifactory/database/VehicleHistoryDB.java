/*
 * Records asset history rows in a local SQLite-backed Azure Mobile Apps sync table and sends them
 * to the server. The constructor gets the client from AzureClient, binds the Amrit_Asset_History
 * table and runs initLocalStore, so a new instance is ready for insert. insert writes the row
 * locally, and vehicleHistorySync then pushes pending changes on a background thread; nothing here
 * reads or pulls rows. Push conflicts are settled by ConflictResolvingSyncHandler in favour of the
 * server's copy.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.vehicle.history.Amrit_Asset_History;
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

public class VehicleHistoryDB {

    /**
     * Supplies the sync table, the sync context and the remote table used for conflict lookups.
     */
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Asset_History> vehicleHistoryTable;

    public VehicleHistoryDB(Context context) {
        this.context = context;
        AzureClient azureClient = new AzureClient(this.context);
        try {
            // The client has to be obtained before getSyncTable below; a MalformedURLException is
            // only printed.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Operations on this sync table act on the local store that initLocalStore prepares next.
        vehicleHistoryTable = mClient.getSyncTable("Amrit_Asset_History", Amrit_Asset_History.class);


        //Init local storage
        initLocalStore();

    }

    /**
     * Defines an all-string schema for the history columns and initializes the sync context with
     * it and a ConflictResolvingSyncHandler. Any failure is only logged.
     */
    public void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("asset_number", ColumnDataType.String);
            tableDefinition.put("asset_name", ColumnDataType.String);
            tableDefinition.put("odometer", ColumnDataType.String);
            tableDefinition.put("odometer_unit", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);


            //Get the Mobile Service Sync Context
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // A context that is already initialized is left unchanged, so this schema and handler
            // apply only on first initialization.
            if (syncContext.isInitialized())
                return;

            // Database named Amrit_Asset_History, schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Asset_History", null, 1);

            //Define the database schema
            localStore.defineTable("Amrit_Asset_History", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            //Initialize SyncContext
            syncContext.initialize(localStore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    //Push pending local changes to the server
    public void vehicleHistorySync() {
        // A new executor is made on each call. shutdown lets the push finish, and the method
        // returns at once.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            public void run() {
                try {
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Push only: history rows are sent to the server but never pulled back.
                    syncContext.push().get();
                } catch (Exception e) {
                    Log.i("errorSyncavd", "" + e);
                }
            }
        });
        pool.shutdown();
    }


    /**
     * The insert is local, and the push runs afterwards in the background. A failed insert is
     * logged and no push is started.
     */
    public void insert(final Amrit_Asset_History item) {
        try {
            vehicleHistoryTable.insert(item).get();
            vehicleHistorySync();
        } catch (Exception e) {
            Log.i("error_insert", "" + e);
        }
    }

    /**
     * Sync handler that resolves push conflicts by keeping the server's copy.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * On a precondition-failed conflict, returns the server's JSON for the row so the push
         * continues; any other failure is wrapped and fails the operation.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson serverException = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                //The server instance of a conflicting item is only reachable through this exception
                serverException = ex;
            } catch (Throwable t) {
                // A conflict wrapped in another exception is resolved below; any other failure is rethrown.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serverException = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (serverException != null) {
                //Conflict detected, insert latest server instance into local store.
                result = serverException.getValue();
                // Without a server body, the row is fetched by id from the remote table; a failed
                // lookup fails the operation.
                if (result == null) {
                    //Server instance not included, execute a lookup;
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Logs the final push status under the errortask1 tag.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            Log.i("errortask1", "" + result.getStatus());
        }
    }
}
