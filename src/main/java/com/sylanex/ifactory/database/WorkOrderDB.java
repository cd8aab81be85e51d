/*
 * Wraps a work-order table that is kept in a local SQLite store and synced with an Azure Mobile
 * Apps backend. The constructor reads the account, the vehicle list and the role from SharedValue
 * once, builds the client, and sets up the local store before any read can run. Query methods read
 * only the local copy and block on each future, then usually narrow the rows to the device's
 * assigned vehicles. Write methods change the local copy and then start a background
 * push-and-pull. An inner sync handler settles conflicts met during a push by using the server's
 * copy of the item.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkOrderDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Workorder> workorderTable;
    private Context context;
    /**
     * Read once in the constructor and used by almost every query below, so a changed account
     * needs a new instance to take effect.
     */
    private String account_id;
    SharedValue shared;
    /**
     * Vehicle numbers split on ^. A first element of "1", the default when nothing is stored,
     * turns off the vehicle filter in the list methods. Example: stored "V12^V15" gives
     * ["V12","V15"], and only work orders with one of those numbers are kept.
     */
    String[] assign_vehicle;
    /**
     * Stored here but not consulted by the methods in this class; getApprovedWO reads the role
     * again from SharedValue with a different default.
     */
    String admin;

    public WorkOrderDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id", null);
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");
        admin = shared.getValue("admin", "null");
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The sync table is bound to the client's sync context, so initLocalStore must run before
        // any read or write on it; the constructor calls it right after.
        workorderTable = mClient.getSyncTable("Amrit_Workorder", Amrit_Workorder.class);
        initLocalStore();
    }

    /**
     * Initializes the sync context
     */
    private void initLocalStore() {
        // Set up Local Store for mobile offline sync
        try {
            // Define the column names and datatypes
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_number", ColumnDataType.String);
            tableDefinition.put("wo_title", ColumnDataType.String);
            tableDefinition.put("wo_status", ColumnDataType.String);
            tableDefinition.put("wo_priority", ColumnDataType.String);
            tableDefinition.put("wo_type", ColumnDataType.String);
            tableDefinition.put("wo_memo", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("approval_id", ColumnDataType.String);
            tableDefinition.put("member_id", ColumnDataType.String);
            tableDefinition.put("link_inspection", ColumnDataType.String);
            tableDefinition.put("link_inspection_date", ColumnDataType.String);
            tableDefinition.put("link_workorder", ColumnDataType.String);
            tableDefinition.put("link_schedule", ColumnDataType.String);
            tableDefinition.put("approval_request", ColumnDataType.String);
            tableDefinition.put("approved", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_model", ColumnDataType.String);
            tableDefinition.put("meter_reading", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("start_date", ColumnDataType.String);
            tableDefinition.put("estimated_cost", ColumnDataType.String);
            tableDefinition.put("estimated_time", ColumnDataType.String);
            tableDefinition.put("total_time", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("updated_date", ColumnDataType.String);
            tableDefinition.put("updated_by", ColumnDataType.String);
            tableDefinition.put("total_parts_cost", ColumnDataType.String);
            tableDefinition.put("total_labor_cost", ColumnDataType.String);
            tableDefinition.put("additional_cost", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("tax_value", ColumnDataType.String);
            tableDefinition.put("total_wo_cost", ColumnDataType.String);
            tableDefinition.put("android_path", ColumnDataType.String);
            tableDefinition.put("pdf_name", ColumnDataType.String);
            tableDefinition.put("pdf_url", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("obs_id", ColumnDataType.String);
            tableDefinition.put("obs_number", ColumnDataType.String);
            tableDefinition.put("lc_flag", ColumnDataType.String);
            tableDefinition.put("lc_id", ColumnDataType.String);
            tableDefinition.put("lc_number", ColumnDataType.String);
            tableDefinition.put("lc_start", ColumnDataType.String);
            tableDefinition.put("lc_end", ColumnDataType.String);
            tableDefinition.put("wp_flag", ColumnDataType.String);
            tableDefinition.put("wp_id", ColumnDataType.String);
            tableDefinition.put("wp_number", ColumnDataType.String);
            tableDefinition.put("wp_start", ColumnDataType.String);
            tableDefinition.put("wp_end", ColumnDataType.String);

            MobileServiceSyncContext workContext = mClient.getSyncContext();

            // When the client's sync context is already initialized, the method returns before
            // creating a store, so this column map is then not applied.
            if (workContext.isInitialized())
                return;

            // Opens a SQLite database named after the table at schema version 2, with no cursor
            // factory. Every column is defined as String, so status and flag fields are compared
            // as text such as "0" and "1".
            SQLiteLocalStore workStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Workorder", null, 2);
            workStore.defineTable("Amrit_Workorder", tableDefinition);

            MobileServiceSyncHandler sync_handler = new ConflictResolvingSyncHandler();
            // Blocks until initialization finishes so that later reads find the table defined. The
            // handler passed here is used for every push through this context.
            workContext.initialize(workStore, sync_handler).get();

        } catch (final Exception e) {
            // Failures are only logged, so construction still completes even without a working
            // store.
            Log.i("Amrit_Workorder", "" + e);
        }
    }

    /**
     * Starts one background thread that pushes all pending local changes and then pulls this
     * account's non-archived work orders. shutdown is called right after the task is submitted, so
     * the task still runs to the end and the thread then exits. The method returns at once;
     * callers can wait on the returned executor with awaitTermination.
     */
    public ExecutorService workorderSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query12 = com.microsoft.windowsazure.mobileservices.table.query.QueryOperations.
                            field("account_id").eq(account_id).
                            and()
                            .field("archive").eq("0");
                    // Push comes first so queued local inserts, updates and deletes reach the
                    // server before the pull refreshes the local rows. Each get() blocks this
                    // worker thread, not the caller.
                    mClient.getSyncContext().push().get(); //sync the data
                    workorderTable.pull(query12).get();//sync the data


                } catch (Exception exception) {
                    // A push or pull failure ends the task with only a log line; nothing is
                    // retried.
                    Log.i("errorWoSync", "" + exception.getMessage());
                }

            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Same push-then-pull as workorderSync, but the pull is limited to non-archived rows with
     * approval_request "1" and approved "0". woRequestSync builds the same query.
     */
    public ExecutorService woApprovedSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Query query14 = com.microsoft.windowsazure.mobileservices.table.query.QueryOperations.
                            field("account_id").eq(account_id).
                            and()
                            .field("archive").eq("0")
                            .and().field("approval_request").eq("1")
                            .and().field("approved").eq("0");


                    mClient.getSyncContext().push().get(); //sync the data

                    workorderTable.pull(query14).get();//sync the data


                } catch (Exception exception) {
                    Log.i("errorWoSync", "" + exception.getMessage());
                }

            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * Same query and steps as woApprovedSync. Its executor is returned already shut down, so
     * callers may await it.
     */
    public ExecutorService woRequestSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Query query14 = com.microsoft.windowsazure.mobileservices.table.query.QueryOperations.
                            field("account_id").eq(account_id).
                            and()
                            .field("archive").eq("0")
                            .and().field("approval_request").eq("1")
                            .and().field("approved").eq("0");


                    mClient.getSyncContext().push().get(); //sync the data

                    workorderTable.pull(query14).get();//sync the data


                } catch (Exception exception) {
                    Log.i("errorWoSync", "" + exception.getMessage());
                }

            }
        });
        executorService.shutdown();
        return executorService;
    }


    /**
     * Schedules a push and an account-wide pull, archived rows included, 300000 ms later. new
     * Handler() binds to the calling thread's Looper, so this needs a thread that has one. The
     * delayed runnable only hands the blocking work to a fresh single-thread executor, which keeps
     * the Looper thread from being blocked.
     */
    private void syncAfterDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            com.microsoft.windowsazure.mobileservices.table.query.Query query12 = com.microsoft.windowsazure.mobileservices.table.query.QueryOperations.
                                    field("account_id").eq(account_id);
                            mClient.getSyncContext().push().get(); //sync the data
                            workorderTable.pull(query12).get();//sync the data

                        } catch (Exception exception) {
                            Log.i("errorWoDB", "" + exception);
                        }

                    }
                });

            }
            //After 300000 ms = 5 minute
        }, 300000);
    }

    /**
     * Reads only the local store. The query keeps approved, non-archived rows of this account
     * whose wo_status is neither "4" nor "7", then applies the vehicle filter. get() blocks the
     * caller until the read finishes, and on any error the list collected so far is returned.
     */
    public List<Amrit_Workorder> getOpenWorkorderList() {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").ne("4")
                    .and().field("wo_status").ne("7");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            // Only the first element is checked. With the default "1" every row is kept. Otherwise
            // a row survives only if its vehicle_number equals one entry exactly, and a null
            // vehicle_number never matches because split yields no null entries.
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Same query as getOpenWorkorderList, but filtered by person instead of vehicle: assigned_id
     * is split on ^ and must contain the current user id exactly. Example: assigned_id "u3^u7"
     * matches user "u7" but not "u". Rows with a null assigned_id are skipped.
     */
    public List<Amrit_Workorder> getAssignedWorkorderList() {
        List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").ne("4")
                    .and().field("wo_status").ne("7");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            for (Amrit_Workorder workorder : result) {
                if (workorder.getAssigned_id() != null)
                    if (Arrays.asList(workorder.getAssigned_id().split("\\^")).contains(shared.getUserID()))
                        workorderList.add(workorder);
            }

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Matches rows whose created_date text starts with shared.getDate(), so both values must use
     * the same leading format. Example: if getDate returns D, a created_date of D followed by a
     * time of day matches.
     */
    public List<Amrit_Workorder> getTodayWorkOrderData() {
        String today = shared.getDate();
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1").and().startsWith("created_date", today);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Same prefix test as getTodayWorkOrderData, but applied to completion_date instead of
     * created_date, followed by the vehicle filter.
     */
    public List<Amrit_Workorder> getTodayCompletedWorkOrderData() {
        String today = shared.getDate();
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").and().field("approved").eq("1").and().startsWith("completion_date", today);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Selects approved, non-archived rows of this account whose wo_status is not "4", then applies
     * the vehicle filter. Unlike getOpenWorkorderList, rows with status "7" are included.
     */
    public List<Amrit_Workorder> getOverDueWorkOrderData() {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0").and().field("approved").eq("1")
                    .and().field("wo_status").ne("4");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Keeps only rows with wo_status "4", still limited to approved, non-archived rows of this
     * account and narrowed by the vehicle filter.
     */
    public List<Amrit_Workorder> getCompletedWorkorderList() {
        List<Amrit_Workorder> workorderList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").eq("4");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * Returns every approved, non-archived row of the account, with no status or date condition,
     * narrowed by the vehicle filter.
     */
    public List<Amrit_Workorder> getWorkorderListCalender() {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }

    /**
     * The requested vehicle is matched in the query, and the vehicle filter still applies
     * afterwards, so asking for a number outside the assigned list returns an empty list.
     */
    public List<Amrit_Workorder> getWorkorderListVehicle(String vehicleNumber) {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("vehicle_number").eq(vehicleNumber);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return workorderList;
    }


    /**
     * Returns rows with uploaded "0", newest first. created_date is stored as String, so the
     * descending sort is text order, which matches time order only if all values share one
     * fixed-width format.
     */
    public List<Amrit_Workorder> getNotUploadedList() {
        List<Amrit_Workorder> woList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("uploaded").eq("0").and()
                    .field("account_id").eq(account_id).and().field("archive").eq("0")
                    .orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        woList.add(workorder);
                    }
                }
            } else
                woList.addAll(result);

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return woList;

    }

    /**
     * Counts unsent rows after the vehicle filter. Unlike getNotUploadedList, it does not exclude
     * archived rows, and any exception is swallowed without a log, so the result is then 0.
     */
    public int getNotUploaded() {
        List<Amrit_Workorder> woList = new ArrayList<>();
        int count = 0;
        try {
            Query query = QueryOperations.field("uploaded").eq("0").and()
                    .field("account_id").eq(account_id);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        woList.add(workorder);
                    }
                }
            } else
                woList.addAll(result);

            count = woList.size();
        } catch (Exception exception) {

        }
        return count;

    }

    /**
     * Returns only rows whose archive is "1", narrowed by the vehicle filter.
     */
    public List<Amrit_Workorder> getArchiveWo() {
        List<Amrit_Workorder> archivelist = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("1");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        archivelist.add(workorder);
                    }
                }
            } else
                archivelist.addAll(result);
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return archivelist;
    }

    /**
     * Returns pending approval requests (approval_request "1", approved "0") for this account,
     * filtered by vehicle. These are the same criteria that woApprovedSync and woRequestSync pull
     * from the server.
     */
    public List<Amrit_Workorder> getRequestWo() {
        List<Amrit_Workorder> requestList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0").and().field("approval_request").eq("1")
                    .and().field("approved").eq("0");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        requestList.add(workorder);
                    }
                }
            } else
                requestList.addAll(result);

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return requestList;
    }

    /**
     * Same pending-request query as getRequestWo, but narrowed by role instead of vehicle. The
     * role is re-read from SharedValue on each call with default "", and only the exact value
     * "admin" sees every row.
     */
    public List<Amrit_Workorder> getApprovedWO() {
        String role = new SharedValue(context).getValue("admin", "");
        List<Amrit_Workorder> approvalList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").eq("0").and().field("approval_request").eq("1")
                    .and().field("approved").eq("0");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (role.equals("admin")) {
                approvalList.addAll(result);
            } else {
                for (Amrit_Workorder amrit_workorder : result) {
                    // For other roles, a row is kept when member_id contains the user id anywhere
                    // in its text, which is a substring test. Rows with a null member_id are
                    // skipped.
                    if (amrit_workorder.getMember_id() != null)
                        if (amrit_workorder.getMember_id().contains(shared.getUserID()))
                            approvalList.add(amrit_workorder);
                }
            }

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        return approvalList;
    }


    /**
     * Looks up by id alone, without the account or vehicle filter. Returns an empty list when no
     * row matches or the read fails.
     */
    public List<Amrit_Workorder> getWorkorderListByID(final String id) {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            workorderList.addAll(result);

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return workorderList;
    }

    /**
     * Matches wo_number within this account only. The query does not enforce uniqueness, so
     * several rows can come back, and no vehicle filter is applied.
     */
    public List<Amrit_Workorder> getWorkorderListByNumber(String number) {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("wo_number").eq(number);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            workorderList.addAll(result);

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return workorderList;
    }

    /**
     * Never returns null. It starts from an empty Amrit_Workorder and replaces it with each
     * matching row, so the last row read wins. With no match or an error, the empty object is
     * returned.
     */
    public Amrit_Workorder getWoModelByID(final String id) {
        Amrit_Workorder workorder = new Amrit_Workorder();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            for (Amrit_Workorder item : result) {

                workorder = item;
            }
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return workorder;
    }

    /**
     * Like getWoModelByID but takes the first row. On an empty result get(0) throws, the exception
     * is logged, and the empty Amrit_Workorder created above is returned.
     */
    public Amrit_Workorder getUpload(final String id) {
        Amrit_Workorder workorder = new Amrit_Workorder();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            workorder = result.get(0);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return workorder;
    }

    /**
     * Returns rows of one wo_status value for this account, then applies the vehicle filter. The
     * archive test here is ne "1" rather than eq "0".
     */
    public List<Amrit_Workorder> getMaintenanceFilter(String status) {
        final List<Amrit_Workorder> workorderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("wo_status").eq(status)
                    .and().field("archive").ne("1")
                    .and().field("account_id").eq(account_id);
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (Amrit_Workorder workorder : result) {
                    if (Arrays.asList(assign_vehicle).contains(workorder.getVehicle_number())) {
                        workorderList.add(workorder);
                    }
                }
            } else
                workorderList.addAll(result);

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return workorderList;
    }

    /**
     * Returns the number of rows read from the local store; no vehicle filter is applied.
     */
    public int getMaintenanceCount() {
        int count = 0;
        try {
            // Counts the same archive ne "1" set as getMaintenanceFilter, but across all statuses.
            Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("archive").ne("1");
            MobileServiceList<Amrit_Workorder> result = workorderTable.read(query).get();
            count = result.size();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }

        return count;
    }


    //Insert
    public String save(Amrit_Workorder workorder) {
        // Fills plant and department from SharedValue, with defaults, before the insert. The "" +
        // concatenation would turn a null value into the text "null" rather than leaving the field
        // null.
        workorder.setPlant_id("" + shared.getValue("plant_id", "Default-001"));
        workorder.setDepartment("" + shared.getValue("department", "Default"));
        // Copies the section from the vehicle record with this number, but only when that record
        // has one; otherwise section_id keeps whatever the caller set.
        Amrit_Asset amrit_asset = new VehicleDB(context).getVehicleDataModelByNumber(workorder.getVehicle_number());
        if (amrit_asset.getSection_id() != null) {
            workorder.setSection_id("" + amrit_asset.getSection_id());
        }
        // New rows are always non-archived, so they show up in the archive "0" queries.
        workorder.setArchive("0");
        try {
            // Insert writes to the local store and queues an operation for the next push. The
            // saved item's id is returned after workorderSync is started in the background,
            // without waiting for it to finish.
            Amrit_Workorder savedWorkorder = workorderTable.insert(workorder).get();
            workorderSync();
            return savedWorkorder.getmId();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
        // "0" signals a failed insert.
        return "0";
    }

    //Update
    public void update(Amrit_Workorder workorder) {


        try {

            // The local update and its queued operation come first. The background sync is then
            // started but not awaited, so a sync failure only shows in the log.
            workorderTable.update(workorder).get();
            workorderSync();

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

    //Delete
    public void delete(String id) {

        // Only the id is filled in, which is all the sync table's delete needs to remove the local
        // row and queue the delete.
        Amrit_Workorder workorder = new Amrit_Workorder();
        workorder.setmId(id);
        try {

            workorderTable.delete(workorder).get();
            workorderSync();

        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }

    }


    //Conflict Resolve
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Runs one queued operation against the server during a push. On a precondition failure,
         * which the service raises when the server's version of the item differs, the server's
         * copy is returned instead of an error. It first uses the value carried by the exception,
         * else a fresh lookUp by table name and item id.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;

            MobileServicePreconditionFailedExceptionJson preconditionFailure = null;

            try {

                // accept dispatches the insert, update or delete to the remote processor and
                // yields the server's response item.
                result = operation.accept(processor);

            } catch (MobileServicePreconditionFailedExceptionJson exception) {
                preconditionFailure = exception;
            } catch (final Throwable exception) {
                // A wrapped precondition failure is resolved below; any other failure is rethrown
                // so the push treats this operation as failed and keeps the local change.
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailure = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }

            if (preconditionFailure != null) {
                result = preconditionFailure.getValue();

                // The exception may carry no item body. The lookUp below then blocks on a server
                // request, and if that request fails the operation fails as a sync handler
                // exception.
                if (result == null) {

                    // Fall back to the server's copy of the item
                    try {

                        JsonObject serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();


                        result = serverItem;

                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }

                }
            }

            return result;
        }

        /**
         * Nothing happens after a push; completion results, including any errors, are not
         * inspected here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }


}
