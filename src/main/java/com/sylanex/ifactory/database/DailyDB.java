/*
 * Gives offline-first access to daily inspection records of type HVI_DailyInspection. The
 * constructor reads the signed-in email and the assigned-vehicle list from SharedValue, gets a
 * client from AzureClient, binds the sync table and sets up the local SQLite store, so it must
 * finish before any other method is used. Every read queries that local store and keeps only rows
 * for this user, and most reads also keep only rows for the assigned vehicles. Writes change the
 * local store first and then start dailySync, which pushes pending changes and pulls this user's
 * rows in the background.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.daily_inspection.HVI_DailyInspection;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DailyDB {
    private MobileServiceSyncTable<HVI_DailyInspection> dailyTable;
    private Context context;
    private String userEmail;
    SharedValue shared;
    private MobileServiceClient mClient;
    /**
     * Assigned vehicle numbers, split from one stored string. A first element of "1" means no
     * restriction, and that is also the value when nothing is stored.
     */
    String[] assign_vehicle ;
    public DailyDB(Context context)  {

        this.context = context;
        shared =new SharedValue(context);
        // Falls back to null when no email is stored, and every user_email filter below compares
        // against this value.
        userEmail = shared.getValue("userEmail",null);
        // The split is on a literal caret. For example, "TRK-7^TRK-9" gives ["TRK-7","TRK-9"],
        // while the default "1" gives ["1"].
        assign_vehicle=shared.getValue("assign_vehicle","1").split("\\^");
        AzureClient azureClient = new AzureClient(this.context);
        try {
           mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name must match the name that initLocalStore defines in the SQLite store, or
        // reads and pulls have no local table to use.
        dailyTable = mClient.getSyncTable("HVI_DailyInspection", HVI_DailyInspection.class);
        initLocalStore();
    }

    /**
     * Builds the local schema and initializes the client's sync context with a SQLite store and a
     * SimpleSyncHandler. This has to happen before reads, writes or sync can use the local table.
     */
    private void initLocalStore() {

        try {
            // Every column is declared as String, so filters such as submited = "1" and the
            // ordering by report_number compare text, not numbers.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("report_number", ColumnDataType.String);
            tableDefinition.put("daily_day", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vin_number", ColumnDataType.String);
            tableDefinition.put("checklist1", ColumnDataType.String);
            tableDefinition.put("status1", ColumnDataType.String);
            tableDefinition.put("note1", ColumnDataType.String);
            tableDefinition.put("added1", ColumnDataType.String);
            tableDefinition.put("checklist2", ColumnDataType.String);
            tableDefinition.put("status2", ColumnDataType.String);
            tableDefinition.put("note2", ColumnDataType.String);
            tableDefinition.put("added2", ColumnDataType.String);
            tableDefinition.put("checklist3", ColumnDataType.String);
            tableDefinition.put("status3", ColumnDataType.String);
            tableDefinition.put("note3", ColumnDataType.String);
            tableDefinition.put("added3", ColumnDataType.String);
            tableDefinition.put("checklist4", ColumnDataType.String);
            tableDefinition.put("status4", ColumnDataType.String);
            tableDefinition.put("note4", ColumnDataType.String);
            tableDefinition.put("added4", ColumnDataType.String);
            tableDefinition.put("checklist5", ColumnDataType.String);
            tableDefinition.put("status5", ColumnDataType.String);
            tableDefinition.put("note5", ColumnDataType.String);
            tableDefinition.put("added5", ColumnDataType.String);
            tableDefinition.put("checklist6", ColumnDataType.String);
            tableDefinition.put("status6", ColumnDataType.String);
            tableDefinition.put("note6", ColumnDataType.String);
            tableDefinition.put("added6", ColumnDataType.String);
            tableDefinition.put("checklist7", ColumnDataType.String);
            tableDefinition.put("status7", ColumnDataType.String);
            tableDefinition.put("note7", ColumnDataType.String);
            tableDefinition.put("added7", ColumnDataType.String);
            tableDefinition.put("weeklycheck", ColumnDataType.String);
            tableDefinition.put("weeklystatus", ColumnDataType.String);
            tableDefinition.put("pressure", ColumnDataType.String);
            tableDefinition.put("monday", ColumnDataType.String);
            tableDefinition.put("tuesday", ColumnDataType.String);
            tableDefinition.put("wednesday", ColumnDataType.String);
            tableDefinition.put("thursday", ColumnDataType.String);
            tableDefinition.put("friday", ColumnDataType.String);
            tableDefinition.put("saturday", ColumnDataType.String);
            tableDefinition.put("sunday", ColumnDataType.String);
            tableDefinition.put("blob_name", ColumnDataType.String);
            tableDefinition.put("blob_path", ColumnDataType.String);
            tableDefinition.put("file_path", ColumnDataType.String);
            tableDefinition.put("submited", ColumnDataType.String);
            tableDefinition.put("supervisor", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("custom3", ColumnDataType.String);
            tableDefinition.put("custom4", ColumnDataType.String);
            tableDefinition.put("custom5", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Once this client's sync context is initialized, the method returns here, and the
            // store and table definition below are not applied again.
            if (syncContext.isInitialized())
                return;
            // Opens a SQLite database named after the table, at schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_DailyInspection", null, 1);
            localStore.defineTable("HVI_DailyInspection", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // The get() blocks the calling thread until the local store is ready.
            syncContext.initialize(localStore, handler).get();
        }  catch (Exception e) {
            // Failures are only logged, and later reads that fail are caught by their own
            // handlers.
            Log.i("error_dashboard", e + "");
        }
    }

    /**
     * Starts a background push-then-pull and returns at once, without waiting for either to
     * finish.
     */
    public void dailySync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                    // Push runs first, so local inserts, updates and deletes reach the server
                    // before server rows are pulled into the local store.
                    mClient.getSyncContext().push().get();
                     // Pulls only rows whose user_email equals this user's email, so other users'
                     // rows are not brought into the local table.
                     dailyTable.pull(pullQuery).get();
                } catch (Exception e) {
                    Log.i("errorDailyDb",e+"");
                }
            }
        });
        // shutdown() lets the one queued task finish and then ends the thread, so each call uses a
        // new thread.
        executor.shutdown();
    }
    private void syncAfterDelay(){
        // The Runnable is posted to this thread's Looper and runs after 300000 ms, which is five
        // minutes. Then the same push-then-pull as dailySync runs on a new worker thread. A
        // Handler built with no arguments needs the calling thread to have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            dailyTable.pull(pullQuery).get();
                        } catch (Exception e) {
                            Log.i("errorDaily",e+"");
                        }
                    }
                });
            }
        }, 300000);
    }
    /**
     * Sync handler in which the server's copy wins when a push hits a version conflict. It returns
     * the server row in place of the local one.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {


        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionException = null;
            try {
                // Sends the queued local operation to the server through the processor.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionException = e;
            } catch (Throwable exception) {
                Throwable cause = exception.getCause();
                // Any other throwable is treated as a wrapper, and its cause is taken as the
                // precondition failure. If the cause is null, result stays null and is returned.
                preconditionException = (MobileServicePreconditionFailedExceptionJson) cause;
            }
            if (preconditionException != null) {
                // The conflict exception usually carries the server's current row. If it does not,
                // the row is fetched by id from the remote table.
                result = preconditionException.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        // Failure of that lookup is rethrown as a sync handler exception, so the
                        // push reports an error.
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            return result;
        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)  {
        }
    }

    /**
     * Unsubmitted reports for this user, meaning submited is anything but "1", read from the local
     * store only.
     */
    public List<HVI_DailyInspection> getdailyRunningReport() {
        List<HVI_DailyInspection> localHVID = new ArrayList<>();
        try {
            // The ordering is textual, so report numbers "10", "2" and "9" come back as "10", "2",
            // "9".
            Query someQuery = QueryOperations.field("user_email").eq(userEmail).
                    and().field("submited").ne("1").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<HVI_DailyInspection> dailyList = dailyTable.read(someQuery).get();
            // With an assignment list, a row is kept only if its vehicle number equals one of the
            // listed entries exactly. For example, with ["TRK-7","TRK-9"], a row for "TRK-8" is
            // dropped.
            if((!assign_vehicle[0].equals("1"))){
                for (HVI_DailyInspection item : dailyList) {
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) {
                        localHVID.add(item);
                    }
                }
            }else {
                localHVID.addAll(dailyList);
            }
        } catch (Exception e) {
            Log.i("ex", e + "");
        }
        // If the read fails, the empty list is returned.
        return localHVID;

    }

    /**
     * The same vehicle filtering and ordering as getdailyRunningReport, but only for rows with
     * submited = "1".
     */
    public List<HVI_DailyInspection> getDailySubmittedReport() {
        List<HVI_DailyInspection> localHVID = new ArrayList<>();
        try {
            Query someQuery = QueryOperations.field("user_email").eq(userEmail).
                    and().field("submited").eq("1").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<HVI_DailyInspection> dailyList = dailyTable.read(someQuery).get();
            if((!assign_vehicle[0].equals("1"))){
                for (HVI_DailyInspection item : dailyList) {
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) {
                        localHVID.add(item);
                    }
                }
            }else {
                localHVID.addAll(dailyList);
            }
        } catch (Exception e) {
            Log.i("ex", e + "");
        }
        return localHVID;
    }
    /**
     * This user's rows with uploaded = "0", after the vehicle filter, ordered textually by
     * report_number.
     */
    public List<HVI_DailyInspection> getNotUploadedList() {
        List<HVI_DailyInspection> localHVID = new ArrayList<>();
        try {

            Query someQuery = QueryOperations.field("uploaded").eq("0")
                    .and().field("user_email").eq(userEmail).orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<HVI_DailyInspection> dailyList = dailyTable.read(someQuery).get();
            if((!assign_vehicle[0].equals("1"))){
                for (HVI_DailyInspection item : dailyList) {
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) {
                        localHVID.add(item);
                    }
                }
            }else {
                localHVID.addAll(dailyList);
            }
        } catch (Exception e) {
            Log.i("ex", e + "");
        }
        return localHVID;
    }
    /**
     * Counts the same rows that getNotUploadedList returns, without sorting them.
     */
    public int getNotUploaded() {
        List<HVI_DailyInspection> localHVID = new ArrayList<>();
        try {
            Query someQuery = QueryOperations.field("uploaded").eq("0")
                    .and().field("user_email").eq(userEmail);
            MobileServiceList<HVI_DailyInspection> dailyList = dailyTable.read(someQuery).get();
            if((!assign_vehicle[0].equals("1"))){
                for (HVI_DailyInspection item : dailyList) {
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) {
                        localHVID.add(item);
                    }
                }
            }else {
                localHVID.addAll(dailyList);
            }
        } catch (Exception e) {
            // A failed read is reported as zero rows, not as an error.
            return 0;
        }
        return localHVID.size();
    }

    /**
     * Looks up rows by id in the local store. The vehicle filter does not apply here, and an empty
     * list means no match or a failed read.
     */
    public List<HVI_DailyInspection> getDailyDataByID(String id) {
        List<HVI_DailyInspection> finds = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_DailyInspection> find = dailyTable.read(query).get();
            finds.addAll(find);

        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return finds;

    }

    public HVI_DailyInspection getDailyDataByIDModel(String id) {
        HVI_DailyInspection finds = new HVI_DailyInspection();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_DailyInspection> find = dailyTable.read(query).get();
            for (HVI_DailyInspection inspection : find){
                // If several rows matched, the last one read is kept.
                finds = inspection;
            }
        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        // When nothing matched or the read failed, a new, blank HVI_DailyInspection is returned,
        // never null.
        return finds;
    }
    /**
     * Writes the change to the local table, which queues it for push. The sync starts only if that
     * local update succeeds.
     */
    public void update(final HVI_DailyInspection HVIReport){
        try {
            dailyTable.update(HVIReport).get();
            dailySync();
        }catch (Exception e){
            Log.i("ex",e+"");
        }
    }
    public String insert(final HVI_DailyInspection HVIReport){
        // Every inserted report is stamped with the stored location id, or "Default-001" when none
        // is stored.
        HVIReport.setLocation_id(""+shared.getValue("location_id","Default-001"));
        try {

            HVI_DailyInspection entity = dailyTable.insert(HVIReport).get();

            dailySync();
            // Returns the id held by the entity that the local insert returned.
            return entity.getmId();

        }catch (Exception e){
            // "0" stands for a failed insert, and no sync is started in that case.
            return "0";
        }
    }
    public void delete(String HVIReportID){
        HVI_DailyInspection HVIReport = new HVI_DailyInspection();
        // Only the id is set, because the delete is matched by id alone.
        HVIReport.setmId(HVIReportID);
        try {
            dailyTable.delete(HVIReport).get();
            dailySync();
        }catch (Exception e){
            Log.i("ex",e+"");
        }
    }
    /**
     * Counts every row for this user, with no vehicle filter and no submitted filter. Returns 0 on
     * failure.
     */
    public int getReportCount(){
        int count = 0;
        try {
            // includeInlineCount asks the query to fill in getTotalCount, so the count comes from
            // the query and not from the list size.
            Query query = QueryOperations.field("user_email").eq(userEmail).includeInlineCount();
            MobileServiceList<HVI_DailyInspection> find = dailyTable.read(query).get();
            count = find.getTotalCount();
        }catch (Exception e){
            Log.i("name3", e+"");
        }

        return count;
    }
}
