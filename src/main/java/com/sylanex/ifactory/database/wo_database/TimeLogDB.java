/*
 * Records work-order time log entries through an offline-sync table. Rows are written to a local
 * SQLite store and then pushed to the remote Amrit_WO_TimeLog table on a background thread. The
 * constructor reads the account id, obtains the mobile service client, binds the sync table and
 * prepares the local store. insert then writes a row locally and starts a push. A nested sync
 * handler turns version conflicts during a push into the server's copy of the row instead of an
 * error.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_TimeLog;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeLogDB {

    /**
     * Client whose sync context owns the local store and the queue of pending operations that each
     * push sends.
     */
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_TimeLog> timeLogTable;
    private Context context;
    private String account_id;

    public TimeLogDB(Context con) {

        context = con;

        account_id = new SharedValue(context).getValue("account_id", null);

        AzureClient azure = new AzureClient(context);

        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        // The sync table is bound before initLocalStore runs, and its reads and writes go through
        // the client's sync context.
        timeLogTable = mClient.getSyncTable("Amrit_WO_TimeLog", Amrit_WO_TimeLog.class);

        initLocalStore();

    }

    private void initLocalStore() {

        try {

            // Every column is declared as String, including duration and added_date, so values are
            // stored and compared as text.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();//Table Schema
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("user_id", ColumnDataType.String);
            tableDefinition.put("user_name", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("duration", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context is already initialized, the method returns early and
            // leaves the existing store and handler in place, so this table definition is not
            // applied.
            if (syncContext.isInitialized())
                return;

            // Opens the SQLite database named after the table, with schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_TimeLog", null, 2);

            localStore.defineTable("Amrit_WO_TimeLog", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization completes; any failure is only logged, so the
            // constructor still returns normally.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Amrit_WO_TimeLog",""+e);
        }

    }

    /*
   * WoTimeLog Data Sync OnDemand
   */
    public void timeLogSync() {

        // Each call creates a new single-thread executor so the push runs off the calling thread.
        // Calling shutdown right after execute lets the queued task finish and then ends the
        // thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    // Pushes every pending operation in the sync context's queue and waits on the
                    // worker thread; failures are only logged.
                    syncContext.push().get();

                } catch (Exception exception) {
                    Log.i("errorTimeLogDB", "" + exception);
                }

            }
        });

        executorService.shutdown();

    }

    public String insert(Amrit_WO_TimeLog timeLog) {
        // Every new entry is stored with archive "0".
        timeLog.setArchive(""+"0");
        try {

            // get() waits for the local write, which queues the operation. The push started next
            // runs asynchronously, so the returned id is valid locally even if that push later
            // fails.
            Amrit_WO_TimeLog new_timeLog = timeLogTable.insert(timeLog).get();
            timeLogSync();

            return new_timeLog.getmId();

        } catch (Exception e) {
            Log.i("errorTimeLogDB", "" + e);
        }

        // "0" is the failure value; callers must treat it as no row created.
        return "0";
    }

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Called for each queued operation during a push. accept sends the operation to the
         * server. On a precondition failure the method returns the server's current row in place
         * of a result, so the push goes on instead of failing.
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
                // Conflicts often arrive wrapped; any other failure is passed on to the push.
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
                        // Fallback reads the current server row by table name and item id straight
                        // from the remote table. If that lookup fails, the push is aborted with
                        // the wrapped exception.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done when a push completes, and its result is not inspected.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }

    }

}
