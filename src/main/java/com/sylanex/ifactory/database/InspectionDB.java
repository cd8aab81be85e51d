/*
 * Keeps inspection records in an offline sync table backed by a local SQLite store. The store is
 * pushed to and pulled from a mobile backend. The constructor reads the account id and a
 * caret-separated list of assigned vehicles from shared settings, gets the client and table, then
 * defines and initializes the local store. Read methods query only the local table, usually for
 * the account's rows with archive "0", and keep only assigned vehicles unless the list's first
 * entry is "1". Insert, update and delete write locally first and then start a background push
 * followed by a pull. Push conflicts are settled by taking the server's copy of the row.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.inspection.Amrit_Inspection;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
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

/**
 * Every instance reads the account and assignment settings once, at construction, so later changes
 * to those settings are seen only by instances created afterwards.
 */
public class InspectionDB {
    SharedValue shared;
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Inspection> transactionalTable;
    private String account_id;
    /**
     * Vehicle numbers this user may see; a first entry of "1" turns filtering off and keeps all of
     * the account's rows.
     */
    String[] assign_vehicle;

    /**
     * Blocks the calling thread until the local store is initialized, because initLocalStore waits
     * on the sync context's future.
     */
    public InspectionDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();
        // The caret is escaped because split takes a regex and "^" alone is an anchor. For
        // example, "A12^B7" gives {"A12", "B7"}, and a missing setting gives {"1"}.
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table handle can be taken before the store exists, but reads, writes and pulls on it
        // need the sync context initialized below.
        transactionalTable = mClient.getSyncTable("Amrit_Inspection", Amrit_Inspection.class);
        initLocalStore();
    }

    /**
     * Declares the local schema and initializes the client's sync context with it and with the
     * conflict handler; any failure is logged and not rethrown.
     */
    private void initLocalStore() {
        try {
            // Every column is declared as text, so flags such as archive and uploaded are stored
            // and queried as the strings "0" and so on, never as numbers.
            Map<String, ColumnDataType> tableDefnition = new HashMap<>();
            tableDefnition.put("id", ColumnDataType.String);
            tableDefnition.put("account_id", ColumnDataType.String);
            tableDefnition.put("report_number", ColumnDataType.String);
            tableDefnition.put("location", ColumnDataType.String);
            tableDefnition.put("inspection_date", ColumnDataType.String);
            tableDefnition.put("inspector", ColumnDataType.String);
            tableDefnition.put("inspector_id", ColumnDataType.String);
            tableDefnition.put("form_id", ColumnDataType.String);
            tableDefnition.put("form_name", ColumnDataType.String);
            tableDefnition.put("inspection_time", ColumnDataType.String);
            tableDefnition.put("repair", ColumnDataType.String);
            tableDefnition.put("replace", ColumnDataType.String);
            tableDefnition.put("remark", ColumnDataType.String);
            tableDefnition.put("safe_to_use", ColumnDataType.String);
            tableDefnition.put("overall_condition", ColumnDataType.String);
            tableDefnition.put("reminder", ColumnDataType.String);
            tableDefnition.put("vehicle_name", ColumnDataType.String);
            tableDefnition.put("vehicle_number", ColumnDataType.String);
            tableDefnition.put("vehicle_vin", ColumnDataType.String);
            tableDefnition.put("vehicle_model", ColumnDataType.String);
            tableDefnition.put("meter_reading", ColumnDataType.String);
            tableDefnition.put("vehicle_status", ColumnDataType.String);
            tableDefnition.put("maintenance_required", ColumnDataType.String);
            tableDefnition.put("maintenance_priority", ColumnDataType.String);
            tableDefnition.put("pdf_file_path", ColumnDataType.String);
            tableDefnition.put("pdf_url", ColumnDataType.String);
            tableDefnition.put("pdf_name", ColumnDataType.String);
            tableDefnition.put("uploaded", ColumnDataType.String);
            tableDefnition.put("workorder", ColumnDataType.String);
            tableDefnition.put("action_taken_by", ColumnDataType.String);
            tableDefnition.put("action_source", ColumnDataType.String);
            tableDefnition.put("corrective_date", ColumnDataType.String);
            tableDefnition.put("corrective_action", ColumnDataType.String);
            tableDefnition.put("corrective_vehicle_condition", ColumnDataType.String);
            tableDefnition.put("corrective_item", ColumnDataType.String);
            tableDefnition.put("corrective_item_status", ColumnDataType.String);
            tableDefnition.put("corrective_note", ColumnDataType.String);
            tableDefnition.put("corrective_url", ColumnDataType.String);
            tableDefnition.put("operator_name", ColumnDataType.String);
            tableDefnition.put("mechanic_name", ColumnDataType.String);
            tableDefnition.put("archive", ColumnDataType.String);
            tableDefnition.put("deployed", ColumnDataType.String);
            tableDefnition.put("app_version", ColumnDataType.String);
            tableDefnition.put("lat_long", ColumnDataType.String);
            tableDefnition.put("full_location", ColumnDataType.String);
            tableDefnition.put("repair_note", ColumnDataType.String);
            tableDefnition.put("replace_note", ColumnDataType.String);
            tableDefnition.put("plant_id", ColumnDataType.String);
            tableDefnition.put("section_id", ColumnDataType.String);
            tableDefnition.put("department", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the sync context was already initialized, the store is not defined a second time
            // and the existing store and handler stay in use.
            if (syncContext.isInitialized()) return;
            // Opens the SQLite database named "Amrit_Inspection" at schema version 4, with no
            // cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Inspection", null, 4);
            localStore.defineTable("Amrit_Inspection", tableDefnition);
            // Waiting with get() makes initialization finish before the constructor returns, so
            // the first read does not run against an uninitialized context.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            Log.i("error_dashboard", "" + e);
        }
    }

    /**
     * Called by the sync context for each queued local operation during a push; the JSON it
     * returns is what the push treats as the operation's result.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * If the server copy cannot be fetched, the operation fails with a handler exception, like
         * any non-precondition error.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionFailedException = e;
            } catch (Throwable exception) {
                // A wrapped precondition failure is unwrapped to its cause so it reaches the same
                // server-wins path as a direct one. Any other failure aborts this operation in the push.
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }
            // On a precondition failure the server's version wins. The exception's own payload is
            // used, and if it has none the item is looked up by id in the remote table.
            if (preconditionFailedException != null) {
                result = preconditionFailedException.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception exc) {
                        throw new MobileServiceSyncHandlerException(exc);
                    }
                }
            }
            return result;
        }

        /**
         * Takes no action once a push finishes; errors only show as exceptions from the push
         * future.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

    /**
     * Runs one push and then one pull on a new single-thread executor. Shutting it down right
     * after submitting lets the queued task still run and the thread then ends. Callers can await
     * termination on the returned executor, though the local methods here do not wait.
     */
    public ExecutorService inspectionSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The pull fetches only the account's rows with archive "0". Rows archived on
                    // the server are therefore not refreshed by this pull.
                    Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // The push runs before the pull so local inserts, updates and deletes reach
                    // the server before server rows are written into the local store.
                    mClient.getSyncContext().push().get();
                    transactionalTable.pull(myQuery).get();
                } catch (Exception e) {
                    Log.i("errorDB", "" + e.getMessage());
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Same push-then-pull as inspectionSync, run on the shared AsyncTask thread pool, but it pulls
     * every row of the account, archived ones included. Exceptions are dropped without logging.
     */
    public void transactionalSync1() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mClient.getSyncContext().push().get();
                    Query query = QueryOperations.field("account_id").eq(account_id);
                    transactionalTable.pull(query).get();
                } catch (Exception exception) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    private void syncAfterDelay() {
        Handler handler = new Handler();
        // Waits 5 × 60000 = 300000 ms. It then hands the blocking push and pull to a background
        // executor, so they do not run on the Looper thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query query = QueryOperations.field("account_id").eq(account_id);

                            mClient.getSyncContext().push().get();
                            transactionalTable.pull(query).get();
                        } catch (Exception ex) {
                            Log.i("error4product", "" + ex);
                        }
                    }
                });

            }
        }, 5 * 60000); // 5 minute delay
    }

    /**
     * Returns the account's non-archived rows from the local table, ordered by report_number.
     * Because the column is text, order is by characters: "10" sorts before "9".
     */
    public List<Amrit_Inspection> getInspectionList() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            // With assign_vehicle {"A12", "B7"}, a row for "A12" is kept and one for "C3" is
            // dropped. With {"1"} every row from the query is kept.
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return inspectionList;
    }

    /**
     * Keeps a row when repair or replace holds non-empty text. For example, repair "" with replace
     * "Brake" is included, while null with "" is not.
     */
    public List<Amrit_Inspection> getFaultyInspectionList() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            for (Amrit_Inspection inspection : inspectionData) {
                // Unlike the other lists, the assignment check sits inside the loop, but the
                // outcome is the same: a first entry of "1" accepts every vehicle.
                if (assign_vehicle[0].equals("1") || Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                    if ((inspection.getRepair() != null && !inspection.getRepair().equals("")) || (inspection.getReplace() != null && !inspection.getReplace().equals(""))) {
                        inspectionList.add(inspection);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return inspectionList;
    }

    /**
     * Uses the exact negation of the faulty test, so within the same query each row lands in
     * exactly one of this list or getFaultyInspectionList.
     */
    public List<Amrit_Inspection> getGoodInspectionList() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            for (Amrit_Inspection inspection : inspectionData) {
                if (assign_vehicle[0].equals("1") || Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                    if ((inspection.getRepair() == null || inspection.getRepair().equals("")) && (inspection.getReplace() == null || inspection.getReplace().equals(""))) {
                        inspectionList.add(inspection);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return inspectionList;
    }

    public List<Amrit_Inspection> getTodayInspectionData() {
        String date = shared.getDate();
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            // Matches rows whose inspection_date text begins with the string from
            // shared.getDate(), a prefix match on text rather than a date comparison.
            Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").and().startsWith("inspection_date", date);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return inspectionList;
    }

    /**
     * The assignment filter still applies after the vehicle filter. Asking for a vehicle that is
     * not in the assigned list therefore returns an empty list.
     */
    public List<Amrit_Inspection> getInspectionListVehicle(String veh_no) {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("account_id").eq(account_id).and().field("vehicle_number").eq(veh_no).and().field("archive").eq("0");
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return inspectionList;
    }

    /**
     * The value "Status" matches name against vehicle_status, and any other value matches it
     * against maintenance_priority. No archive filter is applied, and a null filter throws inside
     * the try, returning an empty list.
     */
    public List<Amrit_Inspection> getDashboardFilter(String name, String filter) {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery;
            if (filter.equals("Status")) {
                myQuery = QueryOperations.field("vehicle_status").eq(name).and().field("account_id").eq(account_id);
            } else {
                myQuery = QueryOperations.field("maintenance_priority").eq(name).and().field("account_id").eq(account_id);

            }
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return inspectionList;
    }

    /**
     * Counts the assigned, non-archived rows with uploaded "0". Any exception is swallowed and
     * yields 0, the same as having nothing pending.
     */
    public int getNotUploaded() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        int count = 0;
        try {
            Query myQuery = QueryOperations.field("uploaded").eq("0").and().field("account_id").eq(account_id).and().field("archive").eq("0");
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
            count = inspectionList.size();
        } catch (Exception exception) {
        }
        return count;
    }

    /**
     * Returns the same rows that getNotUploaded counts, ordered by report_number as text.
     */
    public List<Amrit_Inspection> getNotUploadedList() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("uploaded").eq("0").and().field("account_id").eq(account_id).and().field("archive").eq("0").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else {
                inspectionList.addAll(inspectionData);
            }

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return inspectionList;
    }

    /**
     * Unlike most reads here, this keeps archived rows and skips the assigned-vehicle filter,
     * returning every local row of the account for that vehicle.
     */
    public List<Amrit_Inspection> getHistoryVehicle(String vehicleNumber) {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();

        try {
            Query myQuery = QueryOperations.field("vehicle_number").eq(vehicleNumber).and().field("account_id").eq(account_id);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            inspectionList.addAll(inspectionData);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return inspectionList;
    }

    /**
     * Matches on id only, with no account or archive filter. Since id is the table's key, the list
     * holds at most one row.
     */
    public List<Amrit_Inspection> getDashboardData(String id) {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        try {
            Query myQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            inspectionList.addAll(inspectionData);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return inspectionList;
    }

    /**
     * When no row has that id, get(0) throws and is caught. An empty new Amrit_Inspection is
     * returned instead of null, so callers cannot tell "not found" from an empty record.
     */
    public Amrit_Inspection getUpload(String documentId) {
        Amrit_Inspection inspection = new Amrit_Inspection();
        try {
            Query myQuery = QueryOperations.field("id").eq(documentId);
            MobileServiceList<Amrit_Inspection> amrit_inspection = transactionalTable.read(myQuery).get();
            inspection = amrit_inspection.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return inspection;
    }

    /**
     * If several rows share the report number within the account, the first one the local read
     * returns is used. With no match, an empty new object is returned, as in getUpload.
     */
    public Amrit_Inspection getInspectionModelByNumber(String reportNumber) {
        Amrit_Inspection inspection = new Amrit_Inspection();
        try {
            Query myQuery = QueryOperations.field("report_number").eq(reportNumber).and().field("account_id").eq(account_id);
            MobileServiceList<Amrit_Inspection> amrit_inspection = transactionalTable.read(myQuery).get();
            inspection = amrit_inspection.get(0);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return inspection;
    }

    /**
     * The update is applied to the local store and queued. inspectionSync then pushes it in the
     * background, so this returns before the server has the change.
     */
    public void update(Amrit_Inspection model) {
        try {
            transactionalTable.update(model).get();
            inspectionSync();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Fills in plant and department, falling back to "Default-001" and "Default", and copies the
     * section from the matching vehicle when it has one. It then forces archive to "0" so the new
     * row appears in the archive-filtered lists.
     */
    public String saveDashboard(Amrit_Inspection model) {
        model.setPlant_id("" + shared.getValue("plant_id", "Default-001"));
        model.setDepartment("" + shared.getValue("department", "Default"));
        VehicleDB assetDB = new VehicleDB(context);
        Amrit_Asset asset = assetDB.getVehicleDataModelByNumber(model.getVehicle_number());
        if (asset.getSection_id() != null)
            model.setSection_id("" + asset.getSection_id());
        model.setArchive("0");
        try {
            // Returns the id on the item that the insert gives back, or "0" if the insert or the
            // wait on it fails.
            Amrit_Inspection item = transactionalTable.insert(model).get();
            inspectionSync();
            return item.getmId();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Only the id is set on the item, since the local delete and the queued server delete are
     * keyed by id alone.
     */
    public void delete(String id) {
        Amrit_Inspection item = new Amrit_Inspection();
        item.setmId(id);
        try {
            transactionalTable.delete(item).get();
            inspectionSync();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Counts all of the account's rows, archived ones included, that pass the assigned-vehicle
     * filter. Failures are logged and return 0.
     */
    public int getReportCount() {
        List<Amrit_Inspection> inspectionList = new ArrayList<>();
        int count = 0;
        try {
            Query myQuery = QueryOperations.field("account_id").eq(account_id);
            MobileServiceList<Amrit_Inspection> inspectionData = transactionalTable.read(myQuery).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Inspection inspection : inspectionData) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number())) {
                        inspectionList.add(inspection);
                    }
                }
            } else inspectionList.addAll(inspectionData);
            count = inspectionList.size();
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return count;
    }
}
