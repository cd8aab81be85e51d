/*
 * Keeps an offline copy of the notification-settings table and answers which settings rows should
 * receive a given kind of alert. The constructor reads the account id from shared values, gets the
 * mobile-service client, binds the sync table and sets up the local SQLite store with a conflict
 * handler, all before any read or write. Insert writes locally and then starts a background pull.
 * Each getter reads the local table filtered by the account and one flag column equal to "1". Some
 * getters then keep only rows with a non-empty notification email, or rows whose team, looked up
 * through TeamDB, is assigned the vehicle.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationDB {
	private Context context;
	/**
	 * Account id read once in the constructor from the "account_id" shared value with a null
	 * default; every query and the pull filter on it, so a later account change needs a new
	 * instance.
	 */
	private String masterEmail;
	SharedValue shared;
	/**
	 * Reads and inserts here act on the local store; server rows arrive only through the pull in
	 * notificationSync.
	 */
	private MobileServiceSyncTable<Amrit_Notification> notificationTable;
	private MobileServiceClient mClient;

	public NotificationDB(Context context) {
		this.context = context;
		shared=new SharedValue(context);
		masterEmail=shared.getValue("account_id",null);

		AzureClient object = new AzureClient(this.context);
		try {
			mClient = object.getAzureClient();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Binds the table name used both on the server and in the local store; initLocalStore runs
		// next so the sync context has a store before any read or insert.
		notificationTable = mClient.getSyncTable("Amrit_Notification", Amrit_Notification.class);
		initLocalStore();
	}

	/*Create synctable*/
	private void initLocalStore() {
		try {
			// Every local column, including the on/off flags, is stored as text, which is why the
			// getters compare flags to the string "1" rather than a number.
			Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
			tableDefinition.put("id", ColumnDataType.String);
			tableDefinition.put("account_id", ColumnDataType.String);
			tableDefinition.put("team_id", ColumnDataType.String);
			tableDefinition.put("team_name", ColumnDataType.String);
			tableDefinition.put("notification_email", ColumnDataType.String);
			tableDefinition.put("inspection_fault_email", ColumnDataType.String);
			tableDefinition.put("inspection_fault_app", ColumnDataType.String);
			tableDefinition.put("wo_status_email", ColumnDataType.String);
			tableDefinition.put("wo_status_app", ColumnDataType.String);
			tableDefinition.put("incident_email", ColumnDataType.String);
			tableDefinition.put("incident_app", ColumnDataType.String);
			tableDefinition.put("observation_email", ColumnDataType.String);
			tableDefinition.put("fuel_email", ColumnDataType.String);
			tableDefinition.put("fuel_app", ColumnDataType.String);
			tableDefinition.put("active_status", ColumnDataType.String);
			tableDefinition.put("notification_area", ColumnDataType.String);
			tableDefinition.put("department", ColumnDataType.String);
			tableDefinition.put("plant_id", ColumnDataType.String);

			final MobileServiceSyncContext syncContext = mClient.getSyncContext();
			// The sync context belongs to the client, so if it is already initialized this returns
			// without defining this table or installing the handler below.
			if (syncContext.isInitialized())
				return;

			// Opens the SQLite database named Amrit_Notification at schema version 2, with no
			// cursor factory.
			SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Amrit_Notification", null, 2);
			localStore.defineTable("Amrit_Notification", tableDefinition);

			MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
			// Blocks until the store and the conflict handler are installed; any failure in this
			// method is only logged, and the constructor carries on.
			syncContext.initialize(localStore, handler).get();

		} catch (final Exception e) {
			Log.i("error", "" + e);
		}
	}

	/*Pull notification data from azure table*/
	public void notificationSync() {
		// The pull runs on its own single-thread executor so the caller returns at once; shutdown
		// below still lets the queued task finish but accepts no further work.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Query pullQuery;
					// Limits the pull to rows whose account_id equals the account read at
					// construction.
					pullQuery = QueryOperations.field("account_id").eq(masterEmail);
					// get() waits inside the background thread, so pull errors are logged under
					// errorSync and never reach the caller.
					notificationTable.pull(pullQuery).get();
				} catch (Exception e) {
					Log.i("errorSync", "" + e);
				}
			}
		});
		executorService.shutdown();
	}

	/*Fetch inspection notification list for Emails*/
	public List<Amrit_Notification> getInspectionNotificationEmail(String vehicle){
		// Department comes from shared values with "123" as the fallback passed in, and rows must
		// match it exactly.
		String department = shared.getValue("department", "123");
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Three conditions joined by and: same account, inspection_fault_email equal to "1",
			// and same department.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("inspection_fault_email").eq("1").and().field("department").eq(department);
			// Reads only the local store, so results reflect the last completed pull plus any
			// local inserts.
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				// Rows without an address are dropped, so a row whose notification_email is null
				// or "" is never returned even when its flag is "1".
				if( teamEmail != null && !teamEmail.isEmpty()) {
					notificationList.add(model);
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		// If anything throws, the rows gathered before the exception are returned, usually none.
		return notificationList;
	}

	/*Fetch fuel bunker notification list for Emails*/
	public List<Amrit_Notification> getFuelBunkerNotificationEmail(){
		// Same flow as the inspection email lookup, with the same department and address checks,
		// but keyed on the fuel_email flag.
		String department = shared.getValue("department", "123");
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("fuel_email").eq("1").and().field("department").eq(department);
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				if( teamEmail != null && !teamEmail.isEmpty()) {
					notificationList.add(model);
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}


	/*Fetch EHS notification list for Emails*/
	public List<Amrit_Notification> getEHSNotificationEmail(){
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Unlike the other email lookups, neither department nor notification email is
			// checked; every account row with observation_email "1" is returned.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("observation_email").eq("1");
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			notificationList.addAll(result);
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}


	/*Fetch inspection notification list for app*/
	public List<Amrit_Notification> getInspectionNotificationApp(String vehicle){
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Inspection app alerts skip the department and address checks; only the vehicle match
			// below decides inclusion.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("inspection_fault_app").eq("1");
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				// A TeamDB is created for every result row, so each row triggers its own team
				// lookup.
				TeamDB teamDB = new TeamDB(context);
				// If the lookup or the following checks throw, the loop stops and the rows
				// gathered so far are returned.
				Amrit_Team team_model = teamDB.getTeamModelByUserID(model.getTeam_id());

				if(team_model.getAssign_vehicle() != null){
					// Assigned vehicles are a caret-separated string: "V1^V2" splits to [V1, V2],
					// so vehicle V2 qualifies; a first entry of "1", as in "1^V5", qualifies every
					// vehicle.
					String assign_vehicle[] = team_model.getAssign_vehicle().split("\\^");
					List assign_vehicle_list = Arrays.asList(assign_vehicle);

					if(assign_vehicle_list.contains(vehicle) || assign_vehicle[0].equals("1")) {
						notificationList.add(model);
					}
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}


	/*Fetch wo notification list for Emails*/
	public List<Amrit_Notification> getWoNotificationEmail(String vehicle){
		String department = shared.getValue("department", "123");
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Same department and address rule as the inspection email lookup, keyed on
			// wo_status_email.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("wo_status_email").eq("1").and().field("department").eq(department);
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				if( teamEmail != null && !teamEmail.isEmpty()) {
					notificationList.add(model);
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}

	/*Fetch wo notification list for app*/
	public List<Amrit_Notification> getWoNotificationApp(String vehicle){
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// App work-order alerts skip the department filter but, unlike the inspection app
			// lookup, still need a non-empty notification email besides the vehicle match.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("wo_status_app").eq("1");
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				TeamDB teamDB = new TeamDB(context);
				Amrit_Team team_model = teamDB.getTeamModelByUserID(model.getTeam_id());

				// All three must hold before the split: an assigned-vehicle string is present and
				// the address is neither null nor empty.
				if(team_model.getAssign_vehicle() != null && teamEmail != null && !teamEmail.isEmpty()){

					String assign_vehicle[] = team_model.getAssign_vehicle().split("\\^");
					List assign_vehicle_list = Arrays.asList(assign_vehicle);

					if(assign_vehicle_list.contains(vehicle) || assign_vehicle[0].equals("1")) {
						notificationList.add(model);
					}

				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}

	/*Fetch incident notification list*/
	public List<Amrit_Notification> getIncidentNotificationEmail(String vehicle){
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Incident email rows use the same vehicle and address rule as the work-order app
			// lookup, with no department filter.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("incident_email").eq("1");
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				TeamDB teamDB = new TeamDB(context);
				Amrit_Team team_model = teamDB.getTeamModelByUserID(model.getTeam_id());

				if(team_model.getAssign_vehicle() != null && teamEmail != null && !teamEmail.isEmpty()){

					String assign_vehicle[] = team_model.getAssign_vehicle().split("\\^");
					List assign_vehicle_list = Arrays.asList(assign_vehicle);

					if(assign_vehicle_list.contains(vehicle) || assign_vehicle[0].equals("1")) {
						notificationList.add(model);
					}
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}



	/*Fetch incident notification list for app*/
	public List<Amrit_Notification> getIncidentNotificationApp(String vehicle){
		List<Amrit_Notification> notificationList = new ArrayList<>();
		try{
			// Keyed on incident_app; the filtering below is identical to the incident email
			// lookup.
			Query query = QueryOperations.field("account_id").eq(masterEmail).and().field("incident_app").eq("1");
			MobileServiceList<Amrit_Notification> result = notificationTable.read(query).get();
			for (Amrit_Notification model : result){

				String teamEmail  = model.getNotification_email();
				TeamDB teamDB = new TeamDB(context);
				Amrit_Team team_model = teamDB.getTeamModelByUserID(model.getTeam_id());

				if(team_model.getAssign_vehicle() != null && teamEmail != null && !teamEmail.isEmpty()){

					String assign_vehicle[] = team_model.getAssign_vehicle().split("\\^");
					List assign_vehicle_list = Arrays.asList(assign_vehicle);

					if(assign_vehicle_list.contains(vehicle) || assign_vehicle[0].equals("1")) {
						notificationList.add(model);
					}
				}
			}
		}catch (Exception ex){
			Log.i("name3",""+ex);
		}
		return notificationList;
	}


	/*
	* Insert into local database
	* */
	public void insert(final Amrit_Notification dataModel){
		// Plant id from shared values with "Default-001" as the fallback; the else branch also
		// sets "Default-001" when the lookup yields null.
		String plant_id = shared.getValue("plant_id", "Default-001");
		if(plant_id != null) {
			dataModel.setPlant_id("" + plant_id);
		}else{
			dataModel.setPlant_id("Default-001");
		}
		try {
			// The local insert finishes before notificationSync starts its pull on a background
			// thread; an insert error skips the sync and is only logged.
			notificationTable.insert(dataModel).get();
			notificationSync();
		}catch (Exception ex){
			Log.i("inser_error",""+ex);
		}
	}

	/*Conflict Resolving Class*/
	private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

		/**
		 * Runs each pushed operation against the server. When the server rejects it on a version
		 * precondition, the server's copy is returned as the result instead of failing the push,
		 * so the server's version replaces the local change.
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
				// The precondition error may arrive wrapped, for example by a future's get(); one
				// level of cause is unwrapped, and any other failure aborts the push as a sync
				// handler exception.
				if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
					preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
				} else {
					throw new MobileServiceSyncHandlerException(throwable);
				}
			}

			if (preconditionFailedException != null) {
				// The exception may carry the server's current item; if it does not, the item is
				// fetched by id from the online table, and a failed fetch aborts the push.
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
		 * Nothing runs after a push completes, so per-operation errors in the completion result
		 * are not examined.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

		}
	}

}
