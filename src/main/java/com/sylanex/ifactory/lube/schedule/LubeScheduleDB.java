/*
 * Keeps the lube schedules of one account in an offline-synced Azure Mobile Apps table. The
 * constructor reads the account and the assigned vehicles from SharedValue, gets a client and
 * opens the local SQLite store; every read method then queries that local copy. lubeScheduleSync
 * pushes pending local changes and pulls the account's rows on a background thread, and insert,
 * update and delete each write locally and then start that sync without waiting for it.
 * getUpcomingScheduleList decides which open schedules are overdue or due soon, from meter
 * readings and dates. Each public method catches its own exceptions and only logs them, so callers
 * get an empty or partial list, a blank model or an empty id instead of an error.
 */
package com.sylanex.ifactory.lube.schedule;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.VehicleDB;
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

public class LubeScheduleDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Lube_Schedule> scheduleTable;
    private Context context;
    /**
     * Account id read from SharedValue with a null default; every query except the lookup by id
     * filters on it.
     */
    private String account_id;
    /**
     * Vehicle numbers the user may see, split on "^", so "A12^B7" holds A12 and B7. A first entry
     * of "1", which is also the default when nothing is stored, turns vehicle filtering off in
     * every list method.
     */
    String[] assign_vehicle;
    SharedValue shared;

    public LubeScheduleDB(Context context){
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);

        /////----****----spliting vehicle****----------
        assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The sync table is the local copy: reads and writes through it touch only the SQLite
        // store until a push or pull runs.
        scheduleTable = mClient.getSyncTable("Amrit_Lube_Schedule", Amrit_Lube_Schedule.class);
        initLocalStore();
    }


    /**
     * Every column is declared as String, so numbers and dates are parsed from text by the
     * callers. The store is defined for each instance, which has its own client and sync context.
     */
    private void initLocalStore(){
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id",ColumnDataType.String);
            tableDefinition.put("schedule_id",ColumnDataType.String);
            tableDefinition.put("schedule_title",ColumnDataType.String);
            tableDefinition.put("note",ColumnDataType.String);
            tableDefinition.put("cycle_count",ColumnDataType.String);
            tableDefinition.put("status",ColumnDataType.String);
            tableDefinition.put("created_date",ColumnDataType.String);
            tableDefinition.put("created_by",ColumnDataType.String);
            tableDefinition.put("completion_mile",ColumnDataType.String);
            tableDefinition.put("completion_date",ColumnDataType.String);
            tableDefinition.put("completion_by",ColumnDataType.String);
            tableDefinition.put("vehicle_number",ColumnDataType.String);
            tableDefinition.put("vehicle_name",ColumnDataType.String);
            tableDefinition.put("vehicle_meter_unit",ColumnDataType.String);
            tableDefinition.put("last_service_reading",ColumnDataType.String);
            tableDefinition.put("last_service_date",ColumnDataType.String);
            tableDefinition.put("task_type",ColumnDataType.String);
            tableDefinition.put("quantity",ColumnDataType.String);
            tableDefinition.put("lube_log",ColumnDataType.String);
            tableDefinition.put("repeat_type",ColumnDataType.String);
            tableDefinition.put("interval_type",ColumnDataType.String);
            tableDefinition.put("interval_reading",ColumnDataType.String);
            tableDefinition.put("interval_duration",ColumnDataType.String);
            tableDefinition.put("duration_unit",ColumnDataType.String);
            tableDefinition.put("on_date",ColumnDataType.String);
            tableDefinition.put("due_soon_flag",ColumnDataType.String);
            tableDefinition.put("due_flag",ColumnDataType.String);
            tableDefinition.put("notify_reading",ColumnDataType.String);
            tableDefinition.put("notify_duration",ColumnDataType.String);
            tableDefinition.put("notify_duration_unit",ColumnDataType.String);
            tableDefinition.put("plant_id",ColumnDataType.String);
            tableDefinition.put("assigned_id",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // A second initialize on a context that is already set up is skipped; each new
            // LubeScheduleDB has its own client, so its context is set up here.
            if (syncContext.isInitialized()) return;
            // defineTable must run before initialize so that the local table has these columns
            // when the sync context opens it.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Lube_Schedule", null, 1);
            localStore.defineTable("Amrit_Lube_Schedule", tableDefinition);
            // Push conflicts are settled by this handler instead of failing the whole push.
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until the context is ready, so the reads that follow in this instance
            // find the store open.
            syncContext.initialize(localStore, handler).get();
        }catch (Exception e){
            Log.i("error",""+e);
        }
    }

    /**
     * Sends each queued operation to the server during a push. When the server answers with a
     * precondition failure, which is how a version conflict on the item is reported, the server's
     * copy of the item is returned as the result instead of an error. That copy comes from the
     * exception or, when it carries none, from a fresh lookUp of the item by its id.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson exception = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                exception = ex;
            }catch (Throwable ex) {
                // A failure that only wraps a precondition failure is handled as a conflict too;
                // any other failure aborts the push with a MobileServiceSyncHandlerException.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                exception = (MobileServicePreconditionFailedExceptionJson)ex.getCause();
            }

            if (exception != null) {
                result = exception.getValue();
                if (result == null) {
                    try {
                        // Reads the item straight from the server table, not the local copy; if
                        // that lookup fails the push is aborted as well.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

    /**
     * Runs on a one-off background thread and returns its executor at once, which terminates once
     * the pull has finished. shutdown only stops new tasks and lets this one finish.
     */
    public ExecutorService lubeScheduleSync(){
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id);
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Local inserts, updates and deletes go up before the pull, so the pulled rows
                    // already include them as the server applied them.
                    syncContext.push().get();
                    // Only this account's rows are pulled. A failure in either step is only
                    // logged, and the task still ends, so the executor still terminates.
                    scheduleTable.pull(query).get();
                } catch(Exception e) {
                    Log.i("errorSync",""+e);
                }
            }
        });
        executor.shutdown();
        return executor;
    }


    public List<Amrit_Lube_Schedule> getLubeScheduleList(){
        List<Amrit_Lube_Schedule> scheduleList = new ArrayList<>();
        try {
            // Open schedules only: any status other than "2".
            Query query = QueryOperations.field("account_id").eq(account_id).and((QueryOperations.field("status").ne("2")));
            MobileServiceList<Amrit_Lube_Schedule> schedule = scheduleTable.read(query).get();

            // Without filtering every open row is returned; otherwise a row is kept only when its
            // vehicle number is one of the assigned ones.
            if(!assign_vehicle[0].equals("1")){
                for(Amrit_Lube_Schedule lube_schedule:schedule){
                    if(Arrays.asList(assign_vehicle).contains(lube_schedule.getVehicle_number())){
                        scheduleList.add(lube_schedule);
                    }
                }
            }else{
                scheduleList.addAll(schedule);
            }
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return scheduleList;
    }

    public List<Amrit_Lube_Schedule> getUpcomingScheduleList(){
        List<Amrit_Lube_Schedule> scheduleList = new ArrayList<>();
        try {
            // Open schedules assigned to the current user; the vehicle filter is applied per row
            // in the loop below.
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and((QueryOperations.field("status").ne("2")))
                    .and(QueryOperations.field("assigned_id").eq(shared.getUserID()))
                    ;
            MobileServiceList<Amrit_Lube_Schedule> schedule = scheduleTable.read(query).get();

            for(Amrit_Lube_Schedule lube_schedule:schedule){
                // Both counts start at zero for each schedule, so one schedule's result never
                // carries over to the next.
                int overdue_count = 0,due_soon_count = 0;
                if(assign_vehicle[0].equals("1") || Arrays.asList(assign_vehicle).contains(lube_schedule.getVehicle_number())){
                    ///////////**********___-------------Reading Calculation----------********//////////////////
                    if(lube_schedule.getInterval_type().equals("1") || lube_schedule.getInterval_type().equals("3")){
                        VehicleDB vehicleDB = new VehicleDB(context);
                        // A new VehicleDB lookup is made for every schedule; an empty or missing
                        // odometer value counts as reading 0.
                        Amrit_Asset asset = vehicleDB.getVehicleDataModelByNumber(lube_schedule.getVehicle_number());
                        float current_reading = 0;
                        if(asset.getOdometer()!=null && !asset.getOdometer().isEmpty()) {
                            current_reading = Float.parseFloat(asset.getOdometer());
                        }
                        // With a last service reading of 1000, an interval of 500 and a notify
                        // reading of 100, the next service is at 1500: a current reading of 1500
                        // or more is overdue, and 1400 up to 1499 is due soon.
                        float next_service_reading =  Float.parseFloat(lube_schedule.getLast_service_reading())
                                + Float.parseFloat(lube_schedule.getInterval_reading())  ;
                        float notify_reading = Float.parseFloat(lube_schedule.getNotify_reading());
                        if(next_service_reading <= current_reading){
                            overdue_count++;
                        }else if(next_service_reading - notify_reading <= current_reading){
                            due_soon_count++;
                        }
                    }

                    ///////////**********___-------------Duration Calculation----------********//////////////////
                    if(lube_schedule.getInterval_type().equals("2") || lube_schedule.getInterval_type().equals("3")){
                        // Stored dates use day, English month abbreviation and four-digit year,
                        // and are parsed in the device's time zone.
                        SimpleDateFormat outDF = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                        Calendar calendar = Calendar.getInstance();
                        Date dueDate ;
                        // Repeat type "1" counts the interval from the last service date; any
                        // other value uses the fixed on_date.
                        if(lube_schedule.getRepeat_type().equals("1")) {/////******-----repeat schedule*******--------/////////
                            int num = Integer.parseInt(lube_schedule.getInterval_duration());
                            String unit = lube_schedule.getDuration_unit();
                            calendar.setTime(outDF.parse(lube_schedule.getLast_service_date()));
                            // Unit "1" is days, "2" weeks of 7 days, "3" months of 30 days and "4"
                            // years of 365 days, so an interval of 3 in unit "2" puts the due date
                            // 21 days after the last service. Any other unit leaves the due date
                            // on the last service date.
                            if (unit.equals("1")) {
                                calendar.add(Calendar.DAY_OF_MONTH, num);
                            } else if (unit.equals("2")) {
                                calendar.add(Calendar.DAY_OF_MONTH, num * 7);
                            } else if (unit.equals("3")) {
                                calendar.add(Calendar.DAY_OF_MONTH, num * 30);
                            } else if (unit.equals("4")) {
                                calendar.add(Calendar.DAY_OF_MONTH, num * 365);
                            }
                            dueDate = calendar.getTime();
                        }else {////*------------once schedule------------**************//////////
                            dueDate = outDF.parse(lube_schedule.getOn_date());
                        }

                        /////////---****----Notify Days Calculation----*****-------/////////
                        int notifyDays = Integer.parseInt(lube_schedule.getNotify_duration());
                        // Notify window in days: unit "2" multiplies by 7 and "3" by 30, and any
                        // other unit keeps the number as days, so 2 in unit "2" gives 14.
                        if(lube_schedule.getNotify_duration_unit().equals("2")){
                            notifyDays = notifyDays*7;
                        }else if(lube_schedule.getNotify_duration_unit().equals("3")){
                            notifyDays = notifyDays*30;
                        }

                        //////////***********-------------Calculation of Days---------***********/////////////
                        Date currentDate = Calendar.getInstance().getTime();
                        // The days are rounded: 36 hours ahead gives 2 days, and 20 hours ahead
                        // gives 1 day, which is not overdue.
                        long days = Math.round((dueDate.getTime() - currentDate.getTime())/  (1000.0 * 60 * 60 * 24));
                        // A due date today or earlier is overdue; otherwise the schedule is due
                        // soon when the days left fit in the notify window, so 5 days left with a
                        // 7-day window gives 5 - 7 <= 0.
                        if(days<=0){
                            overdue_count++;
                        }else if(days - notifyDays <=0){
                            due_soon_count ++;
                        }
                    }

                    /////////*****---Over due and due soon---**************//////////////////
                    if(overdue_count>0){
                        // A schedule is added once whether one or both checks matched it.
                        scheduleList.add(lube_schedule);
                    }else if(due_soon_count>0){
                        scheduleList.add(lube_schedule);
                    }
                }
            }

        }catch (Exception e){
            // Any exception, such as an unparseable number or date, leaves the loop, so only the
            // schedules found before it are returned.
            Log.i("name3",""+e);
        }
        return scheduleList;
    }

    public List<Amrit_Lube_Schedule> getLubeScheduleListByWorkorder(String wo_id){
        List<Amrit_Lube_Schedule> scheduleList = new ArrayList<>();
        try {
            // Rows whose lube_log equals the given id, of any status and without the vehicle
            // filter.
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and(QueryOperations.field("lube_log").eq(wo_id));
            MobileServiceList<Amrit_Lube_Schedule> schedule = scheduleTable.read(query).get();
            scheduleList.addAll(schedule);

        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return scheduleList;
    }

    public List<Amrit_Lube_Schedule> getLubeScheduleListCompleted(){
        List<Amrit_Lube_Schedule> scheduleList = new ArrayList<>();
        try {
            // The rows getLubeScheduleList leaves out, those with status "2", filtered by vehicle
            // in the same way.
            Query query = QueryOperations.field("account_id").eq(account_id).and((QueryOperations.field("status").eq("2")));
            MobileServiceList<Amrit_Lube_Schedule> schedule = scheduleTable.read(query).get();

            if(!assign_vehicle[0].equals("1")){
                for(Amrit_Lube_Schedule lube_schedule:schedule){
                    if(Arrays.asList(assign_vehicle).contains(lube_schedule.getVehicle_number())){
                        scheduleList.add(lube_schedule);
                    }
                }
            }else{
                scheduleList.addAll(schedule);
            }
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return scheduleList;
    }


    public Amrit_Lube_Schedule getLubeScheduleModelByID(String id) {
        // Never returns null: a blank model comes back when no row has this id or the read fails.
        // No account filter is applied here.
        Amrit_Lube_Schedule model = new Amrit_Lube_Schedule();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Lube_Schedule> listModel = scheduleTable.read(query).get();
            if (listModel.size() > 0) {
                model = listModel.get(0);
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return model;
    }

    //Delete schedule by id
    public void delete(String id){
        Amrit_Lube_Schedule lube_schedule = new Amrit_Lube_Schedule();
        // Only the id is set; the table finds the row to delete by it.
        lube_schedule.setmId(id);
        try {
            scheduleTable.delete(lube_schedule).get();
            // The sync is started and not awaited, so the server may not yet have the deletion
            // when this returns.
            lubeScheduleSync();
        }catch (Exception e){
            Log.i("error_delete",""+e);
        }
    }

    public void update(Amrit_Lube_Schedule lube_schedule){
        try {
            scheduleTable.update(lube_schedule).get();
            // Like delete, the local update is done when this returns, but the server copy changes
            // only once the background sync ends.
            lubeScheduleSync();
        }catch (Exception e) {
            Log.i("scheduleavd2",""+e);
        }
    }

    public String insert(Amrit_Lube_Schedule item) {
        // Every new schedule gets the stored plant id, or "Default-001" when none is stored.
        item.setPlant_id(""+shared.getValue("plant_id","Default-001"));
        String inserted_id = "";
        try {
            // The id is taken from the row the insert returns; it stays empty when the insert
            // fails.
            inserted_id = scheduleTable.insert(item).get().getmId();
            lubeScheduleSync();
        }catch (Exception e){
            Log.i("error_insert",""+e);
        }
        return inserted_id;
    }
}
