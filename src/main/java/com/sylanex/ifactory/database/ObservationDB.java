/*
 * Keeps an offline copy of observation records for the current account and offers lists filtered
 * by status and by the user's role, plus reading, writing and deleting single records. The
 * constructor reads the account id, gets the mobile-service client, binds the sync table and
 * initializes the SQLite store with a conflict handler before any other call. Insert, update and
 * delete change the local store and then start observationSync. That method pushes every pending
 * local change of the sync context, then pulls the account's non-archived rows on a background
 * thread. The list getters read only the local store, newest created_date first, and give an empty
 * list on failure.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.util.SharedValue;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObservationDB {
	private Context context;
	/**
	 * Captured once in the constructor from shared values; every list query and pull filters on
	 * it.
	 */
	private String account_id;
	SharedValue shared;

	private MobileServiceSyncTable<Amrit_Observation> syncTable;
	private MobileServiceClient mClient;

	public ObservationDB(Context context) {
		this.context = context;
		shared=new SharedValue(context);
		account_id=shared.getAccountId();

		AzureClient object = new AzureClient(this.context);
		try {
			mClient = object.getAzureClient();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Binds the server and local table name; initLocalStore must follow so reads and writes
		// have an initialized store.
		syncTable = mClient.getSyncTable("Amrit_Observation", Amrit_Observation.class);
		initLocalStore();
	}

	private void initLocalStore() {
		try {
			// All local columns are text, so status and archive are compared to strings such as
			// "1", "4" and "0".
			Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
			tableDefinition.put("id", ColumnDataType.String);
			tableDefinition.put("account_id", ColumnDataType.String);
			tableDefinition.put("log_number", ColumnDataType.String);
			tableDefinition.put("department", ColumnDataType.String);
			tableDefinition.put("type", ColumnDataType.String);
			tableDefinition.put("category", ColumnDataType.String);
			tableDefinition.put("detail", ColumnDataType.String);
			tableDefinition.put("location", ColumnDataType.String);
			tableDefinition.put("exact_location", ColumnDataType.String);
			tableDefinition.put("responsible_department", ColumnDataType.String);
			tableDefinition.put("status", ColumnDataType.String);
			tableDefinition.put("risk_level", ColumnDataType.String);
			tableDefinition.put("asset_number", ColumnDataType.String);
			tableDefinition.put("asset_name", ColumnDataType.String);
			tableDefinition.put("review_by", ColumnDataType.String);
			tableDefinition.put("reported_by", ColumnDataType.String);
			tableDefinition.put("task_name", ColumnDataType.String);
			tableDefinition.put("assigned_to", ColumnDataType.String);
			tableDefinition.put("due_date", ColumnDataType.String);
			tableDefinition.put("action_taken", ColumnDataType.String);
			tableDefinition.put("action_image", ColumnDataType.String);
			tableDefinition.put("completion_date", ColumnDataType.String);
			tableDefinition.put("image", ColumnDataType.String);
			tableDefinition.put("action_source", ColumnDataType.String);
			tableDefinition.put("workorder", ColumnDataType.String);
			tableDefinition.put("incident", ColumnDataType.String);
			tableDefinition.put("plant_id", ColumnDataType.String);
			tableDefinition.put("section_id", ColumnDataType.String);
			tableDefinition.put("archive", ColumnDataType.String);
			tableDefinition.put("created_date", ColumnDataType.String);

			final MobileServiceSyncContext syncContext = mClient.getSyncContext();
			// If the client's sync context is already initialized, this returns without defining
			// this table or installing the handler below.
			if (syncContext.isInitialized())
				return;

			// Opens the SQLite database named Amrit_Observation at schema version 2, with no
			// cursor factory.
			SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Observation", null, 2);
			localStore.defineTable("Amrit_Observation", tableDefinition);

			MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
			// Blocks until the store and handler are in place; failures are only logged.
			syncContext.initialize(localStore, handler).get();

		} catch (final Exception e) {
			Log.i("error",""+e);
		}
	}

	/*Sync non-archived observation data with azure table*/
	public ExecutorService observationSync() {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Query pullQuery;
					// Only rows with archive "0" are pulled, which is why insert marks new records
					// with archive "0".
					pullQuery = QueryOperations.field("account_id").eq(account_id).
							and().field("archive").eq("0");
					// Pending local inserts, updates and deletes are pushed first, then the pull
					// refreshes the store; both wait inside the background thread and any error is
					// logged there.
					mClient.getSyncContext().push().get();
					syncTable.pull(pullQuery).get();
				} catch (Exception e) {
					Log.i("errorSync",""+e);
				}
			}
		});
		executorService.shutdown();
		// The returned executor is already shut down, so a caller can block on awaitTermination
		// until the push and pull end.
		return executorService;
	}

	/*Sync all observation data with azure table*/
	public ExecutorService observationSync1() {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Query pullQuery;
					// Same push-then-pull as observationSync, but the pull takes every account
					// row, archived ones included.
					pullQuery = QueryOperations.field("account_id").eq(account_id);
					mClient.getSyncContext().push().get();
					syncTable.pull(pullQuery).get();
				} catch (Exception e) {
					Log.i("errorSync",""+e);
				}
			}
		});
		executorService.shutdown();
		return executorService;
	}



	/*Fetch observation list*/
	public List<Amrit_Observation> getObservationList(){
		List<Amrit_Observation> observationList = new ArrayList<>();
		try{
			// Or-group that keeps records where the current user is the reviewer, the reporter or
			// the assignee.
			Query userQuery = QueryOperations.field("review_by").eq(shared.getUserID()).or().field("reported_by").eq(shared.getUserID()).
					or().field("assigned_to").eq(shared.getUserID());
			// add() nests the user group as one term: account and status "1" and (review_by or
			// reported_by or assigned_to), sorted newest created_date first.
			Query query = QueryOperations.field("account_id").eq(account_id).and().field("status").eq("1").
					and().add(userQuery).orderBy("created_date", QueryOrder.Descending);
			MobileServiceList<Amrit_Observation> result = syncTable.read(query).get();
			observationList.addAll(result);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return observationList;
	}

	/*Fetch observation list for approver role*/
	public List<Amrit_Observation> getObservationListApprover(){
		List<Amrit_Observation> observationList = new ArrayList<>();
		try{
			// Approver view drops the user filter and returns every status "1" record of the
			// account.
			Query query = QueryOperations.field("account_id").eq(account_id).and().field("status").eq("1").
					orderBy("created_date", QueryOrder.Descending);
			MobileServiceList<Amrit_Observation> result = syncTable.read(query).get();
			observationList.addAll(result);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return observationList;
	}

	/*Fetch completed observation list*/
	public List<Amrit_Observation> getObservationListCompleted(){
		List<Amrit_Observation> observationList = new ArrayList<>();
		try{
			Query userQuery = QueryOperations.field("review_by").eq(shared.getUserID()).or().field("reported_by").eq(shared.getUserID()).
					or().field("assigned_to").eq(shared.getUserID());
			// Same user filter as the open list, but for status "4".
			Query query = QueryOperations.field("account_id").eq(account_id).and().field("status").eq("4").
					and().add(userQuery).orderBy("created_date", QueryOrder.Descending);
			MobileServiceList<Amrit_Observation> result = syncTable.read(query).get();
			observationList.addAll(result);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return observationList;
	}

	/*Fetch in-progress observation list*/
	public List<Amrit_Observation> getObservationListInProgress(){
		List<Amrit_Observation> observationList = new ArrayList<>();
		try{
			Query userQuery = QueryOperations.field("review_by").eq(shared.getUserID()).or().field("reported_by").eq(shared.getUserID()).
					or().field("assigned_to").eq(shared.getUserID());
			// Everything outside status "1" and "4"; for example statuses "2" and "3" land here,
			// as would any other value.
			Query query = QueryOperations.field("account_id").eq(account_id).and().field("status").ne("1").
					and().field("status").ne("4").
					and().add(userQuery).orderBy("created_date", QueryOrder.Descending);
			MobileServiceList<Amrit_Observation> result = syncTable.read(query).get();
			observationList.addAll(result);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return observationList;
	}

	/*Fetch observation model from observation id*/
	public Amrit_Observation getObservationDataModel(String observation_id){
		// Starts from an empty model: if no row matches, get(0) on the empty result throws, the
		// exception is logged, and this blank object is returned instead of null.
		Amrit_Observation observationDataModel = new Amrit_Observation();
		try{
			// Looks up by id alone, without the account filter used by the list queries.
			Query query = QueryOperations.field("id").eq(observation_id);
			MobileServiceList<Amrit_Observation> result = syncTable.read(query).get();
			observationDataModel=result.get(0);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return observationDataModel;
	}


	/*
 * Update observation model
 */
	public void update(final Amrit_Observation dataModel){
		try {
			// The local update completes before observationSync pushes it; errors inside the sync
			// are logged on its own thread, not here.
			syncTable.update(dataModel).get();
			observationSync();
		} catch (Exception e) {
			Log.i("partsupdate",""+e);
		}


	}

	/*
	* Insert into local database
	* */
	public void insert(final Amrit_Observation dataModel){
		String plant_id = shared.getValue("plant_id", "Default-001");
		String section_id = shared.getValue("section_id", "Default-001");
		// Plant and section ids from shared values, each falling back to "Default-001", are
		// stamped on every new record.
		dataModel.setPlant_id(""+plant_id);
		dataModel.setSection_id(""+section_id);
		// Marks the record as not archived so the pull in observationSync keeps it.
		dataModel.setArchive("0");
		try {
			syncTable.insert(dataModel).get();
			observationSync();
		}catch (Exception ex){
			Log.i("inser_error",""+ex);
		}
	}

	/*Delete particular Observation from list*/
	public void delete(String mId) {
		// A blank model carrying only mId is handed to delete; the following observationSync
		// pushes the queued delete to the server.
		Amrit_Observation item = new Amrit_Observation();
		item.setmId(mId);
		try {
			syncTable.delete(item).get();
			observationSync();
		} catch (Exception ex) {
			Log.i("error",""+ex);
		}
	}

	//ConflictResolvingSyncHandler
	private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

		/**
		 * Same conflict rule as the notification table: a version-precondition rejection returns
		 * the server's copy as the result, so the server's version wins over the local change.
		 */
		@Override
		public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
			JsonObject result = null;
			MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

			try {
				result = operation.accept(processor);
			} catch (MobileServicePreconditionFailedExceptionJson mspfe) {
				preconditionFailedException = mspfe;
			} catch (Throwable throwable) {
				// Unwraps one level of cause to find a wrapped precondition error; any other
				// failure aborts the push.
				if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
					preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
				} else {
					throw new MobileServiceSyncHandlerException(throwable);
				}
			}

			if (preconditionFailedException != null) {
				// Uses the server item carried by the exception, or fetches it by id when absent;
				// a failed fetch aborts the push.
				result = preconditionFailedException.getValue();

				if (result == null) {
					try {
						result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
					} catch (Exception e) {
						throw new MobileServiceSyncHandlerException(e);
					}
				}
			}
			return result;
		}

		/**
		 * No work is done once a push completes.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

		}
	}
}
