/*
 * Keeps a vehicle history table in a local SQLite store and syncs it with the Azure mobile
 * backend. The constructor reads the stored user email, gets the client and the sync table, then
 * sets up the local store. insert writes a row locally, waiting for the result, and then starts a
 * background sync that pushes pending local changes and pulls the rows whose master_email equals
 * that email. The sync context belongs to the client, so whichever caller initializes it first
 * decides the local store.
 */
package com.sylanex.ifactory.vehicle.history;

import android.content.Context;
import android.util.Log;

import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VehicleHistoryDB {
    private Context context;
    private AzureClient client;
    private String userEmail;
    private MobileServiceSyncTable<HVI_VehiclesHistory> vehicleHistoryTable;
    private MobileServiceClient mClient;

    public VehicleHistoryDB(Context mContext) {
        context = mContext;
        SharedValue sharedValue = new SharedValue(context);
        // Null when no email has been saved; the sync then pulls by a null master_email.
        userEmail = sharedValue.getValue("userEmail", null);
        client = new AzureClient(context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        vehicleHistoryTable = mClient.getSyncTable("HVI_VehiclesHistory", HVI_VehiclesHistory.class);
        initLocalStore();
    }

    public void initLocalStore() {
        try {
            // Local column schema; every column, dates and odometer included, is stored as a
            // String.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("odometer", ColumnDataType.String);
            tableDefinition.put("odometer_unit", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialized sync context is left as it is, so building this class again
            // does not set up the store twice.
            if (syncContext.isInitialized()) {
                return;
            }
            // SQLite database named after the table, schema version 1, with no cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_VehiclesHistory", null, 1);
            localStore.defineTable("HVI_VehiclesHistory", tableDefinition);

            SimpleSyncHandler handler = new SimpleSyncHandler();

            // get() blocks until setup finishes, so the constructor waits for the local store to
            // be ready.
            syncContext.initialize(localStore, handler).get();

        }catch (final Exception e) {
            // Any setup failure is only logged, leaving the sync context uninitialized.
            Log.i("error", e + "");
        }
    }

    /**
     * Returns at once; the push and pull run on a background thread, and their failures are only
     * logged.
     */
    public void vehicleHistorySync() {
        // Each call spins up a new single-thread executor that shuts down once its task ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query queryFault = QueryOperations.field("master_email").eq(userEmail);
                    // Push runs first so local inserts reach the server before the pull brings
                    // server rows into the local table.
                    mClient.getSyncContext().push().get();
                    vehicleHistoryTable.pull(queryFault).get();
                } catch (final Exception e) {
                    Log.i("errorSyncavd", e + "");
                }
            }
        });
        // shutdown lets the queued task finish and then frees the thread; nothing waits for it.
        executor.shutdown();
    }

    /**
     * The sync starts only after the local insert succeeds; if the insert throws, the error is
     * logged and no sync runs.
     */
    public void insert(final HVI_VehiclesHistory item) {
        try {
            vehicleHistoryTable.insert(item).get();
            vehicleHistorySync();
        } catch (final Exception e) {
            Log.i("error_insert", e + "");
        }
    }

}
