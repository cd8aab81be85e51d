/*
 * Stores approval decisions by account and source in a local SQLite table synced with Azure Mobile
 * Apps, and answers the app's queries about them. The constructor reads the account id, builds the
 * client, binds the table and defines the local store with a conflict handler. insert fills in
 * plant and archive values, writes the row locally and then starts a background push and pull.
 * Every query reads only the local copy and filters by account, then optionally by source, status
 * code and, in getApproved, the current user's id as team id.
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

/**
 * Offline-synced access to "Amrit_Approval_History". Each instance has its own client and sync
 * context, so its table is defined whether this class or ApprovalDB was built first.
 */
public class ApprovalHistoryDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Approval_History> approvalHistoryTable;


    private Context context;
    /**
     * Read once in the constructor and applied to every query and pull below.
     */
    private String account_id;
    /**
     * Kept as a field because insert and getApproved read further values (plant id, user id) each
     * time they run, not once at construction.
     */
    private SharedValue shared;

    public ApprovalHistoryDB(Context context){
        this.context=context;
        shared=new SharedValue(context);
        account_id=shared.getAccountId();
        AzureClient azureClient=new AzureClient(context);
        try {
            mClient=azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        approvalHistoryTable=mClient.getSyncTable("Amrit_Approval_History", Amrit_Approval_History.class);
        initLocalStore();
    }

    private void initLocalStore() {

        try {
            // Twelve string columns define the local table. status is later compared with the
            // strings "1" and "2", not with numbers.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("source_id", ColumnDataType.String);
            tableDefinition.put("source_name", ColumnDataType.String);

            tableDefinition.put("approval_id", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);

            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("comment", ColumnDataType.String);

            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // A context that is already set up keeps its store. AzureClient makes a new client,
            // with its own sync context, for each instance, so the table is defined here.
            if (syncContext.isInitialized()) {
                return;
            }
            // A separate database file named after the table, at schema version 1.
            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Approval_History", null, 1);
            localStore.defineTable("Amrit_Approval_History", tableDefinition);
            // Calling .get() blocks so the table exists before the constructor returns; any
            // failure is only logged.
            syncContext.initialize(localStore,
                    new ConflictResolvingSyncHandler()).get();

        }
        catch(Exception e)
        {

            Log.i("error", ""+e);
        }
    }

    public void approvalHistorySync(){
        // A fresh single-thread executor per call; shutdown() lets the task finish and then ends
        // the thread, so calls return at once and several syncs can overlap.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id);
                    // The pending local changes are pushed and awaited first. Only then does the
                    // pull fetch this account's history rows into the local table.
                    final ListenableFuture<Void> syncFuture=  mClient.getSyncContext().push();
                    syncFuture.get();
                    approvalHistoryTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", ""+exception);

                }
            }
        });
        executor.shutdown();

    }

    /**
     * Used for each operation sent during a push. On a precondition failure, the server's copy of
     * the row becomes the operation's result, so it replaces the local change.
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
                // A throwable whose cause is not a precondition failure is reported as the
                // original error.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException =
                            (MobileServicePreconditionFailedExceptionJson)(exc.getCause());
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }

            if (preconditionFailedException != null) {
                // Handle conflicts on insert or updates
                result = preconditionFailedException.getValue();

                // The exception may carry no server row. In that case the row is looked up on the
                // server by table and item id, and a failed lookup fails the operation.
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
     * Every history row for the account, across all sources and statuses; a failure gives an empty
     * list.
     */
    public List<Amrit_Approval_History> getApprovalList(){

        List<Amrit_Approval_History> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id);
            list.addAll(approvalHistoryTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }


    /**
     * Rows for one source in any status.
     */
    public List<Amrit_Approval_History> getApprovalListBySource(String soure_id){

        List<Amrit_Approval_History> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id)
                    .and().field("source_id").eq(soure_id);
            list.addAll(approvalHistoryTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }


    /**
     * Rows for the source with status "1" whose team_id equals the user id stored in shared
     * values. The list is empty unless the current user has such a row.
     */
    public List<Amrit_Approval_History> getApproved(String source_id){

        List<Amrit_Approval_History> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id)
                    .and().field("source_id").eq(source_id)
                    .and().field("status").eq("1")
                    .and().field("team_id").eq(shared.getUserID())
                    ;
            list.addAll(approvalHistoryTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }


    /**
     * Overload of the no-argument getApprovalList: the same source and status "1" filter as
     * getApproved, but for every team.
     */
    public List<Amrit_Approval_History> getApprovalList(String source_id){

        List<Amrit_Approval_History> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id)
                    .and().field("source_id").eq(source_id)
                    .and().field("status").eq("1");
            list.addAll(approvalHistoryTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }

    /**
     * The same source filter as above, with status "2".
     */
    public List<Amrit_Approval_History> getRejectList(String source_id){

        List<Amrit_Approval_History> list= new ArrayList<>();
        try {
            Query queryQuery = QueryOperations.field("account_id").eq(account_id)
                    .and().field("source_id").eq(source_id)
                    .and().field("status").eq("2");
            list.addAll(approvalHistoryTable.read(queryQuery).get());

        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return list;
    }

    /**
     * Queries the local store by row id; when nothing matches, get(0) throws, and the empty model
     * created above is returned instead of null.
     */
    public Amrit_Approval_History getApprovalModelByRowID(String id){
        Amrit_Approval_History approval=new Amrit_Approval_History();
        try {
            Query queryQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Approval_History> modelList=approvalHistoryTable.read(queryQuery).get();
            approval=modelList.get(0);
        }
        catch (Exception e){
            Log.i("name3", ""+e);
        }
        return approval;
    }

    public void insert(Amrit_Approval_History model){
        // The plant id comes from shared values with "Default-001" as the fallback given here; a
        // null result also sets "Default-001".
        String plantId=shared.getValue("plant_id", "Default-001");
        if (plantId != null) {
            model.setPlant_id(""+plantId);
        }
        else {
            model.setPlant_id("Default-001");
        }
        // Every inserted row starts with archive "0".
        model.setArchive("0");
        try {
            // The local insert blocks the caller until it finishes; the sync then runs in the
            // background. A failed insert is logged and no sync starts.
            approvalHistoryTable.insert(model).get();
            // Each successful insert starts its own background sync, so several inserts in a row
            // each push and pull.
            approvalHistorySync();
        }
        catch (Exception e){
            Log.i("error", ""+e);
        }
    }


}
