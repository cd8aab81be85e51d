/*
 * Stores work-order attachment records (name, type, URL, who attached them and when) in a local
 * SQLite table and keeps it in step with a backend table for the account id kept in shared values.
 * Construction binds the sync table and initializes the local store unless the sync context is
 * already set up. Listing reads the local copy. Insert, update and delete write locally first,
 * then fire a background push-then-pull sync that fetches only unarchived rows for the account. A
 * private sync handler turns server precondition failures into the server's version of the row.
 */
package com.sylanex.ifactory.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.attachment.Amrit_WO_Attachment;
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

public class AttachmentDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_WO_Attachment> attachmentTable;
    /**
     * Loaded once from shared values, with null when absent; used in both the list query and the
     * pull filter.
     */
    private String account_id;
    private Context context;

    public AttachmentDB(Context context) {
        this.context = context;
        SharedValue sharedValue = new SharedValue(this.context);
        this.account_id = sharedValue.getValue("account_id", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // A malformed URL is printed and leaves mClient null.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Attachment reads and writes on this table hit the local store that initLocalStore sets
        // up.
        attachmentTable = mClient.getSyncTable("Amrit_WO_Attachment", Amrit_WO_Attachment.class);

        initLocalStore();
    }

    private void initLocalStore() {
        try {

            // All nine columns, including dates, are declared as strings.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("attachment_name", ColumnDataType.String);
            tableDefinition.put("attachment_type", ColumnDataType.String);
            tableDefinition.put("attachment_url", ColumnDataType.String);
            tableDefinition.put("attached_by", ColumnDataType.String);
            tableDefinition.put("attached_date", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Returns early when the sync context is already initialized, and then this definition
            // is never registered.
            if (syncContext.isInitialized())
                return;

            // The database file is named after the table and opened at schema version 2, with no
            // custom cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_WO_Attachment", null, 2);
            localStore.defineTable("Amrit_WO_Attachment", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // The call waits for initialization to end before the constructor returns.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // Exceptions are logged and not rethrown.
            Log.i("Amrit_WO_Attachment", ""+e);
        }
    }

    public ExecutorService attachmentSync() {
        // A fresh single-thread executor is made for each sync.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("account_id").eq(account_id)
                            .and().field("archive").eq("0");
                    // Pushing first sends every queued local operation; a push failure throws past
                    // the pull, so nothing is pulled that time.
                    mClient.getSyncContext().push().get();
                    // The pull brings down only this account's rows with archive "0".
                    attachmentTable.pull(pullQuery).get();
                } catch (Exception e) {

                    Log.i("errorAttachmentDB", ""+e);
                }
            }
        });
        // After shutdown, the one submitted task still runs, and the returned executor lets
        // callers await its termination.
        executorService.shutdown();
        return executorService;
    }

    /**
     * Queries the local copy by account and work order, including archived rows; on error the
     * returned list is empty.
     */
    public List<Amrit_WO_Attachment> getAttachmentWOList(String wo_id){
        List<Amrit_WO_Attachment> list = new ArrayList<>();
        try {
            Query query = QueryOperations.field("account_id").eq(this.account_id)
                    .and().field("wo_id").eq(wo_id);

            List<Amrit_WO_Attachment> result = attachmentTable.read(query).get();
            list.addAll(result);
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
        return list;

    }

    public String insert(Amrit_WO_Attachment item){
        // Marked unarchived before saving, so later pulls match it.
        item.setArchive("0");
        try {
            // Waits only for the local insert; the server copy comes from the sync launched next.
            Amrit_WO_Attachment entity = attachmentTable.insert(item).get();

            // Not awaited, so the id returns while the push may still be running.
            attachmentSync();
            return entity.getmId();
        } catch (Exception e) {
            // "0" signals that the insert failed.
            return "0";
        }
    }

    public void update(Amrit_WO_Attachment item){
        try {
            attachmentTable.update(item).get();
            attachmentSync();
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }

    public void delete(String id){
        // A blank record with just the id is enough to delete by id.
        Amrit_WO_Attachment attachment = new Amrit_WO_Attachment();
        attachment.setmId(id);
        try {
            attachmentTable.delete(attachment).get();
            attachmentSync();
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }


    /**
     * Handles each operation the sync context pushes, sending it to the server and resolving
     * precondition-failure conflicts.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException{
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson cex = null;
            try {
                // Runs the operation on the server through the processor.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                cex = ex;
            } catch (Throwable ex) {
                // Any other failure is treated as a conflict only when it wraps a precondition
                // failure; otherwise it is passed on to the sync context.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    cex = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            if(cex != null){
                // The conflict path's row is what gets returned in place of the normal result.
                result = handleConflict(operation, cex, result);
            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }

        // Uses the server's copy of the item, looking it up when the conflict carries none
        private JsonObject handleConflict(TableOperation operation, MobileServicePreconditionFailedExceptionJson conflict, JsonObject result) throws MobileServiceSyncHandlerException{

            // Whatever result was passed in is replaced by the conflict's value.
            result = conflict.getValue();
            if(result == null){

                try {
                    // When the conflict carries no row, this fetches it by id from the online
                    // table and waits.
                    result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();

                } catch (Exception ex) {
                    // Lookup errors surface to the sync context as handler exceptions.
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            return result;
        }

    }
}
