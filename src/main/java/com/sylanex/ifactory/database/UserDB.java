/*
 * Keeps the current account's user profile in a local SQLite store that syncs with a remote Azure
 * Mobile Apps table. The profile row's id is the account id read from shared values at
 * construction, and every query filters on that id. The constructor gets a client, binds the sync
 * table and sets up the local store unless the client's sync context is already initialized.
 * Writes go to the local table first, then a background task pushes pending changes and pulls the
 * profile row, with conflicts resolved in favour of the server's copy.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_UserProfile> userProfileTable;
    /**
     * Used as the value of the profile's id column rather than an account_id column; null when no
     * value is stored.
     */
    private String account_id;
    private Context context;
    SharedValue shared;

    public UserDB(Context context){
        this.context = context;
        shared = new SharedValue(context);
        account_id = shared.getValue("account_id",null);
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name must match the one defined on the local store in initLocalStore.
        userProfileTable = mClient.getSyncTable("Amrit_UserProfile", Amrit_UserProfile.class);
        initLocalStore();
    }

    //Offline Sync Code
    private void initLocalStore() {

        try {
            // Each key is a text column of the local profile table.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("prefix", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("inspector_name", ColumnDataType.String);
            tableDefinition.put("company_name", ColumnDataType.String);
            tableDefinition.put("company_address", ColumnDataType.String);
            tableDefinition.put("contact", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("default_type", ColumnDataType.String);
            tableDefinition.put("lead", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("vehicle_count", ColumnDataType.String);
            tableDefinition.put("business_type", ColumnDataType.String);
            tableDefinition.put("code", ColumnDataType.String);
            tableDefinition.put("timezone", ColumnDataType.String);
            tableDefinition.put("looking_for", ColumnDataType.String);
            tableDefinition.put("integration", ColumnDataType.String);


            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Returns without defining this table when another setup has already initialized the
            // shared sync context.
            if (syncContext.isInitialized()) {
                return;
            }
            // Opens the SQLite database named after the table at schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_UserProfile", null, 1);
            localStore.defineTable("Amrit_UserProfile", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            syncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }
    //Offline Sync Code

    public void userProfileSync(){
        // Unlike the tyre sync, no executor is returned, so a caller cannot wait for the push and
        // pull to finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the profile row whose id equals the account id is pulled.
                    Query query =  QueryOperations.field("id").eq(account_id);
                    mClient.getSyncContext().push().get();
                    userProfileTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Reads the local store only; returns an empty list when the read fails.
     */
    public List<Amrit_UserProfile> getUserProfileList(){
        List<Amrit_UserProfile> amritUserProfile = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("id").eq(account_id);
            amritUserProfile.addAll(userProfileTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return amritUserProfile;
    }

    /**
     * Falls back to a new empty profile when no row matches, since get(0) on an empty list throws
     * and is caught, or when the read fails.
     */
    public Amrit_UserProfile getUserProfileModel() {
        Amrit_UserProfile amritUserProfile = new Amrit_UserProfile();
        try {
            Query query = QueryOperations.field("id").eq(account_id);
            List<Amrit_UserProfile> amritUserProfile1 = userProfileTable.read(query).get();
            amritUserProfile = amritUserProfile1.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return amritUserProfile;
    }

    public void update (Amrit_UserProfile amritUserProfile){
        try {
            // The local write completes before the background sync starts, and sync errors are
            // only logged.
            userProfileTable.update(amritUserProfile).get();
            userProfileSync();
        } catch (Exception e) {
            Log.i("userProfileupdate","" + e);
        }
    }

    public void insert(Amrit_UserProfile amritUserProfile){
        try {
            userProfileTable.insert(amritUserProfile).get();
            userProfileSync();
        } catch (Exception e) {
            // Any insert failure, for example a row with the same id already in the local table,
            // is retried as an update, which also starts a sync.
            update(amritUserProfile);
            Log.i("avdex",""+e);
        }
    }

    //SyncHandler
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            // Same conflict rule as the tyre handler: the server's copy wins on a precondition
            // failure.
            MobileServicePreconditionFailedExceptionJson serviceEx = null;
            JsonObject result = null;
            ListenableFuture<JsonElement> serverLookup;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                serviceEx = ex;
            } catch (Throwable ex) {
                // Other failures are unwrapped when their cause is a precondition failure; any
                // other failure is rethrown as a sync-handler exception, which fails that push.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serviceEx = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            if (serviceEx != null) {
                // Conflict, keep server version
                result = serviceEx.getValue();

                // With no server row attached to the failure, the row is looked up on the remote
                // table by id, blocking until it returns.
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
         * Push results are not inspected after completion.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
