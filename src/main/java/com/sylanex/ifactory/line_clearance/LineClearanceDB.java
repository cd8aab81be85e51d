/*
 * Wraps a Microsoft Azure Mobile Apps offline sync table for line clearance records. The
 * constructor gets a client, binds the sync table and prepares the SQLite local store once per
 * sync context. Reads query only that local store, filtered by the account id captured at
 * construction. Each write goes to the local store first and then starts a background push of
 * pending operations and a pull of live rows. The nested handler settles version conflicts during
 * a push by keeping the server's copy.
 */
package com.sylanex.ifactory.line_clearance;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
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

public class LineClearanceDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_line_Clearance> syncTable;
    private String account_id;
    SharedValue shared;

    /**
     * The account id is read from SharedValue once here, with null as the default; a later change
     * to the stored value is not seen by this instance.
     */
    public LineClearanceDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id", null);

        AzureClient azureClient=new AzureClient(context);
        try {
            mClient=azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        syncTable = mClient.getSyncTable("Amrit_line_Clearance", Amrit_line_Clearance.class);
        initLocalStore();
    }

    /**
     * Builds the column map for the local table, with every column a String, and initialises the
     * sync context with a SQLite store and the conflict handler. Any exception is logged and
     * swallowed.
     */
    private void initLocalStore() {

        try {

            Map<String, ColumnDataType> t = new HashMap<>();
            t.put("id", ColumnDataType.String);
            t.put("account_id", ColumnDataType.String);
            t.put("lc_number", ColumnDataType.String);
            t.put("wo_id", ColumnDataType.String);
            t.put("wo_number", ColumnDataType.String);
            t.put("asset_number", ColumnDataType.String);
            t.put("asset_name", ColumnDataType.String);
            t.put("valid_from", ColumnDataType.String);
            t.put("valid_to", ColumnDataType.String);
            t.put("status", ColumnDataType.String);
            t.put("created_date", ColumnDataType.String);
            t.put("created_by", ColumnDataType.String);
            t.put("plant_id", ColumnDataType.String);
            t.put("section_id", ColumnDataType.String);
            t.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context is already initialised, the method returns before
            // creating a store, and the existing store and handler stay in place.
            if (syncContext.isInitialized())
                return;

            // The store is a SQLite database named "Amrit_line_Clearance", created with no cursor
            // factory and schema version 3.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_line_Clearance", null, 3);
            localStore.defineTable("Amrit_line_Clearance", t);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get blocks until initialisation finishes, so the table is usable once the
            // constructor returns without error.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    // To Sync Table Data
    public ExecutorService lineClearanceSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    mClient.getSyncContext().push().get();
                    syncTable.pull(query).get();
                } catch (Exception exception) {
                    Log.i("errorSync-tool", "" + exception);
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Reads only the local store, with no network call, newest created_date first. Unlike the
     * pull, it does not filter on archive. If the read fails, the list comes back empty.
     */
    public List<Amrit_line_Clearance> getLineClearanceList() {
        List<Amrit_line_Clearance> lineClearanceList = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).orderBy("created_date", QueryOrder.Descending);
            lineClearanceList.addAll(syncTable.read(pullQuery).get());

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return lineClearanceList;
    }

    /**
     * If no row has this id, get(0) throws and the exception is caught, so the caller gets a new
     * object with every field null rather than an exception.
     */
    public Amrit_line_Clearance getLineClearanceByID(String rowID) {
        Amrit_line_Clearance amritLineClearance = new Amrit_line_Clearance();
        try {
            Query pullQuery = QueryOperations.field("id").eq(rowID);
            amritLineClearance = syncTable.read(pullQuery).get().get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return amritLineClearance;
    }


    // Insert to database
    public void insert(Amrit_line_Clearance amritLineClearance) {
        // The "+ """ turns the values into strings before they are set; if nothing is stored, each
        // falls back to "Default-001".
        String plant_id = shared.getValue("plant_id", "Default-001");
        String section_id = shared.getValue("section_id", "Default-001");
        amritLineClearance.setPlant_id(plant_id + "");
        amritLineClearance.setSection_id(section_id + "");
        // Setting archive to "0" keeps the new row inside the filter used by lineClearanceSync's
        // pull.
        amritLineClearance.setArchive("0");
        try {
            syncTable.insert(amritLineClearance).get();
            // The sync is started but not awaited, so insert returns once the local write is done,
            // before the push reaches the server.
            lineClearanceSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    // Update database
    public void update(Amrit_line_Clearance amritLineClearance) {
        try {
            // The whole object replaces the local row with the same id, so fields left null on it
            // are stored as null.
            syncTable.update(amritLineClearance).get();
            lineClearanceSync();
        } catch (Exception e) {
            Log.i("toolsupdate", "" + e);
        }
    }

    // Delete a row from the database
    public void delete(String rowID) {
        // Only the id is needed; the sync table deletes the row by that key and queues the delete
        // for the next push.
        Amrit_line_Clearance item = new Amrit_line_Clearance();
        item.setmId(rowID);
        try {
            syncTable.delete(item).get();
            lineClearanceSync();
        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }


    // Handle Sync conflict
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailure = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionFailure = e;
            } catch (Throwable throwable) {
                // The client can wrap the precondition failure in another exception, so the cause
                // is checked as well before treating the error as fatal.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                preconditionFailure = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if (preconditionFailure != null) {
                result = preconditionFailure.getValue();
                if (result == null) {
                    // No server version in the failure; fetch it with a lookup
                    try {
                        // The lookup goes to the remote table by the operation's table name and
                        // item id, and blocks until it answers; if it fails, the error is
                        // rethrown.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            // Returning a result instead of throwing lets the push go on with the server's copy,
            // so a conflicting local change does not win.
            return result;
        }

        /**
         * No action is taken when a push finishes; its completion result is ignored.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
