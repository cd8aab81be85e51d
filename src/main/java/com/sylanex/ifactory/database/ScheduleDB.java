/*
 * Keeps a local SQLite copy of schedule records in an offline sync table and serves filtered lists
 * from it for the account id read from shared preferences. The constructor obtains the client,
 * binds the sync table and sets up the local store unless the sync context is already initialized.
 * The read methods query only the local copy. Every write goes to the local table first and then
 * starts scheduleSync, which pushes pending changes and pulls the account's rows on a background
 * thread. getUpcomingScheduleList combines each schedule's reading and date rules with the
 * vehicle's odometer to keep only due or due-soon items, and push conflicts are settled by the
 * inner handler using the server's copy.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleDB {
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Schedule> scheduleTable;
    /**
     * Read once in the constructor; the list queries and the pull all filter on it, so a change of
     * account needs a new instance.
     */
    private String account_id;
    SharedValue shared;
    /**
     * Vehicle numbers this user may see, split from a caret-separated value, e.g. "V1^V2" gives
     * two entries; a first entry of "1", which is also the default passed to getValue, turns
     * vehicle filtering off.
     */
    String[] assign_vehicle;
    public ScheduleDB(Context context){
        this.context=context;
        shared =new SharedValue(context);
        account_id =shared.getValue("account_id",null);
        assign_vehicle= shared.getValue("assign_vehicle","1").split("\\^");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            // The client must exist before the sync table is bound and the local store is
            // initialized below.
            mClient =azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        scheduleTable = mClient.getSyncTable("Amrit_Schedule", Amrit_Schedule.class);
        initLocalStore();

    }
    /**
     * Initializes the sync table
     */
    private void initLocalStore() {

        try {

            // Every column is stored as a string, so numeric and date fields are parsed later in
            // getUpcomingScheduleList.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("schedule_id", ColumnDataType.String);
            tableDefinition.put("schedule_title", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("cycle_count", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("completion_mile", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("completion_by", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_meter_unit", ColumnDataType.String);
            tableDefinition.put("last_service_reading", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("task_list", ColumnDataType.String);
            tableDefinition.put("repeat_type", ColumnDataType.String);
            tableDefinition.put("interval_type", ColumnDataType.String);
            tableDefinition.put("interval_reading", ColumnDataType.String);
            tableDefinition.put("interval_duration", ColumnDataType.String);
            tableDefinition.put("duration_unit", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("due_soon_flag", ColumnDataType.String);
            tableDefinition.put("due_flag", ColumnDataType.String);
            tableDefinition.put("notify_reading", ColumnDataType.String);
            tableDefinition.put("notify_duration", ColumnDataType.String);
            tableDefinition.put("notify_duration_unit", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("wo_number", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("sku_id", ColumnDataType.String);
            tableDefinition.put("part_number", ColumnDataType.String);
            tableDefinition.put("part_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("unit", ColumnDataType.String);
            tableDefinition.put("schedule_category", ColumnDataType.String);
            tableDefinition.put("parts_count", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // The store and handler are set up at most once per sync context; a later call returns
            // here and leaves the existing setup in place.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Schedule", null, 5);

            // The table must be defined before initialize so the store knows its columns.
            localStore.defineTable("Amrit_Schedule", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until setup finishes; a failure is only logged and leaves the context
            // uninitialized.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Azure sync function
     */
    public ExecutorService scheduleSync() {
        // A new single-thread executor per call; shutdown right after execute still lets the
        // queued task run but refuses new ones, so a caller can await termination on the returned
        // executor to wait for the sync.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() { @Override public void run() {
            try{
                // Rows whose status is "0" are left out of the pull.
                final Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("status").ne("0");
                // Pushing first sends the queued local inserts, updates and deletes to the server
                // before server rows are fetched.
                mClient.getSyncContext().push().get();
                // query Defines the query which will retrieve the data from the cloud. The query can be simple or complex.
                scheduleTable.pull(pullQuery).get();

            }catch (Exception e){
                // Push and pull errors are only logged; the caller gets no signal beyond the
                // executor finishing.
                Log.i("errorSync", "" + e);
            }

        } });
        es.shutdown();
        return es;
    }

    /**
     * get schedule list
     * @return schedule list
     */
    public List<Amrit_Schedule> getScheduleList(){
        List<Amrit_Schedule> schedule=new ArrayList<>();
        try {
            // Reads the local store only, so results reflect the last pull plus local edits; rows
            // with status "2", the ones getScheduleListCompleted returns, are excluded.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("status").ne("2");
            MobileServiceList<Amrit_Schedule> result_list = scheduleTable.read(pullQuery).get();
            // With filtering on, only schedules whose vehicle number is in the assigned list are
            // kept, e.g. assigned "V1^V2" drops a schedule for "V3".
            if(!assign_vehicle[0].equals("1")){
                List assing_list=Arrays.asList(assign_vehicle);
                for(Amrit_Schedule Amrit_Schedule:result_list){
                    if(assing_list.contains(Amrit_Schedule.getVehicle_number())){
                        schedule.add(Amrit_Schedule);
                    }
                }
            }else{
                schedule.addAll(result_list);
            }

        }
        catch (Exception e){
            // On failure whatever was collected so far, possibly an empty list, is returned.
            Log.i("name3", "" + e);
        }
        return schedule;
    }

    /**
     * get due schedule list
     * @return due schedule list
     */
    public List<Amrit_Schedule> getUpcomingScheduleList(){
        List<Amrit_Schedule> schedule=new ArrayList<>();
        try {
            // Also requires assigned_id to equal the current user's id, so only this user's
            // schedules are checked.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("status").ne("2").and().field("assigned_id").eq(shared.getUserID());
            MobileServiceList<Amrit_Schedule> result_list = scheduleTable.read(pullQuery).get();
            List assing_list=Arrays.asList(assign_vehicle);
            for(Amrit_Schedule Amrit_Schedule:result_list){
                // The try is per schedule, so a missing or unparsable field skips only that
                // schedule and the loop goes on.
                try {
                if(assign_vehicle[0].equals("1") || assing_list.contains(Amrit_Schedule.getVehicle_number())){
                    int due_count = 0, due_soon_count = 0;
                    // Interval type "3" passes through both this block and the date block below,
                    // so either rule can mark it due or due soon.
                    if (Amrit_Schedule.getInterval_type().equals("1") || Amrit_Schedule.getInterval_type().equals("3")) {    //reading schedule
                        VehicleDB vehicleDB=new VehicleDB(context);
                        // A vehicle with a null or empty odometer counts as reading 0.
                        Amrit_Asset vehicleModel= vehicleDB.getVehicleDataModelByNumber(Amrit_Schedule.getVehicle_number());
                        float odometer = 0;
                        if (vehicleModel.getOdometer() != null && !vehicleModel.getOdometer().isEmpty()) {
                            odometer = Float.parseFloat(vehicleModel.getOdometer());
                        }
                        // E.g. a last service at 1000 with an interval of 500 is due at 1500; with
                        // notify 100 it becomes due soon from 1400. Any unparsable reading throws,
                        // and only this schedule is skipped by the catch below.
                        float due_reading = (Float.parseFloat(Amrit_Schedule.getLast_service_reading()) + Float.parseFloat(Amrit_Schedule.getInterval_reading()));
                        float notify_reading = Float.parseFloat(Amrit_Schedule.getNotify_reading());
                        // Due is checked first, so a schedule past its reading is counted as due
                        // and not also as due soon.
                        if (due_reading <= odometer) {
                            due_count++;
                        } else if ((due_reading - notify_reading) <= odometer) {
                            due_soon_count++;
                        }
                    }
                    if (Amrit_Schedule.getInterval_type().equals("2") || Amrit_Schedule.getInterval_type().equals("3")) {    //Date schedule
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                        Calendar c = Calendar.getInstance();
                        Date expireTime;
                        // Repeat type "1" derives the expiry from the last service date plus the
                        // interval; any other value uses the fixed on_date.
                        if (Amrit_Schedule.getRepeat_type().equals("1")) {
                            int duration = Integer.parseInt(Amrit_Schedule.getInterval_duration());
                            String duration_unit = Amrit_Schedule.getDuration_unit();
                            c.setTime(sdf.parse(Amrit_Schedule.getLast_service_date()));
                            // Months and years are approximated as 30 and 365 days, e.g. 2 months
                            // adds 60 days; an unrecognised unit adds nothing, so the expiry
                            // equals the last service date.
                            if (duration_unit.equals("1")) {        //Days
                                c.add(Calendar.DATE, duration);
                            }else   if (duration_unit.equals("2")) {        //Week
                                c.add(Calendar.DATE, duration*7);
                            }else   if (duration_unit.equals("3")) {        //Month
                                c.add(Calendar.DATE, duration*30);
                            }else   if (duration_unit.equals("4")) {        //Year
                                c.add(Calendar.DATE, duration*365);
                            }
                            expireTime = c.getTime();
                        } else {
                            expireTime = sdf.parse(Amrit_Schedule.getOn_date());
                        }

                        // Only notify units "2" and "3" are scaled, to 7 and 30 days; any other
                        // unit is taken as days.
                        int  notify_duration=Integer.parseInt(Amrit_Schedule.getNotify_duration());
                        if (Amrit_Schedule.getNotify_duration_unit().equals("2")) {        //Week
                            notify_duration=notify_duration*7;  }else if (Amrit_Schedule.getNotify_duration_unit().equals("3")) {        //Month
                            notify_duration=notify_duration*30;    }

                        Date currentTime =Calendar.getInstance().getTime();
                        //Difference in days
                        long days = Math.round((expireTime.getTime() - currentTime.getTime()) / (1000.0 * 60 * 60 * 24));
                        if (days <= 0) {
                            due_count++;
                        } else if ((days - notify_duration) <= 0) {
                            due_soon_count++;
                        }
                    }
                    // Either count being positive keeps the schedule; the counts themselves are
                    // not stored on it.
                    if (due_count > 0) {
                        schedule.add(Amrit_Schedule);
                    } else if (due_soon_count > 0) {
                        schedule.add(Amrit_Schedule);
                    }
                }
                } catch (Exception ex) {
                    Log.i("name3", "" + ex);
                }
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return schedule;
    }

    /**
     * get schedule list by work order
     * @return schedule list
     */
    public List<Amrit_Schedule> getScheduleListByWO(String wo_id){
        List<Amrit_Schedule> schedule=new ArrayList<>();
        try {
            // No status or vehicle filter here: every local schedule of the account with this work
            // order id is returned.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id);
            MobileServiceList<Amrit_Schedule> result_list = scheduleTable.read(pullQuery).get();
            schedule.addAll(result_list);
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return schedule;
    }

    /**
     * get completed schedule list
     * @return completed schedule list
     */
    public List<Amrit_Schedule> getScheduleListCompleted(){
        List<Amrit_Schedule> schedule=new ArrayList<>();
        try {
            // Only status "2" rows, with the same vehicle filtering as getScheduleList.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("status").eq("2");
            MobileServiceList<Amrit_Schedule> result_list = scheduleTable.read(pullQuery).get();
            if(!assign_vehicle[0].equals("1")){
                List assing_list=Arrays.asList(assign_vehicle);
                for(Amrit_Schedule Amrit_Schedule:result_list){
                    if(assing_list.contains(Amrit_Schedule.getVehicle_number())){
                        schedule.add(Amrit_Schedule);
                    }
                }
            }else{
                schedule.addAll(result_list);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return schedule;
    }

    /**
     * get schedule object by id
     * @param id schedule record id
     * @return schedule object
     */
    public Amrit_Schedule getScheduleModelByID(String id){
        // Starts with an empty schedule so callers get a non-null object even when no row matches
        // or the read fails.
        Amrit_Schedule Amrit_Schedule =new Amrit_Schedule();
        try {
            // Filters only by record id, not by account.
            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Schedule> result_list = scheduleTable.read(pullQuery).get();
            if (result_list.size() > 0) {
                Amrit_Schedule = result_list.get(0);
            }
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return Amrit_Schedule;
    }

    public void delete(String id){
        // Only the id is set, since that is all the delete needs to find the row.
        Amrit_Schedule Amrit_Schedule =new Amrit_Schedule();
        Amrit_Schedule.setmId(id);
        try {
            scheduleTable.delete(Amrit_Schedule).get();
            // The delete is already queued locally; the sync starts in the background and is not
            // awaited.
            scheduleSync();
        }
        catch (Exception e){
            Log.i("error_delete", "" + e);
        }
    }

    public void update(final Amrit_Schedule Amrit_Schedule){
        try {
            // get() waits only for the local update, which is queued for the next push;
            // scheduleSync then sends it without waiting.
            scheduleTable.update(Amrit_Schedule).get();
            scheduleSync();
        }
        catch (Exception e){
            Log.i("scheduleavd2", "" + e);
        }
    }

    public String insert(final Amrit_Schedule Amrit_Schedule){
        String inserted_id="";
        // Plant and department come from shared preferences, with fixed defaults when unset.
        Amrit_Schedule.setPlant_id("" + shared.getValue("plant_id", "Default-001"));
        Amrit_Schedule.setDepartment("" + shared.getValue("department", "Default"));
        VehicleDB vehicleDB=new VehicleDB(context);
        // The section id is copied from the asset with the same vehicle number, when that asset
        // has one.
        Amrit_Asset vehicleModel= vehicleDB.getVehicleDataModelByNumber(Amrit_Schedule.getVehicle_number());
        if(vehicleModel.getSection_id()!=null) {
            Amrit_Schedule.setSection_id("" + vehicleModel.getSection_id());
        }

        try {
            Amrit_Schedule Amrit_Schedule_respond= scheduleTable.insert(Amrit_Schedule).get();
            // The id is taken from the record returned by the insert; on failure the result stays
            // an empty string.
            inserted_id=Amrit_Schedule_respond.getmId();
            scheduleSync();
        }
        catch (Exception e){
            Log.i("error_insert", "" + e);
        }
        return  inserted_id;
    }

    /**
     *  Sync executor
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Runs one queued operation against the server during push. A precondition failure, caught
         * directly or as the cause of another error, is resolved by returning the server's item as
         * the operation's result in place of the local change.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson mse) {
                preconditionFailedException = mse;
            } catch (Throwable exc) {
                // Other failures count as a conflict only when they wrap one; anything else is
                // passed on as a sync handler failure.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }

            if (preconditionFailedException != null) {
                JsonObject serverItem = preconditionFailedException.getValue();
                // When the exception carries no server item, it is fetched by table name and item
                // id; if that lookup fails, the operation fails.
                if (serverItem == null) {

                    try {
                        serverItem = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId())
                                .get();
                    } catch (Exception lookupException) {

                        throw new MobileServiceSyncHandlerException(lookupException);
                    }
                }

                result = serverItem;
            }

            // Null when the operation itself returned nothing and no conflict occurred.
            return result;

        }
        /**
         * No work is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {}
    }
}
