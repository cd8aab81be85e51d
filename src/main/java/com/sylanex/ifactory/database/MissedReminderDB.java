/*
 * Keeps a device-side SQLite copy of the HVI_Missed_Reminder table in step with the Azure mobile
 * backend, scoped to the signed-in user's email from SharedValue. The constructor gets the client,
 * binds the sync table and sets up the sync context once. Reads query only that local store.
 * Insert, update and delete write locally and then start a background push-then-pull. Every public
 * call blocks on its local future and only logs failures, so callers get an empty list, a blank
 * item or no effect instead of an exception.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.HVI_Missed_Reminder;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissedReminderDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Missed_Reminder> missedReminderTable;
    String[] assign_vehicle;

    private Context context;
    SharedValue shared;
    private String userEmail;

    public MissedReminderDB(Context mContext){
        context = mContext;
        shared = new SharedValue(context);
        // Defaults to null when nothing is saved; this value filters both the pull and the list
        // read, so rows belonging to other emails are neither downloaded nor listed.
        userEmail = shared.getValue("userEmail",null);

        // Splits on a literal caret, e.g. "3^7" gives ["3", "7"]; the default "1" yields a
        // one-element array.
        assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Once the sync context is initialized, calls on this table go to the local store; the
        // server is reached only through push and pull.
        missedReminderTable = mClient.getSyncTable("HVI_Missed_Reminder", HVI_Missed_Reminder.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Every column is declared as String, so any ordering on these columns, created_date
            // included, compares text rather than numbers or dates.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);
            tableDefinition.put("message", ColumnDataType.String);
            tableDefinition.put("reset_flag", ColumnDataType.String);
            tableDefinition.put("notification_time", ColumnDataType.String);
            tableDefinition.put("frequency", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Initialization runs at most once per sync context; if it is already initialized, the
            // local store and table definition below are skipped.
            if (syncContext.isInitialized())
                return;

            // The database file is named after the table and opened at schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Missed_Reminder", null, 1);
            localStore.defineTable("HVI_Missed_Reminder", tableDefinition);

            SimpleSyncHandler handler = new SimpleSyncHandler();

            // Blocks until the local store is ready; a failure is only logged, and later table
            // calls then fail and are logged in turn.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }

    /**
     * Pushes every pending local change before pulling, because a pull over a table with pending
     * operations would push them anyway. Each call uses a new single-thread executor, shut down
     * once the sync is queued.
     */
    public void missedReminderSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // Runs only after the local store has finished initializing, because the push
                    // waits on this same sync context.
                    mClient.getSyncContext().push().get();
                    // Replaces local rows with the server's current rows for this email.
                    missedReminderTable.pull(pullQuery).get();
                } catch (final Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // Shutdown lets the already queued task finish, after which the worker thread ends.
        executorService.shutdown();
    }

    public List<HVI_Missed_Reminder> getMissedReportList(){
        List<HVI_Missed_Reminder> dataList  = new ArrayList<>();
        try {
            // Newest first by created_date text; this matches time order only while all dates
            // share one fixed-width format.
            Query pullQuery = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);
            // Reads the local copy only, so rows changed on the server appear after the next
            // successful sync.
            MobileServiceList<HVI_Missed_Reminder> data = missedReminderTable.read(pullQuery).get();
            dataList.addAll(data);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return dataList;
    }

    public HVI_Missed_Reminder getMissedReportById(String id){
        HVI_Missed_Reminder missedReport= new HVI_Missed_Reminder();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Missed_Reminder> mrerReminderList = missedReminderTable.read(pullQuery).get();
            // With no match, get(0) throws, the catch logs it, and the blank instance created
            // above is returned rather than null.
            missedReport = mrerReminderList.get(0);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return missedReport;
    }

    public void delete(String missedReminderId){
        // Only the id is set because the delete is matched on id alone.
        final HVI_Missed_Reminder item = new HVI_Missed_Reminder();
        item.setmId(missedReminderId);
        try {
            // The local delete is queued as a pending operation, and the sync that follows pushes
            // it; that sync is asynchronous, so this method returns before the server has seen the
            // change.
            missedReminderTable.delete(item).get();
            missedReminderSync();
        } catch (Exception exception) {
            Log.i("error_delete", "" + exception);
        }
    }

    public void update(final HVI_Missed_Reminder item){
        try {
            // The local row is replaced by this item, and the change waits in the push queue until
            // the sync that follows runs.
            missedReminderTable.update(item).get();
            missedReminderSync();
        } catch (Exception exception) {
            Log.i("scheduleavd2", "" + exception);
        }
    }

    public String insert(final HVI_Missed_Reminder item){
        // Stamps every new row with the saved location, falling back to "Default-001".
        String location_id = shared.getValue("location_id","Default-001");
        if (location_id != null){
            item.setLocation_id(""+location_id);
        }else {
            item.setLocation_id("Default-001");
        }

        try {
            // Written locally first; the server receives it only when the background sync pushes.
            missedReminderTable.insert(item).get();
            missedReminderSync();
        } catch (Exception exception) {
            Log.i("error_insert", "" + exception);
        }

        return "";
    }

    /**
     * A sync handler that lets the server's copy win when a push is rejected by a precondition
     * check.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException
        {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serverError = null;

            try {
                // A successful remote operation returns the server's JSON for the item.
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                serverError = ex;
            } catch (Throwable throwable) {
                // Other failures are treated as wrapping a precondition failure in their cause.
                serverError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if (serverError != null) {
                // The rejection may carry the server's current item; that copy is returned in
                // place of the local one.
                result = serverError.getValue();

                if (result == null) {
                    try {
                        // When the rejection carries no item, the current server copy is fetched
                        // by id; a failure here aborts the push with a sync handler exception.
                        result = mClient.getTable(tableOperation.getTableName())
                                .lookUp(tableOperation.getItemId()).get();
                    } catch (Exception throwable) {
                        throw new MobileServiceSyncHandlerException(throwable);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done after a push finishes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
