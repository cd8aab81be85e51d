/*
 * Serves the help-video list from a local SQLite copy of the HVI_Video_Guide table, kept by the
 * Azure mobile sync framework. The constructor gets the client, binds the sync table and sets up
 * the sync context once. videoSync pushes any pending changes and then pulls the full table on a
 * background thread. getVideoList reads only the local copy and logs errors, so a failed read
 * returns an empty list.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.helps_support.guide.HVI_Video_Guide;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Video_Guide> videoTable;

    private Context context;

    public VideoDB(Context mContext){
        context = mContext;

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // After initialization, reads on this table go to the local store and reach the server
        // only through a pull.
        videoTable = mClient.getSyncTable("HVI_Video_Guide", HVI_Video_Guide.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            // Every column is a String, including sort_order, so sorting on it compares text.
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("url", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("app_name", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Initialization runs at most once per sync context; if it is already initialized, the
            // definition below is skipped.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Video_Guide", null, 1);
            localStore.defineTable("HVI_Video_Guide", tableDefinition);

            SimpleSyncHandler handler = new SimpleSyncHandler();

            // Blocks until the local store is ready; a failure is only logged, and later reads
            // then fail and return empty lists.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }

    public void videoSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pushes queued local changes first, so the pull that follows works from a
                    // context with nothing pending.
                    mClient.getSyncContext().push().get();
                    // A null query pulls every row for every language and app; narrowing happens
                    // only at read time.
                    videoTable.pull(null).get();
                } catch (final Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // Shutdown lets the queued sync finish before the worker thread ends.
        executorService.shutdown();
    }

    public List<HVI_Video_Guide> getVideoList(String lang_code){
        List<HVI_Video_Guide> dataList  = new ArrayList<>();
        try {
            // Keeps rows whose language equals lang_code and whose app_name is "iFactory". They
            // are sorted by sort_order as text, so "10" comes before "2".
            Query pullQuery = QueryOperations.field("language").eq(lang_code).and().field("app_name").eq("iFactory").orderBy("sort_order", QueryOrder.Ascending);
            // Reads the local copy only, so the list is empty until a pull has succeeded at least
            // once.
            MobileServiceList<HVI_Video_Guide> data = videoTable.read(pullQuery).get();
            dataList.addAll(data);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return dataList;
    }

    /**
     * A sync handler that lets the server's copy win when a push is rejected by a precondition
     * check.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException
        {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serverError = null;

            try {
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                serverError = ex;
            } catch (Throwable throwable) {
                // Other failures are treated as wrapping a precondition failure in their cause.
                serverError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if (serverError != null) {
                // The rejection may carry the server's current item; that copy is returned instead
                // of the local one.
                result = serverError.getValue();

                if (result == null) {
                    try {
                        // When the rejection carries no item, the server copy is fetched by id; a
                        // lookup failure ends the push with a sync handler exception.
                        result = mClient.getTable(tableOperation.getTableName())
                                .lookUp(tableOperation.getItemId()).get();
                    } catch (Exception throwable) {
                        throw new MobileServiceSyncHandlerException(throwable);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done after a push finishes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
