/*
 * Keeps the current account's tool check-out and check-in history in an offline-sync table. Reads
 * and writes go to a local SQLite store, and each write queues an operation. A background sync
 * pushes those operations first, then pulls only the account's rows whose archive flag is "0". The
 * constructor reads the account id once, builds the client, binds the table and prepares the local
 * store, in that order. A nested handler keeps the server's copy on version conflicts, and every
 * read method logs failures and returns an empty or blank result.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.tools.Amrit_Tools_History;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToolsHistoryDB {

    /**
     * Client from AzureClient; its sync context owns the local store and the queue of pending
     * operations for this table.
     */
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Tools_History> toolsHistoryTable;
    /**
     * Captured once at construction with a null fallback; later changes to the stored account are
     * not picked up by this instance.
     */
    private String account_id;
    private Context context;
    /**
     * Source of the account, plant and section ids used to scope queries and stamp inserts.
     */
    SharedValue shared;

    public ToolsHistoryDB(Context context) {

        this.context = context;

        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);

    /*
        Create an instance of the AzureClient
         */

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            // A malformed URL is only printed, leaving mClient unset for the steps below.
            e.printStackTrace();
        }

        /*
        Create an instance of the table
         */

        toolsHistoryTable = mClient.getSyncTable("Amrit_Tools_History", Amrit_Tools_History.class);

        // Runs after mClient is assigned, since it reads the client's sync context.
        initLocalStore();

    }


    /*
      Initialize the local storage
     */

    private void initLocalStore() {

        try {

            // Local column layout; every field, including the quantities and the archive flag, is
            // stored as text.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("serial_number", ColumnDataType.String);
            tableDefinition.put("tool_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("check_out_time", ColumnDataType.String);
            tableDefinition.put("check_out_by", ColumnDataType.String);
            tableDefinition.put("image_check_in", ColumnDataType.String);
            tableDefinition.put("check_in_time", ColumnDataType.String);
            tableDefinition.put("actual_check_in", ColumnDataType.String);
            tableDefinition.put("check_in_by", ColumnDataType.String);
            tableDefinition.put("image_check_out", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("customer", ColumnDataType.String);
            tableDefinition.put("site", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("linked_vehicle", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("check_in_good_qty", ColumnDataType.String);
            tableDefinition.put("check_in_damaged_qty", ColumnDataType.String);
            tableDefinition.put("check_in_lost_qty", ColumnDataType.String);
            tableDefinition.put("check_out_to", ColumnDataType.String);
            tableDefinition.put("check_out_note", ColumnDataType.String);
            tableDefinition.put("check_in_to", ColumnDataType.String);
            tableDefinition.put("check_in_note", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context was already initialized, this returns early, so this
            // table definition and handler are not applied.
            if (syncContext.isInitialized()) {
                return;
            }

            // Opens the SQLite database named Amrit_Tools_History with no cursor factory and
            // schema version 3.
            SQLiteLocalStore sqLiteLocalStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Tools_History", null, 3);

            sqLiteLocalStore.defineTable("Amrit_Tools_History", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocks until the sync context is ready, so reads made right after construction can
            // use the local store.
            syncContext.initialize(sqLiteLocalStore, handler).get();

        } catch (final Exception e) {
            // Initialization failures are only logged, and later reads then return empty results.
            Log.i("Tools_error", "" + e);
        }

    }


    /**
     * Resolves version conflicts during push by using the server's record as the operation's
     * result.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            MobileServicePreconditionFailedExceptionJson serverException = null;
            JsonObject result = null;

            try {
                /*
                Execute the remote table operation; on a conflict the server's version is returned.
                 */
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                /*
                Conflict reported by the server.
                 */
                serverException = e;
            } catch (Throwable error) {
                // A conflict wrapped inside another exception is unwrapped and treated as a
                // conflict; any other error fails the operation.
                if (error.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serverException = (MobileServicePreconditionFailedExceptionJson) error.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(error);
                }
            }

            // On a conflict the server's body is used, or, when the exception carries none, the
            // row is fetched from the remote table by the operation's item id.
            if (serverException != null) {
                result = serverException.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
            }
            // Either the server reply to a successful operation or the server's copy after a
            // conflict.
            return result;
        }

        /**
         * No work after a push; handler errors already surface through push().get().
         */
        @Override
        public void onPushComplete(final MobileServicePushCompletionResult result) {

        }
    }


    /*
    To Sync with server
     */

    public ExecutorService toolsHistorySync() {
        // One new single-thread executor per call. shutdown() after queuing lets its thread exit
        // when the task ends, and the returned executor lets a caller wait for it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Pulls only this account's rows with archive equal to "0". Rows archived on
                    // the server are not refreshed by later pulls, while copies already stored
                    // locally stay in place.
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                            .and()
                            .field("archive").eq("0");
                    // Pushing before pulling sends queued local changes to the server before its
                    // rows overwrite the local ones.
                    mClient.getSyncContext().push().get();
                    toolsHistoryTable.pull(pullQuery).get();
                } catch (Exception e) {
                    // Logs only the exception message, so the caller is not told that the sync
                    // failed.
                    Log.i("tools_history_sync1", "" + e.getMessage());
                }
            }
        });
        executor.shutdown();
        return executor;
    }



    /*
       Operate DB
     */

    public List<Amrit_Tools_History> getToolsHistoryList() {

        List<Amrit_Tools_History> items = new ArrayList<>();

        try {

            // Reads every local history row of the account, newest first by textual created_date.
            // No archive filter is applied here, so archived rows already stored locally are
            // included.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<Amrit_Tools_History> read = toolsHistoryTable.read(pullQuery).get();
            items.addAll(read);
            // Logs the total count reported with the query result.
            Log.i("tools_history_sync2", "" + read.getTotalCount());

        } catch (Exception e) {
            Log.i("tools_history_sync3", "" + e);
        }

        return items;
    }


    /**
     * Filters by id only, without the account condition.
     */
    public List<Amrit_Tools_History> getToolsHistory(String id) {

        List<Amrit_Tools_History> items = new ArrayList<>();

        try {

            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Tools_History> read = toolsHistoryTable.read(pullQuery).get();
            items.addAll(read);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }


    /**
     * Returns a blank record when the id is absent locally, because read.get(0) throws and the
     * error is swallowed.
     */
    public Amrit_Tools_History getToolsHistoryByID(String id) {

        Amrit_Tools_History items = new Amrit_Tools_History();

        try {

            Query pullQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Tools_History> read = toolsHistoryTable.read(pullQuery).get();

            items = read.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }


    /**
     * Every local history entry of the account for the serial number, in no specified order.
     */
    public List<Amrit_Tools_History> getToolsHistoryListByNumber(String itemnumber) {

        List<Amrit_Tools_History> items = new ArrayList<>();

        try {

            Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                    .and()
                    .field("serial_number").eq(itemnumber);

            MobileServiceList<Amrit_Tools_History> read = toolsHistoryTable.read(pullQuery).get();
            items.addAll(read);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }

    /**
     * Takes the first match only. Since no order is given, which entry is returned when a serial
     * number has several is left to the store, and a blank record is returned on no match.
     */
    public Amrit_Tools_History getToolsHistoryByNumber(String itemnumber) {

        Amrit_Tools_History items = new Amrit_Tools_History();

        try {

            Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                    .and()
                    .field("serial_number").eq(itemnumber);

            MobileServiceList<Amrit_Tools_History> read = toolsHistoryTable.read(pullQuery).get();
            items = read.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }


    /*
       Insert action
     */

    public void insert(final Amrit_Tools_History items) {

        // Plant and section fall back to "Default-001" when none are stored.
        String plant_id_old = shared.getValue("plant_id", "Default-001");
        String section_id_old = shared.getValue("section_id", "Default-001");
        items.setPlant_id("" + plant_id_old);
        items.setSection_id("" + section_id_old);
        // New entries start unarchived, so the archive filter in the sync pull keeps pulling them
        // back.
        items.setArchive("0");

        try {

            // Waits for the local write and queued operation only; the server is reached by the
            // sync.
            toolsHistoryTable.insert(items).get();

            // The sync runs in the background, so insert returns before the push completes.
            toolsHistorySync();

        } catch (final Exception e) {
            Log.i("inser_error", "" + e);
        }

    }



    /*
       Update action
    */

    public void update(final Amrit_Tools_History items) {

        try {
            // Matches the record by id and queues the change for the next push.
            toolsHistoryTable.update(items).get();

            toolsHistorySync();

        } catch (final Exception e) {
            Log.i("toolsHistoryupdate", "" + e);
        }

    }


    /*
       Delete action
    */

    public void delete(String id) {

        // Only the id is needed to queue a delete, so a blank record carrying it is enough.
        Amrit_Tools_History items = new Amrit_Tools_History();

        items.setmId(id);

        try {

            // Removes the row locally and queues the delete, which the following sync pushes.
            toolsHistoryTable.delete(items).get();

            toolsHistorySync();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }

    }


}
