/*
 * Keeps the signed-in user's accident reports in an offline-sync table backed by a local SQLite
 * store, and pushes and pulls them against the remote service. The constructor reads the user
 * email from SharedValue, obtains the client and the sync table, and then initializes the local
 * store, so every later call uses that state. Reads query only the local store, filtered by that
 * email. Insert, update and delete change the local store first and then start a background
 * push-and-pull, so they return before the server has the change.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.incident_report.HVI_Acidental;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AcidentalReportDB {

	private Context context;

	private String userEmail;

	SharedValue shared;
	/**
	 * Holds the stored assign_vehicle string split on '^': "A^B" becomes ["A","B"], and with no
	 * stored value the default gives ["1"].
	 */
	String[] assign_vehicle;

	private MobileServiceClient mClient;

	private MobileServiceSyncTable<HVI_Acidental> incidentalTable;


	public AcidentalReportDB(Context mContext) {

		context = mContext;

		shared = new SharedValue(context);
		userEmail = shared.getValue("userEmail", null);

		assign_vehicle = (shared.getValue("assign_vehicle", "1").split("\\^"));

		AzureClient azureClient = new AzureClient(context);
		try {
			mClient = azureClient.getAzureClient();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Calls on this table read and write the local SQLite store; only push and pull reach the
		// server.
		incidentalTable = mClient.getSyncTable("HVI_Acidental", HVI_Acidental.class);

		initLocalStore();

	}

	/**
	 * Defines the local columns and initializes the sync context once; all columns are stored as
	 * strings, including flags such as uploaded.
	 */
	private void initLocalStore() {
		try {
			Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

			tableDefinition.put("id", ColumnDataType.String);
			tableDefinition.put("user_email", ColumnDataType.String);
			tableDefinition.put("incident_number", ColumnDataType.String);
			tableDefinition.put("incident_date", ColumnDataType.String);
			tableDefinition.put("incident_time", ColumnDataType.String);
			tableDefinition.put("vehicle_name", ColumnDataType.String);
			tableDefinition.put("vehicle_number", ColumnDataType.String);
			tableDefinition.put("location", ColumnDataType.String);
			tableDefinition.put("reportedby", ColumnDataType.String);
			tableDefinition.put("blob_path", ColumnDataType.String);
			tableDefinition.put("file_path", ColumnDataType.String);
			tableDefinition.put("archive", ColumnDataType.String);
			tableDefinition.put("custom1", ColumnDataType.String);
			tableDefinition.put("custom2", ColumnDataType.String);
			tableDefinition.put("uploaded", ColumnDataType.String);
			tableDefinition.put("location_id", ColumnDataType.String);

			MobileServiceSyncContext syncContext = mClient.getSyncContext();

			// If this client's sync context is already initialized, the store is not rebuilt and
			// this table definition is not applied again.
			if (syncContext.isInitialized())
				return;

			// The local SQLite database is named after the table and uses schema version 1.
			final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Acidental", null, 1);

			localStore.defineTable("HVI_Acidental", tableDefinition);
			// Pushes through this context are handled by SimpleSyncHandler.
			final SimpleSyncHandler handler = new SimpleSyncHandler();
			// get() blocks the calling thread until initialization finishes; any failure is only
			// logged, and later reads and writes then fail and fall back to their defaults.
			syncContext.initialize(localStore, handler).get();

		} catch (final Exception e) {
			Log.i("error", e+"");
		}

	}

	/**
	 * Each call starts a new single-thread executor and shuts it down once the sync is queued.
	 */
	public void incidentalSync() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {
				try {
					Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
					// The push sends every pending local operation in the sync context before the
					// pull, so queued local edits reach the server before it refreshes the local
					// rows.
					mClient.getSyncContext().push().get();
					// The pull brings in only the server rows whose user_email matches this user.
					incidentalTable.pull(pullQuery).get();
				} catch (final Exception e) {
					Log.i("errorSync", e+"");
				}
			}
		});
		executor.shutdown();
	}

	private void syncAfterDelay(){
		// The no-argument Handler posts to the calling thread's Looper, so this must run on a
		// thread that has one; the task runs after 1000 * 60 * 5 = 300000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Executors.newSingleThreadExecutor().execute(new Runnable() {
					public void run() {
						try {
							Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
							mClient.getSyncContext().push().get();
							incidentalTable.pull(pullQuery).get();
						} catch (final Exception e) {
							Log.i("errorIncidentReport", e+"");
						}
					}
				});
			}
		}, (1000 * 60 * 5)); // 5 minute delay
	}


	public List<HVI_Acidental> getIncidentalList() {

		List<HVI_Acidental> result = new ArrayList<HVI_Acidental>();
		try {

			// Reads the local store only, without contacting the server, with the newest
			// created_date first; on any failure it returns an empty list.
			Query pullQuery = QueryOperations.field("user_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);


			result.addAll(incidentalTable.read(pullQuery).get());

		} catch (Exception e) {
			Log.i("name3", e+"");
		}
		return result;

	}

	public List<HVI_Acidental> getNotUploadedList() {
		List<HVI_Acidental> result = new ArrayList<HVI_Acidental>();
		try {

			// uploaded is compared to the string "0" because the column is stored as text.
			Query pullQuery = QueryOperations.field("uploaded").eq("0").and().field("user_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);

			result.addAll(incidentalTable.read(pullQuery).get());

		} catch (Exception e) {
			Log.i("name3", e+"");
		}
		return result;
	}

	public int getNotUploaded(){
		List<HVI_Acidental> result = new ArrayList<HVI_Acidental>();
		try {
			Query pullQuery = QueryOperations.field("uploaded").eq("0").and().field("user_email").eq(userEmail);
			result.addAll(incidentalTable.read(pullQuery).get());
			return result.size();
		} catch (final Exception e) {
			// A failure also yields 0, so an error looks the same as having nothing left to
			// upload.
			return 0;
		}
	}

	public int getTotalCount(){
		try {

			Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
			MobileServiceList<HVI_Acidental> result = incidentalTable.read(pullQuery).get();
			// The number of rows read from the local store.
			return result.size();
		} catch (final Exception e) {
			return 0;
		}
	}

	public HVI_Acidental getUpload(String id) {

		HVI_Acidental temp = new HVI_Acidental();
		try {

			Query pullQuery = QueryOperations.field("id").eq(id);
			MobileServiceList<HVI_Acidental> result = incidentalTable.read(pullQuery).get();
			// If no row has this id, get(0) throws, and the exception is caught, so the caller
			// gets a new empty HVI_Acidental instead of null.
			temp = result.get(0);

		} catch (Exception e) {
			Log.i("name3",e+"");
		}

		return temp;

	}


	public void update(final HVI_Acidental item) {
		try {
			incidentalTable.update(item).get();
			// Sync runs on its own thread, so this returns once the local update is done, not
			// after the server has it.
			incidentalSync();
		} catch (Exception exception) {
			Log.i("incidentalupdate",exception+"");
		}
	}

	public String insert(final HVI_Acidental item) {
		// location_id is taken from SharedValue when the report is inserted, with "Default-001"
		// used when none is stored.
		item.setLocation_id(""+shared.getValue("location_id","Default-001"));
		try {
			HVI_Acidental acidental = incidentalTable.insert(item).get();

			incidentalSync();
			// Returns the id held by the inserted item.
			return acidental.getmId();

		} catch (Exception e) {
			// Any insert failure returns the string "0" in place of an id.
			return "0";
		}

	}

	public void delete(String mid){
		HVI_Acidental temp = new HVI_Acidental();
		// Only the id is set, because the local delete finds the row by its id.
		temp.setmId(mid);
		try {
			incidentalTable.delete(temp).get();
			incidentalSync();
		} catch (Exception e) {
			Log.i("error", "" + e);

		}

	}

	/**
	 * On a conflict during push, the server's copy is used as the operation's result.
	 */
	private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

		@Override
		public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

			JsonObject jsonObject = null;
			MobileServicePreconditionFailedExceptionJson serviceException = null;

			try {

				// Sends the queued operation to the server through the processor and returns the
				// server's JSON.
				jsonObject = operation.accept(processor);
			} catch (MobileServicePreconditionFailedExceptionJson postPreconditionException) {
				serviceException = postPreconditionException;
			} catch (Throwable throwable) {

				serviceException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
			} finally {
				// on a conflict, take the server's version of the item
				if (serviceException != null) {
					// The server's item is used when the exception carries it; otherwise it is
					// fetched by id.
					if (serviceException.getValue() != null) {
						jsonObject = serviceException.getValue();
					} else {
						try {

							// If this lookup fails, the error is rethrown as
							// MobileServiceSyncHandlerException, which ends the push.
							jsonObject = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
						}

						catch (Exception e) {
							throw new MobileServiceSyncHandlerException(e);
						}
					}

				}
			}

			return jsonObject;

		}

		/**
		 * Nothing is done when a push finishes.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult result) {
		}

	}
}
