/*
 * Keeps a device-side copy of the account's asset rows in an Azure Mobile Apps offline sync table
 * backed by SQLite, and lets callers read, insert, update and delete them. The constructor loads
 * the account id and the caret-separated list of assigned asset numbers from SharedValue, binds
 * the sync table, then prepares the local store, so every later call reads and writes that local
 * copy. Writes go to the local table first and then start vehicleSync, which pushes queued changes
 * and pulls the account's non-archived rows on a background thread. Most read methods apply the
 * same assignment filter, and updates can also record a history row through VehicleHistoryDB.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.history.Amrit_Asset_History;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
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

public class VehicleDB {

    /**
     * Obtained from AzureClient in the constructor; supplies the sync table, the sync context and
     * the remote table used for conflict lookups.
     */
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Asset> vehicleTable;
    /**
     * Source of the account id, assignment list, plant id, current date-time and user id used by
     * this class.
     */
    SharedValue shared;
    private String account_id;
    /**
     * Asset numbers this user may see, split from the stored value on '^'. When the first element
     * is "1", which is the stored default, no filtering is done; for example "A12^B7" gives
     * ["A12","B7"], and only rows with those asset numbers are returned.
     */
    String[] assign_vehicle;

    public VehicleDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();
        // Read once here, so a change to the stored assignment only applies to a VehicleDB built
        // afterwards.
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            // The client has to be obtained before getSyncTable below; a MalformedURLException is
            // only printed.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Binds the local table named Amrit_Asset to the Amrit_Asset class. Reads and writes on a
        // sync table act on the local store, which initLocalStore prepares next.
        vehicleTable = mClient.getSyncTable("Amrit_Asset", Amrit_Asset.class);

        //Init local storage
        initLocalStore();

    }

    /**
     * Defines the local SQLite schema, with every column stored as a string, and initializes the
     * client's sync context with that schema and a ConflictResolvingSyncHandler. Any failure is
     * only logged.
     */
    public void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("category", ColumnDataType.String);
            tableDefinition.put("asset_number", ColumnDataType.String);
            tableDefinition.put("asset_name", ColumnDataType.String);
            tableDefinition.put("asset_code", ColumnDataType.String);
            tableDefinition.put("model", ColumnDataType.String);
            tableDefinition.put("operator", ColumnDataType.String);
            tableDefinition.put("standard_norms", ColumnDataType.String);
            tableDefinition.put("odometer", ColumnDataType.String);
            tableDefinition.put("odometer_unit", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("priority", ColumnDataType.String);
            tableDefinition.put("manufacturer", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("img_url", ColumnDataType.String);
            tableDefinition.put("purchase_date", ColumnDataType.String);
            tableDefinition.put("asset_value", ColumnDataType.String);
            tableDefinition.put("warranty_exp_date", ColumnDataType.String);
            tableDefinition.put("gps_last_updated", ColumnDataType.String);
            tableDefinition.put("gps_address", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);
            tableDefinition.put("gps_inspection_flag", ColumnDataType.String);
            tableDefinition.put("gps_inspection_range", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);


            //Get the Mobile Service Sync Context
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // A context that is already initialized is left unchanged, so the schema and handler
            // below apply only on first initialization.
            if (syncContext.isInitialized())
                return;

            // Database named Amrit_Asset, schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Asset", null, 1);

            //Define the database schema
            localStore.defineTable("Amrit_Asset", tableDefinition);

            // Conflicts found during a push resolve to the server's copy of the row.
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            //Initialize SyncContext
            syncContext.initialize(localStore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    //Push local changes, then pull the account's non-archived assets
    public void vehicleSync() {
        // A new single-thread executor is made on each call. shutdown below lets the submitted
        // task finish but accepts no more, and the method returns without waiting.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            public void run() {
                try {
                    // Pull filter: this account's rows whose archive is "0", the value insert sets
                    // on new rows.
                    com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Queued local inserts, updates and deletes go to the server first; pull then
                    // refreshes the local rows matching the query. A failure in either step is
                    // only logged.
                    syncContext.push().get();
                    vehicleTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSyncavd", "" + e);
                }
            }
        });
        pool.shutdown();
    }

    /**
     * Waits 300000 ms (5 minutes) on the calling thread's Looper, then pushes and pulls like
     * vehicleSync but without the archive filter. A Handler built with no argument needs a Looper
     * on the calling thread.
     */
    private void syncAfterDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ExecutorService pool = Executors.newSingleThreadExecutor();
                pool.execute(new Runnable() {
                    public void run() {
                        try {
                            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id);
                            MobileServiceSyncContext syncContext = mClient.getSyncContext();
                            syncContext.push().get();
                            vehicleTable.pull(query).get();
                        } catch (Exception e) {
                            Log.i("errorVehicleDB", "" + e);
                        }
                    }
                });
            }
        }, 300000);
    }

    /**
     * Returns the account's local rows, newest created_date first, narrowed by the assignment
     * filter. A read failure gives an empty list.
     */
    public List<Amrit_Asset> getVehicleList() {
        List<Amrit_Asset> l = new ArrayList<>();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).orderBy("created_date", QueryOrder.Descending);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            // Assignment filter shared with the other readers: there is no restriction when the
            // first entry is "1"; otherwise only rows whose asset_number appears in assign_vehicle
            // are kept, in query order.
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        l.add(result_data);
                    }
                }
            } else {
                l.addAll(result);
            }


        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return l;
    }

    /**
     * Looks up rows by id alone, without the account or assignment filter; a failure gives an
     * empty list.
     */
    public List<Amrit_Asset> getVehicle(String pass_data) {
        List<Amrit_Asset> l = new ArrayList<>();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("id").eq(pass_data);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            l.addAll(result);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return l;
    }

    /**
     * Returns the first row with this id. With no match, get(0) throws, the exception is logged,
     * and a blank Amrit_Asset is returned rather than null.
     */
    public Amrit_Asset getVehicleData(String id) {
        Amrit_Asset rt = new Amrit_Asset();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("id").eq(id);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            rt = result.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return rt;
    }

    /**
     * Matches on asset_number. With several matches, a restricted user gets the last assigned one.
     * A user who is not assigned the asset gets a blank object.
     */
    public Amrit_Asset getVehicleDataModelByNumber(String asset_number) {
        Amrit_Asset rt = new Amrit_Asset();
        try {

            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).and().field("asset_number").eq(asset_number);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            // Every row already carries the requested asset_number, so the loop only checks
            // whether that number is assigned.
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        rt = result_data;
                    }
                }
            } else {
                // With no match, get(0) throws and the blank object is returned.
                rt  = result.get(0);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return rt;
    }

    /**
     * Same query as getVehicleDataModelByNumber, but returns every matching row after the
     * assignment filter.
     */
    public List<Amrit_Asset> getVehicleFromSerial(String serial) {
        List<Amrit_Asset> l = new ArrayList<>();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).and().field("asset_number").eq(serial);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        l.add(result_data);
                    }
                }
            } else {
                l.addAll(result);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return l;
    }

    /**
     * Rows of one type for this account after the assignment filter; no ordering is requested.
     */
    public List<Amrit_Asset> getVehicleFilter(String type) {
        List<Amrit_Asset> l = new ArrayList<>();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("type").eq(type).and().field("account_id").eq(account_id);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        l.add(result_data);
                    }
                }
            } else {
                l.addAll(result);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return l;
    }

    /**
     * All of the account's rows, archived ones included, after the assignment filter and in no
     * requested order.
     */
    public List<Amrit_Asset> getVehicleListScan() {
        List<Amrit_Asset> l = new ArrayList<>();
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();


            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        l.add(result_data);
                    }
                }
            } else {
                l.addAll(result);
            }

        } catch (Exception e) {
            Log.i("error_getvehicle", "" + e);
        }
        return l;
    }

    /**
     * Counts the rows getVehicleListScan would return; gives 0 if the read fails.
     */
    public int getVehicleCount() {
        List<Amrit_Asset> l = new ArrayList<>();
        int total = 0;
        try {
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id);
            final MobileServiceList<Amrit_Asset> result = vehicleTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Asset result_data : result) {
                    List<String> strings = Arrays.asList(assign_vehicle);
                    if(strings.contains(result_data.getAsset_number())){
                        l.add(result_data);
                    }
                }
            } else {
                l.addAll(result);
            }

            total= l.size();

        } catch (Exception e) {
            Log.i("error_vehicle_count", "" + e);
        }
        return total;
    }

    /**
     * Only the id is set, which is enough to queue the delete locally; the server learns of it
     * through the push in vehicleSync. If the local delete fails, no sync is started.
     */
    public void delete(String id) {
        final Amrit_Asset item = new Amrit_Asset();
        item.setmId(id);
        try {
            vehicleTable.delete(item).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_delete", "" + e);
        }
    }

    /**
     * Updates the local row and starts a sync without writing a history row.
     */
    public void updateOnly(final Amrit_Asset item) {
        try {
            vehicleTable.update(item).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_update", "" + e);
        }
    }

    /**
     * The history row is written only if the local update succeeded.
     */
    public void update(final Amrit_Asset item, final String source, final String type) {
        try {
            vehicleTable.update(item).get();
            // vehicleSync returns at once, so the history insert below runs while the push and
            // pull may still be in progress.
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_update", "" + e);
            return;
        }

        // Snapshot of the updated item's number, name, odometer and status, stamped with the
        // current date-time and user id from SharedValue.
        Amrit_Asset_History amrit_asset_history = new Amrit_Asset_History();
        amrit_asset_history.setAccount_id(account_id);
        amrit_asset_history.setAsset_number(item.getAsset_number());
        amrit_asset_history.setAsset_name(item.getAsset_name());
        amrit_asset_history.setOdometer(item.getOdometer());
        amrit_asset_history.setOdometer_unit(item.getOdometer_unit());
        amrit_asset_history.setStatus(item.getStatus());
        amrit_asset_history.setSource(source);
        amrit_asset_history.setType(type);
        amrit_asset_history.setCreated_date(shared.getDateTime());
        amrit_asset_history.setCreated_by(shared.getUserID());
        // VehicleHistoryDB.insert writes the row locally and starts its own push.
        VehicleHistoryDB vehicleHistoryDB = new VehicleHistoryDB(context);
        vehicleHistoryDB.insert(amrit_asset_history);
    }

    /**
     * Same as update, but no vehicleSync is started for the asset change; the history row is still
     * inserted and pushed by VehicleHistoryDB.
     */
    public void updateWithoutSync(final Amrit_Asset item, final String source, final String type) {
        try {
            vehicleTable.update(item).get();
        } catch (Exception e) {
            Log.i("error_update", "" + e);
            return;
        }

        Amrit_Asset_History amrit_asset_history = new Amrit_Asset_History();
        amrit_asset_history.setAccount_id(account_id);
        amrit_asset_history.setAsset_number(item.getAsset_number());
        amrit_asset_history.setAsset_name(item.getAsset_name());
        amrit_asset_history.setOdometer(item.getOdometer());
        amrit_asset_history.setOdometer_unit(item.getOdometer_unit());
        amrit_asset_history.setStatus(item.getStatus());
        amrit_asset_history.setSource(source);
        amrit_asset_history.setType(type);
        amrit_asset_history.setCreated_date(shared.getDateTime());
        amrit_asset_history.setCreated_by(shared.getUserID());
        VehicleHistoryDB vehicleHistoryDB = new VehicleHistoryDB(context);
        vehicleHistoryDB.insert(amrit_asset_history);
    }

    public void insert(final Amrit_Asset item) {
        // Plant id comes from SharedValue, with "Default-001" as the fallback; the same fallback
        // is used if getValue returns null.
        String plant_id = shared.getValue("plant_id", "Default-001");
        if (plant_id != null) {
            item.setPlant_id("" + plant_id);
        } else {
            item.setPlant_id("Default-001");
        }
        // New rows start unarchived, which keeps them inside the archive "0" pull filter of
        // vehicleSync.
        item.setArchive("0");
        try {
            // The insert is local, and vehicleSync then pushes it. A failed insert skips the sync.
            vehicleTable.insert(item).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_insert", "" + e);
        }
    }

    /**
     * Sync handler that resolves push conflicts by keeping the server's copy.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Runs each queued operation against the server. On a precondition-failed conflict it
         * returns the server's JSON for the row, so the push goes on instead of failing.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson serverException = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                //The server instance of a conflicting item is only reachable through this exception
                serverException = ex;
            } catch (Throwable t) {
                // A wrapped conflict is handled below. Any other failure is passed on to the push.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serverException = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (serverException != null) {
                //Conflict detected, insert latest server instance into local store.
                result = serverException.getValue();
                // Some conflicts carry no server body. The row is then fetched by id from the
                // remote table, and a failed lookup fails the operation.
                if (result == null) {
                    //Server instance not included, execute a lookup;
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done once a push ends.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
