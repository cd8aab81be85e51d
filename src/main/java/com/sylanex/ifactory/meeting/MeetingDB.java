/*
 * Stores meetings in an Azure Mobile Apps offline sync table backed by a local SQLite store, and
 * keeps it in step with the server. The constructor reads the account ID, gets the client from
 * AzureClient, opens the sync table and initializes the client's sync context with the local table
 * layout and a conflict handler. Reads run against the local store only. insert, update and delete
 * write locally and block until done, then call meetingSync, which on a background thread pushes
 * queued local changes and pulls this account's rows whose archive is "0". Push conflicts are
 * settled with the server's copy.
 */
package com.sylanex.ifactory.meeting;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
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
 * Azure Local Data Table Manger
 */

public class MeetingDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Meeting> syncTable;
    private Context context;
    /**
     * Read once in the constructor, so queries and pulls use this value for the object's whole
     * lifetime.
     */
    private String account_id;
    SharedValue shared;

    public MeetingDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getAccountId();
        AzureClient azure = new AzureClient(this.context);
        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Local sync table named "Amrit_Meeting". Its rows map to Amrit_Meeting through that
        // class's serialized names.
        syncTable = mClient.getSyncTable("Amrit_Meeting", Amrit_Meeting.class);
        initLocalStore();
    }

    /**
     * Initialize local Mobile Local Data Table.
     */
    private void initLocalStore() {
        try {
            // Column names must match the @SerializedName keys of Amrit_Meeting, and each field
            // stored locally needs its column here.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
             tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("meeting_id", ColumnDataType.String);
            tableDefinition.put("meeting_type", ColumnDataType.String);
            tableDefinition.put("meeting_name", ColumnDataType.String);
            tableDefinition.put("meeting_detail", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("task_count", ColumnDataType.String);
            tableDefinition.put("organizer", ColumnDataType.String);
            tableDefinition.put("attendees", ColumnDataType.String);
            tableDefinition.put("attendees_name", ColumnDataType.String);
            tableDefinition.put("geo_location", ColumnDataType.String);
            tableDefinition.put("zone", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("workorder", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);


            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Local Store
            if (syncContext.isInitialized())
                return;

            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Meeting", null, 5);
            localStore.defineTable("Amrit_Meeting", tableDefinition);

            final MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until the store is ready, and any failure in this method is only
            // logged.
            syncContext.initialize(localStore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {


        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;

            try
            {
                // Sends one queued insert, update or delete to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedExceptionJson = ex;
            } catch (Throwable ex) {
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }

            // On a precondition failure, the server's copy is returned as the operation result in
            // place of the local change. That copy is taken from the exception or, if absent,
            // looked up remotely by item ID.
            if (preconditionFailedExceptionJson != null) {
                result = preconditionFailedExceptionJson.getValue();

                if (result == null) {
                    try {
                        MobileServiceJsonTable remoteTable = mClient.getTable(operation.getTableName());
                        result = remoteTable.lookUp(operation.getItemId()).get();
                    }
                    catch (Exception e) {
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
     * Push all local changes to the cloud, then pull this account's non-archived records from the server.
     */
    public ExecutorService meetingSync() {
        // A new single-thread executor per call. Shutting it down right after queuing lets its
        // thread end once the task finishes, and the returned executor lets a caller wait with
        // awaitTermination.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = null;
                    // archive is compared with the text "0", the same value insert stores.
                    pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq(0+"");
                    // Pushes first so queued local edits reach the server before the pull
                    // refreshes local rows. Both calls block inside this background task, and
                    // errors are only logged.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(pullQuery).get();

                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
        return executor;

    }

    public List<Amrit_Meeting> getMeetingList() {

        SharedValue shared = new SharedValue(context);

        // Only the stored value "admin" gives the full list. Any other value, including the ""
        // default, goes through the attendee check.
        String userType = shared.getValue("admin", "");
        List<Amrit_Meeting> oModelList1=new ArrayList<>();
        List<Amrit_Meeting> oModelList;

        try {
            Query pullQuery = null;
            // Reads the local store only, with no network, newest created_date first by stored
            // text.
            pullQuery = QueryOperations.field("account_id").eq(account_id).orderBy("created_date", QueryOrder.Descending);
                    MobileServiceList<Amrit_Meeting> localRows = syncTable.read(pullQuery).get();
            oModelList = localRows;
            if(userType.equals("admin")) {
                oModelList1.addAll(oModelList);
            }
            else{
                for (Amrit_Meeting obj : oModelList){

                // a meeting without attendees cannot include this user
                if (obj.getAttendees() == null) {
                    continue;
                }

                // Split on "^" and matched as whole IDs. "U1^U12" includes both user "U1" and user
                // "U12", but "U12" alone does not include "U1".
                String[] split = obj.getAttendees().split("\\^");
                List<String> attendees_ID = Arrays.asList(split);
                boolean contains = attendees_ID.contains(shared.getUserID());

                if (contains) {
                    oModelList1.add(obj);
                }

                }

            }


        } catch (Exception e) {
            // On failure, the list built so far is returned, which is empty if the read itself
            // failed.
            Log.i("name3", "" + e);
        }

        return oModelList1;
    }

    public Amrit_Meeting getMeetingDataModel(String id) {

        try {

            Query pullQuery = null;
            pullQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<Amrit_Meeting> oModelList = syncTable.read(pullQuery).get();
            // When no row has this id, get(0) throws. That is caught, so an empty Amrit_Meeting
            // with all fields null is returned instead of null.
            return oModelList.get(0);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return new Amrit_Meeting();
    }

    public void update(final Amrit_Meeting oModel) {
        try {

            // The local write blocks until done. meetingSync then pushes and pulls in the
            // background, so the server may not yet have the change when this returns.
            syncTable.update(oModel).get();

            meetingSync();

        } catch (Exception e) {
            Log.i("update", "" + e);
        }


    }

    public void insert(final Amrit_Meeting oModel) {

        // Missing plant and section settings fall back to "Default-001".
        String plant_id =shared.getValue("plant_id","Default-001");
        String section_id =shared.getValue("section_id","Default-001");
        oModel.setPlant_id(""+plant_id);
        oModel.setSection_id(""+section_id);
        // archive "0" keeps the new row inside meetingSync's pull filter.
        oModel.setArchive(0+"");
        try {
            syncTable.insert(oModel).get();

            meetingSync();

        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }


    }


    public void delete(String id) {

        // Only the id is set, because the sync table deletes by item id.
        Amrit_Meeting oModel = new Amrit_Meeting();
        oModel.setmId(id);
        try {
            syncTable.delete(oModel).get();

            meetingSync();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }


    }

}
