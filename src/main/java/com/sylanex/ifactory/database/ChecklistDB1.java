/*
 * Keeps the account's checklist groups in an offline-synced local table and lets callers read,
 * add, edit and remove them. The constructor takes the account id from SharedValue, gets a fresh
 * client from AzureClient, binds the Amrit_Checklist1 sync table and calls initLocalStore. Writes
 * go to the local store first and then call checklistDBsync1, which pushes all pending local
 * changes on a background thread and then pulls the account's rows back. The push runs through
 * ConflictResolvingSyncHandler, which takes the server's copy when a precondition check fails.
 * Reads query only the local store, and on failure they log and return an empty or default value.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChecklistDB1 {
    /**
     * Sync table for groups: reads and writes hit the local store, and changes reach the server
     * only through checklistDBsync1.
     */
    private MobileServiceSyncTable<Amrit_Checklist1> ChecklistTable;
    private MobileServiceClient mClient;
    private Context context;
    /**
     * Filters both the pull and getChecklistGroup, so only this account's groups are seen.
     */
    private String account_id;

    public ChecklistDB1(Context context) {
        this.context = context;
        SharedValue shared=new SharedValue(context);
        account_id=shared.getAccountId();

        AzureClient azureClient=new AzureClient(this.context);

        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The name must match the table defined in initLocalStore.
        ChecklistTable = mClient.getSyncTable("Amrit_Checklist1", Amrit_Checklist1.class);
        initLocalStore();
    }

    private void initLocalStore() {

        try {

            // Column names and data types of the local table
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("group_name", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("active_status", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext(); // Get the sync context from our client
            // Returns early so that an already initialized context is not initialized again.
            if (syncContext.isInitialized())
                return;

            final String DATABASE_NAME_SUFFIX = "Amrit_Checklist1";
            // Opens the SQLite store under this suffix at schema version 1, with no custom cursor
            // factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), DATABASE_NAME_SUFFIX, null, 1);

            // Define the schema for the table
            localStore.defineTable("Amrit_Checklist1", tableDefinition);

            // Create adapter to resolve conflicts between local and remote storage stores
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Initialize the sync context
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // Setup failures are only logged, so the constructor still completes.
            Log.i("error", "" + e);

        }
    }

    /**
     * Fire-and-forget: nothing is returned, so a caller cannot wait for the push and pull to
     * finish.
     */
    public void checklistDBsync1() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = null;

                    pullQuery = QueryOperations.field("account_id").eq(account_id);

                    // Push comes before pull so that local inserts, updates and deletes reach the
                    // server first. The push covers every pending operation in the client's sync
                    // context, not only this table's.
                    mClient.getSyncContext().push().get();
                    // get() blocks the worker thread until the account's rows are back in the
                    // local store.
                    ChecklistTable.pull(pullQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown lets the queued task finish and then lets the thread stop.
        executorService.shutdown();
    }

    // Get all groups of the account from the local store
    public List<Amrit_Checklist1> getChecklistGroup() {
        List<Amrit_Checklist1> listGroup = new ArrayList<>();

        try {

            // Only the account filter is applied, with no ordering, so rows come back in the
            // store's order.
            Query fetch = QueryOperations.field("account_id").eq(account_id);

            listGroup.addAll(ChecklistTable.read(fetch).get());

        } catch (Exception e) {
            String erroravd = "" + e;
            Log.i("erroravd", erroravd);
        }
        return listGroup;
    }

    /**
     * Returns the first row with this id; with no match, get(0) throws, the exception is logged
     * and the blank Amrit_Checklist1 created below is returned.
     */
    public Amrit_Checklist1 getTemplateModel(String id) {

        Amrit_Checklist1 template = new Amrit_Checklist1();

        try {

            Query fetch = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Checklist1> result = ChecklistTable.read(fetch).get();
            template=result.get(0);

        } catch (Exception e) {
            String erroravd = "" + e;
            Log.i("erroravd", erroravd);
        }
        return template;
    }


    /**
     * The loop keeps the last matching row's group name; with no match it returns the empty
     * string.
     */
    public String getDefaultGroupName(String id) {

        String defaultValue="";

        try {

            Query fetch = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Checklist1> result = ChecklistTable.read(fetch).get();
            for (Amrit_Checklist1 data:result){
                defaultValue=data.getGroup_name();
            }

        } catch (Exception e) {
            String erroravd = "" + e;
            Log.i("erroravd", erroravd);
        }
        return defaultValue;
    }

    //To delete existing item in database
    public void delete(String itemid) {
        // Only the id is set, since that is what the local delete uses to find the row.
        Amrit_Checklist1 item = new Amrit_Checklist1();
        item.setmId(itemid);

        try {
            // get() waits for the local delete, so the operation is already queued when the sync
            // pushes.
            ChecklistTable.delete(item).get();
            // Starts the background push and pull and returns at once; the server sees the change
            // later.
            checklistDBsync1();
        }
        catch (Exception e) {
            Log.i("ex","" +e);
        }
    }

    //To edit existing item in database
    public void update(Amrit_Checklist1 item) {
        try {
            // The update is queued locally before the sync starts, so the following push includes
            // it.
            ChecklistTable.update(item).get();
            checklistDBsync1();
        }
        catch (Exception e) {
            Log.i("ex","" +e);
        }
    }

    // To add new item in database
    public void insert(Amrit_Checklist1 item) {
        try {

            // The insert is queued locally before the sync starts, so the following push includes
            // it.
            ChecklistTable.insert(item).get();

            checklistDBsync1();

        } catch (Exception exception) {
            Log.i("ex","" +exception);
        }
    }

    /**
     * Runs each pending operation against the server during a push and, on a precondition failure,
     * returns the server's copy of the item instead.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson ex = null;
            JsonObject result = null;

            try {
                // accept hands the operation to the processor, which performs the matching remote
                // call.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson exex) {
                ex = exex;
            } catch (Throwable exe) {
                // Only a precondition failure cause is resolved; any other failure is rethrown.
                if (exe.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    ex = (MobileServicePreconditionFailedExceptionJson) exe.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exe);
                }
            }

            // On a precondition failure, resolve the conflict with the server's copy of the item
            if (ex != null) {
                // The server's current item, when the error response carried one.
                JsonObject serverItem = ex.getValue();

                // If the error from server contains the item, use it
                if (serverItem != null) {
                    result = serverItem;
                } else {
                    // Otherwise look the item up on the server
                    try {
                        // When the error has no item, it is fetched from the server by table name
                        // and id; a failure here is wrapped and rethrown.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            // Without a conflict this is the processor's result for the operation.
            return result;
        }

        /**
         * Nothing is done when a push finishes.
         */
        @Override
        public void onPushComplete(
                MobileServicePushCompletionResult result) {

        }
    }

}
