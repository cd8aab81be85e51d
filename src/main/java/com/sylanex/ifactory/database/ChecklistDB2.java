/*
 * Keeps checklist sub-groups in an offline-synced local table and lets callers list them by parent
 * group and add, edit or remove them. The constructor reads the account id, gets a fresh client
 * from AzureClient, binds the Amrit_Checklist2 sync table and calls initLocalStore. Each write is
 * applied locally and then checklistDBsync2 pushes pending changes and pulls the account's rows on
 * a background thread. During the push, ConflictResolvingSyncHandler swaps in the server's item
 * when a precondition check fails. Reads use only the local store and return an empty list on
 * failure.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist2;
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

public class ChecklistDB2 {
    /**
     * Sync table for sub-groups; local reads and writes go through it, and server exchange happens
     * only in checklistDBsync2.
     */
    private MobileServiceSyncTable<Amrit_Checklist2> ChecklistTable;
    private MobileServiceClient mClient;
    private Context context;
    /**
     * Used only for the pull filter; getSubGroup filters by group_id alone.
     */
    private String account_id;

    public ChecklistDB2(Context context) {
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
        ChecklistTable = mClient.getSyncTable("Amrit_Checklist2", Amrit_Checklist2.class);
        initLocalStore();
    }

    private void initLocalStore() {

        try {

            // Column names and data types of the local table
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("sub_group", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext(); // Get the sync context from our client
            // Returns early so that an already initialized context is not initialized again.
            if (syncContext.isInitialized())
                return;

            final String DATABASE_NAME_SUFFIX = "Amrit_Checklist2";
            // Opens the SQLite store under this suffix at schema version 1, with no custom cursor
            // factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), DATABASE_NAME_SUFFIX, null, 1);

            // Define the schema for the table
            localStore.defineTable("Amrit_Checklist2", tableDefinition);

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
     * Returns nothing, so callers cannot wait for the push and pull to complete.
     */
    public void checklistDBsync2() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = null;

                    pullQuery = QueryOperations.field("account_id").eq(account_id);

                    // Pending local changes from the whole sync context are pushed before the
                    // pull, so edits made here reach the server first.
                    mClient.getSyncContext().push().get();
                    // Brings back every sub-group row of the account, not just one group's rows.
                    ChecklistTable.pull(pullQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown lets the single queued task run to the end and then lets the thread stop.
        executorService.shutdown();
    }

    // Get the sub groups of a group from the local store
    public List<Amrit_Checklist2> getSubGroup(final String group_id) {
        List<Amrit_Checklist2> listSubGrp = new ArrayList<>();
        try {

            // Only the group_id filter is applied; the account is not checked here, and no order
            // is set.
            Query fetch = QueryOperations.field("group_id").eq(group_id);

            MobileServiceList<Amrit_Checklist2> result = ChecklistTable.read(fetch).get();
            // Left empty if the read throws, since the exception is only logged.
            listSubGrp.addAll(result);

        } catch (Exception e) {
            String erroravd = "" + e;
            Log.i("erroravd", erroravd);
        }
        return listSubGrp;
    }

    //To delete existing item in database
    public void delete(String itemid) {
        // Only the id is set, since that is what the local delete uses to find the row.
        Amrit_Checklist2 item = new Amrit_Checklist2();
        item.setmId(itemid);

        try {
            // Waits for the local delete so the operation is queued before the sync pushes.
            ChecklistTable.delete(item).get();
            checklistDBsync2();
        }
        catch (Exception e) {
            Log.i("ex","" +e);
        }
    }

    //To edit existing item in database
    public void update(Amrit_Checklist2 item) {
        try {
            ChecklistTable.update(item).get();
            // Starts the push and pull in the background; a sync failure is logged there, not
            // here.
            checklistDBsync2();
        }
        catch (Exception e) {
            Log.i("ex","" +e);
        }
    }

    // To add new item in database
    public void insert(Amrit_Checklist2 item) {
        try {

            // Waits for the local insert so the following push includes it.
            ChecklistTable.insert(item).get();

            checklistDBsync2();

        } catch (Exception exception) {
            Log.i("ex","" +exception);
        }
    }

    /**
     * Runs each pending operation during a push and, when the server rejects it on a precondition,
     * returns the server's item instead.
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
                // A precondition failure cause is resolved below; any other failure is rethrown.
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
                        // and id; a lookup failure is wrapped and rethrown.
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
