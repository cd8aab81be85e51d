/*
 * Keeps a local offline copy of the account's section records and reads them back, either all of
 * them sorted by plant id or those matching one section id. The constructor obtains the client,
 * binds the sync table and sets up the local store unless the client's sync context is already
 * initialized; sectionSync then pulls the account's rows on a background thread. The read methods
 * query only the local copy, and push conflicts are settled by the inner handler in favour of the
 * server's item.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.Amrit_Section;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SectionDB {
    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<Amrit_Section> sectionTable;
    /**
     * Read once in the constructor; both read methods and the pull filter on it.
     */
    private String account_id;
    SharedValue shared;

    public SectionDB(Context context){
        this.context=context;
        shared =new SharedValue(context);
        account_id =shared.getValue("account_id",null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            // The client must exist before the sync table is bound and the local store is
            // initialized.
            mClient =azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        sectionTable = mClient.getSyncTable("Amrit_Section", Amrit_Section.class);
        initLocalStore();

    }
    /**
     * Initializes the sync table
     */
    private void initLocalStore() {

        try {

            // All columns are plain strings, including the location and the GPS range.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);                   //record id
            tableDefinition.put("account_id", ColumnDataType.String);           //users account id
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_name", ColumnDataType.String);
            tableDefinition.put("sap_section_id", ColumnDataType.String);       //section id from SAP
            tableDefinition.put("section_incharge", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);             //location lat & long
            tableDefinition.put("gps_inspection_range", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the context was already initialized, this returns before the store is created, so
            // this call does not apply this table definition.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Section", null, 1);

            localStore.defineTable("Amrit_Section", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until setup finishes; a failure is only logged and leaves the context
            // uninitialized.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Azure sync function
     */
    public void sectionSync() {
        // Pull only, with no explicit push; the executor is shut down at once and not returned, so
        // callers cannot wait for the pull to finish.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() { @Override public void run() {
            try{
                final Query pullQuery = QueryOperations.field("account_id").eq(account_id);
                // query Defines the query which will retrieve the data from the cloud. The query can be simple or complex.
                sectionTable.pull(pullQuery).get();

            }catch (Exception e){
                // Pull errors are only logged.
                Log.i("errorSync", "" + e);
            }

        } });
        es.shutdown();
    }

    /**
     * get section list sorted by plant id
     * @return section list
     */
    public List<Amrit_Section> getSection(){
        List<Amrit_Section> sections=new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("account_id").eq(account_id);
            // Reads the local store only, so the result reflects the last pull.
            MobileServiceList<Amrit_Section> result_list = sectionTable.read(pullQuery).get();
            sections.addAll(result_list);
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        // The sort runs after the try, so a failed read still returns an empty list; plant ids
        // compare ignoring case, e.g. "a-2" sorts before "B-1".
        Collections.sort(sections, new Comparator<Amrit_Section>() {
            @Override
            public int compare(Amrit_Section section1, Amrit_Section section2) {
                return section1.getPlant_id().compareToIgnoreCase(section2.getPlant_id());
            }
        });
        return sections;
    }

    /**
     * get sections matching a section id
     * @return section list
     */
    public List<Amrit_Section> getSection(String section_id){
        List<Amrit_Section> sections=new ArrayList<>();
        try {
            // Both the account and the section id must match; this list is returned unsorted.
            Query pullQuery = QueryOperations.field("account_id").eq(account_id).and().field("section_id").eq(section_id);
            MobileServiceList<Amrit_Section> result_list = sectionTable.read(pullQuery).get();
            sections.addAll(result_list);
        }
        catch (Exception e){
            Log.i("name3", "" + e);
        }
        return sections;
    }

    /**
     *  Sync executor
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Runs one queued operation against the server during push; a precondition failure is
         * resolved by returning the server's item as the result in place of the local change.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson mse) {
                preconditionFailedException = mse;
            } catch (Throwable exc) {
                // Treats a wrapped conflict as a conflict; any other failure fails the push.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }

            if (preconditionFailedException != null) {
                JsonObject serverItem = preconditionFailedException.getValue();
                // Without a server item on the exception, the item is fetched by table name and
                // id; if that lookup fails, the operation fails.
                if (serverItem == null) {

                    try {
                        serverItem = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId())
                                .get();
                    } catch (Exception lookupException) {

                        throw new MobileServiceSyncHandlerException(lookupException);
                    }
                }

                result = serverItem;
            }

            // Null when the operation itself returned nothing and no conflict occurred.
            return result;

        }
        /**
         * No work is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {}
    }
}
