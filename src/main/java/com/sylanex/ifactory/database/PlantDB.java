/*
 * Keeps an account-scoped list of plant locations in a local SQLite store that is fed from a
 * remote "Amrit_Plant" table. The constructor reads the account id, gets the mobile service
 * client, binds the sync table and sets up the local store with a handler that keeps the server's
 * copy on conflicts. plantSync pulls this account's rows in the background, and the two read
 * methods query only the local copy, so they return what the most recent pull stored.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.Amrit_Plant;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlantDB {
    private Context context;
    SharedValue shared;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Plant> plantTable;

    /**
     * Read once at construction; it filters both the pull and each local read, so another
     * account's plants are never returned here.
     */
    private String account_id;

    /**
     * The client must be created before the table binding and the local store setup, which both
     * use mClient.
     */
    public PlantDB(Context context) {
        this.context = context;
        shared = new SharedValue(this.context);
        account_id = shared.getValue("account_id", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        plantTable = mClient.getSyncTable("Amrit_Plant", Amrit_Plant.class);
        initLocalStore();
    }

    /**
     * Invoked for each queued operation when a push runs on this client's sync context; it returns
     * the result the library records for that operation.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        // On a precondition conflict the server's version of the item is kept
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson policyResolutionException = null;
            try {
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson exception) {
                policyResolutionException = exception;
            } catch (Throwable throwable) {
                // Failures without a conflict cause are rethrown, so the pending operation is kept.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    policyResolutionException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }
            if (policyResolutionException != null) {
                // Takes the server's copy from the conflict exception when it is present.
                result = policyResolutionException.getValue();
                if (result == null) {
                    try {
                        // Without an embedded copy, the item is looked up by table name and id on
                        // the server; if that fails, the push fails as well.
                        result = mClient.getTable(tableOperation.getTableName()).lookUp(tableOperation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            return result;

        }

        /**
         * No work is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

        }
    }

    /**
     * All eight plant columns are declared as strings, including "lat_long" and
     * "gps_inspection_range", so any numeric parsing is left to callers.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);
            tableDefinition.put("city", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);
            tableDefinition.put("gps_inspection_range", ColumnDataType.String);

            MobileServiceSyncContext mSyncContext = mClient.getSyncContext();
            // An already initialized context makes this return early, so the "Amrit_Plant" store
            // and handler below are set up only on first use.
            if (mSyncContext.isInitialized())
                return;

            // Local database named "Amrit_Plant", schema version 1, no cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Plant", null, 1);
            localStore.defineTable("Amrit_Plant", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Waits for initialization to finish; any exception is caught and only logged.
            mSyncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Pull only: unlike the parts sync, no explicit push is issued here, and the method returns
     * before the pull has finished.
     */
    public void plantSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("account_id").eq(account_id);
                    plantTable.pull(query).get();
                } catch (Exception ex) {
                    Log.i("errorSync", ex + "");
                }
            }
        });
        // The task still runs to completion after shutdown; the executor just accepts no more work
        // and its thread then ends.
        executorService.shutdown();
    }

    public List<Amrit_Plant> getLocations() {
        List<Amrit_Plant> list = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(account_id);
            list.addAll(plantTable.read(query).get());
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }

        // Sorts by plant_id, ignoring case, so for example "plant-b" comes after "Plant-A"; if the
        // read fails, an empty list is sorted and returned.
        Collections.sort(list, new Comparator<Amrit_Plant>() {
            @Override
            public int compare(Amrit_Plant lhs, Amrit_Plant rhs) {
                return lhs.getPlant_id().compareToIgnoreCase(rhs.getPlant_id());
            }
        });

        return list;
    }

    public List<Amrit_Plant> getLocation(String location) {
        List<Amrit_Plant> list = new ArrayList<>();
        try {
            // Despite the parameter name, the value is matched against plant_id within the
            // account, and the result is an empty list when nothing matches.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("plant_id").eq(location);
            list.addAll(plantTable.read(pullQuery).get());
        } catch (Exception exception) {
            Log.i("name3", exception + "");
        }
        return list;
    }

}
