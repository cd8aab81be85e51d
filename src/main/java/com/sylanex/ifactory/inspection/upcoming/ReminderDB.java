/*
 * Keeps inspection reminders in an Azure Mobile Apps offline-sync table, backed by a local SQLite
 * store. The constructor reads the account and vehicle-assignment settings, gets the client and
 * the sync table, and then sets up the local store once for the shared sync context. Reads query
 * the local table and block the caller until the result arrives. Writes change the local table
 * first and then start a background push, and insert and delete also pull afterwards. Failures are
 * logged rather than thrown, so callers get empty lists, blank models or an empty id.
 */
package com.sylanex.ifactory.inspection.upcoming;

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

public class ReminderDB {
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Inspection_Reminder> scheduleTable;
    /**
     * Vehicle numbers split on '^'. The default setting "1" gives a one-element array ["1"], which
     * getScheduleListCompleted treats as "no vehicle filter".
     */
    String[] assign_vehicle;
    SharedValue shared;
    private String account_id;

    public ReminderDB(Context context) {

        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);
        String assign = shared.getValue("assign_vehicle","1");
        // The split takes a regex, so the caret must be escaped. For example, "V1^V2" becomes
        // ["V1","V2"].
        assign_vehicle = assign.split("\\^");

        AzureClient azCl = new AzureClient(this.context);
        try {
            mClient = azCl.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        scheduleTable = mClient.getSyncTable("Amrit_Inspection_Reminder", Amrit_Inspection_Reminder.class);
        // The local store must be defined before the table is read or written, so this runs last
        // in the constructor.
        initLocalStore();
    }
    /**
     * Declares every column as String and registers the store together with the conflict handler.
     * Any failure is only logged, which leaves the sync context uninitialised.
     */
    private void initLocalStore() {
        try {
            // Column definitions for the local table
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("reminder_id", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("form_id", ColumnDataType.String);
            tableDefinition.put("form_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("last_inspection_date", ColumnDataType.String);
            tableDefinition.put("next_inspection_date", ColumnDataType.String);
            tableDefinition.put("reporting_time", ColumnDataType.String);
            tableDefinition.put("flag", ColumnDataType.String);
            tableDefinition.put("inspection_number", ColumnDataType.String);
            tableDefinition.put("repeat", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);


            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // The sync context belongs to the client, so a second instance of this class reuses a
            // context that is already initialised instead of defining the store again.
            if (syncContext.isInitialized())
                return;

            // The database file takes the table's name. The version number is passed to the store
            // unchanged.
            SQLiteLocalStore store = new SQLiteLocalStore(mClient.getContext(), "Amrit_Inspection_Reminder", null, 6);


            // Create table for this app
            store.defineTable("Amrit_Inspection_Reminder", tableDefinition);

            // Blocking on get() ensures that later reads and writes find a ready store.
            syncContext.initialize(store, new ReminderDB.ConflictResolvingSyncHandler()).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }


    /**
     * Pending local changes are pushed before the pull, so queued edits reach the server before
     * server rows overwrite the local copy. shutdown() right after execute() lets the one queued
     * task finish while refusing new ones. The executor is returned so that a caller can await
     * termination.
     */
    public ExecutorService inspScheduleSync() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pull is limited to this account's rows whose archive is "0", so archived
                    // reminders never reach the local store.
                    Query pullQuery =
                            QueryOperations.field("account_id").eq(account_id)
                                    .and().field("archive").eq("0");
                    mClient.getSyncContext().push().get();
                    scheduleTable.pull(pullQuery).get();

                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
        return executor;
    }
    /**
     * Push only, with no pull afterwards. The executor is not returned, so callers cannot wait for
     * the push to finish.
     */
    public void inspScheduleSyncPush() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();

                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
    }
        /**
         * Reads the local store only: rows of this account, assigned to the current user's id
         * through team_id, whose flag is anything but "1". The list is empty when the read fails.
         */
        public List<Amrit_Inspection_Reminder> getInspScheduleList() {

            List<Amrit_Inspection_Reminder> model = new ArrayList<Amrit_Inspection_Reminder>();
            try {
                Query query = QueryOperations.field("account_id").eq(account_id)
                        .and().field("team_id").eq(shared.getUserID())
                        .and().field("flag").ne("1");

                model.addAll(scheduleTable.read(query).get());
            } catch (Exception e) {
                Log.i("name3", "" + e);
            }
            return model;
    }

    /**
     * Returns the rows of this account whose status is "2", narrowed to the assigned vehicles
     * unless the assignment is the default marker.
     */
    public List<Amrit_Inspection_Reminder> getScheduleListCompleted() {
        List<Amrit_Inspection_Reminder> model = new ArrayList<Amrit_Inspection_Reminder>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("status").eq("2");

            MobileServiceList<Amrit_Inspection_Reminder> lst = scheduleTable.read(query).get();

            // Only the first element is checked against "1". With "V1^V2" stored, a row whose
            // vehicle_number is "V3" is dropped, while "V1" is kept.
            if (!assign_vehicle[0].equals("1")){
                for (Amrit_Inspection_Reminder obj : lst){
                    if (Arrays.asList(assign_vehicle).contains(obj.getVehicle_number())){
                        model.add(obj);
                    }
                }
            }else {
                model.addAll(lst);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return model;
    }

    /**
     * Returns the first local row with this id. If nothing matches or the read fails, it returns a
     * new, empty model, so callers cannot tell "not found" apart from a blank record.
     */
    public Amrit_Inspection_Reminder getScheduleModelByID(String id) {
        Amrit_Inspection_Reminder model = new Amrit_Inspection_Reminder();
        try {
            Query query = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Inspection_Reminder> lst = scheduleTable.read(query).get();

            if (lst.size()>0){
                model = lst.get(0);
            }

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return model;
    }

    public void delete(String id) {
        // Deleting needs only the id, so a fresh model that carries just that id is enough.
        final Amrit_Inspection_Reminder im = new Amrit_Inspection_Reminder();
        im.setmId(id);
        try {
            scheduleTable.delete(im).get();
            // Starts the background push and pull without waiting, so the method returns before
            // the server sees the delete.
            inspScheduleSync();
        } catch (Exception e) {
            Log.i("error_delete", "" + e);
        }
    }
    public void update(final Amrit_Inspection_Reminder model) {
        try {
            // The local update finishes first. Only then is it queued for a push-only sync, so
            // this row gets no pull from the server afterwards.
            scheduleTable.update(model).get();
            inspScheduleSyncPush();
        } catch (Exception e) {
            Log.i("scheduleavd2", "" + e);
        }
    }
    public String insert(final Amrit_Inspection_Reminder model) {

        // Plant, section and department come from stored settings, with defaults when none are
        // set. Appending "" would turn a null result into the text "null".
        String plant_id = shared.getValue("plant_id","Default-001");
        String section_id = shared.getValue("section_id","Default-001");
        model.setPlant_id(plant_id+"");
        model.setSection_id(section_id+"");
        model.setDepartment(shared.getValue("department", "Default")+"");


        String inserted_id = "";
        try {
            // Returns the id of the locally inserted row. If the insert fails, the method returns
            // an empty string.
            inserted_id = scheduleTable.insert(model).get().getmId();
            inspScheduleSync();
        } catch (Exception e) {
            Log.i("error_insert", "" + e);
        }
        return inserted_id;
    }
    /**
     * Called for each queued operation during a push. Server conflicts are resolved by keeping the
     * server's copy, and any other failure stops the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;

            try {
                // Sends the queued insert, update or delete to the server through the processor.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson serviceException) {
                // A direct precondition failure means the server's copy has changed since the
                // local one was read.
                preconditionFailedExceptionJson = serviceException;
            } catch (Throwable e) {
                // Other failures are unwrapped to their cause. If that cause is not a
                // precondition-failed exception, the push is aborted and the operation stays queued.
                if (e.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson) e.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(e);
                }
            }
            if (preconditionFailedExceptionJson != null) {
                // On a conflict take the server's version of the item
                result = preconditionFailedExceptionJson.getValue();

                // Some conflict responses carry no item body. In that case the current server row
                // is fetched by id so that the handler still returns the server version. A failed
                // lookup aborts the push.
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            // The result is the server's JSON either for the operation or, after a conflict, for
            // the winning server row.
            return result;
        }

        /**
         * Left empty: push outcomes are not examined here, and errors surface only through the
         * futures that callers log.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

}
