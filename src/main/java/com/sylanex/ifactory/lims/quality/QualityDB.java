/*
 * Keeps a device-local SQLite copy of the account's quality records and keeps it in step with the
 * Azure Mobile Apps table through an offline sync table. The constructor reads the account id,
 * gets the client, binds the sync table and initializes the shared local store once. Reads query
 * only the local store, while insert, update and delete change the local store first and then call
 * qualitySync, which pushes pending changes and pulls the account's unarchived rows on a
 * background thread. Write conflicts are settled by ConflictResolvingSyncHandler in favour of the
 * server copy.
 */
package com.sylanex.ifactory.lims.quality;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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

public class QualityDB {
    private Context context;
    private MobileServiceSyncTable<Amrit_Quality> syncTable;
    private MobileServiceClient mClient;
    /**
     * Read once in the constructor; every list query and the pull filter use it, so an account
     * change is only seen by instances created afterwards.
     */
    private String account_id;

    SharedValue shared;

    public QualityDB(Context c) {
        this.context = c;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        }
        // The table name here must match the one defined on the local store below, or reads and
        // pulls have no local table to use.
        this.syncTable = mClient.getSyncTable("Amrit_Quality", Amrit_Quality.class);
        initLocalStore();
    }

    /**
     * Defines the local column layout and initializes the client's sync context with it; every
     * exception is only logged, so a failed initialization leaves later reads to fail and return
     * empty results.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("qc_number", ColumnDataType.String);
            tableDefinition.put("testing_type", ColumnDataType.String);
            tableDefinition.put("material_type", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("assigned_to", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so once it is initialized later QualityDB
            // instances return here and the table definition is applied only on the first run.
            if (syncContext.isInitialized()) {
                return;
            } else {
                SQLiteLocalStore localStore = new SQLiteLocalStore(
                        mClient.getContext(), "Amrit_Quality", null, 2);
                localStore.defineTable("Amrit_Quality", tableDefinition);
                MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
                // get() blocks until initialization finishes, so reads made straight after the
                // constructor already find the local store ready.
                syncContext.initialize(localStore, handler).get();
            }

        } catch (final Exception e) {
            Log.i("error",""+e);
        }
    }

    /**
     * Called by the sync context for each queued operation during push; it returns the JSON the
     * local store should keep for that item.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailure = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailure = ex;

            } catch (Throwable throwable) {
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                preconditionFailure = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();

            }

            // On a conflict, keep the server's version of the item
            if (preconditionFailure != null) {
                // A precondition failure means the server row changed since the local copy was
                // taken; its value, when present, is that server row and replaces the local one.
                result = preconditionFailure.getValue();
                // When the failure carries no server row, the item is fetched from the remote
                // table by its id instead; a failed lookup is wrapped so the push reports it as a
                // sync error.
                if (result == null) {
                    try {
                        result = mClient
                                .getTable(operation.getTableName())
                                .lookUp(operation.getItemId())
                                .get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }

            }
            // With no conflict this is the processor's own result for the operation.
            return result;
        }
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

    /**
     * Runs push then pull on a fresh single-thread executor and returns it at once; errors are only
     * logged, so callers can tell when but not whether the sync finished.
     */
    public ExecutorService qualitySync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Query pullQuery = QueryOperations
                            .field("account_id").eq(account_id)
                            .and()
                            .field("archive").eq("0");
                    // Each get() blocks the worker thread, so the pull starts only after every
                    // pending local insert, update and delete has been pushed.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync",""+exception);
                }
            }
        });
        // shutdown() lets the already queued task run to the end and then ends the executor thread
        // instead of leaving it idle.
        executor.shutdown();
        return executor;
    }

    // get all Open Quality List
    public List<Amrit_Quality> getQualityListOpen() {
        List<Amrit_Quality> data  = new ArrayList<>();
        try {

            Query pullQuery =
                    QueryOperations
                            .field("account_id").eq(account_id)
                            .and()
                            .field("status").eq("1")
                            .orderBy("created_date", QueryOrder.Descending);

            data.addAll(syncTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return data;
    }

    // get all Completed Quality List
    public List<Amrit_Quality> getQualityListCompleted() {
        List<Amrit_Quality> data  = new ArrayList<>();
        try {

            Query pullQuery =
                    QueryOperations
                            .field("account_id").eq(account_id)
                            .and()
                            .field("status").eq("2")
                            .orderBy("created_date", QueryOrder.Descending);

            data.addAll(syncTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return data;
    }

    // get quality by Unique Id
    public Amrit_Quality getQualityDataModel(String quality_Id) {

        try {
            Query pullQuery =
                    QueryOperations
                            .field("id").eq(quality_Id);
            // An unknown id gives an empty result, so get(0) throws, and the catch then returns a
            // blank Amrit_Quality; callers never get null.
            return syncTable.read(pullQuery).get().get(0);
        } catch (Exception exception) {
            Log.i("name3",""+exception);
            return new Amrit_Quality();
        }
    }

    //update Quality again sync
    public void update(Amrit_Quality quality) {
        try {
            syncTable.update(quality).get();
            qualitySync();
        } catch (Exception exception) {
            Log.i("update",""+exception);
        }
    }

    //add Quality again sync
    public void insert(Amrit_Quality quality) {
        // Plant and section come from shared values, falling back to "Default-001" when none were
        // saved.
        String plant_id = shared.getValue("plant_id","Default-001");
        String section_id = shared.getValue("section_id","Default-001");

        quality.setPlant_id(""+plant_id);
        quality.setSection_id(""+section_id);
        // archive is set to "0" so the pull filter in qualitySync keeps this row on later syncs.
        quality.setArchive("0");

        try {
            syncTable.insert(quality).get();
            qualitySync();
        } catch (Exception exception) {
            Log.i("inser_error",""+exception);
        }
    }

    //delete Quality
    public void delete(String id) {
        // A stub carrying only the id is built, since deleting from the sync table needs nothing
        // else from the record.
        Amrit_Quality quality = new Amrit_Quality();
        quality.setmId(id);
        try {
            syncTable.delete(quality).get();
            qualitySync();
        } catch (Exception exception) {
            Log.i("error",""+exception);
        }
    }

}
