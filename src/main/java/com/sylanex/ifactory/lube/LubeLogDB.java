/*
 * Stores lube log records in a local SQLite table that the Azure Mobile Apps offline sync keeps in
 * step with the server table Amrit_Lube_Log. The constructor reads the account id and the assigned
 * vehicle list from SharedValue, gets the client and sync table, and then sets up the local store
 * unless the sync context is already initialized. Reads query only the local store and, unless the
 * vehicle list starts with "1", keep only rows whose asset number is on it. Each write goes to the
 * local store first and then starts lubeLogSync on a background thread, which pushes pending
 * changes and pulls this account's unarchived rows; ConflictResolvingSyncHandler settles server
 * precondition failures during the push.
 */
package com.sylanex.ifactory.lube;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LubeLogDB {

    private MobileServiceClient mClient;
    private Context context;
    /**
     * Offline table: reads and writes here touch the local store, and only lubeLogSync exchanges
     * data with the server.
     */
    private MobileServiceSyncTable<Amrit_Lube_Log> syncTable;

    private String account_id;
    SharedValue shared;
    /**
     * Asset numbers whose logs the user may see; a first entry of "1", the default, means no
     * restriction.
     */
    String[] assign_vehicle;


    public LubeLogDB(Context _context) {

        context = _context;
        shared = new SharedValue(_context);

        account_id = shared.getAccountId();
        // The setting is split on '^', so "V10^V22" becomes {"V10","V22"} and the default "1"
        // becomes {"1"}.
        assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");

        AzureClient jrsClients = new AzureClient(context);
        try {
            mClient = jrsClients.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        syncTable = mClient.getSyncTable("Amrit_Lube_Log",
                Amrit_Lube_Log.class);


        // Runs last because it needs mClient; reads and writes through syncTable rely on the sync
        // context it initializes.
        initLocalStore();

    }

    /**
     * Initializes the local store and the sync context
     */
    private void initLocalStore()  {

        try {

            // Local column schema: every field is stored as a string, including quantity, dates
            // and status, so ordering by created_date compares text.
            Map<String, ColumnDataType> columnDataType = new HashMap<>();
            columnDataType.put("id", ColumnDataType.String);
            columnDataType.put("account_id", ColumnDataType.String);

            columnDataType.put("log_number", ColumnDataType.String);
            columnDataType.put("task_type", ColumnDataType.String);
            columnDataType.put("asset_number", ColumnDataType.String);
            columnDataType.put("asset_name", ColumnDataType.String);
            columnDataType.put("meter_reading", ColumnDataType.String);
            columnDataType.put("quantity", ColumnDataType.String);
            columnDataType.put("lube_id", ColumnDataType.String);
            columnDataType.put("lube_type", ColumnDataType.String);
            columnDataType.put("image", ColumnDataType.String);
            columnDataType.put("created_by", ColumnDataType.String);
            columnDataType.put("created_date", ColumnDataType.String);
            columnDataType.put("receiver_name", ColumnDataType.String);
            columnDataType.put("plant_id",ColumnDataType.String);
            columnDataType.put("section_id",ColumnDataType.String);
            columnDataType.put("archive",ColumnDataType.String);
            columnDataType.put("wo_id", ColumnDataType.String);
            columnDataType.put("wo_number", ColumnDataType.String);
            columnDataType.put("status", ColumnDataType.String);
            columnDataType.put("approver_id", ColumnDataType.String);
            columnDataType.put("approver_name", ColumnDataType.String);
            columnDataType.put("approver_note", ColumnDataType.String);
            columnDataType.put("approval_date", ColumnDataType.String);
            columnDataType.put("requester_note", ColumnDataType.String);
            columnDataType.put("lube_mat_code", ColumnDataType.String);
            columnDataType.put("lube_name", ColumnDataType.String);
            columnDataType.put("issued_qty", ColumnDataType.String);
            columnDataType.put("issued_by", ColumnDataType.String);
            columnDataType.put("issued_date", ColumnDataType.String);
            columnDataType.put("unit", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the context is already initialized, the existing store and handler stay, and this
            // table is not defined again.
            if (syncContext.isInitialized())
                return;

            // Opens the local SQLite database named Amrit_Lube_Log at schema version 4.
            SQLiteLocalStore localStore = new SQLiteLocalStore(
                    mClient.getContext(), "Amrit_Lube_Log", null, 4);

            localStore.defineTable("Amrit_Lube_Log", columnDataType);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization finishes; any failure is only logged, and the
            // constructor still returns.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }

    }

    /**
     * Runs one push-then-pull on a new single-thread executor and returns it at once; callers may
     * wait on it or ignore it, as the write methods here do.
     */
    public ExecutorService lubeLogSync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Pulls only rows for the current account whose archive is "0"; insert sets
                    // archive "0", so new local rows fall within this query.
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                            .and().field("archive").eq("0");

                    // Pending local inserts, updates and deletes are pushed first, so the server
                    // has them before its rows are read back into the local store.
                    mClient.getSyncContext().push().get();

                    syncTable.pull(pullQuery).get();


                } catch (Exception ex) {
                    // Any failure of the push or the pull is only logged and nothing is reported
                    // to the caller.
                    Log.i("errorSync", "" + ex);
                }
            }
        });
        // Shutdown only stops new tasks; the sync already queued still runs, and callers see it
        // end through the returned executor.
        executor.shutdown();
        return executor;
    }

    /**
     * Reads every local row for the account, newest created_date first, then applies the vehicle
     * restriction; on any error it logs and returns what was collected so far, usually an empty
     * list.
     */
    public List<Amrit_Lube_Log> getAllLubeList() {
        List<Amrit_Lube_Log> items = new ArrayList<>();
        try {

            Query query = QueryOperations.field("account_id").eq(account_id)
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Lube_Log> localItems = syncTable.read(query).get();

            // With assign_vehicle {"V10","V22"}, a row with asset number "V10" is kept and one
            // with "V30" is dropped; with the default {"1"}, every row is kept.
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Lube_Log obj : localItems) {
                    if (Arrays.asList(assign_vehicle).contains(obj.getAsset_number())) {
                        items.add(obj);
                    }
                }
            } else {
                items.addAll(localItems);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;

    }

    /**
     * Same as getAllLubeList but limited to status "1", which the adapter shows as Requested.
     */
    public List<Amrit_Lube_Log> getOpenLubeList() {
        List<Amrit_Lube_Log> items = new ArrayList<>();
        try {


            Query query1 = QueryOperations.field("status").eq("1");

            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().add(query1).orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Lube_Log> localItems = syncTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Lube_Log obj : localItems) {
                    if (Arrays.asList(assign_vehicle).contains(obj.getAsset_number())) {
                        items.add(obj);
                    }
                }
            } else {
                items.addAll(localItems);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;

    }

    /**
     * Returns local rows with status "2", which the adapter labels Approved, ordered and
     * vehicle-filtered like the other lists.
     */
    public List<Amrit_Lube_Log> getIssuedLubeList() {
        List<Amrit_Lube_Log> items = new ArrayList<>();
        try {

            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("status").eq("2")
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Lube_Log> localItems = syncTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Lube_Log obj : localItems) {
                    if (Arrays.asList(assign_vehicle).contains(obj.getAsset_number())) {
                        items.add(obj);
                    }
                }
            } else {
                items.addAll(localItems);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return items;

    }

    /**
     * Looks the id up in the local store only; if no row matches, get(0) throws, the error is
     * logged, and a new empty Amrit_Lube_Log is returned rather than null.
     */
    public Amrit_Lube_Log getLubeDataModel(String id) {
        Amrit_Lube_Log item = new Amrit_Lube_Log();
        try {

            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Lube_Log> LubeList = syncTable.read(query).get();
            item = LubeList.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return item;
    }

    /**
     * Writes to the local store, which queues the change, then starts a background sync without
     * waiting for it, so the method returns once the local write is done.
     */
    public void update(Amrit_Lube_Log item) {

        try {
            syncTable.update(item).get();
            lubeLogSync();

        } catch (Exception e) {
            Log.i("partsupdate", "" + e);
        }

    }

    /**
     * Stamps the plant and section from saved settings, falling back to "Default-001", and sets
     * archive to "0" before the local insert; a background sync is then started.
     */
    public void insert(Amrit_Lube_Log item)  {
        String default_plant = "Default-001";
        String default_section = "Default-001";
        String plant = shared.getValue("plant_id", default_plant);
        String sec = shared.getValue("section_id", default_section);

        item.setPlant_id(plant + "");
        item.setSection_id(sec + "");
        item.setArchive("0");

        try {
            syncTable.insert(item).get();
            lubeLogSync();

        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }

    }

    public void delete(String id) {

        // Only the id is set, since the delete works from the item's id; the queued delete reaches
        // the server on the sync started below.
        Amrit_Lube_Log item = new Amrit_Lube_Log();
        item.setmId(id);

        try {
            syncTable.delete(item).get();
            lubeLogSync();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }

    }

    /**
     * Runs each queued operation against the server during a push. When the server answers with a
     * precondition failure, the server's copy of the item is returned as the operation's result
     * instead of failing the push. Any other error is wrapped in
     * MobileServiceSyncHandlerException.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson preconditionFailed = null;
            JsonObject result = null;

            try {
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailed = ex;
            } catch (Throwable ex) {
                // The precondition failure may arrive as the cause of another exception, so the
                // cause is checked before the error is rethrown.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preconditionFailed = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }

            if (preconditionFailed != null) {
                // Uses the server item that the exception carries; if it carries none, the item is
                // fetched from the server table by its id.
                result = preconditionFailed.getValue();

                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    }
                    catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }

    }
}
