/*
 * Keeps tyre inventory rows for the current account in a local SQLite store that syncs with a
 * remote Azure Mobile Apps table. The constructor reads the account id from shared values, gets a
 * client, binds the sync table and sets up the local store unless the client's sync context is
 * already initialized. Reads query only the local store, while insert, update and delete write
 * locally and then start a background push of pending changes followed by a pull of this account's
 * rows. During a push, the inner handler resolves precondition conflicts by keeping the server's
 * copy of the row.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.tyre.Amrit_Tyre_Inventory;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TyreInventoryDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Tyre_Inventory> tireTable;
    /**
     * Read once in the constructor and used as the filter for every pull and list query, so later
     * changes to the stored value are not seen by this instance; it is null when no value is
     * stored.
     */
    private String account_id;
    private Context context;
    SharedValue shared;
    public TyreInventoryDB(Context context){
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient =  azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name must match the name defined on the local store in initLocalStore, or
        // local reads and writes have no table to use.
        tireTable = mClient.getSyncTable("Amrit_Tyre_Inventory", Amrit_Tyre_Inventory.class);
        initLocalStore();
    }

    //Offline Sync Code
    private void initLocalStore() {

        try {
            // Each key is a column of the local table and every column is stored as text,
            // including numeric-looking ones such as year, tyre_cost and km_run.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("tyre_number", ColumnDataType.String);
            tableDefinition.put("tyre_size", ColumnDataType.String);
            tableDefinition.put("tyre_type", ColumnDataType.String);
            tableDefinition.put("tyre_pattern", ColumnDataType.String);
            tableDefinition.put("manufacturer", ColumnDataType.String);
            tableDefinition.put("year", ColumnDataType.String);
            tableDefinition.put("tyre_cost", ColumnDataType.String);
            tableDefinition.put("tyre_condition", ColumnDataType.String);
            tableDefinition.put("tyre_status", ColumnDataType.String);
            tableDefinition.put("vehicle_assign", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("axle_position", ColumnDataType.String);
            tableDefinition.put("mount_status", ColumnDataType.String);
            tableDefinition.put("km_run", ColumnDataType.String);
            tableDefinition.put("km_limit", ColumnDataType.String);
            tableDefinition.put("tread_depth", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the sync context is already initialized, the method returns before defining
            // this table on a store, so this class relies on whatever store that context already
            // has.
            if (syncContext.isInitialized()) {
                return;
            }
            // Opens the SQLite database named after the table at schema version 2, with no cursor
            // factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Tyre_Inventory", null, 2);
            localStore.defineTable("Amrit_Tyre_Inventory", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocks until the store and handler are attached; any failure is only logged below,
            // and the object is still constructed.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }
    //Offline Sync Code
    public ExecutorService tyreInvSync(){
        // A new single-thread executor is created on each call, so overlapping calls can run their
        // push-and-pull sequences concurrently.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query =  QueryOperations.field("account_id").eq(account_id);
                    // Pending local operations are pushed before pulling, so local changes are
                    // sent to the server before this account's rows are brought back.
                    mClient.getSyncContext().push().get();
                    tireTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync - tyre", "" + e);
                }
            }
        });
        // Shutdown still lets the queued task run but accepts no new ones; the returned executor
        // lets a caller wait on it with awaitTermination.
        executorService.shutdown();
        return executorService;
    }

    /**
     * Reads only the local store, newest first; since created_date is a text column, the order is
     * by string comparison. Returns an empty list if the read fails.
     */
    public List<Amrit_Tyre_Inventory> getTireList(){
        List<Amrit_Tyre_Inventory> tyreList = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("account_id").eq(account_id)
                    .orderBy("created_date", QueryOrder.Descending);
            tyreList.addAll(tireTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return tyreList;
    }

    public void update(Amrit_Tyre_Inventory amritTyreInventory){
        try {
            // The local write completes before the sync starts, and any failure in the background
            // sync is only logged, never reported to the caller.
            tireTable.update(amritTyreInventory).get();
            tyreInvSync();
        } catch (Exception e) {
            Log.i("partsupdate","" + e);
        }
    }
    public void insert(Amrit_Tyre_Inventory amritTyreInventory){
        // A missing plant or section value falls back to "Default-001" before the row is stored.
        String plant_id = shared.getValue("plant_id","Default-001");
        String section_id = shared.getValue("section_id","Default-001");
        // The empty-string concatenation yields the text "null" rather than a null field if
        // getValue returns null.
        amritTyreInventory.setPlant_id(""+plant_id);
        amritTyreInventory.setSection_id(""+section_id);
        try {
            tireTable.insert(amritTyreInventory).get();
            tyreInvSync();
        } catch (Exception e) {
            Log.i("inser_error",""+e);
        }
    }

    /**
     * Returns a new empty object when no local row has the id, because get(0) on an empty list
     * throws and is caught here, or when the read fails.
     */
    public Amrit_Tyre_Inventory getTireModelByRowID(String id){
        Amrit_Tyre_Inventory amritTyreInventory = new Amrit_Tyre_Inventory();
        try {
            Query query =  QueryOperations.field("id").eq(id);
            List<Amrit_Tyre_Inventory> amritTyreInventory1 = tireTable.read(query).get();
            amritTyreInventory = amritTyreInventory1.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return amritTyreInventory;
    }
    public void delete(String id){
        // Only the id is set, since a delete is addressed by id alone.
        Amrit_Tyre_Inventory amritTyreInventory = new Amrit_Tyre_Inventory();
        amritTyreInventory.setmId(id);
        try {
            tireTable.delete(amritTyreInventory).get();
            tyreInvSync();
        } catch (Exception e) {
            Log.i("error",""+e);
        }
    }

    //Sync Handler
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            // Called by the sync context for each pending operation during a push; it sends the
            // operation to the server and returns the JSON the local row should end up with.
            MobileServicePreconditionFailedExceptionJson serviceEx = null;
            JsonObject result = null;
            ListenableFuture<JsonElement> serverLookup;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                serviceEx = ex;
            } catch (Throwable ex) {
                // A failure whose cause is a precondition exception is handled as a conflict; any
                // other failure aborts the operation.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serviceEx = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            // A precondition failure means the server's row differs from the version sent, so the
            // server's row replaces the local change.
            if (serviceEx != null) {
                // Conflict, keep server version
                result = serviceEx.getValue();

                // When the failure carries no server row, the row is fetched from the remote table
                // by id, blocking this push until the lookup finishes or fails.
                if (result == null) {
                    try {
                        serverLookup = mClient
                                .getTable(operation.getTableName())
                                .lookUp(operation.getItemId());
                        result = (JsonObject) serverLookup.get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
            }
            return result;
        }


        /**
         * Nothing is done after a push completes, so push results are not inspected here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
