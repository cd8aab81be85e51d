/*
 * Keeps work-order part requests in an offline-sync table: a local SQLite copy of Amrit_WO_Parts,
 * scoped by account id. Writes are queued locally and pushed to the server, and pulls refresh the
 * local copy with filtered subsets of rows. The constructor loads the account id and shared
 * settings, binds the sync table and initializes the local store. The three sync methods each push
 * pending changes first and then pull a filtered set on a background thread. The read methods
 * query only the local store, and insert, update and delete change the local row and then start
 * wo_partsSync.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WoPartsDB {

    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_Parts> partsTable;
    /**
     * Shared settings that supply the account, plant, section and user ids; also read in
     * getPartsApproval and insert.
     */
    SharedValue shared;
    /**
     * Captured once at construction with a null default. Every query below filters on it, so a
     * change of account needs a new instance.
     */
    private String account_id;
    public WoPartsDB(Context con) {

        context = con;
        shared=new SharedValue(context);
        account_id = shared.getValue("account_id", null);

        AzureClient azure = new AzureClient(context);

        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        partsTable = mClient.getSyncTable("Amrit_WO_Parts", Amrit_WO_Parts.class);

        initLocalStore();

    }

    private void initLocalStore() {

        try {

            // All columns, including quantities, costs and dates, are declared String. Filters
            // such as status "5" therefore compare text, and sorting is lexical.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();//Table Schema
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);

            tableDefinition.put("wo_id", ColumnDataType.String);//wo details
            tableDefinition.put("workorder", ColumnDataType.String);
            tableDefinition.put("asset_number", ColumnDataType.String);
            tableDefinition.put("asset_name", ColumnDataType.String);

            tableDefinition.put("sku_id", ColumnDataType.String);//part details
            tableDefinition.put("part_number", ColumnDataType.String);
            tableDefinition.put("part_name", ColumnDataType.String);
            tableDefinition.put("life_cycle", ColumnDataType.String);
            tableDefinition.put("last_replacement_date", ColumnDataType.String);
            tableDefinition.put("actual_life_achieved", ColumnDataType.String);

            tableDefinition.put("old_part_returned", ColumnDataType.String);
            tableDefinition.put("requested_qty", ColumnDataType.String);
            tableDefinition.put("requested_by", ColumnDataType.String);
            tableDefinition.put("actual_life", ColumnDataType.String);
            tableDefinition.put("failure_reason", ColumnDataType.String);
            tableDefinition.put("repairing_reason", ColumnDataType.String);
            tableDefinition.put("approval_id", ColumnDataType.String);
            tableDefinition.put("member_id", ColumnDataType.String);

            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("received_qty", ColumnDataType.String);
            tableDefinition.put("received_date", ColumnDataType.String);
            tableDefinition.put("returned_qty", ColumnDataType.String);
            tableDefinition.put("issued_qty", ColumnDataType.String);
            tableDefinition.put("issued_by", ColumnDataType.String);
            tableDefinition.put("issued_date", ColumnDataType.String);
            tableDefinition.put("unit", ColumnDataType.String);

            tableDefinition.put("part_cost", ColumnDataType.String);
            tableDefinition.put("total_cost", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Returns early when the sync context is already initialized, leaving the existing
            // store and handler in place, so this schema is not defined again.
            if (syncContext.isInitialized())
                return;

            // Local database named after the table, with schema version 3.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_Parts", null, 3);

            localStore.defineTable("Amrit_WO_Parts", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until the store is ready; failures are only logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Amrit_WO_Parts",""+e);
        }

    }

    /*
   * Amrit_WO_Parts Data Sync/Refresh OnDemand
   */
    public ExecutorService wo_partsSync() {

        // Each call creates its own single-thread executor. Calling shutdown lets the submitted
        // task run to completion and then ends the thread. The executor is returned so callers can
        // wait with awaitTermination before reading the refreshed local data.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Pull filter: rows of this account whose archive is "0".
                    com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).and()
                            .field("archive").eq("0");

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    // Waiting for the push before pulling sends local changes to the server before
                    // server rows refresh the local copy.
                    syncContext.push().get();

                    // Refreshes the local store with the matching server rows. If the push throws,
                    // the pull is skipped; either failure is logged with its message only.
                    partsTable.pull(query).get();

                } catch (Exception exception) {
                    Log.i("errorWoPartsDB3",""+exception.getMessage());
                }

            }
        });

        executorService.shutdown();
        return executorService;

    }
    public ExecutorService wo_partsIssueSync() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The status tests are grouped in a subquery, so this reads as "status 4 or 5
                    // in this account".
                    com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                            .and(QueryOperations.field("status").eq("4").or().field("status").eq("5")).and().field("archive").eq("0");

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    syncContext.push().get();

                    // Only rows with status "4" or "5" and archive "0" are pulled, so local rows
                    // in other states keep whatever the store already held.
                    partsTable.pull(query).get();

                } catch (Exception exception) {
                    Log.i("errorWoPartsDB3",""+exception.getMessage());
                }

            }
        });

        executorService.shutdown();
        return executorService;

    }
    public ExecutorService wo_partsApprovalSync() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Pull filter: this account, status neither "5" nor "6", and archive "0". It
                    // uses the same status test as getPartsApproval but adds the archive
                    // condition.
                    com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id).and()
                            .field("status").ne("5").and().field("status").ne("6").and().field("archive").eq("0");

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    syncContext.push().get();

                    partsTable.pull(query).get();

                } catch (Exception exception) {
                    Log.i("errorWoPartsDB3",""+exception.getMessage());
                }

            }
        });

        executorService.shutdown();
        return executorService;

    }
    /**
     * Reads local rows for one work order in this account; unlike the pulls, no archive filter is
     * applied. An empty list is returned when the read fails.
     */
    public List<Amrit_WO_Parts> getPartsWOList(String wo_id) {

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("wo_id").eq(wo_id);

            partsAddList.addAll(partsTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }
    public List<Amrit_WO_Parts> getPartsWOListReceiving(String wo_id) {

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            // Same as getPartsWOList, but keeps only rows with status "5".
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("wo_id").eq(wo_id).and().field("status").eq("5");

            partsAddList.addAll(partsTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }
    /**
     * Local lookup by row id within the account. If no row matches, get(0) throws, the exception
     * is logged, and a new empty Amrit_WO_Parts is returned. Callers therefore never get null but
     * may receive an empty model.
     */
    public Amrit_WO_Parts getRequestPartModel(String id) {

        Amrit_WO_Parts part_request = new Amrit_WO_Parts();

        try {

            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("id").eq(id);

            part_request= partsTable.read(query).get().get(0);

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return part_request;
    }

    public List<Amrit_WO_Parts> getPartsRequest() {

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            // Returns every local row of the account, regardless of status or archive.
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id);

            partsAddList.addAll(partsTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }

      public List<Amrit_WO_Parts> getPartsApproval() {

        SharedValue sv=new SharedValue(context);
        // "admin" is read with an empty default, so a missing setting takes the non-admin path.
        String admin=sv.getValue("admin","");

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            // Same status exclusion as wo_partsApprovalSync, without the archive test.
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("status").ne("5").and().field("status").ne("6");

            MobileServiceList<Amrit_WO_Parts> partsApproval=partsTable.read(query).get();

            // Admins see every matching row. Others see only rows whose member_id text contains
            // their user id. For example, member_id "12,45" with user id "45" is kept, and a null
            // member_id is skipped.
            if(admin.equals("admin")){
                partsAddList.addAll(partsApproval);
            }
            else {
                for (Amrit_WO_Parts part:partsApproval) {
                    if (part.getMember_id()!=null && part.getMember_id().contains(shared.getUserID())) {
                        partsAddList.add(part);
                    }
                }
            }



        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }

    public List<Amrit_WO_Parts> getPartsIssue() {

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            // Same grouped status subquery as in wo_partsIssueSync.
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and(QueryOperations.field("status").eq("4").or().field("status").eq("5"));

            // Reads only the local store; any failure leaves the list empty.
            partsAddList.addAll(partsTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }

    /*
    Used parts of an asset, newest first
     */
    public List<Amrit_WO_Parts> getLatsUsedPart(String asset,String part) {

        List<Amrit_WO_Parts> partsAddList = new ArrayList<Amrit_WO_Parts>();

        try {

            // Filters by asset number, part number and status "5". created_date is a String
            // column, so the descending order is lexical and gives newest first only when dates
            // are written in a sortable text format.
            com.microsoft.windowsazure.mobileservices.table.query.Query query = QueryOperations.field("account_id").eq(account_id)
                    .and().field("asset_number").eq(asset).and().field("part_number").eq(part)
                    .and().field("status").eq("5").orderBy("created_date", QueryOrder.Descending);

            partsAddList.addAll(partsTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        return partsAddList;
    }


    public String insert(Amrit_WO_Parts part) {

        // Plant and section come from shared settings, defaulting to "Default-001" when absent.
        // They are stamped on the part together with archive "0" before the local insert.
        String plant_id = shared.getValue("plant_id", "Default-001");
        String section_id = shared.getValue("section_id", "Default-001");

        part.setPlant_id(""+plant_id);
        part.setSection_id(""+section_id);
        part.setArchive(""+"0");

        try {

            // The local insert returns the stored row with its id. wo_partsSync then pushes and
            // pulls in the background, so a returned id does not mean the server has the row yet.
            Amrit_WO_Parts new_part = partsTable.insert(part).get();
            wo_partsSync();

            return new_part.getmId();

        } catch (Exception e) {
            Log.i("ex",""+e);
        }

        // "0" signals failure; the exception is logged.
        return "0";
    }

    /**
     * Writes the local row, which queues the change, and then starts wo_partsSync to push it.
     * Errors are only logged, so the caller is not told of a failure.
     */
    public void update(Amrit_WO_Parts part) {

        try {

            partsTable.update(part).get();
            wo_partsSync();

        } catch (Exception e) {
            Log.i("avd parts error",""+e);
        }

    }

    public void delete(final String id) {
        // Only the id is needed to delete, so a blank model carrying just that id is passed to the
        // sync table.
        Amrit_WO_Parts part = new Amrit_WO_Parts();
        part.setmId(id);
        try {
            partsTable.delete(part).get();
            wo_partsSync();
        } catch (Exception e) {
            Log.i("ex",""+e);
        }

    }

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Called once per queued operation during a push. It returns the server's response or, on
         * a version conflict, the server's current copy of the row, so the push goes on instead of
         * failing.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                result = operation.accept(processor);
            } catch(MobileServicePreconditionFailedExceptionJson ex) {
                preConditionException = ex;
            } catch(Throwable throwable) {
                // Unwraps a wrapped conflict; any other failure aborts the push.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preConditionException = (MobileServicePreconditionFailedExceptionJson)throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            if (preConditionException != null) {
                // Conflict detected, retrieve the server item and return to the caller to resolve
                result = preConditionException.getValue();
                if (result == null) {
                    // No server copy in the exception, look the item up
                    try {
                        // Direct remote lookup by table name and item id; a failure here aborts
                        // the push with the wrapped exception.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

            // Logs the overall push status after each push; there is no other completion handling.
            Log.i("errorWoPartsDB7",""+result.getStatus());

        }

    }

}
