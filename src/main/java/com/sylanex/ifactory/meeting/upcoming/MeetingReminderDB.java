/*
 * Keeps meeting reminders in an offline SQLite table that the Azure Mobile Apps SDK syncs with a
 * server table. The constructor reads the account from shared preferences, gets the client and
 * sets up the local store with a handler that takes the server's copy on write conflicts. Reads
 * query only the local table; insert, update and delete write locally and then call
 * meetingReminderSync, which pushes pending changes and pulls this account's rows on a background
 * thread. The read and write methods log their exceptions and return an empty or default value
 * instead of throwing.
 */
package com.sylanex.ifactory.meeting.upcoming;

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

public class MeetingReminderDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Meeting_Reminder> reminderTable;
    private String account_id;
    SharedValue shared;
    String[] assign_vehicle;


    public MeetingReminderDB(Context ctx) {
        this.context = ctx;
        shared = new SharedValue(context);
        // account_id is null when the preference is missing and is then used as-is in every query
        // filter.
        account_id = shared.getValue("account_id", null);

        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Reads and writes on this table go to the local store once the sync context has been
        // initialized.
        reminderTable = mClient.getSyncTable("Amrit_Meeting_Reminder", Amrit_Meeting_Reminder.class);
        initLocalStore();
    }

    /**
     * Declares every local column as a string, then opens the SQLite store at schema version 4 and
     * initializes the client's sync context with it and the conflict handler. If that context is
     * already initialized, the method returns before creating a store. Blocking on get() makes the
     * constructor wait for initialization; a failure is only logged.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("reminder_id", ColumnDataType.String);
            tableDefinition.put("organizer", ColumnDataType.String);
            tableDefinition.put("meeting_type", ColumnDataType.String);
            tableDefinition.put("zone", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("attendees", ColumnDataType.String);
            tableDefinition.put("attendees_name", ColumnDataType.String);
            tableDefinition.put("last_meeting_date", ColumnDataType.String);
            tableDefinition.put("next_meeting_date", ColumnDataType.String);
            tableDefinition.put("repeat", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("reporting_time", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("flag", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized()) {
                return;
            }
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Meeting_Reminder", null, 4);
            localStore.defineTable("Amrit_Meeting_Reminder", tableDefinition);

            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Pushes all pending local operations, then pulls rows for this account whose archive is "0",
     * on a new single-thread executor, so local edits reach the server before the table is
     * refreshed. shutdown() lets the queued task finish and then frees the thread; the method
     * returns at once, and a caller can wait on the returned executor.
     */
    public ExecutorService meetingReminderSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //background processing here
                try {
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    mClient.getSyncContext().push().get();
                    reminderTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
                executor.shutdown();
                return executor;

    }

    /**
     * Keeps local rows for this account whose flag is not "1" and whose attendee list holds the
     * current user id as a whole element. Example: "u1^u22" splits into "u1" and "u22", which
     * includes "u22" but not "u2". On an error the matches gathered so far are returned.
     */
    public List<Amrit_Meeting_Reminder> getMeetingReminderList() {
        List<Amrit_Meeting_Reminder> reminderList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("flag").ne("1");
            MobileServiceList<Amrit_Meeting_Reminder> remList = reminderTable.read(query).get();

            for (Amrit_Meeting_Reminder r: remList){
                // attendees are stored as '^'-separated user ids
                String[] mArray = r.getAttendees().split("\\^");

                if(Arrays.asList(mArray).contains(shared.getUserID())){
                    reminderList.add(r);
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return reminderList;
    }


    /**
     * Returns local rows for this account with status "2", whatever their flag, archive or
     * attendees.
     */
    public List<Amrit_Meeting_Reminder> getReminderListCompleted() {
        List<Amrit_Meeting_Reminder> reminderList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("status").eq("2");
            reminderList.addAll( reminderTable.read(query).get());
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return reminderList;
    }

    /**
     * Returns the first local row with this id; with no match or an error it returns a freshly
     * constructed reminder, never null.
     */
    public Amrit_Meeting_Reminder getReminderModelByID(String id) {
        Amrit_Meeting_Reminder reminder = new Amrit_Meeting_Reminder();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Meeting_Reminder> result = reminderTable.read(query).get();
            if (result.size() > 0) {
                reminder = result.get(0);
            }
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return reminder;
    }

    /**
     * Deleting needs only the id, so a bare item carrying it is enough; if the local delete fails,
     * no sync starts.
     */
    public void delete(String id) {
        Amrit_Meeting_Reminder item = new Amrit_Meeting_Reminder();
        item.setmId(id);
        try {
            reminderTable.delete(item).get();
            meetingReminderSync();
        } catch (Exception exception) {
            Log.i("error_delete", "" + exception);
        }
    }

    /**
     * Waits for the local update, then starts a background sync to push it; a failure skips the
     * sync.
     */
    public void update(Amrit_Meeting_Reminder item) {
        try {
            reminderTable.update(item).get();

            meetingReminderSync();
        } catch (Exception exception) {
            Log.i("scheduleavd2", "" + exception);
        }
    }

    public String insert(Amrit_Meeting_Reminder item) {
        // The null branch applies the same default in case the stored value comes back null.
        String plant_id_sp = shared.getValue("plant_id", "Default-001");
        if(plant_id_sp!=null) {
            item.setPlant_id("" +plant_id_sp);
        }else {
            item.setPlant_id("Default-001");
        }

        String id = "";
        try {
            // The id comes from the inserted item; on failure the empty string is returned and no
            // sync starts.
            Amrit_Meeting_Reminder inserted = reminderTable.insert(item).get();
            id = inserted.getmId();
            meetingReminderSync();
        } catch (Exception exception) {
            Log.i("error_insert", "" + exception);
        }
        return id;
    }


    // On a precondition failure the server's version of the item wins.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Sends one queued operation to the server. A precondition failure may be thrown directly
         * or as the cause of another throwable, so both are checked; any other error is wrapped in
         * MobileServiceSyncHandlerException and fails the push. On a conflict the server item is
         * returned, taken from the exception or, when that holds none, fetched by id from the
         * remote table.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailed = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailed = ex;
            } catch (Throwable error) {
                if (!(error.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(error);
                }
                preconditionFailed = (MobileServicePreconditionFailedExceptionJson) error.getCause();
            }

            if (preconditionFailed != null) {
                JsonObject serverItem = preconditionFailed.getValue();
                if (serverItem == null) {
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }

                result = serverItem;

            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
