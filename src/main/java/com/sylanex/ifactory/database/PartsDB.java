/*
 * Manages a list of parts records that is stored in a local SQLite database and synced with a
 * remote mobile service table, scoped to the account id read from shared preferences at
 * construction. The constructor gets the client, binds the "Amrit_Parts" sync table and sets up
 * the local store with a handler that resolves conflicts in favour of the server. Read methods
 * query only the local store, while each insert, update and delete writes locally and then starts
 * a background push followed by a filtered pull.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.parts.Amrit_Parts;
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

public class PartsDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Parts> partsTable;

    private Context context;

    /**
     * Account id read once in the constructor; every account-scoped query and pull filters
     * "account_id" on it, so a later account change is not seen by this instance.
     */
    private String partsEmail;

    SharedValue shared;

    /**
     * The order matters: the client has to exist before the sync table is fetched and before
     * initLocalStore reaches its sync context.
     */
    public PartsDB(Context context) {
        this.context = context;
        shared = new SharedValue(this.context);
        partsEmail = shared.getValue("account_id", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        partsTable = mClient.getSyncTable("Amrit_Parts", Amrit_Parts.class);
        initLocalStore();
    }

    /**
     * The library calls this handler for each pending operation during a push, and the JsonObject
     * it returns is taken as the operation's result.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        // On a precondition conflict the server's version of the item is kept
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException {
            // Catching Throwable covers the library wrapping the conflict in another exception; any
            // other failure is passed on as a sync handler exception so the push fails.
            JsonObject result = null;
            // Stays null unless a version conflict occurs, and that is how the code after the try
            // block tells a conflict apart from success.
            MobileServicePreconditionFailedExceptionJson policyResolutionException = null;
            try {
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson exception) {
                policyResolutionException = exception;
            } catch (Throwable throwable) {
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    policyResolutionException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }
            if (policyResolutionException != null) {
                // The conflict exception may carry the server's copy of the item; returning it
                // lets that copy replace the local one.
                result = policyResolutionException.getValue();
                if (result == null) {
                    try {
                        // When the exception carries no server copy, the item is fetched by id
                        // from the remote table, blocking on the future; a failed lookup aborts
                        // the push.
                        result = mClient.getTable(tableOperation.getTableName()).lookUp(tableOperation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            return result;

        }

        /**
         * Left empty, so a completed push triggers no further work here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

        }
    }

    /**
     * Declares every local column as a string, including "quantity", "amount" and "archive", so
     * values are stored and compared as text.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("category", ColumnDataType.String);
            tableDefinition.put("sku_id", ColumnDataType.String);
            tableDefinition.put("part_number", ColumnDataType.String);
            tableDefinition.put("part_name", ColumnDataType.String);
            tableDefinition.put("manufacturer", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("unit", ColumnDataType.String);
            tableDefinition.put("amount", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("supplier", ColumnDataType.String);
            tableDefinition.put("life_cycle", ColumnDataType.String);
            tableDefinition.put("storage_location", ColumnDataType.String);
            tableDefinition.put("rack_location", ColumnDataType.String);
            tableDefinition.put("plant", ColumnDataType.String);
            tableDefinition.put("wbs_element", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext mSyncContext = mClient.getSyncContext();
            // If this client's sync context is already initialized, the method returns before
            // building a store, so this column map is only used on the first initialization.
            if (mSyncContext.isInitialized())
                return;

            // Opens a local SQLite database named "Amrit_Parts" at schema version 4, with no
            // cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Parts", null, 4);

            localStore.defineTable("Amrit_Parts", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until initialization finishes; any failure is only logged, and later reads or
            // writes then run against a context that may be uninitialized.
            mSyncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Runs in the background and returns at once, so callers cannot tell when the sync ends or
     * whether it worked.
     */
    public void partsSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only rows with this account id and "archive" equal to "0" are pulled, so
                    // archived rows are not fetched from the server.
                    Query query = QueryOperations.field("account_id").eq(partsEmail).and().field("archive").eq("0");

                    // Pushing before the pull sends pending local inserts, updates and deletes to
                    // the server first, and conflicts are settled by ConflictResolvingSyncHandler.
                    mClient.getSyncContext().push().get();

                    partsTable.pull(query).get();

                } catch (Exception ex) {
                    Log.i("errorSync", ex + "");
                }
            }
        });
        // shutdown lets the queued task finish but accepts no new ones, so the worker thread ends
        // once the sync is done.
        executorService.shutdown();
    }

    private void syncAfterDelay() {
        final Handler handler = new Handler();
        // The delay is 300000 ms, which is 5 minutes; the Handler is created on the calling
        // thread, so that thread needs a Looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike partsSync, this pull has no archive filter and also fetches
                            // archived rows for the account.
                            Query query = QueryOperations.field("account_id").eq(partsEmail);
                            mClient.getSyncContext().push().get();

                            partsTable.pull(query).get();
                        } catch (Exception ex) {
                            Log.i("errorPartsDB", ex + "");
                        }
                    }
                });
            }
        }, 300000);
    }

    public List<Amrit_Parts> getPartsList() {
        List<Amrit_Parts> list = new ArrayList<>();
        try {
            // Newest first, ordered by created_date as a string, so the order is correct only if
            // the dates sort correctly as text.
            Query pullQuery = QueryOperations.field("account_id").eq(partsEmail).orderBy("created_date", QueryOrder.Descending);
            list.addAll(partsTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return list;
    }

    /**
     * Filters on id only, with no account check, and returns an empty list when nothing matches or
     * the read fails.
     */
    public List<Amrit_Parts> getParts(String id) {
        List<Amrit_Parts> list = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            list.addAll(partsTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return list;
    }

    public Amrit_Parts getPartsByID(String id) {
        Amrit_Parts partsModel = new Amrit_Parts();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            // When no row matches, get(0) throws, the exception is logged, and the caller gets the
            // blank Amrit_Parts made above instead of null.
            partsModel = partsTable.read(pullQuery).get().get(0);
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return partsModel;
    }

    /**
     * Matches sku_id across all accounts in the local store and returns the first row in the
     * store's order.
     */
    public Amrit_Parts getPartModelBySkuID(String id) {
        Amrit_Parts partsModel = new Amrit_Parts();
        try {
            Query pullQuery = QueryOperations.field("sku_id").eq(id);
            partsModel = partsTable.read(pullQuery).get().get(0);
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return partsModel;
    }

    /**
     * Returns every row for this account with the given SKU, so duplicate SKUs all appear.
     */
    public List<Amrit_Parts> getPartsListBySKUid(String sku_id) {
        List<Amrit_Parts> list = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("account_id").eq(partsEmail).and().field("sku_id").eq(sku_id);
            list.addAll(partsTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return list;
    }

    /**
     * Same as getPartsListBySKUid but keeps only the first match, or a blank model when there is
     * none.
     */
    public Amrit_Parts getPartModelBySKUid(String sku_id) {
        Amrit_Parts partsModel = new Amrit_Parts();
        try {
            Query pullQuery = QueryOperations.field("account_id").eq(partsEmail).and().field("sku_id").eq(sku_id);
            partsModel = partsTable.read(pullQuery).get().get(0);
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return partsModel;
    }

    public void update(Amrit_Parts item) {
        try {
            // The local update must finish before partsSync is called, so the change is already
            // queued for the push.
            partsTable.update(item).get();
            partsSync();
        } catch (Exception e) {
            Log.i("partsupdate", e + "");
        }
    }

    public void insert(Amrit_Parts item) {
        // The stored plant id is used; the null branch below still sets "Default-001" when the
        // lookup gives null.
        String plant_id=shared.getValue("plant_id", "Default-001");
        if(plant_id!=null){
            item.setPlant_id("" + plant_id);
        }else {
            item.setPlant_id("Default-001");
        }
        // New parts always start unarchived, which keeps them inside the archive-filtered pull of
        // partsSync.
        item.setArchive("0");
        try {
            partsTable.insert(item).get();
            partsSync();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }

    public void delete(String id) {
        Amrit_Parts obj = new Amrit_Parts();
        // Only the id is set, since the delete is matched by id; the other fields stay empty.
        obj.setmId(id);
        try {
            partsTable.delete(obj).get();
            partsSync();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }
}
