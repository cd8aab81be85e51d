/*
 * Holds work-order labor entries (person, code, rate, time, cost, note) in an offline SQLite table
 * synced with a backend table for the account id in shared values. The constructor obtains the
 * client, binds the sync table and initializes the local store when the sync context is not yet
 * set up. Queries list entries by work order, by work order and user, or fetch one entry by id,
 * all from the local store. Each insert, update or delete is written locally and then triggers a
 * background sync that pushes queued changes and pulls the account's unarchived entries. An inner
 * handler settles push conflicts with the server's row.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.labor.Amrit_WO_Labor;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaborDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_Labor> laborTable;

    /**
     * Set once from shared values, or null when none is stored; every query here except the by-id
     * lookup filters on it.
     */
    private String account_id;
    private Context context;

    public LaborDB(Context context) {
        this.context = context;
        SharedValue sharedValue = new SharedValue(this.context);
        this.account_id = sharedValue.getValue("account_id", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // On a malformed URL, the stack trace is printed and mClient is left null.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Operations on this table go to the local store that initLocalStore defines under the
        // same name.
        laborTable = mClient.getSyncTable("Amrit_WO_Labor", Amrit_WO_Labor.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {

            // Rate, time and cost are declared as strings like all other columns, so any
            // arithmetic on them happens elsewhere.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("user_id", ColumnDataType.String);
            tableDefinition.put("labor_name", ColumnDataType.String);
            tableDefinition.put("labor_code", ColumnDataType.String);
            tableDefinition.put("labor_rate", ColumnDataType.String);
            tableDefinition.put("labor_time", ColumnDataType.String);
            tableDefinition.put("labor_cost", ColumnDataType.String);
            tableDefinition.put("labor_note", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the context was already initialized, the method stops here without registering
            // this table.
            if (syncContext.isInitialized())
                return;

            // SQLite database named after the table, default cursor factory, schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_Labor", null, 2);
            localStore.defineTable("Amrit_WO_Labor", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks so that the store is ready before the constructor finishes.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // A setup error is only logged.
            Log.i("Amrit_WO_Labor", ""+e);
        }
    }

    public ExecutorService laborSync() {
        // A new single-thread executor is created on every call.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                            .and().field("archive").eq("0");
                    // The push sends all queued local operations before the pull; if it throws,
                    // the pull does not run.
                    mClient.getSyncContext().push().get();
                    // The pull takes only entries for this account with archive "0".
                    laborTable.pull(pullQuery).get();
                } catch (Exception e) {

                    Log.i("errorLaborDB", ""+e);
                }
            }
        });
        // shutdown stops new submissions but lets the sync task finish; the caller may await
        // termination on the returned executor.
        executorService.shutdown();
        return executorService;
    }

    /**
     * A local-store read by account and work order, without an archive filter; an empty list comes
     * back on error.
     */
    public List<Amrit_WO_Labor> getLaborWOList(String wo_id){
        List<Amrit_WO_Labor> laborList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(this.account_id)
                    .and().field("wo_id").eq(wo_id);

            List<Amrit_WO_Labor> result = laborTable.read(query).get();
            laborList.addAll(result);
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
        return laborList;
    }

    /**
     * Narrows the work-order list to one user; like the other reads, it ignores the archive flag
     * and returns an empty list on failure.
     */
    public List<Amrit_WO_Labor> getLaborBuUserId(String user_id, String wo_id){
        List<Amrit_WO_Labor> laborList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(this.account_id)
                    .and().field("wo_id").eq(wo_id)
                    .and().field("user_id").eq(user_id);

            List<Amrit_WO_Labor> result = laborTable.read(query).get();
            laborList.addAll(result);
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
        return laborList;
    }

    public Amrit_WO_Labor getLaborModelById(String id) {
        Amrit_WO_Labor modell = new Amrit_WO_Labor();

        try {
            // Filters only on id, not on account.
            Query query = QueryOperations.field("id").eq(id);

            List<Amrit_WO_Labor> result = laborTable.read(query).get();
            // The loop keeps the last match, so with no match the method returns the blank entry
            // made above, never null; with one match, that entry.
            for (Amrit_WO_Labor item : result) {
                modell = item;
            }
        } catch (Exception e) {
            // A failed read is logged and the blank entry is returned.
            Log.i("name3", ""+e);
        }
        return modell;
    }

    public String insert(Amrit_WO_Labor item){
        // Saved as unarchived so the pull filter will include it.
        item.setArchive("0");
        try {
            // Waits for the local insert only; the sync started next carries it to the server.
            Amrit_WO_Labor entity = laborTable.insert(item).get();

            // Fire-and-forget, so the id may be returned before the push is done.
            laborSync();
            return entity.getmId();
        } catch (Exception e) {
            // "0" is returned on any failure.
            return "0";
        }
    }

    public void update(Amrit_WO_Labor labor){
        try {
            laborTable.update(labor).get();
            laborSync();
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }

    public void delete(String id){
        // Deletion needs only the id, so the rest of the entry is left blank.
        Amrit_WO_Labor item = new Amrit_WO_Labor();
        item.setmId(id);
        try {
            laborTable.delete(item).get();
            laborSync();
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }

    /**
     * Attached to the sync context, it carries each pushed operation to the server and maps
     * precondition-failure conflicts to the server's row.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException{
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson cex = null;
            try {
                // The processor performs the queued operation on the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                cex = ex;
            } catch (Throwable ex) {
                // Any other failure is treated as a conflict only when it wraps a precondition
                // failure; otherwise it is rethrown so the operation stays queued.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    cex = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            if(cex != null){
                // A conflict's resolved row becomes the value handed back to the sync context.
                result = handleConflict(operation, cex, result);
            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }

        // Uses the server's copy of the item, looking it up when the conflict carries none
        private JsonObject handleConflict(TableOperation operation, MobileServicePreconditionFailedExceptionJson conflict, JsonObject result) throws MobileServiceSyncHandlerException{

            // The passed-in result is overwritten with the row carried by the conflict.
            result = conflict.getValue();
            if(result == null){

                try {
                    // Falls back to a blocking by-id lookup on the online table when the conflict
                    // carries no row.
                    result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();

                } catch (Exception ex) {
                    // If the lookup fails, the error reaches the sync context as a handler
                    // exception.
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            return result;
        }

    }
}
