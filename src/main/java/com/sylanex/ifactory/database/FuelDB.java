/*
 * Keeps a local SQLite copy of fuel log rows for the current account and syncs it with a remote
 * Azure table. The constructor reads the account id and the assigned-vehicle list, binds the sync
 * table and initializes the local store. The list methods then query the local copy by status,
 * vehicle or date, re-sort the rows newest first by parsing their date text, and drop rows for
 * vehicles outside the assigned list. Writes wait for the local change and then start a background
 * push and pull. During push, conflicts are settled in favour of the server's version by the inner
 * handler.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.fuel.Amrit_Fuel_Log;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FuelDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Fuel_Log> fuelTable;
    private Context context;
    private String account_id;
    /**
     * Used for the account id, the user id, today's date text and the plant and section defaults.
     */
    SharedValue shared;
    /**
     * Vehicle numbers the user may see, split on the caret character. A first element of "1",
     * which is also the default when nothing is stored, turns the vehicle filter off. Example: a
     * stored "V1^V7" gives ["V1","V7"], so a log for vehicle "V3" is dropped from the filtered
     * lists, while "1^V2" keeps every row.
     */
    String assign_vehicle[];

    public FuelDB(Context context) {
        this.context = context;
        AzureClient azureClient = new AzureClient(this.context);
        shared = new SharedValue(this.context);
        account_id = shared.getAccountId();
        // Read once here, so later changes to the stored assignment are not seen by this instance.
        assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");

        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        fuelTable = mClient.getSyncTable("Amrit_Fuel_Log", Amrit_Fuel_Log.class);

        // Blocks until the local store has finished initializing, so creating an instance waits on
        // it.
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Every column is stored as text, including quantities, costs, meter readings and
            // dates, so query filters and orderings compare strings; the date sorts below parse
            // the text instead.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("request_number", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("standard_norms", ColumnDataType.String);
            tableDefinition.put("fuel_date", ColumnDataType.String);
            tableDefinition.put("meter_reading", ColumnDataType.String);
            tableDefinition.put("meter_unit", ColumnDataType.String);
            tableDefinition.put("requested_quantity", ColumnDataType.String);
            tableDefinition.put("requested_by", ColumnDataType.String);
            tableDefinition.put("requester_note", ColumnDataType.String);
            tableDefinition.put("approved_quantity", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("approved_by", ColumnDataType.String);
            tableDefinition.put("approval_note", ColumnDataType.String);
            tableDefinition.put("approval_date", ColumnDataType.String);
            tableDefinition.put("filling_source", ColumnDataType.String);
            tableDefinition.put("bunker_id", ColumnDataType.String);
            tableDefinition.put("fuel_type", ColumnDataType.String);
            tableDefinition.put("fuel_qty", ColumnDataType.String);
            tableDefinition.put("fuel_cost", ColumnDataType.String);
            tableDefinition.put("opening", ColumnDataType.String);
            tableDefinition.put("closing", ColumnDataType.String);
            tableDefinition.put("receiver_name", ColumnDataType.String);
            tableDefinition.put("issued_by", ColumnDataType.String);
            tableDefinition.put("image1", ColumnDataType.String);
            tableDefinition.put("image2", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Initialization happens at most once per sync context; when it is already done, no
            // store is created and the column map above is unused.
            if (syncContext.isInitialized())
                return;

            // SQLite database named after the table, at schema version 2, with no cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Fuel_Log", null, 2);
            localStore.defineTable("Amrit_Fuel_Log", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocks until the store and handler are ready; failures are only logged and the
            // constructor still returns.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            Log.i("error", "" + e);

        }
    }

    /**
     * Runs the same push-then-pull as the other sync paths but returns the executor; shutdown has
     * already been called, so a caller can use awaitTermination on it to wait for the sync to
     * finish.
     */
    public ExecutorService fuelSync(){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id);

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Sends every pending operation in the sync context before the pull writes
                    // server rows locally.
                    syncContext.push().get();
                    fuelTable.pull(query).get();

                } catch (Exception e) {
                    Log.i("fuelSync",""+e);
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Pushes everything pending, then pulls only this account's rows with the given request
     * number; it returns at once and gives the caller nothing to wait on.
     */
    public void fuelRequestSync(String RN){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // RN is captured by the anonymous Runnable, so it must stay effectively final.
                    Query query = QueryOperations.field("account_id").eq(account_id).and()
                        .field("request_number").eq(RN);

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    syncContext.push().get();
                    fuelTable.pull(query).get();

                } catch (Exception e) {
                    Log.i("fuelSync",""+e);
                }
            }
        });
        executorService.shutdown();
    }


    public List<Amrit_Fuel_Log> getFuelListRequested() {

        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery1 = QueryOperations.field("status").eq("1").or().field("status").eq("2");

            // Keeps rows the current user either requested or approved; the user id is read at
            // call time, not cached.
            Query tableQuery2 = QueryOperations.field("requested_by").eq(shared.getUserID()).or().field("approved_by").eq(shared.getUserID());

            // The account filter is joined by and() to the status query and the user query, each
            // built separately and added whole.
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .add(tableQuery1).and()
                    .add(tableQuery2)
                    .orderBy("created_date", QueryOrder.Descending);

            // The query's created_date order compares text, which for a day-first format such as
            // dd-MMM-yyyy does not follow the calendar, so the sort below reorders the rows.
            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();

            // Sorts newest first: both created_date strings are parsed, and the second date is
            // compared to the first to reverse the order. If either string fails to parse, that
            // pair falls back to reversed plain string order.
            Collections.sort(result, new Comparator<Amrit_Fuel_Log>() {
                @Override
                public int compare(Amrit_Fuel_Log p1, Amrit_Fuel_Log p2) {
                    String date1 = p1.getCreated_date();
                    String date2 = p2.getCreated_date();
                    try {
                        // The pattern reads day, month abbreviation, year and 12-hour time with an
                        // AM/PM marker; Locale.ENGLISH makes the month and marker text parse the
                        // same whatever the device language.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date firstDate = dateFormat.parse(date1);
                        Date secondDate = dateFormat.parse(date2);
                        return secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        return date2.compareTo(date1);
                    }
                }
            });

            // Vehicle filter: when the first assigned entry is "1", all rows pass; otherwise only
            // rows whose vehicle_number is one of the assigned numbers pass, keeping the sorted
            // order.
            if(!assign_vehicle[0].equals("1")){

                for(Amrit_Fuel_Log log : result){
                    // An exact, case-sensitive match against every assigned entry.
                    if(Arrays.asList(assign_vehicle).contains(log.getVehicle_number())){
                        fuelLogs.add(log);
                    }
                }
            }else fuelLogs.addAll(result);

        } catch (Exception e) {
            // Returns the list as filled up to the failure, which is empty when the read itself
            // failed.
            Log.i("name1", "" + e);
        }
        return fuelLogs;
    }

    /**
     * Returns this account's rows with status "3", newest created_date first, then
     * vehicle-filtered; unlike the requested list, it does not filter by user.
     */
    public List<Amrit_Fuel_Log> getFuelListApprove() {
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq("3")
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();

            Collections.sort(result, new Comparator<Amrit_Fuel_Log>() {
                @Override
                public int compare(Amrit_Fuel_Log p1, Amrit_Fuel_Log p2) {
                    String date1 = p1.getCreated_date();
                    String date2 = p2.getCreated_date();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date firstDate = dateFormat.parse(date1);
                        Date secondDate = dateFormat.parse(date2);
                        return secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        return date2.compareTo(date1);
                    }
                }
            });
            if(!assign_vehicle[0].equals("1")){

                for(Amrit_Fuel_Log log : result){
                    if(Arrays.asList(assign_vehicle).contains(log.getVehicle_number())){
                        fuelLogs.add(log);
                    }
                }
            }else
            fuelLogs.addAll(result);

        } catch (Exception e) {
            Log.i("name2", "" + e);
        }
        return fuelLogs;
    }


    /**
     * Returns status "1" or "2" rows for the whole account, with any requester or approver, using
     * the same date sort and vehicle filter.
     */
    public List<Amrit_Fuel_Log> getFuelListAll() {
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery2 = QueryOperations.field("status").eq("1").or().field("status").eq("2");

            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .add(tableQuery2)
                    .orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();

            Collections.sort(result, new Comparator<Amrit_Fuel_Log>() {
                @Override
                public int compare(Amrit_Fuel_Log p1, Amrit_Fuel_Log p2) {
                    String date1 = p1.getCreated_date();
                    String date2 = p2.getCreated_date();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date firstDate = dateFormat.parse(date1);
                        Date secondDate = dateFormat.parse(date2);
                        return secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        return date2.compareTo(date1);
                    }
                }
            });
            if(!assign_vehicle[0].equals("1")){

                for(Amrit_Fuel_Log log : result){
                    if(Arrays.asList(assign_vehicle).contains(log.getVehicle_number())){
                        fuelLogs.add(log);
                    }
                }
            }else
                fuelLogs.addAll(result);

        } catch (Exception e) {
            Log.i("name2", "" + e);
        }
        return fuelLogs;
    }

    /**
     * Returns status "4" rows, ordered and sorted by fuel_date rather than created_date, newest
     * first, then vehicle-filtered.
     */
    public List<Amrit_Fuel_Log> getFuelList() {
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").eq("4")
                    .orderBy("fuel_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();

            // Same comparator logic as the created_date sorts, keyed on fuel_date.
            Collections.sort(result, new Comparator<Amrit_Fuel_Log>() {
                @Override
                public int compare(Amrit_Fuel_Log p1, Amrit_Fuel_Log p2) {
                    String date1 = p1.getFuel_date();
                    String date2 = p2.getFuel_date();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date firstDate = dateFormat.parse(date1);
                        Date secondDate = dateFormat.parse(date2);
                        return secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        return date2.compareTo(date1);
                    }
                }
            });
            if(!assign_vehicle[0].equals("1")){

                for(Amrit_Fuel_Log log : result){
                    if(Arrays.asList(assign_vehicle).contains(log.getVehicle_number())){
                        fuelLogs.add(log);
                    }
                }
            }else
            fuelLogs.addAll(result);

        } catch (Exception e) {
            Log.i("name30", "" + e);
        }
        return fuelLogs;
    }

    /**
     * Returns status "4" rows for one vehicle, newest fuel_date first, so element 0 is the latest
     * entry; the assigned-vehicle filter is not applied here.
     */
    public List<Amrit_Fuel_Log> getLastFuelData(String machineIdString) {
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("vehicle_number").eq(machineIdString).and()
                    .field("status").eq("4")
                    .orderBy("fuel_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();
            Collections.sort(result, new Comparator<Amrit_Fuel_Log>() {
                @Override
                public int compare(Amrit_Fuel_Log p1, Amrit_Fuel_Log p2) {
                    String date1 = p1.getFuel_date();
                    String date2 = p2.getFuel_date();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date firstDate = dateFormat.parse(date1);
                        Date secondDate = dateFormat.parse(date2);
                        return secondDate.compareTo(firstDate);
                    } catch (ParseException e) {
                        return date2.compareTo(date1);
                    }
                }
            });

            fuelLogs.addAll(result);
        } catch (Exception e) {
            Log.i("name4", "" + e);
        }
        return fuelLogs;
    }

    /**
     * Returns one vehicle's rows whose status is not "4". There is no in-memory sort, so the order
     * is the query's text order on created_date, and no vehicle filter is applied.
     */
    public List<Amrit_Fuel_Log> getPendingRequestOnAsset(String machineIdString) {
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("vehicle_number").eq(machineIdString).and()
                    .field("status").ne("4")
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();
            fuelLogs.addAll(result);
        } catch (Exception e) {
            Log.i("name5", "" + e);
        }
        return fuelLogs;
    }

    /**
     * Returns the first row with this id, or a new empty log when nothing matches or the read
     * fails.
     */
    public Amrit_Fuel_Log getFuelDataModel(String ID) {
        try {
            Query tableQuery = QueryOperations.field("id").eq(ID);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();
            return result.get(0);
        } catch (Exception e) {
            Log.i("name6", "" + e);
        }
        return new Amrit_Fuel_Log();
    }

    public List<Amrit_Fuel_Log> getTodayFuelData() {
        // A row matches only if its fuel_date begins with exactly this text, so shared.getDate()
        // and the stored fuel_date values must share the same leading date format. No sort is
        // applied here, only the vehicle filter.
        String today = shared.getDate();
        List<Amrit_Fuel_Log> fuelLogs = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .startsWith("fuel_date", today);

            MobileServiceList<Amrit_Fuel_Log> result = fuelTable.read(tableQuery).get();

            if(!assign_vehicle[0].equals("1")){

                for(Amrit_Fuel_Log log : result){
                    if(Arrays.asList(assign_vehicle).contains(log.getVehicle_number())){
                        fuelLogs.add(log);
                    }
                }
            }else fuelLogs.addAll(result);

        } catch (Exception e) {
            Log.i("name7", "" + e);
        }
        return fuelLogs;
    }

    public void update(final Amrit_Fuel_Log item) {

        try {
            fuelTable.update(item).get();
            // The local update is awaited; the sync then runs in the background and is not waited
            // on.
            fuelSync();
        } catch (Exception exception) {
            Log.i("partsupdate", "" + exception);
        }

    }


    public void insert(Amrit_Fuel_Log item) {
        // Plant and section come from shared values with "Default-001" as the fallback; archive is
        // set to "0" on every insert, overwriting whatever the caller set.
        String plant_id = shared.getValue("plant_id","Default-001");
        String section_id = shared.getValue("section_id","Default-001");

        item.setPlant_id(""+plant_id);
        item.setSection_id(""+section_id);
        item.setArchive("0");

        try {
            // The object returned by insert is not used; the sync starts only after the local
            // insert succeeds.
            fuelTable.insert(item).get();
            fuelSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }


    public void delete(String id) {
        // Only the id is needed to find the row; the delete is queued locally and pushed by the
        // sync that follows.
        Amrit_Fuel_Log item = new Amrit_Fuel_Log();
        item.setmId(id);
        try {
            fuelTable.delete(item).get();
            fuelSync();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Runs each queued operation against the server during push; on a version conflict it returns
     * the server's copy of the item in place of an error, so the server's state wins.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson conflict = null;

            try {
                // accept hands the queued insert, update or delete to the processor, which makes
                // the remote call.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                //Version conflict, the server already has this item
                conflict = e;
            } catch (Throwable t) {
                // Only a version conflict wrapped as the cause is resolved here; any other failure
                // aborts the push for this operation.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    conflict = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (conflict != null) {
                //Server item wins
                result = conflict.getValue();

                if (result == null) {
                    //If we could not recover the item, lookup it from the remote table
                    try {
                        // Fetches the current server row by the operation's table name and item
                        // id, blocking on the network call.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();

                    } catch (Exception ex2) {
                        //We could not recover the last state from the remote table
                        throw new MobileServiceSyncHandlerException(ex2);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done once a push completes; the push result is ignored.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

}
