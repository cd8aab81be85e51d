/*
 * Keeps a local SQLite copy of form-to-vehicle assignment rows in step with an Azure Mobile Apps
 * table and answers vehicle lookups from that copy. The constructor reads the user's email and
 * sets up the client, local store and sync table through initList, so mClient and oTable are ready
 * only if that setup completes without error. assignFormSync pushes queued local changes and then
 * pulls the user's rows on a background thread, while getAssignForm reads the local store on the
 * calling thread. Both query only rows whose master_email equals the stored user email.
 */
package com.sylanex.ifactory.inspection_form.assign_checklist;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssignFormDB {
    /**
     * Mobile Service Client reference
     */
    private MobileServiceClient mClient;

    /**
     * Mobile Service Table used to access data
     */
    private MobileServiceSyncTable<HVI_Assign_Form> oTable;


    private Context context;
    private String userEmail;
    String assign_vehicle[];
    SharedValue shared;

    public AssignFormDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        // split takes a regex, so the caret is escaped: "A^B" gives ["A", "B"], and the default
        // "1" gives ["1"].
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");
        initList();
    }

    private void initList() {
        // Reads userEmail again straight from the "ifactory" preferences file; this value replaces
        // the one the constructor read.
        userEmail = context.getSharedPreferences("ifactory", Context.MODE_PRIVATE).getString("userEmail", null);
        try {
            // Creates a new Mobile Service Client instance
            mClient = new AzureClient(context).getAzureClient();

            // Initialize SQLiteLocalStore for sync
            MobileServiceSyncHandler handler = new SimpleSyncHandler();
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), " HVI_Assign_Form", null, 1);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Create an data table in the local sqlite store to sync
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            // Declares the six string columns of the local table; defineTable has to run before
            // the sync context is initialized with this store.
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("form_id", ColumnDataType.String);
            tableDefinition.put("form_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);

            localStore.defineTable("HVI_Assign_Form", tableDefinition);
            // get() blocks until the local store is initialized, so getSyncTable below works
            // against a ready sync context.
            syncContext.initialize(localStore, handler).get();

            // Get the Mobile Service Table instance to use
            oTable = mClient.getSyncTable(HVI_Assign_Form.class);
        } catch (MalformedURLException e) {
        } catch (Exception e) {
            // If setup fails, oTable can stay null; later calls then throw inside their own try
            // blocks, so sync does nothing and getAssignForm returns an empty list.
            Log.i("error", "" + e);
        }
    }

    public void assignFormSync() {
        // A new single-thread executor per call keeps network work off the caller's thread; the
        // method returns at once and gives no completion signal.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // The push sends pending local inserts, updates and deletes first, and get()
                    // waits for it so the pull starts only after it finishes.
                    mClient.getSyncContext().push().get();
                    oTable.pull(pullQuery).get();

                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        // shutdown lets the queued sync task run to its end and then releases the thread; it does
        // not cancel the work.
        executor.shutdown();
    }

    /**
     * Returns the user's assignments for one vehicle, ordered by form_name from Z to A; any error
     * is logged and yields an empty list instead of an exception.
     */
    public List<HVI_Assign_Form> getAssignForm(String vehicle_number) {
        List<HVI_Assign_Form> list = new ArrayList<>();
        try {
            MobileServiceList<HVI_Assign_Form> result =
                    oTable.read(QueryOperations.field("master_email").eq(userEmail)
                            .and().field("vehicle_number").eq(vehicle_number)
                            .orderBy("form_name",QueryOrder.Descending)).get();

            list.addAll(result);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return list;
    }

    /**
     * Sync handler that, when the server rejects an operation with a precondition (version)
     * conflict, returns the server's copy of the row instead of failing.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preconditionException) {
                preconditionFailedExceptionJson = preconditionException;
            } catch (Throwable throwable) {
                // Other failures are handled as a conflict through their cause.
                preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if (preconditionFailedExceptionJson != null) {
                // The exception may carry the server's row; that value becomes the result of the
                // operation.
                result = preconditionFailedExceptionJson.getValue();

                // Fall back to the server's copy of the item
                if (result == null) {
                    try {
                        // Without a value in the exception, the current server row is fetched by
                        // table name and item id; a lookup failure is rethrown wrapped in
                        // MobileServiceSyncHandlerException.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Called when a batch of operations is complete.
         * @param result Push completion result
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
