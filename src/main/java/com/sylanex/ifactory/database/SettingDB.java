/*
 * Keeps one account's settings row in a mobile-services sync table that has an SQLite local store,
 * and copies selected fields of that row into SharedValue. The constructor reads account_id from
 * SharedValue, gets a client, binds the Amrit_Setting sync table and initializes the local store
 * with a conflict-resolving handler. settingSync pulls the row whose id equals account_id on a
 * background thread, then getSetting copies that row into shared values. insert writes the row
 * locally and then starts the same sync. getSettings and getSetting read only the local store, so
 * they see what the last pull or local insert left there.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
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

public class SettingDB {

    /**
     * Shared by the sync table, the local store setup and the conflict handler, which uses it to
     * look up server items.
     */
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Setting> settingTable;
    SharedValue shared;
    /**
     * Read once in the constructor and reused by every query here as the settings row id;
     * getSetting also uses it as the fallback notification email.
     */
    private String account_id;

    public SettingDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        // Stays null when no account_id has been stored yet.
        account_id = shared.getValue("account_id", null);

        AzureClient azure = new AzureClient(context);
        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Reads and writes through this table go to the local store; they reach the server or come
        // from it only through push and pull.
        settingTable = mClient.getSyncTable("Amrit_Setting", Amrit_Setting.class);

        initLocalStore();
    }

    /**
     * Declares every column of the local Amrit_Setting table as a string and then initializes the
     * client's sync context. Any failure, including one from the blocking get, is only logged, so
     * the constructor still returns normally.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("report_header", ColumnDataType.String);
            tableDefinition.put("report_font", ColumnDataType.String);
            tableDefinition.put("footer_left", ColumnDataType.String);
            tableDefinition.put("footer_right", ColumnDataType.String);
            tableDefinition.put("logo", ColumnDataType.String);
            tableDefinition.put("report_prefix", ColumnDataType.String);
            tableDefinition.put("report_start_no", ColumnDataType.String);
            tableDefinition.put("wo_prefix", ColumnDataType.String);
            tableDefinition.put("wo_start_no", ColumnDataType.String);
            tableDefinition.put("sc_prefix", ColumnDataType.String);
            tableDefinition.put("sc_start_no", ColumnDataType.String);
            tableDefinition.put("notification_email", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("tax_on_parts", ColumnDataType.String);
            tableDefinition.put("tax_on_labor", ColumnDataType.String);
            tableDefinition.put("tax_on_other", ColumnDataType.String);
            tableDefinition.put("time_flag", ColumnDataType.String);
            tableDefinition.put("cost_flag", ColumnDataType.String);
            tableDefinition.put("currency", ColumnDataType.String);
            tableDefinition.put("location_flag", ColumnDataType.String);
            tableDefinition.put("note_flag", ColumnDataType.String);
            tableDefinition.put("image_flag", ColumnDataType.String);
            tableDefinition.put("fuel_source_flag", ColumnDataType.String);
            tableDefinition.put("fuel_alert_flag", ColumnDataType.String);
            tableDefinition.put("fuel_issue_limit", ColumnDataType.String);
            tableDefinition.put("po_prefix", ColumnDataType.String);
            tableDefinition.put("po_start_no", ColumnDataType.String);
            tableDefinition.put("po_pre_approved_limit", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the context already reports it is initialized, this returns and keeps the store
            // and handler that were set up first, so this table definition is not applied.
            if(syncContext.isInitialized()){
                return;
            }

            // The local database is named "Amrit_Setting" and uses version 1; the table is defined
            // on the store before initialize receives it.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Setting", null, 1);
            localStore.defineTable("Amrit_Setting", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until initialization finishes, so queries made right after the
            // constructor find the store ready.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Returns at once; the work runs on a new single-thread executor. shutdown lets the queued
     * task finish and then frees the thread. Errors inside the task are only logged.
     */
    public void settingSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field ("id").eq(account_id);
                    MobileServiceSyncTable<Amrit_Setting> pullTable = settingTable;
                    // Blocks the worker until the pull completes, so getSetting runs after the
                    // pulled row is in the local store.
                    pullTable.pull(pullQuery).get();
                    getSetting();
                } catch (Exception e ) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads through a new SettingDB instance and copies fields of the first row into SharedValue.
     * Some keys are renamed on the way, for example report_header is stored as pdfHeader and
     * footer_left as leftFooter. When no row matches, nothing is written.
     */
    public void getSetting() {
        SettingDB settingDB = new SettingDB(context);
        List<Amrit_Setting> settings = settingDB.getSettings();
        if (settings.size() > 0) {
            shared.setValue("report_prefix", settings.get(0).getReport_prefix());
            shared.setValue("report_start_no", settings.get(0).getReport_start_no());
            shared.setValue("wo_prefix", settings.get(0).getWo_prefix());
            shared.setValue("wo_start_no", settings.get(0).getWo_start_no());
            shared.setValue("sc_prefix", settings.get(0).getSc_prefix());
            shared.setValue("sc_start_no", settings.get(0).getSc_start_no());
            shared.setValue("pdfHeader", settings.get(0).getReport_header());
            shared.setValue("leftFooter", settings.get(0).getFooter_left());
            shared.setValue("rightFooter", settings.get(0).getFooter_right());
            // A null logo falls back to a fixed default image address, and a null notification
            // email falls back to account_id, so both keys are set whenever a row exists.
            if (settings.get(0).getLogo() != null) {
                shared.setValue("logo", settings.get(0).getLogo());
            } else {
                String logoPath = "https://assets.example/upload/logo/heavylogo.png";
                shared.setValue("logo", logoPath);
            }
            if (settings.get(0).getNotification_email() != null) {
                shared.setValue("notification_email", settings.get(0).getNotification_email());
            } else {
                shared.setValue("notification_email", account_id);
            }
        }
    }

    /**
     * Reads the local store only. On any error it logs and returns an empty list, never null.
     */
    public List<Amrit_Setting> getSettings() {
        List<Amrit_Setting> settings = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(account_id);

            MobileServiceSyncTable<Amrit_Setting> table = settingTable;
            settings.addAll(table.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return settings;
    }

    /**
     * Blocks until the local insert completes and then starts the background sync. If the insert
     * throws, the exception is logged and the sync is skipped.
     */
    public void insert(final Amrit_Setting setting) {
        try {
            settingTable.insert(setting).get();
            settingSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    // On a precondition conflict, resolves to the server's copy of the item.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        private ConflictResolvingSyncHandler() {

        }

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            // Holds a precondition failure, whether it was thrown directly or was the cause of
            // another exception, until the block below resolves it.
            MobileServicePreconditionFailedExceptionJson postExecutionException = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson error) {
                postExecutionException = error;
            } catch (Throwable e) {
                // Other errors may wrap a precondition failure. Any other cause aborts the push.
                if (e.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    postExecutionException = (MobileServicePreconditionFailedExceptionJson) e.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(e);
                }
            }

            if (postExecutionException != null) {
                // Uses the server item carried by the exception when there is one. Only when it is
                // null is the item fetched by table name and item id, and a failed fetch is
                // rethrown as a sync handler exception.
                result = postExecutionException.getValue();
                if (result == null) {
                    try {
                        MobileServiceJsonTable serverTable = mClient.getTable(operation.getTableName());
                        result = serverTable.lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        MobileServiceSyncHandlerException syncException = new MobileServiceSyncHandlerException(e);
                        throw syncException;
                    }
                }
            }
            return result;
        }

        /**
         * Push results are not inspected.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {
        }

    }
}
