/*
 * Wraps one table of the mobile services offline sync client. The constructor gets the client,
 * opens the sync table and prepares a local SQLite store. workPermitSync pushes local changes and
 * pulls this account's unarchived permits on a background thread, and getWorkPermitByID reads one
 * permit from the local store. Reads therefore see only what the last pull brought in.
 */
package com.sylanex.ifactory.work_permit;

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

/**
 * Offline-sync access to the "Amrit_Work_Permit" table. The app only reads work permits: the
 * work-order screens check a linked permit's status before a status change.
 */
public class WorkPermitDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Work_Permit> syncTable;
    private String account_id;
    SharedValue shared;

    public WorkPermitDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        // Read once here, so a later change of the stored account does not reach an existing
        // instance.
        account_id = shared.getValue("account_id", null);

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            Log.i("error", e + "");
        }
        syncTable = mClient.getSyncTable("Amrit_Work_Permit", Amrit_Work_Permit.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Local column types for the four mapped fields. The names must equal the
            // SerializedName keys of Amrit_Work_Permit.
            Map<String, ColumnDataType> t = new HashMap<>();
            t.put("id", ColumnDataType.String);
            t.put("account_id", ColumnDataType.String);
            t.put("status", ColumnDataType.String);
            t.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so once any store is initialized this method
            // leaves it as it is.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Work_Permit", null, 1);
            localStore.defineTable("Amrit_Work_Permit", t);
            // get() blocks until the store is ready, and any error is only logged.
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    // To Sync Table Data
    public ExecutorService workPermitSync() {
        // Creates a fresh single-thread executor for each call. Calling shutdown right after
        // submitting lets the task finish and then ends the thread, and the caller can await the
        // returned executor.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pulls only rows of the current account whose archive is "0".
                    Query query = QueryOperations.field("account_id").eq(account_id).and().field("archive").eq("0");
                    // Pending local changes are pushed before the pull. Both calls block this
                    // worker thread, and any failure is logged and ends the run.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(query).get();
                } catch (Exception exception) {
                    Log.i("errorSync-wp", exception + "");
                }
            }
        });
        executorService.shutdown();
        return executorService;
    }

    /**
     * With no match the empty new object is returned, whose status is null.
     */
    public Amrit_Work_Permit getWorkPermitByID(String rowID) {
        Amrit_Work_Permit workPermit = new Amrit_Work_Permit();
        try {
            Query pullQuery = QueryOperations.field("id").eq(rowID);
            // read queries the local store. An empty result makes get(0) throw, and the catch
            // turns that into the default object.
            workPermit = syncTable.read(pullQuery).get().get(0);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }
        return workPermit;
    }
}
