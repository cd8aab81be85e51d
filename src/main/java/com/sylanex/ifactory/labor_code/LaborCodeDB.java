/*
 * Keeps a device-local SQLite copy of labor code rows that syncs with a remote mobile-service
 * table, filtered by the saved user email. The constructor builds the client and local store and
 * waits until the sync context is ready; every later call relies on the mClient, laborTable and
 * userEmail set there. Writes go to the local table first, then laborCodeSync pushes pending
 * changes and pulls this user's rows on a background thread. getLaborCodeList reads only the local
 * copy, so server changes show up once a sync has pulled them. Failures are logged rather than
 * thrown.
 */
package com.sylanex.ifactory.labor_code;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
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

public class LaborCodeDB {
    private Context context;
    SharedValue shared;
    private MobileServiceClient mClient;
    /**
     * Offline view of the HVI_Labor table: reads and writes here touch SQLite and are queued for
     * the next push.
     */
    private MobileServiceSyncTable<HVI_Labor> laborTable;

    /**
     * Read once at setup and used as the master_email filter for both pull and read, so a later
     * change in preferences is not seen by this instance.
     */
    private String userEmail;

    public LaborCodeDB(Context context) {
        this.context=context;
        shared = new SharedValue(context);
        // Runs on the calling thread and waits for store setup, so constructing this object blocks
        // its caller.
        initLocalStore();

    }

    /* Initialize the Mobile Service on app start */
    private void initLocalStore() {
        SharedPreferences userDetail = context.getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        userEmail = userDetail.getString("userEmail", null);
        try {
            mClient = new AzureClient(context).getAzureClient();
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), " HVI_Labor", null, 1);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The schema must be defined on the local store before the sync context is initialized
            // with it, and the sync table is taken only after that finishes.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("labor_code", ColumnDataType.String);
            tableDefinition.put("labor_rate", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            localStore.defineTable("HVI_Labor", tableDefinition);
            // get() blocks until initialization completes, so laborTable is assigned only once the
            // store is ready.
            syncContext.initialize(localStore, handler).get();
            laborTable = mClient.getSyncTable(HVI_Labor.class);
        } catch (MalformedURLException e) {
        } catch (Exception e) {
            // If any step throws, mClient or laborTable can stay null; each public method then
            // fails inside its own try block and only logs, and getLaborCodeList returns an empty
            // list.
            Log.i("error", "" + e);
        }
    }

    /* Sync the current context and the Mobile Service */
    public void laborCodeSync() {
        // A new single-thread executor per call; shutdown() right after execute still lets the
        // queued task finish and then ends the thread, so this method returns at once.
        ExecutorService executorSync = Executors.newSingleThreadExecutor();
        executorSync.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // Pushing first sends queued local inserts, updates and deletes; the pull then
                    // refreshes only rows whose master_email equals userEmail.
                    mClient.getSyncContext().push().get();
                    laborTable.pull(pullQuery).get();
                } catch (Exception ex) {
                    Log.i("errorSync", "" + ex);
                }
            }
        });
        executorSync.shutdown();
    }

    /* Get List from database */
    public List<HVI_Labor> getLaborCodeList() {
        List<HVI_Labor> laborList = new ArrayList<>();
        try {
            final Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
            // Queries the local store only; if anything throws, addAll never ran and the list
            // comes back empty.
            laborList.addAll(laborTable.read(pullQuery).get());
        } catch (Exception ex) {
            Log.i("name3", "" + ex);
        }
        return laborList;
    }

    /* Add a new item */
    public void insert(final HVI_Labor item) {
        // Every new row gets a location_id: the stored value, or "Default-001" when none is stored
        // or the lookup yields null.
        String locationID = shared.getValue("location_id", "Default-001");
        if (locationID != null) {
            item.setLocation_id("" + locationID);
        } else {
            item.setLocation_id("Default-001");
        }
        try {
            // The local insert must finish before sync starts, or the push may not include the new
            // row. The new row's id goes back on the item, which the list keeps for later edits.
            item.setmId(laborTable.insert(item).get().getmId());
            // The sync runs in the background, so insert returns once the local row exists, before
            // the server has it.
            laborCodeSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /* update a item */
    public void update(final HVI_Labor item) {
        try {
            laborTable.update(item).get();
            laborCodeSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(String id) {
        // Deleting needs only the id, so a stub item carrying just that id stands for the row.
        HVI_Labor item = new HVI_Labor();
        item.setmId(id);
        try {
            laborTable.delete(item).get();
            laborCodeSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /* Sync Handler to resolve conflicts between local and the Mobile Service data */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Runs one queued operation against the server; on a version conflict it returns the
         * server's copy of the row as the result instead of throwing.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson preconditionFailed = null;
            JsonObject result = null;

            // Every path through the body breaks, so it runs exactly once: success keeps result,
            // and a conflict is recorded for the step below.
            mInnerLoop:
            while (true) {
                try {
                    result = operation.accept(processor);
                    break; // if we got here, it means success
                } catch (MobileServicePreconditionFailedExceptionJson ex) {
                    preconditionFailed = ex;
                    break mInnerLoop; // exit the inner loop
                } catch (Throwable ex) {
                    preconditionFailed = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                    break mInnerLoop; // exit the inner loop
                }
            }

            if (preconditionFailed != null) {
                // in the case of a conflict, the server returns the new copy of the data
                result = preconditionFailed.getValue();

                // if the service doesn't return the server copy of the data, pull down the data from the server
                if (result == null) {
                    try {
                        // Blocking lookup of the current server row by table name and item id; any
                        // failure is rethrown wrapped so the push reports it.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            return result;
        }

        /**
         * No follow-up work once a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
