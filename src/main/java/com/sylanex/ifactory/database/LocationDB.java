/*
 * Gives offline-first access to HVI_Location rows owned by the signed-in account. The constructor
 * reads the email from SharedValue, gets a client from AzureClient, binds the HVI_Location sync
 * table and sets up its local SQLite store. locationSync pushes pending changes and pulls this
 * account's rows in the background, and getLocations reads them back from the local store, sorted
 * by location id.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.HVI_Location;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationDB {
    private MobileServiceSyncTable<HVI_Location> locationTable;
    private Context context;
    private String userEmail,status;
    SharedValue shared;
    private MobileServiceClient mClient;
    public LocationDB(Context context)  {

        this.context = context;
        shared =new SharedValue(context);
        // This email is matched against master_email, both when pulling and when reading.
        userEmail = shared.getValue("userEmail",null);
        status = shared.getValue("status","New");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name must match the name defined in the local store by initLocalStore.
        locationTable = mClient.getSyncTable("HVI_Location", HVI_Location.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);
            tableDefinition.put("city", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Once this client's sync context is initialized, the method returns here, and the
            // table definition below is not applied again.
            if (syncContext.isInitialized())
                return;
            // Opens a SQLite database named after the table, at schema version 1. The get() below
            // blocks until it is ready.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Location", null, 1);
            localStore.defineTable("HVI_Location", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            syncContext.initialize(localStore, handler).get();
        }  catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Starts a background push-then-pull and returns at once, without waiting for either to
     * finish.
     */
    public void locationSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // Pending local changes are pushed before the pull brings in server rows whose
                    // master_email equals this account's email.
                    mClient.getSyncContext().push().get();
                    locationTable.pull(pullQuery).get();
                } catch (Exception e) {
                    Log.i("errorSync",e+"");
                }
            }
        });
        // shutdown() lets the queued task finish, and then the worker thread ends.
        executor.shutdown();
    }

    /**
     * Reads this account's locations from the local store, then sorts them in memory.
     */
    public List<HVI_Location> getLocations(){
        List<HVI_Location> finds = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail);
            MobileServiceList<HVI_Location> find = locationTable.read(query).get();
            finds.addAll(find);
        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        // The sort ignores case. For example, "b-02" and "A-01" come out as "A-01" then "b-02".
        // After a failed read it sorts an empty list.
        Collections.sort(finds, new Comparator<HVI_Location>() {
            @Override
            public int compare(HVI_Location s1, HVI_Location s2) {
                return s1.getLocation_id().compareToIgnoreCase(s2.getLocation_id());
            }
        });
        return finds;
    }

    /**
     * Sync handler in which the server's copy wins on a version conflict. It takes that copy from
     * the exception, or fetches it by id from the remote table when the exception carries no
     * value.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {


        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionException = e;
            } catch (Throwable exception) {
                // Any other throwable is treated as wrapping a precondition failure through its
                // cause. A null cause leaves result null.
                Throwable cause = exception.getCause();
                preconditionException = (MobileServicePreconditionFailedExceptionJson) cause;
            }
            if (preconditionException != null) {
                result = preconditionException.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        // A failed server lookup is rethrown, so the push reports the error.
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)  {
        }
    }
}
