/*
 * Keeps a local SQLite copy of incident records that syncs with an Azure Mobile Services table,
 * scoped to the account id stored in SharedValue. The constructor gets the client and the sync
 * table, then defines and initializes the local store unless the client's sync context is already
 * initialized. The read methods query only the local store and keep only the rows whose asset
 * number is in the assigned vehicle list. The first entry "1" in that list turns the filter off.
 * Insert, update and delete write to the local store first, then start a background push followed
 * by a pull. ConflictResolvingSyncHandler settles push conflicts by taking the server's copy.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.incident_report.Amrit_Incident;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IncidentReportDB {
    private MobileServiceClient mClient;
    /**
     * Offline sync table: reads and writes go to the local store, and reach the server only
     * through push and pull.
     */
    private MobileServiceSyncTable<Amrit_Incident> incidentalTable;
    private Context context;
    /**
     * Account id used as the account_id filter in every query and pull, so only one account's
     * incidents are seen.
     */
    private String incidentalEmail;

    SharedValue shared;
    /**
     * The stored value is split on '^', so "V1^V2" gives ["V1","V2"] and keeps only incidents with
     * asset number V1 or V2. The default "1" gives ["1"], which disables filtering.
     */
    String[] assign_vehicle;

    public IncidentReportDB(Context context) {
        this.context = context;
        shared=new SharedValue(context);
        incidentalEmail= shared.getValue("account_id",null);
        assign_vehicle =shared.getValue("assign_vehicle","1").split("\\^");

        AzureClient client = new AzureClient(this.context);

        try {
            this.mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The name "Amrit_Incident" must match the table defined in initLocalStore, or reads hit
        // an undefined local table.
        this.incidentalTable = this.mClient.getSyncTable("Amrit_Incident", Amrit_Incident.class);
        initLocalStore();
    }

    //This method is for table initialize and local store create
    private void initLocalStore(){
        try {

            // Every column is stored as a string, so the flags uploaded and archive are compared
            // with "0" rather than a number.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("incident_number", ColumnDataType.String);
            tableDefinition.put("incident_date", ColumnDataType.String);
            tableDefinition.put("incident_time", ColumnDataType.String);
            tableDefinition.put("asset_name", ColumnDataType.String);
            tableDefinition.put("asset_number", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("reported_by", ColumnDataType.String);
            tableDefinition.put("blob_path", ColumnDataType.String);
            tableDefinition.put("file_path", ColumnDataType.String);
            tableDefinition.put("obs_id", ColumnDataType.String);
            tableDefinition.put("obs_number", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the sync context is already initialized, the store is not defined again, so
            // this column map only takes effect on the first initialization.
            if (syncContext.isInitialized())
                return;

            // Local SQLite database named "Amrit_Incident", schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Incident", null, 2);
            localStore.defineTable("Amrit_Incident", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until initialization finishes, so reads made right after construction find
            // the table. A failure here is only logged.
            syncContext.initialize(localStore,handler).get();

        } catch (final Exception e) {
            Log.i("error",e+"");

        }
    }

    //Pushes local changes and pulls the account's non-archived incidents in the background
    public ExecutorService incidentalSync(){
        // Each call makes a new single-thread executor. The shutdown below lets the queued task
        // finish and then releases the thread, so callers may wait on the returned executor with
        // awaitTermination.
        ExecutorService sync_execute = Executors.newSingleThreadExecutor();
        sync_execute.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Update data online
                    Query pullQuery = QueryOperations.field("account_id").eq(incidentalEmail).and().field("archive").eq("0");
                    // Push runs before pull, so pending local inserts, updates and deletes reach
                    // the server before the server rows are downloaded.
                    mClient.getSyncContext().push().get();
                    incidentalTable.pull(pullQuery).get();


                }catch (Exception e){Log.i("errorSync",e+"");}
            }
        });
        sync_execute.shutdown();
        return sync_execute;
    }

    //Pushes and pulls all of the account's incidents after a five minute delay
    private void syncAfterDelay(){
        // A Handler built with no Looper argument binds to the calling thread's Looper, so this
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() { public void run() {
            ExecutorService obsPeriodicSync = Executors.newSingleThreadExecutor();
            obsPeriodicSync.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Update data online
                        Query pullQuery = QueryOperations.field("account_id").eq(incidentalEmail);
                        mClient.getSyncContext().push().get();
                        incidentalTable.pull(pullQuery).get();


                    }catch (Exception e){Log.i("errorIncidentReport",e+"");}
                }
            });


        }};
        // 300000 ms is five minutes. Only the scheduling happens on the handler thread; the push
        // and pull run on a new executor thread.
        handler.postDelayed(r, 300000);
    }

    //This method for get all incidents
    public List<Amrit_Incident> getIncidentalList() {
        List<Amrit_Incident> incidentalList=new ArrayList<>();
        try {

            List<Amrit_Incident> incidentals =null;
            // incident_number is a string column, so the descending sort is lexical: "9" comes
            // before "10".
            Query query = QueryOperations.field("account_id").eq(incidentalEmail).orderBy("incident_number", QueryOrder.Descending);

            MobileServiceSyncTable<Amrit_Incident> table = incidentalTable;
            incidentals = table.read(query).get();
            // Assigned-vehicle filter, repeated in every read below. Index 0 equal to "1" returns
            // every row; otherwise a row is kept only if its asset number is in the list.
            if(assign_vehicle[0].equals("1")){
                incidentalList.addAll(incidentals);
            }else {
                for (Amrit_Incident ft:incidentals){
                    if(Arrays.asList(assign_vehicle).contains(ft.getAsset_number())){
                        incidentalList.add(ft);
                    }
                }
            }
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        // If the read throws, the list is returned empty instead of null.
        return incidentalList;
    }

    //This method for get all today incidents
    public List<Amrit_Incident> getTodayIncidentData(){
        String date=shared.getDate();
        List<Amrit_Incident> getTodayIncidentList=new ArrayList<>();

        try {

            List<Amrit_Incident> incidentals =null;
            // Matches incidents whose incident_date string starts with the date prefix from
            // SharedValue.getDate().
            Query query = QueryOperations.field("account_id").eq(incidentalEmail).and().startsWith("incident_date", date);
            MobileServiceSyncTable<Amrit_Incident> table = incidentalTable;
            incidentals = table.read(query).get();
            if(assign_vehicle[0].equals("1")){
                getTodayIncidentList.addAll(incidentals);
            }else {
                for (Amrit_Incident ft:incidentals){
                    if(Arrays.asList(assign_vehicle).contains(ft.getAsset_number())){
                        getTodayIncidentList.add(ft);
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return getTodayIncidentList;
    }

    //This method for get not uploaded incidents
    public List<Amrit_Incident> getNotUploadedList() {
        List<Amrit_Incident> notUploadedList=new ArrayList<>();
        try {
            List<Amrit_Incident> notUploaded =null;
            // Rows with uploaded "0", newest created_date first.
            Query query = QueryOperations.field("uploaded").eq("0").and().field("account_id").eq(incidentalEmail).orderBy("created_date", QueryOrder.Descending);
            MobileServiceSyncTable<Amrit_Incident> table = incidentalTable;
            notUploaded = table.read(query).get();
            if(assign_vehicle[0].equals("1")){
                notUploadedList.addAll(notUploaded);
            }else {
                for (Amrit_Incident i: notUploaded){
                    if(Arrays.asList(assign_vehicle).contains(i.getAsset_number())){
                        notUploadedList.add(i);
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return notUploadedList;
    }

    /**
     * Counts the same rows as getNotUploadedList but skips the ordering. It returns 0 on any
     * failure, so a failure looks the same as having no pending uploads.
     */
    public int getNotUploaded(){

        List<Amrit_Incident> notUploadedList=new ArrayList<>();
        try {

            List<Amrit_Incident> notUploaded =null;
            Query query = QueryOperations.field("uploaded").eq("0").and().field("account_id").eq(incidentalEmail);
            MobileServiceSyncTable<Amrit_Incident> table = incidentalTable;
            notUploaded = table.read(query).get();
            if(assign_vehicle[0].equals("1")){
                notUploadedList.addAll(notUploaded);
            }else {
                for (Amrit_Incident i: notUploaded){
                    if(Arrays.asList(assign_vehicle).contains(i.getAsset_number())){
                        notUploadedList.add(i);
                    }
                }
            }
            return notUploadedList.size();
        } catch (final Exception e) {
            return 0;
        }
    }

    //This method for count total number of incidents
    public int getTotalCount() {
        try {
            Query query = QueryOperations.field("account_id").eq(incidentalEmail).includeInlineCount();
            // getTotalCount depends on the query asking for a total count, which this query
            // does; any failure returns 0.
            return incidentalTable.read(query).get().getTotalCount();

        } catch (final Exception e) {
        }
        return 0;
    }

    //This method for return incident from id for update
    public Amrit_Incident getUpload(String Id) {
        Amrit_Incident incident=new Amrit_Incident();
        try {
            Query query = QueryOperations.field("id").eq(Id);
            // If no row matches, get(0) throws, the exception is caught, and a new empty
            // Amrit_Incident is returned instead of null.
            incident = incidentalTable.read(query).get().get(0);
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return incident;
    }

    //This method for update incident
    public void update(Amrit_Incident incidental) {

        try {
            // get() waits only for the local write. The server is updated later by the background
            // sync, whose errors are logged on its own thread.
            incidentalTable.update(incidental).get();
            incidentalSync();
        } catch (Exception e) {
            Log.i("incidentalupdate",""+e);
        }
    }

    //This method for insert into the cloud
    public String insert(Amrit_Incident incidental) {
        incidental.setPlant_id(shared.getValue("plant_id","Default-001")+"");
        incidental.setDepartment(shared.getValue("department","Default")+"");

        VehicleDB vehicleDB=new VehicleDB(context);
        // Looks up the asset with the same number to copy its section onto the incident.
        Amrit_Asset asset=vehicleDB.getVehicleDataModelByNumber(incidental.getAsset_number());

        // section_id is copied only when the asset has one; otherwise the incident's own value is
        // left unchanged.
        if(asset.getSection_id()!=null){
            incidental.setSection_id(asset.getSection_id()+"");
        }

        incidental.setArchive("0");

        String id="0";
        try {
            // The local insert returns the stored item, whose id is read below. The id stays "0"
            // if the insert throws.
            Amrit_Incident upload_incidental = incidentalTable.insert(incidental).get();
            incidentalSync();
            id=upload_incidental.getmId();

        } catch (Exception e) {
            Log.i("incidentalinsert",""+e);
        }

        return id;
    }

    //This method for delete incident
    public void delete(String id) {
        // The delete is matched by id alone, so only the id is set on this otherwise empty object.
        Amrit_Incident incidental=new Amrit_Incident();
        incidental.setmId(id);
        try {
            incidentalTable.delete(incidental).get();
            incidentalSync();
        } catch (Exception e) {
           Log.i("error",""+e);
        }
    }

    /**
     * Called for each pending operation during push, and decides the result recorded for it.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson conflict = null;

            try {
                // Sends the operation to the server. A precondition failure here means the
                // server's version of the item differs from the local one.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                conflict = ex;
            } catch (Throwable error) {
                // Any other failure whose cause is not a precondition conflict aborts the push
                // with a sync handler exception, so the pending change is kept.
                if (error.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    conflict = (MobileServicePreconditionFailedExceptionJson)error.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(error);
                }
            }

            // On conflict the server's version wins
            if (conflict != null) {
                // The server copy usually comes with the exception. If it is missing, it is
                // fetched by id from the online table, and a failed fetch aborts the push.
                JsonObject serverItem = conflict.getValue();

                if (serverItem == null) {
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
                // Returns the server's item as the operation's result in place of the local
                // change, so the local edit is dropped in favour of the server's.
                result = serverItem;
            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

}
