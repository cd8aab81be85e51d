/*
 * Wraps one offline-synced table of meeting tasks. The constructor builds the client and binds the
 * sync table. The first time the client's sync context is used, it also defines the local SQLite
 * schema and installs a conflict handler. Reads query only the local store and block on the
 * returned future. Insert, update and delete write locally and then start a background
 * push-then-pull through meetingTaskSync. Every query and the pull are scoped to the account id
 * read once from SharedValue, and the nested handler settles version conflicts by taking the
 * server's copy of a row.
 */
package com.sylanex.ifactory.meeting.task;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeetingTaskDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Meeting_Task> syncTable;
    /**
     * Read once in the constructor, so a change of account is seen only by instances built
     * afterwards.
     */
    private String account_id;
    SharedValue shared;
    private Context context;

    public MeetingTaskDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();
        AzureClient azureClient = new AzureClient(context);
        try {
            this.mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        syncTable = mClient.getSyncTable("Amrit_Meeting_Task", Amrit_Meeting_Task.class);
        // Must run after mClient is set, because it reads the client's sync context, and it blocks
        // until the local store is ready.
        initLocalStore();
    }

    private void initLocalStore() {
        try {

            // Every column is stored as a string, including dates and status codes. Ordering by
            // created_date is therefore a text ordering, and due dates are parsed by hand in
            // getPendingMeetingTaskList.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("meeting_row_id", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("assigned", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("due_date2", ColumnDataType.String);
            tableDefinition.put("due_date3", ColumnDataType.String);
            tableDefinition.put("completed_date", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("asset_number", ColumnDataType.String);
            tableDefinition.put("asset_name", ColumnDataType.String);
            tableDefinition.put("workorder", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // The sync context belongs to the client, so once it has been initialized, later
            // constructions skip store creation. This table's definition is applied only when this
            // call is the first initialization.
            if (syncContext.isInitialized())
                return;

            // The store takes the table's name as its database name plus the version number given
            // here. The column map must be defined on it before initialize is called.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Meeting_Task", null, 6);
            localStore.defineTable("Amrit_Meeting_Task", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks the constructor's thread until initialization finishes. Any failure is
            // only logged by the catch below, leaving the context uninitialized.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    public ExecutorService meetingTaskSync() {

        // A fresh single-thread executor per call runs the sync off the caller's thread. Calling
        // shutdown right after execute lets the queued task finish and then releases the thread,
        // and the method returns before the sync is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //pull only the non-archived records of the logged in account
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // The push comes first so that pending local inserts, updates and deletes
                    // reach the server before server rows are pulled back into the local table.
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    //pushing local data to the server
                    syncContext.push().get();
                    //pulling filtered data from the server
                    syncTable.pull(pullQuery).get();
                } catch (Exception e) {
                    // Push or pull errors are only logged, and nothing is retried here.
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
        return executor;
    }

    /**
     * Returns every task of one meeting for this account from the local store, newest created_date
     * first. On any error the list is empty rather than null.
     */
    public List<Amrit_Meeting_Task> getMeetingTaskList(String meeting_row_id) {
        List<Amrit_Meeting_Task> itemSelected = new ArrayList<>();

        try {
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("meeting_row_id").eq(meeting_row_id)
                    .orderBy("created_date", QueryOrder.Descending);

            itemSelected.addAll(syncTable.read(pullQuery).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return itemSelected;
    }

    /**
     * Reads this account's tasks whose status is not "3" and keeps those whose due_date3, parsed
     * as day, abbreviated English month and year, lies before the current moment.
     */
    public List<Amrit_Meeting_Task> getPendingMeetingTaskList() {
        List<Amrit_Meeting_Task> itemSelected = new ArrayList<>();

        try {
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").ne("3")
                    .orderBy("created_date", QueryOrder.Descending);
            List<Amrit_Meeting_Task> tasks = syncTable.read(pullQuery).get();
            for (Amrit_Meeting_Task task : tasks) {
                if (task.getDue_date3() != null && !task.getDue_date3().isEmpty()) {
                    //reading the due date
                    String str_date = task.getDue_date3();
                    // The pattern has no time part, so the parsed value is midnight at the start
                    // of that day in the default time zone. A task due today therefore counts as
                    // overdue once that midnight has passed. A due_date3 in any other format
                    // throws, the empty catch swallows it, and the task is left out.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar cal = Calendar.getInstance();
                    try {
                        //checking whether due has passed or not
                        if (formatter.parse(str_date).before(cal.getTime())) {
                            itemSelected.add(task);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return itemSelected;
    }

    /**
     * Uses the same account and not-completed filter as above, but keeps only tasks whose assigned
     * value exactly equals the current user id, with no due-date check. Tasks with a null assigned
     * value are skipped.
     */
    public List<Amrit_Meeting_Task> getPendingMeetingTaskListUserWise() {
        List<Amrit_Meeting_Task> itemSelected = new ArrayList<>();

        try {
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and()
                    .field("status").ne("3")
                    .orderBy("created_date", QueryOrder.Descending);
            List<Amrit_Meeting_Task> tasks = syncTable.read(pullQuery).get();

            for (Amrit_Meeting_Task task : tasks) {
                String assigned = task.getAssigned();
                if (assigned != null && assigned.equals(shared.getUserID())) {
                    itemSelected.add(task);
                }
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return itemSelected;
    }

    /**
     * Looks up one task by id in the local store. When no row matches, get(0) throws, the catch
     * logs it and a new empty task is returned, so callers never receive null.
     */
    public Amrit_Meeting_Task getMeetingTaskDataModel(String id) {
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            return syncTable.read(pullQuery).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
            return new Amrit_Meeting_Task();
        }
    }

    /**
     * Blocks until the local row is updated, then starts the background sync. If the local update
     * throws, no sync is started.
     */
    public void update(Amrit_Meeting_Task task) {
        Log.i("avd3", "updated");
        try {
            syncTable.update(task).get();
            meetingTaskSync();
        } catch (Exception e) {
            Log.i("update", "" + e);
        }
    }

    public void insert(Amrit_Meeting_Task task) {
        // plant_id falls back to the same default both when SharedValue has no entry and when the
        // value comes back null.
        String plant_id = shared.getValue("plant_id","Default-001");
        if (plant_id != null){
            task.setPlant_id(""+plant_id);
        }else {
            task.setPlant_id("Default-001");
        }
        // Archive is forced to "0" so the new row matches the archive filter of the pull in
        // meetingTaskSync.
        task.setArchive("0");
        try {
            syncTable.insert(task).get();
            meetingTaskSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    public void delete(String row_id) {
        // Only the id is set on this placeholder object, because the delete is addressed by id and
        // the other fields are not needed.
        Amrit_Meeting_Task i = new Amrit_Meeting_Task();
        i.setmId(row_id);

        try {
            syncTable.delete(i).get();
            meetingTaskSync();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Serves as the sync context's handler for every pushed operation. A precondition failure,
     * where the server's row version differs from the local one, is answered with the server's
     * copy of the row instead of an error, so the server version wins.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson preConditionFailure = null;
            JsonObject result = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preConditionFailure = ex;
            } catch (Throwable ex) {
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preConditionFailure = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }

            if (preConditionFailure != null) {
                result = preConditionFailure.getValue();
                // When the failure carries no server value, the row is fetched from the remote
                // table by id. A failure there is rethrown as a sync handler exception to the
                // push.
                if (result == null) {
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
         * Nothing is done after a push, and push results and errors are not inspected.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

}
