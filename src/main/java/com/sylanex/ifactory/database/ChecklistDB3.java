/*
 * Keeps a local SQLite copy of checklist rows and syncs it with a remote Azure mobile table for
 * the current account. The constructor reads the account id, gets the client, binds the sync table
 * and initializes the local store, so every query below reads the local copy. Insert, update and
 * delete wait for the local write and then start a background push and pull. During push, the
 * inner handler settles version conflicts by keeping the server's copy of the item.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist3;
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

public class ChecklistDB3 {
    private Context context;
    private MobileServiceClient mClient;
    /**
     * Reads and writes on this table go to the local store; only push and pull in checklistDBsync3
     * reach the server.
     */
    private MobileServiceSyncTable<Amrit_Checklist3> ChecklistTable;
    /**
     * Read once in the constructor and used by the pull and count filters, so a later change to
     * the stored account is not seen by this instance.
     */
    private String account_id;

    public ChecklistDB3(Context context) {
        this.context = context;
        SharedValue shared = new SharedValue(this.context);
        account_id = shared.getAccountId();

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ChecklistTable = mClient.getSyncTable("Amrit_Checklist3", Amrit_Checklist3.class);

        // Runs inside the constructor, so creating an instance blocks until the local store has
        // finished initializing.
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column types for the local table: every column is text except sort_order, which is
            // stored as an integer.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("subgroup_id", ColumnDataType.String);
            tableDefinition.put("checklist", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("data_type", ColumnDataType.String);
            tableDefinition.put("alert", ColumnDataType.String);
            tableDefinition.put("required", ColumnDataType.String);
            tableDefinition.put("range", ColumnDataType.String);
            tableDefinition.put("instruction", ColumnDataType.String);
            tableDefinition.put("instruction_link", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.Integer);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Initialization happens at most once per sync context: if it is already initialized,
            // the method returns before creating a store, and the column map built above goes
            // unused.
            if (syncContext.isInitialized())
                return;

            // Opens a SQLite database named after the table at schema version 1; the null argument
            // is the optional cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Checklist3", null, 1);
            localStore.defineTable("Amrit_Checklist3", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until the store and handler are in place; any failure is only logged
            // and the constructor still returns.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error",""+e);
        }
    }

    /**
     * Starts a one-off background sync and returns at once; callers cannot wait for it or learn
     * whether it failed, since errors are only logged.
     */
    public void checklistDBsync3(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id);

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Push runs first so queued local inserts, updates and deletes reach the
                    // server before the pull writes server rows into the local store; the push
                    // covers every pending operation in this sync context.
                    syncContext.push().get();
                    // Pulls only the rows whose account_id matches this instance's account.
                    ChecklistTable.pull(query).get();

                } catch (Exception e) {
                    Log.i("errorSync",""+e);
                }
            }
        });
        // shutdown lets the already queued task run to the end but accepts no new tasks, so the
        // thread ends after this one sync.
        executorService.shutdown();
    }

    /**
     * Returns 0 when the read fails; getTotalCount reflects the inline count requested on the
     * query.
     */
    public int getChecklistCount() {
        int total_row = 0;
        try {
            // Counts only this account's rows; includeInlineCount asks for a total alongside the
            // rows, and the next lines read that total rather than the list size.
            Query query = QueryOperations.field("account_id").eq(account_id).includeInlineCount();

            MobileServiceList<Amrit_Checklist3> result = ChecklistTable.read(query).get();
            total_row = result.getTotalCount();
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return total_row;
    }

    public Amrit_Checklist3 getChecklistModel(String ID) {
        Amrit_Checklist3 checklist = new Amrit_Checklist3();
        try {
            Query tableQuery = QueryOperations.field("id").eq(ID);

            MobileServiceList<Amrit_Checklist3> result = ChecklistTable.read(tableQuery).get();
            // When nothing matches, get(0) throws and the exception is caught, so the caller gets
            // the blank object made above rather than null.
            checklist = result.get(0);
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return checklist;
    }

    public List<Amrit_Checklist3> getChecklist(String group_id, String subgroup_id) {
        List<Amrit_Checklist3> checklistItems = new ArrayList<>();
        try {
            // Filters only by group and subgroup; the list keeps the order the store returns and
            // stays empty if the read fails.
            Query tableQuery = QueryOperations.field("group_id").eq(group_id).and()
                    .field("subgroup_id").eq(subgroup_id);

            MobileServiceList<Amrit_Checklist3> result = ChecklistTable.read(tableQuery).get();
            checklistItems.addAll(result);
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return checklistItems;
    }

    public void delete(String ID) {
        // Only the id is set because the delete finds the row by id; the delete is queued locally
        // and sent to the server by the sync that follows.
        Amrit_Checklist3 item = new Amrit_Checklist3();
        item.setmId(ID);
        try {
            ChecklistTable.delete(item).get();
            checklistDBsync3();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void update(final Amrit_Checklist3 item) {
        try {
            ChecklistTable.update(item).get();
            // The local update is awaited first, so the sync started next finds it already queued.
            checklistDBsync3();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public Amrit_Checklist3 insert(Amrit_Checklist3 item) {
        try {
            // The item returned by insert replaces the argument; if the insert fails, the original
            // argument is returned unchanged.
            item = ChecklistTable.insert(item).get();
            checklistDBsync3();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return item;
    }

    /**
     * Runs each queued operation against the server during push and, on a version conflict,
     * returns the server's copy of the item instead of failing the operation.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson conflict = null;

            try {
                // accept hands the queued insert, update or delete to the processor, which makes
                // the remote call.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                //Version conflict, the server already has this item
                conflict = e;
            } catch (Throwable t) {
                // Only a wrapped version conflict is resolved here; any other failure is reported
                // so the operation stays pending.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    conflict = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (conflict != null) {
                //Server item wins
                result = conflict.getValue();

                if (result == null) {
                    //If we could not recover the item, lookup it from the remote table
                    try {
                        // Fetches the current server row using the operation's table name and item
                        // id; get() blocks on the network call.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();

                    } catch (Exception ex2) {
                        //We could not recover the last state from the remote table
                        throw new MobileServiceSyncHandlerException(ex2);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done once a push completes; the push result is ignored.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

}
