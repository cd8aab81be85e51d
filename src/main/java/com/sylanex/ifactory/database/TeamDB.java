/*
 * Stores and queries the current account's team members in an Amrit_Team sync table that has an
 * SQLite local store. The constructor takes the account id from SharedValue, gets a client, binds
 * the sync table and initializes the local store (version 2) with a conflict-resolving handler.
 * The query methods read only the local store and turn failures into empty lists, zero or a blank
 * Amrit_Team. insert, update and delete first write locally, then call teamSync, which on a
 * background thread pushes pending changes and pulls the account's rows. The handler settles
 * precondition conflicts with the server's copy of the item.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeamDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Amrit_Team> teamTable;
    private Context context;
    /**
     * All queries filter on this except getTeamModelByRowID, which matches on the row id alone.
     */
    private String account_id;

    public TeamDB(Context context) {
        this.context=context;
        SharedValue shared = new SharedValue(context);
        account_id = shared.getAccountId();
        AzureClient azure=new AzureClient(context);
        try {
            mClient=azure.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        teamTable=mClient.getSyncTable("Amrit_Team", Amrit_Team.class);
        initLocalStore();
    }

    /**
     * Declares each Amrit_Team column as a string and initializes the client's sync context,
     * unless it is already initialized. Any failure is only logged, so construction never fails
     * because of the store.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("account_id", ColumnDataType.String);
            tableDefinition.put("name", ColumnDataType.String);
            tableDefinition.put("user_id", ColumnDataType.String);
            tableDefinition.put("password", ColumnDataType.String);
            tableDefinition.put("user_block", ColumnDataType.String);
            tableDefinition.put("user_access", ColumnDataType.String);
            tableDefinition.put("assign_vehicle", ColumnDataType.String);
            tableDefinition.put("assign_checklist", ColumnDataType.String);
            tableDefinition.put("notification_email", ColumnDataType.String);
            tableDefinition.put("mobile", ColumnDataType.String);
            tableDefinition.put("role", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("fuel_approval", ColumnDataType.String);
            tableDefinition.put("ehs_approval", ColumnDataType.String);
            tableDefinition.put("is_checked", ColumnDataType.String);
            tableDefinition.put("active", ColumnDataType.String);
            tableDefinition.put("plant_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // An already initialized context keeps the store and handler that were set up first,
            // so this table definition is not applied.
            if(syncContext.isInitialized()){
                return;
            }

            // The local database is named "Amrit_Team" and uses version 2; the table is defined on
            // the store before initialize receives it.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Team", null, 2);
            localStore.defineTable("Amrit_Team", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until the context is ready, so queries made right after the constructor
            // can read the store.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Pushes every pending operation in the sync context, then pulls the rows whose account_id
     * matches. If the push throws, the pull is skipped and the error is only logged. The work runs
     * on its own single-thread executor, so the method returns before syncing is done.
     */
    public void teamSync(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field ("account_id").eq(account_id);
                    // The push is not limited to this table; it sends every pending change held by
                    // the client's sync context.
                    mClient.getSyncContext().push().get();
                    MobileServiceSyncTable<Amrit_Team> pullTable = teamTable;
                    pullTable.pull(pullQuery).get();
                } catch (Exception e ) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executor.shutdown();
    }

    public List<Amrit_Team> getTeamList(){
        List<Amrit_Team> teams = new ArrayList<>();
        try {

            // Lists only members whose active is "0" and sorts them by user_id in ascending order.
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("active").eq("0").orderBy("user_id", QueryOrder.Ascending);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            teams.addAll(table.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return teams;
    }

    public List<Amrit_Team> getFuelTeamList(){
        List<Amrit_Team> teams = new ArrayList<>();
        try {

            // Same filter and order as getTeamList, further narrowed to members whose
            // fuel_approval is "1".
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("fuel_approval").eq("1").and().field("active").eq("0").orderBy("user_id", QueryOrder.Ascending);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            teams.addAll(table.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return teams;
    }

    public List<Amrit_Team> getTeamByUserID(String user_id){
        List<Amrit_Team> teams = new ArrayList<>();
        try {

            // Returns every row with this user_id in the account, so duplicates all come back;
            // with no match the list is empty.
            Query query = QueryOperations.field("account_id").eq(account_id).and().field("user_id").eq(user_id);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            teams.addAll(table.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return teams;
    }

    /**
     * Returns the first match. When nothing matches, get(0) throws on the empty list, the
     * exception is caught, and a new empty Amrit_Team is returned, so a miss is never null and
     * looks the same as a read error.
     */
    public Amrit_Team getTeamModelByUserID(String user_id){
        Amrit_Team team = new Amrit_Team();
        try {

            Query query = QueryOperations.field("account_id").eq(account_id).and().field("user_id").eq(user_id);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            List<Amrit_Team> teams = table.read(query).get();
            team = teams.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return team;
    }

    /**
     * Counts every row of the account, inactive ones included. For example, 3 members with active
     * "0" and 1 with active "1" give 4. On error it returns 0.
     */
    public int getTeamCount(){
        List<Amrit_Team> teams = new ArrayList<>();
        try {

            Query query = QueryOperations.field("account_id").eq(account_id);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            teams.addAll(table.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return teams.size();
    }

    /**
     * Looks up by local row id without the account filter. A miss returns a new empty Amrit_Team,
     * just as in getTeamModelByUserID.
     */
    public Amrit_Team getTeamModelByRowID(String row_id){
        Amrit_Team team = new Amrit_Team();
        try {

            Query query = QueryOperations.field("id").eq(row_id);

            MobileServiceSyncTable<Amrit_Team> table = teamTable;
            List<Amrit_Team> teams = table.read(query).get();
            team = teams.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return team;
    }

    /**
     * Forces active to "0" so the new member appears in getTeamList. Any exception is logged.
     */
    public void insert(final Amrit_Team team){
        team.setActive("0");
        try {
            teamTable.insert(team).get();
            teamSync();
        } catch (Exception e){
            Log.i("ex", "" + e);
        }
    }

    public void update(Amrit_Team team){
        try {
            // Blocks until the local update completes, then syncs. If the update throws, it is
            // logged and no sync starts.
            teamTable.update(team).get();
            teamSync();
        } catch (Exception e){
            Log.i("ex", "" + e);
        }
    }

    public void delete(final String row_id){
        // Delete needs only the item's id, so a stub with just the id set is enough to remove the
        // row locally.
        Amrit_Team team = new Amrit_Team();
        team.setmId(row_id);

        try {
            // The delete is queued locally; the following teamSync push sends it to the server.
            teamTable.delete(team).get();
            teamSync();
        } catch (Exception e){
            Log.i("ex", "" + e);
        }
    }

    // On a precondition conflict, resolves to the server's copy of the item.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        private ConflictResolvingSyncHandler() {

        }

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            // Holds the conflict from either catch until the block below resolves it.
            MobileServicePreconditionFailedExceptionJson postExecutionException = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson error) {
                postExecutionException = error;
            } catch (Throwable e) {
                // Only a wrapped precondition conflict is resolved; any other failure stops the push.
                if (e.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    postExecutionException = (MobileServicePreconditionFailedExceptionJson) e.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(e);
                }
            }

            if (postExecutionException != null) {
                // Prefers the server item carried by the exception. Only a null value leads to a
                // server lookup by table name and item id. A failed lookup is rethrown as a sync
                // handler exception, which stops the push.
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
         * Nothing is done when a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {
        }

    }
}
