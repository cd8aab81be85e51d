/*
 * Keeps work-order remarks in an offline SQLite table that mirrors the server table through the
 * Azure Mobile Apps sync framework. The constructor binds the sync table and sets up the local
 * store with a conflict handler. Reads run against that local copy. Insert, update and delete
 * write locally and then start remarkSync in the background, which pushes pending changes and
 * pulls the account's non-archived remarks. The nested handler settles version conflicts during a
 * push by taking the server's copy of the item.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.remark.Amrit_WO_Remark;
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

public class RemarkDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_Remark> remarkTable;
    private Context context;
    /**
     * Read once from SharedValue in the constructor; every query filters on it, so a change of
     * account needs a new instance.
     */
    private String account_id;

    public RemarkDB(Context context){
        this.context=context;
        SharedValue sharedValue=new SharedValue(context);
        account_id=sharedValue.getValue("account_id",null);

        AzureClient azureClient=new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The name must match the table defined in initLocalStore and the server table, since
        // reads, pushes and pulls all address it by this name.
        remarkTable = mClient.getSyncTable("Amrit_WO_Remark", Amrit_WO_Remark.class);

        initLocalStore();
    }

    /**
     * Defines the local columns, all held as strings, and initializes the client's sync context
     * with a SQLite store and the conflict handler below; any failure is only logged and the
     * constructor still returns.
     */
    private void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context was already initialized, this table definition and
            // handler are not applied.
            if (syncContext.isInitialized())
                return;

            // Database file named Amrit_WO_Remark, default cursor factory, schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_Remark", null, 2);
            localStore.defineTable("Amrit_WO_Remark", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until setup has finished or failed, so the constructor returns only
            // after that.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Amrit_WO_Remark",""+e);
        }
    }

    /**
     * Runs one push-then-pull pass on a fresh single-thread executor and returns at once. shutdown
     * lets the queued pass finish but accepts no more tasks, so a caller can only await
     * termination to know when the pass ended.
     */
    public ExecutorService remarkSync()
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override public void run() {
                try {
                    // Only this account's rows whose archive is the string "0" are pulled, which
                    // is why insert sets that value.
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // The push sends every pending local operation of the sync context, not only
                    // remarks, before the pull refreshes local rows.
                    mClient.getSyncContext().push().get();
                    remarkTable.pull(query).get();
                } catch (final Exception e) {
                    Log.i("errorRemarkDB",""+e);
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Reads only the local store, so it shows what the last pull and local writes left there;
     * archived rows are not filtered out. Returns an empty list when the read fails.
     */
    public List<Amrit_WO_Remark> getWoRemarkList(String wo_id){
        List<Amrit_WO_Remark> remarkArrayList= new ArrayList<Amrit_WO_Remark>();
        MobileServiceList<Amrit_WO_Remark> allRemarks;

        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id);
            allRemarks=remarkTable.read(query).get();
            remarkArrayList.addAll(allRemarks);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return remarkArrayList;
    }

    /**
     * Marks the remark unarchived, inserts it locally and starts a background sync without
     * waiting. Returns the id of the stored item, or "0" when the insert fails.
     */
    public String insert(Amrit_WO_Remark remark)
    {
        String remarkId="";
        remark.setArchive("0");
        try{
            Amrit_WO_Remark returnedRemark=remarkTable.insert(remark).get();
            // The sync runs on its own thread, so the id read below comes from the local insert.
            remarkSync();
            remarkId=returnedRemark.getmId();
        }
        catch (Exception ex)
        {
            remarkId="0";
        }

        return remarkId;
    }

    /**
     * Saves the change locally, then starts a background push and pull; failures are only logged.
     */
    public void update(Amrit_WO_Remark remark)
    {
        try{
            remarkTable.update(remark).get();
            remarkSync();
        }catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
    }

    public void delete(String remarkID)
    {
        // A delete needs only the item id, so a bare remark carrying just that id stands for the
        // row.
        Amrit_WO_Remark deleteRemark= new Amrit_WO_Remark();
        deleteRemark.setmId(remarkID);

        try {
            remarkTable.delete(deleteRemark).get();
            remarkSync();
        } catch (Exception ex) {
            Log.i("ex",""+ex);
        }
    }

    /**
     * Called for each queued operation during a push. A precondition failure, thrown directly or
     * as the cause of another exception, makes the server's copy of the item the result; any other
     * error aborts the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson mPreConditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preConditionException) {
                mPreConditionException = preConditionException;
            } catch (Throwable exception) {
                // Treat the original exception as a precondition exception when its cause is one
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    mPreConditionException = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }
            if (mPreConditionException != null) {
                // Use the server version of this item as the result
                result = mPreConditionException.getValue();
                // If the server version of this item is missing
                if (result == null) {
                    try {
                        // Lookup the item
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e2) {
                        // Throw the exception to abort the sync
                        throw new MobileServiceSyncHandlerException(e2);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done when a push ends; its status is not checked.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)
        {
        }
    }
}
