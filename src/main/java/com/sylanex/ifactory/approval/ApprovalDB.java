/*
 * Keeps the account's approval records in a local SQLite copy that syncs with an Azure Mobile Apps
 * table. The constructor reads the account id, gets a client and binds the sync table. It then
 * defines the local store with a column map and a conflict handler, which has to happen before any
 * read or sync. After that, the read methods query only the local copy. approvalSync pushes
 * pending local changes and then pulls the account's rows on a background thread, so server
 * changes show up in reads only after a sync completes.
 */
package com.sylanex.ifactory.approval;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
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

public class ApprovalDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Approval> approvalTable;



    private Context context;
    /**
     * Read once in the constructor; every query and pull here filters on it, so a different
     * account needs a new instance.
     */
    private String account_id;


    public ApprovalDB(Context context){
        this.context=context;
        SharedValue shared=new SharedValue(context);
        account_id=shared.getAccountId();
        AzureClient azureClient=new AzureClient(context);
        try {
            mClient=azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        approvalTable=mClient.getSyncTable("Amrit_Approval", Amrit_Approval.class);
        initLocalStore();
    }

    private void initLocalStore() {

        try {
            // Every column, count and created_date included, is stored as a string in the local
            // table; the keys name the local columns for the model's fields.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("approval_id", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);
            tableDefinition.put("count", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // A context that is already set up keeps its store. AzureClient makes a new client,
            // with its own sync context, for each instance, so the table is defined here.
            if (syncContext.isInitialized()) {
                return;
            }
            // The database file and its table share the name "Amrit_Approval", at schema version
            // 1.
            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Approval", null, 1);
            localStore.defineTable("Amrit_Approval", tableDefinition);
            // Calling .get() blocks until the store is ready, so reads made after the constructor
            // find the table defined. A failure here is only logged, and the constructor still
            // returns.
            syncContext.initialize(localStore,
                    new ApprovalDB.ConflictResolvingSyncHandler()).get();

        }
        catch(Exception e)
        {

            Log.i("error", ""+e);
        }
    }

    public void approvalSync(){
        // Each call gets its own single-thread executor. shutdown() lets the submitted task finish
        // and then ends the thread, so the caller never waits, and overlapping calls can run at
        // the same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id);
                    // The push is awaited before the pull, so local changes reach the server
                    // before the pull writes server rows into the local table. The push covers the
                    // whole sync context; the pull fetches only this account's rows.
                    final ListenableFuture<Void> syncFuture=  mClient.getSyncContext().push();
                    syncFuture.get();
                    approvalTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    // A failed push or pull is only logged; the caller is never told.
                    Log.i("errorSync", ""+exception);

                }
            }
        });
        executor.shutdown();

    }

    /**
     * Used for each operation sent during a push. When the server rejects one with a precondition
     * failure, the server's copy of the row becomes the operation's result, so the server version
     * is kept in place of the local change.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(
                RemoteTableOperationProcessor processor,
                TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson exc) {
                preconditionFailedException = exc;
            } catch (Throwable exc) {
                // Any other failure counts as a conflict only when it wraps a precondition failure;
                // otherwise it is passed on so the operation stays pending.
                if (!(exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(exc);
                }
                preconditionFailedException =
                        (MobileServicePreconditionFailedExceptionJson)(exc.getCause());
            }

            if (preconditionFailedException != null) {
                // Handle conflicts on insert or updates
                result = preconditionFailedException.getValue();

                // The exception may carry no server row. In that case the row is fetched from the
                // server by table name and item id, and a failed lookup fails the operation.
                if (result == null) {
                    try {
                        result = mClient
                                .getTable(operation.getTableName())
                                .lookUp(operation.getItemId())
                                .get();
                    } catch (Exception lookupexc) {
                        throw new MobileServiceSyncHandlerException(lookupexc);
                    }
                }
            }

            return result;
        }

        @Override
        public void onPushComplete(
                MobileServicePushCompletionResult result)
                    {
        }
    }


    /**
     * Reads only the local store, limited to the account; any failure is logged and gives an empty
     * list, not an exception.
     */
    public List<Amrit_Approval> getApprovalList(){

        List<Amrit_Approval> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id);
            list.addAll(approvalTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }

    /**
     * Queries the local store by row id. When nothing matches, get(0) throws, the error is logged,
     * and the empty model created above is returned instead of null.
     */
    public Amrit_Approval getApprovalModelByRowID(String id){
        Amrit_Approval approval=new Amrit_Approval();
        try {
            Query queryQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Approval> modelList=approvalTable.read(queryQuery).get();
            approval=modelList.get(0);
        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return approval;
    }


}
