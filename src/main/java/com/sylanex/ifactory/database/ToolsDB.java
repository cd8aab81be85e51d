/*
 * Keeps the current account's tool records in an offline-sync table. Reads and writes go to a
 * local SQLite store, and each write queues an operation. A background sync pushes those
 * operations to the server and then pulls the account's rows back. The constructor reads the
 * account id once, builds the client, binds the sync table and prepares the local store, in that
 * order. On push, a nested handler settles version conflicts by keeping the server's copy, and
 * every read method logs failures and returns an empty result.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.tools.inventory.Amrit_Tools;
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

public class ToolsDB {

    /**
     * Client from AzureClient; its sync context holds the local store and the queue of pending
     * operations that this table writes into.
     */
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Tools> toolsTable;
    /**
     * Read once at construction with null as the fallback, so a later change to the stored account
     * is not seen by this instance.
     */
    private String account_id;
    private Context context;
    /**
     * Supplies the account, plant and section ids used to scope queries and stamp new records.
     */
    SharedValue shared;

    public ToolsDB(Context context) {

        this.context = context;

        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);

         /*
        Create an instance of the AzureClient
         */

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // If the URL is malformed the error is only printed, and mClient stays unset for the
            // steps below.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        /*
        Create an instance of the table
         */

        toolsTable = mClient.getSyncTable("Amrit_Tools", Amrit_Tools.class);

        // Must run after mClient is assigned, because it reads the client's sync context.
        initLocalStore();

    }

    /*
        Initialize the local storage
     */

    private void initLocalStore() {

        try {

            // Column layout of the local table; every column is declared as String, including
            // quantity, cost and year, so these values are kept as text locally.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("serial_number", ColumnDataType.String);
            tableDefinition.put("tool_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("tool_type", ColumnDataType.String);
            tableDefinition.put("manufacture", ColumnDataType.String);
            tableDefinition.put("barcode", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("model", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("cost", ColumnDataType.String);
            tableDefinition.put("year", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("reading", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("linked_vehicle", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // The sync context belongs to the client, so if it is already initialized this method
            // returns early and neither the table definition nor this handler is applied.
            if (syncContext.isInitialized()) {
                return;
            }

            // Opens the SQLite database named Amrit_Tools with no cursor factory and schema
            // version 3.
            SQLiteLocalStore sqLiteLocalStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Tools", null, 3);

            sqLiteLocalStore.defineTable("Amrit_Tools", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until initialization completes, so reads issued right after the
            // constructor find a ready store.
            syncContext.initialize(sqLiteLocalStore, handler).get();

        } catch (final Exception e) {
            // Any failure here is only logged, and later reads will then fail and fall back to
            // empty results.
            Log.i("error", "" + e);
        }

    }


    /**
     * Push-time handler that resolves a precondition-failed (version conflict) reply by taking the
     * server's record as the outcome of the operation.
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
                // Exceptions from the processor may wrap the conflict, so a conflict cause is taken
                // as the conflict exception; any other failure aborts this operation.
                if (error.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    // The cause is unwrapped so that a conflict wrapped by the processor is
                    // handled the same way as a direct one.
                    serverException = (MobileServicePreconditionFailedExceptionJson) error.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(error);
                }
            }

            // On a conflict the server's version becomes the result. When the exception carries no
            // body, the current row is fetched from the remote table by the operation's item id.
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
            // Returns the server reply for a successful operation, or the server's copy after a
            // conflict.
            return result;
        }

        /**
         * Nothing is done after a push finishes; errors inside the handler already surface through
         * push().get().
         */
        @Override
        public void onPushComplete(final MobileServicePushCompletionResult result) {

        }
    }


    /*
    To Sync with server
     */

    public ExecutorService toolsSync() {
        // Each call creates its own single-thread executor. shutdown() right after queuing lets
        // the thread end once the task finishes, and the executor is returned so a caller can
        // await termination.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Pulls only rows whose account_id matches the id captured in the constructor.
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id);
                    // Push runs first so that queued local inserts, updates and deletes reach the
                    // server before the pull refreshes the local rows.
                    mClient.getSyncContext().push().get();
                    toolsTable.pull(pullQuery).get();
                } catch (Exception e) {
                    // Sync errors are only logged, so callers get no signal that the push or pull
                    // failed.
                    Log.i("errorSync-tool", "" + e);
                }
            }
        });
        executor.shutdown();
        return executor;
    }


    /*
        Operate DB
     */

    public List<Amrit_Tools> getToolsList() {
        List<Amrit_Tools> tools = new ArrayList<>();

        try {
            // Reads from the local store, newest first by created_date; because that column is
            // text, the order is textual.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();
            tools.addAll(read);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return tools;
    }

    /**
     * Returns the first local match for the serial number. When nothing matches, read.get(0)
     * throws, the error is logged, and the blank object created above is returned instead of null.
     */
    public Amrit_Tools getToolsByNumber(String itemnumber) {

        Amrit_Tools items = new Amrit_Tools();

        try {

            Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                    .and()
                    .field("serial_number").eq(itemnumber);

            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();

            items = read.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }


    /**
     * Returns every local match for the serial number, or an empty list on no match or error.
     */
    public List<Amrit_Tools> getToolsListByNumber(String itemnumber) {

        List<Amrit_Tools> items = new ArrayList<>();

        try {

            Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                    .and()
                    .field("serial_number").eq(itemnumber);

            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();
            items.addAll(read);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }

    /**
     * Looks up by id alone, without the account filter used by the other queries.
     */
    public List<Amrit_Tools> getTools(String id) {
        List<Amrit_Tools> tools = new ArrayList<>();

        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();
            tools.addAll(read);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return tools;
    }

    /**
     * Same fallback as getToolsByNumber: a blank record when the id is not found locally.
     */
    public Amrit_Tools getToolsByID(String id) {

        Amrit_Tools items = new Amrit_Tools();

        try {

            Query pullQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();

            items = read.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }

    /**
     * All local records of the account with the given barcode; duplicates are all returned.
     */
    public List<Amrit_Tools> getToolsListByBarcode(String barcode) {

        List<Amrit_Tools> items = new ArrayList<>();

        try {

            Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                    .and()
                    .field("barcode").eq(barcode);

            MobileServiceList<Amrit_Tools> read = toolsTable.read(pullQuery).get();
            items.addAll(read);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;
    }

    /*
       Insert action
     */

    public void insert(final Amrit_Tools items) {

        // "Default-001" is used when no plant or section id has been stored yet.
        String plant_id_old = shared.getValue("plant_id", "Default-001");
        String section_id_old = shared.getValue("section_id", "Default-001");
        items.setPlant_id("" + plant_id_old);
        items.setSection_id("" + section_id_old);

        try {

            // Waits only for the local insert and queued operation; the server is reached later by
            // the sync.
            toolsTable.insert(items).get();

            // The sync runs on a background thread, so insert returns before the push and pull
            // finish.
            toolsSync();

        } catch (final Exception e) {
            Log.i("inser_error", "" + e);
        }

    }

    /*
       Update action
    */

    public void update(final Amrit_Tools items) {

        try {
            // The record is matched by its id, and the change is queued for the next push.
            toolsTable.update(items).get();

            toolsSync();

        } catch (final Exception e) {
            Log.i("toolsupdate", "" + e);
        }

    }

    /*
       Delete action
    */

    public void delete(String id) {

        // A delete only needs the id, so a blank record carrying just that id is enough to queue
        // it.
        Amrit_Tools items = new Amrit_Tools();

        items.setmId(id);

        try {

            toolsTable.delete(items).get();

            toolsSync();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }

    }



}
