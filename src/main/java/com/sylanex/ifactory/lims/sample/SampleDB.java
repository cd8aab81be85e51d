/*
 * Wraps the Azure Mobile Apps offline sync table "Amrit_Sample" for one account. The constructor
 * reads the stored account id, gets a client from AzureClient and sets up a SQLite local store
 * once per sync context. Reads query that local store synchronously, filtering by account, status
 * and fuel_flag and ordering newest created_date first. Writes go to the local store first and
 * then start sampleSync, which pushes pending changes and pulls the account's unarchived rows on a
 * background thread. When a pushed change fails a server precondition,
 * ConflictResolvingSyncHandler returns the server's copy of the item.
 */
package com.sylanex.ifactory.lims.sample;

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

public class SampleDB {

    /**
     * Client from AzureClient; its sync context is shared by syncTable, initLocalStore and
     * sampleSync.
     */
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Sample> syncTable;
    private Context context;
    /**
     * Account whose rows every list query and the pull select; it is read once in the constructor,
     * so a later change in SharedValue is seen only by new SampleDB instances.
     */
    private String account_id;
    /**
     * Source of account_id, plant_id and section_id.
     */
    SharedValue shared;

    public SampleDB(Context context) {
        this.context = context;
        shared = new SharedValue(this.context);
        // There is no default, so when nothing is stored under account_id the field is null.
        account_id = shared.getValue("account_id", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // If the URL is malformed, the exception is only printed and mClient keeps its null
            // value.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The table name matches the local table that initLocalStore defines.
        syncTable = mClient.getSyncTable("Amrit_Sample", Amrit_Sample.class);
        initLocalStore();
    }

    /**
     * Defines the local SQLite table and initializes the sync context with it and the conflict
     * handler, at most once per sync context; any failure is only logged.
     */
    private void initLocalStore() {

        try {
            // Every column is stored as a string, which is why the queries compare status, archive
            // and fuel_flag against string values such as "2" or "0".
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("sample_id", ColumnDataType.String);
            tableDefinition.put("source_type", ColumnDataType.String);
            tableDefinition.put("sample_type", ColumnDataType.String);
            tableDefinition.put("sample_type_index", ColumnDataType.String);
            tableDefinition.put("mines_location", ColumnDataType.String);
            tableDefinition.put("other_location", ColumnDataType.String);
            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("gps_coordinate", ColumnDataType.String);
            tableDefinition.put("gps_address", ColumnDataType.String);
            tableDefinition.put("video_local_path", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("video_url", ColumnDataType.String);
            tableDefinition.put("received_by", ColumnDataType.String);
            tableDefinition.put("received_date", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("sample_number", ColumnDataType.String);
            tableDefinition.put("pile_number", ColumnDataType.String);
            tableDefinition.put("image_url", ColumnDataType.String);

            tableDefinition.put("link_sample_id", ColumnDataType.String);

            tableDefinition.put("acl_code", ColumnDataType.String);
            tableDefinition.put("decode_number", ColumnDataType.String);
            tableDefinition.put("decode_remark", ColumnDataType.String);
            tableDefinition.put("decode_by", ColumnDataType.String);
            tableDefinition.put("decode_date", ColumnDataType.String);
            tableDefinition.put("weight", ColumnDataType.String);
            tableDefinition.put("fuel_flag", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // An already initialized context keeps its existing store and handler, so creating
            // more SampleDB instances doesn't define the table again.
            if (syncContext.isInitialized())
                return;

            // Local database named after the table, with no cursor factory and schema version 8.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Sample", null, 8);
            localStore.defineTable("Amrit_Sample", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization completes, so the constructor returns with the
            // store either ready or with the failure logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {

            Log.i("error", "" + e);
        }
    }


    /**
     * Handler for every operation pushed from the local queue: it runs the operation against the
     * server, and on a precondition failure it returns the server's current item instead of
     * failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                // Sends this queued insert, update or delete to the server; the returned JSON is
                // the server's version of the item.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                // there was a precondition failed error,
                // but don't take any immediate action, we may be able to return
                // a latest value handled by a different handler
                preconditionFailedException = ex;
            } catch (Throwable e) {
                // The precondition failure can also arrive wrapped as the cause of another
                // throwable; anything else aborts this operation as a sync handler exception.
                if (!(e.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(e);
                }
                MobileServicePreconditionFailedExceptionJson exc = (MobileServicePreconditionFailedExceptionJson) e.getCause();
                preconditionFailedException = exc;
            }

            //  handle the PreconditionFailedExceptionJson, if the value it provides
            // is null, perform an additional fetch using a lookUp
            // otherwise, use the item that is contained in the exception
            if (preconditionFailedException != null) {
                // The server's current item carried by the exception becomes the result.
                result = preconditionFailedException.getValue();

                if (result == null) {
                    try {

                        // Fetches the current item from the online table by the operation's item
                        // id; get() blocks the push thread until it arrives.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            // Null here only when the operation itself returned null and no precondition failure
            // occurred.
            return result;

        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }


    /**
     * Pushes local changes, then pulls this account's unarchived samples in the background
     * **/

    public ExecutorService sampleSync() {
        // A new single-thread executor per call; shutdown below lets the queued task finish and
        // then releases the thread, and callers see the sync end through the returned executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Only rows of this account with archive "0" are pulled into the local store.
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // Push runs first so that queued local inserts, updates and deletes reach the
                    // server before the pull refreshes local rows. Both get() calls keep the task
                    // running until each step ends, so the executor terminates only after the
                    // pull.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(query).get();
                } catch (final Exception e) {

                    // A failure in push or pull is only logged; the executor still terminates, so
                    // a caller can't tell success from failure.
                    Log.i("errorSync-tool", "" + e);
                }
            }
        });

        executor.shutdown();
        return executor;
    }


    /**
     * Collected non-fuel samples: status "2" or "5" for this account with fuel_flag "0", newest
     * created_date first. read(...).get() blocks the calling thread until the local store answers,
     * and on any error the list comes back empty.
     */
    public List<Amrit_Sample> geCollectedtSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("status").eq("2").or().field("status").eq("5");

            Query query1 = QueryOperations.field("account_id").eq(account_id).and().add(query).and().field("fuel_flag").eq("0").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query1).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Fuel counterpart of geCollectedtSampleList: fuel_flag "1", and status "6" also counts as
     * collected.
     */
    public List<Amrit_Sample> geCollectedtFuelSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("status").eq("2").or().field("status").eq("5").or().field("status").eq("6");

            Query query1 = QueryOperations.field("account_id").eq(account_id).and().add(query).and().field("fuel_flag").eq("1").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query1).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Non-fuel samples of this account with exactly the given status; a status with no rows gives
     * an empty list.
     */
    public List<Amrit_Sample> getSampleList(String status) {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq(status).and().field("fuel_flag").eq("0").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Every non-fuel sample of this account, whatever its status.
     */
    public List<Amrit_Sample> getSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("fuel_flag").eq("0").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Gives the same rows as getSampleList("3").
     */
    public List<Amrit_Sample> getReceivedSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq("3").and().field("fuel_flag").eq("0").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }


    /**
     * Fuel samples of this account with exactly the given status.
     */
    public List<Amrit_Sample> getFuelSampleList(String status) {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq(status).and().field("fuel_flag").eq("1").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Every fuel sample of this account, whatever its status.
     */
    public List<Amrit_Sample> getFuelSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("fuel_flag").eq("1").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Gives the same rows as getFuelSampleList("3").
     */
    public List<Amrit_Sample> getFuelReceivedSampleList() {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq("3").and().field("fuel_flag").eq("1").orderBy("created_date", QueryOrder.Descending);

            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Returns the first local row with this id, from any account. When none matches, get(0)
     * throws, the error is logged and a new empty Amrit_Sample is returned rather than null.
     */
    public Amrit_Sample getSampleByID(String id) {
        Amrit_Sample sample = new Amrit_Sample();
        try {
            Query query = QueryOperations.field("id").eq(id);
            sample = syncTable.read(query).get().get(0);
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return sample;
    }


    /**
     * Every local row with this id, from any account; empty if none matches.
     */
    public List<Amrit_Sample> getSampleListByID(String id) {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(id);
            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Matches sample_id from any account; SampleList uses it to resolve a row's link_sample_id.
     */
    public List<Amrit_Sample> getSampleListBySampleID(String sample_id) {
        List<Amrit_Sample> resultList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("sample_id").eq(sample_id);
            resultList.addAll(syncTable.read(query).get());
        } catch (final Exception e) {

            Log.i("name3", "" + e);
        }

        return resultList;
    }

    /**
     * Stamps the item with the stored plant and section, or "Default-001" when none is stored, and
     * with archive "0" so later pulls, which select archive "0", keep it. It then inserts locally
     * and starts a background sync that isn't awaited, so the method returns before the push.
     */
    public void insert(Amrit_Sample itemInsert) {

        String plant_id = shared.getValue("plant_id", "Default-001");
        String section_id = shared.getValue("section_id", "Default-001");

        itemInsert.setPlant_id("" + plant_id);
        itemInsert.setSection_id("" + section_id);
        itemInsert.setArchive("0");

        try {
            // get() waits only for the local insert.
            syncTable.insert(itemInsert).get();
            sampleSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }

    }

    /**
     * Updates the local row with the same id and starts a background sync; errors are only logged.
     */
    public void update(Amrit_Sample upsertItem) {
        try {
            syncTable.update(upsertItem).get();
            sampleSync();
        } catch (Exception e) {
            Log.i("toolsupdate", "" + e);
        }
    }

    /**
     * The delete is keyed by id, so an item holding only that id is passed to the sync table; the
     * background sync then carries the delete to the server.
     */
    public void delete(String id) {
        Amrit_Sample delete = new Amrit_Sample();
        delete.setmId(id);

        try {
            syncTable.delete(delete).get();
            sampleSync();
        } catch (final Exception e) {

            Log.i("error", "" + e);
        }
    }
}
