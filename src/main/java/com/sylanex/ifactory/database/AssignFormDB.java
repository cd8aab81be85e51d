/*
 * Keeps a device-local, offline-synced copy of the assign-form table for the signed-in account and
 * reads it back by vehicle. The constructor reads the account id and a caret-separated vehicle
 * list from SharedValue, gets a client from AzureClient, binds the sync table and calls
 * initLocalStore. initLocalStore sets up a SQLite store and the conflict handler unless the
 * client's sync context is already initialized. assignFormSync pulls the account's rows from the
 * server in the background, while getAssignForm queries only the local store, so it returns what
 * the last pull brought in. Store and query failures are logged rather than thrown.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.inspection_form.assign_checklist.Amrit_Assign_Form;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssignFormDB {

    /**
     * Sync table handle: read goes to the local SQLite store, while pull brings server rows into
     * it.
     */
    private MobileServiceSyncTable<Amrit_Assign_Form> oTable;
    private MobileServiceClient mClient;
    private Context context;
    /**
     * Null when SharedValue holds no account id, because null is passed as the default.
     */
    private String account_id;
    String[] assign_vehicle;
    SharedValue shared;

    public AssignFormDB(Context context1) {

        context = context1;
        shared=new SharedValue(context1);
        account_id=shared.getValue("account_id",null);
        // split takes a regular expression, so the caret is escaped; a stored "A^B" becomes
        // {"A","B"}, and with nothing stored the default "1" gives the one-element array {"1"}.
        assign_vehicle=shared.getValue("assign_vehicle","1").split("\\^");

        AzureClient azureClient=new AzureClient(context);

        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name must match the one passed to defineTable in initLocalStore, so the sync
        // table maps onto the defined local schema.
        oTable = mClient.getSyncTable("Amrit_Assign_Form", Amrit_Assign_Form.class); // Get a handle to the assign form table
        // Runs before any read or pull, since sync-table operations work against an initialized
        // sync context.
        initLocalStore();   // Initialize the local storage for offline synchronization
    }

    /**
     * Used for each queued operation during a push: the operation is sent to the server, and on a
     * precondition failure the server's copy of the item becomes the result instead of the local
     * one.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson ex = null;
            JsonObject result = null;

            try {
                // accept hands the operation to the processor, which performs the matching remote
                // insert, update or delete.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson exex) {
                ex = exex;
            } catch (Throwable exe) {
                if (!(exe.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(exe);
                }
                ex = (MobileServicePreconditionFailedExceptionJson) exe.getCause();
            }

            // On a precondition failure, resolve the conflict with the server's copy of the item
            if (ex != null) {
                JsonObject serverItem = ex.getValue();

                // If the error from server contains the item, use it
                if (serverItem != null) {
                    result = serverItem;
                } else {
                    // Otherwise look the item up on the server
                    try {
                        // The lookup on the remote table by item id blocks until it returns; a
                        // failure here is wrapped and rethrown, not swallowed.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            // Without a conflict this is whatever the processor returned for the operation.
            return result;
        }

        /**
         * Nothing is done when a push finishes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

    // Offline Sync
    private void initLocalStore() {

        try {

            // Column names and data types of the local table
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("form_id", ColumnDataType.String);
            tableDefinition.put("form_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext(); // Get the sync context from our client

            // Returns early so that initialize is not called a second time on a context that is
            // already set up.
            if (syncContext.isInitialized())
                return;

            final String DATABASE_NAME_SUFFIX = "Amrit_Assign_Form";
            // Opens the SQLite store under this name suffix at schema version 1, with no custom
            // cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), DATABASE_NAME_SUFFIX, null, 1);

            // Define the schema for the table
            localStore.defineTable("Amrit_Assign_Form", tableDefinition);

            // Create adapter to resolve conflicts between local and remote storage stores
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Initialize the sync context
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // Setup failures are only logged, so the constructor still completes.
            Log.i("error",""+e);

        }
    }

    /**
     * Pulls this account's rows into the local store on a background thread and returns its
     * executor at once, which terminates when the pull is done; failures are only logged.
     */
    public ExecutorService assignFormSync() {
        // Each call creates its own single-thread executor, so two calls can pull at the same
        // time.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Query pullQuery = null;

                    // Filtering by account_id limits the pull to this account's rows.
                    pullQuery = QueryOperations.field("account_id").eq(account_id);

                    // get() blocks the worker thread, not the caller, until the pull has finished.
                    oTable.pull(pullQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync",""+exception);
                }
            }
        });
        // shutdown lets the queued pull run to the end and then lets the thread stop; it does not
        // cancel the task.
        executorService.shutdown();
        return executorService;
    }

    // Get the forms assigned to a vehicle from the local store
    public List<Amrit_Assign_Form> getAssignForm(final String vehicleNumber) {
        // Returned even when the read fails, in which case it is empty.
        List<Amrit_Assign_Form> listAssignForm=new ArrayList<>();
        try {

            // Both filters must match; descending order puts a form named "Z" ahead of one named
            // "A".
            Query fetch = QueryOperations.field("account_id").eq(account_id)
                    .and().field("vehicle_number").eq(vehicleNumber).orderBy("form_name", QueryOrder.Descending);

            // Blocks the calling thread until the local read completes.
            listAssignForm.addAll(oTable.read(fetch).get());

        } catch (Exception e) {
            Log.i("name3",""+e);
        }

        return listAssignForm;
    }

}
