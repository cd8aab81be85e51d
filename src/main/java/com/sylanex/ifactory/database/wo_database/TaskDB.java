/*
 * Keeps work-order tasks in an offline SQLite table mirrored to the server through the Azure
 * Mobile Apps sync framework. The constructor binds the sync table and sets up the local store.
 * The get methods query only that local copy, filtered by the account read at construction, and
 * return empty lists, an empty task or zero on failure. Insert methods stamp plant, section,
 * department and an archive value of "0". Some write methods then start a background push and
 * pull, while others leave changes pending for a later sync. Completing a checklist task can set
 * status "4" on every task of that checklist.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.task.Amrit_Task;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Task> taskTable;
    /**
     * Read again at insert time for plant, section and department, and for the date used by
     * getTodayFaultList.
     */
    SharedValue shared;
    private Context context;
    private String account_id;


    public TaskDB(Context context){
        this.context=context;
        shared=new SharedValue(context);
        account_id=shared.getAccountId();

        AzureClient azureClient=new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The name must match the table defined in initLocalStore and the server table, since
        // reads, pushes and pulls all address it by this name.
        taskTable = mClient.getSyncTable("Amrit_Task",Amrit_Task.class);

        initLocalStore();
    }

    /**
     * Defines the local columns, all stored as strings, and initializes the sync context with a
     * SQLite store and the conflict handler; a failure is only logged by its message.
     */
    private void initLocalStore(){
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("added_flag", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("task_status", ColumnDataType.String);
            tableDefinition.put("task_type", ColumnDataType.String);
            tableDefinition.put("workorder_note", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("video_url", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("inspection_id", ColumnDataType.String);
            tableDefinition.put("inspection_number", ColumnDataType.String);
            tableDefinition.put("inspection_note", ColumnDataType.String);
            tableDefinition.put("reported_date", ColumnDataType.String);
            tableDefinition.put("reported_by", ColumnDataType.String);
            tableDefinition.put("is_checked", ColumnDataType.String);
            tableDefinition.put("fixed_by", ColumnDataType.String);
            tableDefinition.put("corrective_note", ColumnDataType.String);
            tableDefinition.put("corrective_image", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context was already initialized, this table definition and
            // handler are not applied.
            if (syncContext.isInitialized())
                return;

            // Database file named Amrit_Task, default cursor factory, schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Task", null, 2);
            localStore.defineTable("Amrit_Task", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until setup has finished or failed, so the constructor returns only
            // after that.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Amrit_Task",""+e.getMessage());
        }
    }

    //push and pull from server
    public ExecutorService taskSync() {
        // Pushes every pending operation of the sync context, then pulls the account's rows whose
        // archive is "0". The returned executor is already shut down, so a caller can await its
        // termination to know the pass has ended.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // Push comes first so local changes reach the server before the pulled rows
                    // replace local ones.
                    mClient.getSyncContext().push().get();
                    taskTable.pull(query).get();
                } catch (final Exception e) {
                    Log.i("errorTaskDb",""+e.getMessage());
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    //push and pull from server with wo_id
    public ExecutorService taskSyncWO(String wo_id) {
        // Same pass as taskSync, but the pull is limited to one work order and does not filter on
        // archive.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id);
                    mClient.getSyncContext().push().get();
                    taskTable.pull(query).get();
                } catch (final Exception e) {
                    Log.i("errorTaskDb",""+e.getMessage());
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    //push and pull from server with inspection_id
    public void taskSyncInspection(String inspection_id) {
        // Pulls one inspection's tasks. Unlike the other sync methods it returns nothing, so
        // callers cannot wait for the pass to finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("inspection_id").eq(inspection_id);
                    mClient.getSyncContext().push().get();
                    taskTable.pull(query).get();
                } catch (final Exception e) {
                    Log.i("errorTaskDb",""+e.getMessage());
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Schedules one taskSync-style pass 120000 ms later. new Handler() binds to the calling
     * thread's Looper, so this must be called on a thread that has one, such as the main thread,
     * and the delay fires only while that looper runs.
     */
    public void taskSyncDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed callback runs on the looper thread, so the blocking push and pull
                // are moved to a worker thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    @Override public void run() {
                        try {
                            Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                            mClient.getSyncContext().push().get();
                            taskTable.pull(query).get();
                            Log.i("avd","sync delay");
                        } catch (final Exception e) {
                            Log.i("errorTaskDb",""+e);
                        }
                    }
                });
                executorService.shutdown();
            }
        }, 120000); // 2 minute
    }

    /**
     * Local read of one work order's tasks for this account, archived or not; empty on failure.
     */
    public List<Amrit_Task> getTaskWOList(String wo_id){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    /**
     * Runs the same query as getInspectionTaskList and so returns the same rows.
     */
    public List<Amrit_Task> getTaskWOListByInspetion(String inspection_id){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("inspection_id").eq(inspection_id);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public List<Amrit_Task> getNotFixedTask(String inspection_id){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{

            // Keeps the inspection's tasks whose task_status is neither "4" nor "7"; "4" is the
            // value completeAllTask writes, and both are compared as strings.
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("task_status").ne("4").and().field("task_status").ne("7").and().field("inspection_id").eq(inspection_id);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public List<Amrit_Task> getInspectionTaskList(String inspection_id){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{

            Query query = QueryOperations.field("account_id").eq(account_id).and().field("inspection_id").eq(inspection_id);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public List<Amrit_Task> getFaultList(String vehicle_number){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            // One vehicle's tasks with source "1" and any status except "4".
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("vehicle_number").eq(vehicle_number).and().field("task_status").ne("4").and().field("source").eq("1");
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public List<Amrit_Task> getTodayFaultList(){
        String date=shared.getDate();
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            // The date from SharedValue is matched as a prefix of added_date, so both must share
            // the same leading text format for any row to match.
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("source").eq("1").and().startsWith("added_date",date);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public Integer getCompletedTaskCount(String wo_id){
        MobileServiceList<Amrit_Task> allTask;
        int totalTask = 0;
        try{
            // Counts the work order's tasks with status "4"; 0 is returned both when there are
            // none and when the read fails.
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id).and().field("task_status").eq("4");
            allTask=taskTable.read(query).get();
            // The count is the number of rows read.
            totalTask=allTask.size();

        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return totalTask;
    }

    /**
     * Counts every task of the work order, any status; with getCompletedTaskCount a caller can
     * show progress, e.g. 3 completed of 5 total.
     */
    public Integer getTotalTaskCount(String wo_id){
        MobileServiceList<Amrit_Task> allTask;
        int totalTask = 0;
        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_id").eq(wo_id);
            allTask=taskTable.read(query).get();
            totalTask=allTask.size();

        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return totalTask;
    }

    /**
     * completeAllTask uses this to gather the tasks that share a vehicle and checklist; on failure
     * it returns an empty list and nothing is completed.
     */
    public List<Amrit_Task> getTaskListByChecklistId(String vehicle_number,String checklist_id){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("vehicle_number").eq(vehicle_number).and().field("checklist_id").eq(checklist_id);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    public List<Amrit_Task> getTaskListByName(String task_name,String vehicle_number){
        List<Amrit_Task> taskArrayList= new ArrayList<Amrit_Task>();
        MobileServiceList<Amrit_Task> allTask;

        try{
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("vehicle_number").eq(vehicle_number).and().field("task_name").eq(task_name);
            allTask=taskTable.read(query).get();
            taskArrayList.addAll(allTask);
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }
        return taskArrayList;
    }

    /**
     * Looks up by id alone, without the account filter. The loop keeps the last row read; when no
     * row matches or the read fails, a new empty Amrit_Task is returned rather than null.
     */
    public Amrit_Task getTaskModelById(String id){
        Amrit_Task taskDataModel = new Amrit_Task();
        MobileServiceList<Amrit_Task> allTask;
        try{
            Query query = QueryOperations.field("id").eq(id);
            allTask=taskTable.read(query).get();
            for(Amrit_Task task:allTask)
            {
                taskDataModel=task;
            }
        }
        catch (Exception ex)
        {
            Log.i("name3",""+ex);
        }
        return taskDataModel;
    }

    /**
     * Stamps plant and department from SharedValue, with defaults when unset, and section from the
     * asset that has the task's vehicle number. It sets archive "0" so the archive-filtered pull
     * still matches the row, inserts locally and starts a background sync without waiting.
     */
    public void insert(Amrit_Task taskDataModel)
    {
        String plant_id=""+shared.getValue("plant_id","Default-001");
        String department=""+shared.getValue("department","Default");
        taskDataModel.setPlant_id(""+plant_id);
        taskDataModel.setDepartment(""+department);
        VehicleDB vehicleDB= new VehicleDB(context);
        Amrit_Asset vehicleDataModel = vehicleDB.getVehicleDataModelByNumber(taskDataModel.getVehicle_number());
        // The section is copied only when the asset has one; otherwise the task keeps the section
        // it already carried.
        if(vehicleDataModel.getSection_id()!=null){
            taskDataModel.setSection_id(""+vehicleDataModel.getSection_id());
        }
        taskDataModel.setArchive("0");
        try{
            taskTable.insert(taskDataModel).get();
            taskSync();
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }

    }

    /**
     * Unlike insert, the section comes from SharedValue rather than the asset, and no sync is
     * started, so the row stays a pending operation until the next push.
     */
    public void insertInspection(Amrit_Task taskDataModel)
    {
        String plant_id=shared.getValue("plant_id","Default-001");
        String section_id=shared.getValue("section_id","Default-001");
        taskDataModel.setPlant_id(""+plant_id);
        taskDataModel.setSection_id(""+section_id);
        taskDataModel.setArchive("0");

        String department=""+shared.getValue("department","Default");
        taskDataModel.setDepartment(""+department);

        try{
            taskTable.insert(taskDataModel).get();
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }

    }

    /**
     * Same stamping and local insert as insertInspection, also without starting a sync.
     */
    public void insertSchedule(Amrit_Task taskDataModel)
    {
        String plant_id=shared.getValue("plant_id","Default-001");
        String section_id=shared.getValue("section_id","Default-001");
        taskDataModel.setPlant_id(""+plant_id);
        taskDataModel.setSection_id(""+section_id);
        taskDataModel.setArchive("0");

        String department=""+shared.getValue("department","Default");
        taskDataModel.setDepartment(""+department);

        try{
            taskTable.insert(taskDataModel).get();
        }
        catch (Exception ex)
        {
            Log.i("ex",""+ex);
        }

    }

    public void update(Amrit_Task taskDataModel,boolean isUpdate)
    {
        // Completing a checklist task with isUpdate true saves it and marks every task of the same
        // vehicle and checklist as "4"; getTask_status must not be null here.
        if(isUpdate==true&&taskDataModel.getChecklist_id()!=null&&taskDataModel.getTask_status().equals("4"))
        {
            completeAllTask(taskDataModel);
        }
        else{
            try{
                // Plain local update; no sync is started, so the change goes to the server with a
                // later push.
                taskTable.update(taskDataModel).get();
            }catch (Exception ex)
            {
                Log.i("ex",""+ex);
            }
        }

    }

    //Update from workorder, followed by push&pull process
    public void updateWorkorder(Amrit_Task taskDataModel,boolean isUpdate)
    {
        // Same choice as update; only the plain update path starts a sync, and the cascade path
        // does not.
        if(isUpdate==true&&taskDataModel.getChecklist_id()!=null&&taskDataModel.getTask_status().equals("4"))
        {
            completeAllTask(taskDataModel);
        }
        else{
            try{
                taskTable.update(taskDataModel).get();
                taskSync();
            }catch (Exception ex)
            {
                Log.i("ex",""+ex);
            }
        }

    }

    /**
     * Sets status "4" in the local store on every task with the same vehicle number and checklist
     * id. For example, with tasks A, B and C and A passed in, A is saved with its own edits, while
     * B and C are re-read by id before their status is set. The passed task is saved only if its
     * id is among the rows found, and no sync follows.
     */
    public void completeAllTask(Amrit_Task taskDataModel)
    {
        String updateTaskId;
        Amrit_Task taskUpdate;
        List<Amrit_Task> taskArrayList= getTaskListByChecklistId(taskDataModel.getVehicle_number(),taskDataModel.getChecklist_id());
        for (int i = 0; i < taskArrayList.size(); i++) {
            updateTaskId=taskArrayList.get(i).getmId();
            // The passed task is saved as it stands, so its own edits are kept.
            taskUpdate=updateTaskId.equals(taskDataModel.getmId()) ? taskDataModel : getTaskModelById(updateTaskId);
            taskUpdate.setTask_status("4");
            try{
                // Each row is updated separately; a failure is logged and the loop moves on to the
                // next task.
                taskTable.update(taskUpdate).get();
            }catch (Exception ex)
            {
                Log.i("ex",""+ex);
            }
        }

    }

    /**
     * Deletes by id through a bare task carrying only that id, then starts a background sync.
     */
    public void delete(String taskID)
    {
        Amrit_Task deleteTask= new Amrit_Task();
        deleteTask.setmId(taskID);

        try
        {
            taskTable.delete(deleteTask).get();
            taskSync();

        } catch (Exception ex) {
            Log.i("ex",""+ex);
        }

    }



    /**
     * Settles each queued operation during a push: on a precondition failure, thrown directly or
     * wrapped as a cause, the server's copy becomes the result; any other error aborts the push by
     * throwing.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson mPreConditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preConditionException) {
                mPreConditionException = preConditionException;
            } catch (Throwable exception) {
                // Treat the original exception as a precondition exception when its cause is one
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    mPreConditionException = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }

            if (mPreConditionException != null) {
                // Use the server version of this item as the result
                result = mPreConditionException.getValue();
                // If the server version of this item is missing
                if (result == null) {
                    try {
                        // Lookup the item
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e2) {
                        // Throw the exception to abort the sync
                        throw new MobileServiceSyncHandlerException(e2);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            // Logs the final status of each push; no other action follows.
            Log.i("errortask1",""+ result.getStatus());
        }
    }
}
