/*
 * Stores quality tasks in an offline SQLite cache through an Azure Mobile Apps sync table, and
 * syncs that cache with the server. The constructor gets the client, binds the sync table, and
 * sets up the local store unless the client's sync context is already initialized. Reads query
 * only the local store, while insert, update and delete write locally and then start
 * qualityTaskSync, which pushes queued changes and pulls this account's rows on a background
 * thread. Errors are logged and swallowed, so callers get an empty list, a blank model, or no sign
 * of failure. During a push, ConflictResolvingSyncHandler returns the server's copy when a write
 * hits a version conflict.
 */
package com.sylanex.ifactory.lims.quality.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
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

public class QualityTaskDB {


    private MobileServiceClient mClient;

    private MobileServiceSyncTable<Amrit_Quality_Task> syncTable;

    SharedValue shared;
    private Context context;
    /**
     * Read once at construction; every query here filters on this account.
     */
    private String account_id;




    public QualityTaskDB(Context context){

        this.context=context;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();


        AzureClient azureClient=new AzureClient(this.context);


        try {

            // If this throws, mClient stays null and the getSyncTable call below throws a
            // NullPointerException out of the constructor.
            mClient=azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        syncTable = mClient.getSyncTable("Amrit_Quality_Task", Amrit_Quality_Task.class);
        initLocalStore();



    }


    // Defines the local offline cache, tables, and sync handler.
    private void initLocalStore()   {

        try {
            // Schema for the local cache table; every column, including dates, is stored as a
            // String.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("qc_id", ColumnDataType.String);

            tableDefinition.put("qc_number", ColumnDataType.String);
            tableDefinition.put("sample_id", ColumnDataType.String);
            tableDefinition.put("sample_type", ColumnDataType.String);
            tableDefinition.put("sample_type_index", ColumnDataType.String);

            tableDefinition.put("testing_date", ColumnDataType.String);

            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("col1", ColumnDataType.String);
            tableDefinition.put("col2", ColumnDataType.String);
            tableDefinition.put("col3", ColumnDataType.String);
            tableDefinition.put("col4", ColumnDataType.String);
            tableDefinition.put("col5", ColumnDataType.String);
            tableDefinition.put("col6", ColumnDataType.String);
            tableDefinition.put("col7", ColumnDataType.String);
            tableDefinition.put("col8", ColumnDataType.String);
            tableDefinition.put("col9", ColumnDataType.String);
            tableDefinition.put("col10", ColumnDataType.String);
            tableDefinition.put("col11", ColumnDataType.String);
            tableDefinition.put("col12", ColumnDataType.String);

            tableDefinition.put("col13", ColumnDataType.String);
            tableDefinition.put("col14", ColumnDataType.String);
            tableDefinition.put("col15", ColumnDataType.String);
            tableDefinition.put("col16", ColumnDataType.String);
            tableDefinition.put("col17", ColumnDataType.String);
            tableDefinition.put("col18", ColumnDataType.String);

            tableDefinition.put("col19", ColumnDataType.String);
            tableDefinition.put("col20", ColumnDataType.String);
            tableDefinition.put("col21", ColumnDataType.String);
            tableDefinition.put("col22", ColumnDataType.String);
            tableDefinition.put("col23", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Returns before any store is created if the sync context was already initialized, so
            // the table is defined only by the first call on that context.
            if (syncContext.isInitialized())
                return;

            // Opens a local SQLite database named "Amrit_Quality_Task" at schema version 3, with
            // no cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Quality_Task", null, 3);

            localStore.defineTable("Amrit_Quality_Task", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until the context is ready; a failure is caught and logged below, leaving the
            // sync context uninitialized.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {

            Log.i("error", ""+e);
        }
    }


    public ExecutorService qualityTaskSync() {
        // Each call makes its own single-thread executor; shutting it down right after submitting
        // lets the one task finish and then ends the thread, and the returned executor lets a
        // caller await it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The pull is limited to this account's rows whose archive field is "0".
                    Query query= QueryOperations.field("account_id").eq(account_id).and()
                            .field("archive").eq("0");

                    // Queued local changes are pushed before the pull, so they reach the server
                    // before fresh server rows are fetched.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(query).get();


                } catch (final Exception e) {
                    Log.i("errorSync",""+e);

                }
            }
        });

        executor.shutdown();
        return executor;
    }

    public List<Amrit_Quality_Task> getQCTaskList(String qc_id) {


        List<Amrit_Quality_Task> aList = new ArrayList<>();


        try {

            // Only the local cache is read, with the newest created_date first; no sync happens
            // here.
            Query queryExecute = QueryOperations.field("account_id").eq(account_id).and().field("qc_id").eq(qc_id)
                    .orderBy("created_date", QueryOrder.Descending);
            aList.addAll(syncTable.read(queryExecute).get());



        } catch (Exception e) {

            Log.i("name3", "" + e);

        }

        return aList;
    }

    public Amrit_Quality_Task getQCTaskDataModel(String id) {

        Amrit_Quality_Task qcTaskModel = new Amrit_Quality_Task();

        try {
            Query queryExecute = QueryOperations.field("id").eq(id);


            List<Amrit_Quality_Task> list = syncTable.read(queryExecute).get();

            // If no row has this id, get(0) throws, the exception is logged, and the empty model
            // created above is returned.
            qcTaskModel = list.get(0);

        } catch (Exception e) {

            Log.i("name3", "" + e);

        }


        return qcTaskModel;

    }




    //sync tables update
    public void update(Amrit_Quality_Task item) {



        try {
            // Writes to the local cache and queues the change; the sync started next is not
            // awaited, so this returns before the server has the update.
            syncTable.update(item).get();
            qualityTaskSync();


        } catch (Exception e) {
            Log.i("update",""+e);

        }


    }

    //sync tables insert

    public void insert(Amrit_Quality_Task item) {

        // Uses the stored plant id, or the fallback "Default-001" when none is saved.
        item.setPlant_id(""+shared.getValue("plant_id","Default-001"));

        try {

            syncTable.insert(item).get();
            qualityTaskSync();

        } catch (Exception e) {


            Log.i("inser_error",""+e);
        }
    }

    public void delete(String id)  {

        // Only the id is set because a delete needs just the key.
        Amrit_Quality_Task item = new Amrit_Quality_Task();
        item.setmId(id);
        try {

            syncTable.delete(item).get();
            qualityTaskSync();

        } catch (Exception e) {
            Log.i("error",""+e);


        }
    }




    //conflict resolving  class

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {


        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {


            JsonObject result = null;

            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);

            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedException = ex;

            } catch (Throwable error) {

                // Errors other than a version conflict abort the push; a conflict may also arrive
                // wrapped as the cause of another exception.
                if (!(error.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(error);
                }
                MobileServicePreconditionFailedExceptionJson cause =
                        (MobileServicePreconditionFailedExceptionJson)error.getCause();
                preconditionFailedException = cause;
            }

            if (preconditionFailedException != null) {

                // On a conflict the server's current copy carried by the exception is returned in
                // place of the local change, so the server version wins.
                result = preconditionFailedException.getValue();

                if (result == null) {


                    try {
                        MobileServiceJsonTable table = mClient
                                .getTable(operation.getTableName());


                        // If the exception carries no copy, the item is fetched by id straight
                        // from the remote table; a failure here aborts the push.
                        result = table.lookUp(operation.getItemId()).get();
                    }
                    catch (Exception exception )  {

                        throw new MobileServiceSyncHandlerException(exception);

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
}
