/*
 * Syncs one custom-field settings row for the signed-in user between the remote service and a
 * local SQLite store. The row is looked up by an id equal to the user email, so each user has at
 * most one row. The constructor reads the email from SharedValue, gets the client and sync table,
 * and then initializes the local store with a handler that resolves push conflicts by taking the
 * server's version. customFieldSync runs push and then pull on a background thread, and
 * getCustomField reads the pulled row from the local store.
 */
package com.sylanex.ifactory.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.ifactory.model.HVI_CustomField;
import com.sylanex.ifactory.util.SharedValue;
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

public class CustomFieldDB {

	private Context context;
	private String userEmail, status;
	private MobileServiceClient mClient;
	private MobileServiceSyncTable<HVI_CustomField> customFieldTable;
	
	/**
	 * This must run before any other method, because it sets the client, the table and the email
	 * that later queries use.
	 */
	public CustomFieldDB(Context mContext) {
		
		context = mContext;
		SharedValue shared = new SharedValue(context);
		userEmail = shared.getValue("userEmail", null);
		status = shared.getValue("status", "New");
		AzureClient azureClient = new AzureClient(context);
		try {
			mClient = azureClient.getAzureClient();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Reads and writes on this table go to the local store; only customFieldSync contacts the
		// server.
		customFieldTable = mClient.getSyncTable("HVI_CustomField", HVI_CustomField.class);
		initLocalStore();
		
	}
	
	/**
	 * Declares the inspection, daily and work-order field, sign and flag columns, all stored as
	 * strings, and initializes the sync context once.
	 */
	private void initLocalStore(){
		try {
			Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
			tableDefinition.put("id", ColumnDataType.String);
			tableDefinition.put("inspection_field1", ColumnDataType.String);
			tableDefinition.put("inspection_field2", ColumnDataType.String);
			tableDefinition.put("inspection_field3", ColumnDataType.String);
			tableDefinition.put("inspection_field4", ColumnDataType.String);
			tableDefinition.put("inspection_field5", ColumnDataType.String);
			tableDefinition.put("inspection_sign1", ColumnDataType.String);
			tableDefinition.put("inspection_sign2", ColumnDataType.String);
			tableDefinition.put("inspector_name", ColumnDataType.String);
			tableDefinition.put("inspection_flag1", ColumnDataType.String);
			tableDefinition.put("inspection_flag2", ColumnDataType.String);
			tableDefinition.put("inspection_flag3", ColumnDataType.String);
			tableDefinition.put("inspection_flag4", ColumnDataType.String);
			tableDefinition.put("inspection_flag5", ColumnDataType.String);
			tableDefinition.put("inspection_sign_flag1", ColumnDataType.String);
			tableDefinition.put("inspection_sign_flag2", ColumnDataType.String);
			tableDefinition.put("daily_field1", ColumnDataType.String);
			tableDefinition.put("daily_field2", ColumnDataType.String);
			tableDefinition.put("daily_field3", ColumnDataType.String);
			tableDefinition.put("daily_field4", ColumnDataType.String);
			tableDefinition.put("daily_field5", ColumnDataType.String);
			tableDefinition.put("daily_sign1", ColumnDataType.String);
			tableDefinition.put("daily_sign2", ColumnDataType.String);
			tableDefinition.put("daily_flag1", ColumnDataType.String);
			tableDefinition.put("daily_flag2", ColumnDataType.String);
			tableDefinition.put("daily_flag3", ColumnDataType.String);
			tableDefinition.put("daily_flag4", ColumnDataType.String);
			tableDefinition.put("daily_flag5", ColumnDataType.String);
			tableDefinition.put("daily_sign_flag1", ColumnDataType.String);
			tableDefinition.put("daily_sign_flag2", ColumnDataType.String);
			tableDefinition.put("wo_field1", ColumnDataType.String);
			tableDefinition.put("wo_field2", ColumnDataType.String);
			tableDefinition.put("wo_field3", ColumnDataType.String);
			tableDefinition.put("wo_field4", ColumnDataType.String);
			tableDefinition.put("wo_field5", ColumnDataType.String);
			tableDefinition.put("wo_flag1", ColumnDataType.String);
			tableDefinition.put("wo_flag2", ColumnDataType.String);
			tableDefinition.put("wo_flag3", ColumnDataType.String);
			tableDefinition.put("wo_flag4", ColumnDataType.String);
			tableDefinition.put("wo_flag5", ColumnDataType.String);

			
			
			
			
			MobileServiceSyncContext syncContext = mClient.getSyncContext();
			// A sync context that is already initialized is left as it is, together with the
			// handler it already has.
			if (syncContext.isInitialized())
				return;
			final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_CustomField", null, 1);
			localStore.defineTable("HVI_CustomField", tableDefinition);
			// Unlike a simple handler, this one replaces the local version with the server's when
			// a push hits a precondition failure.
			final MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
			syncContext.initialize(localStore, handler).get();
		} catch (final Exception e) {
			Log.i("error", e+"");
			
		}
		
	}
	
	public void customFieldSync(){		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
            public void run() {
                try {
                	// Filters on id instead of a user column: the pull takes only the row whose id
                	// is the user email.
                	Query pullQuery = QueryOperations.field("id").eq(userEmail);
                	// The push comes before the pull so that local field edits reach the server
                	// before the pulled row refreshes the local copy.
                	mClient.getSyncContext().push().get();
                	customFieldTable.pull(pullQuery).get();
                	// Runs on the executor thread after the pull has finished.
                	getcustomField();
                	
                } catch (final Exception e){
                	Log.i("errorSync", e+"");
                }
            }
        });		
		executor.shutdown();
		
	}
	
	public void getcustomField(){
		// Builds a second CustomFieldDB, so its constructor runs again and gets a client and
		// checks the store before reading the current user's row.
		List<HVI_CustomField> list = new CustomFieldDB(context).getCustomField();
		list.size();
	}
	
	public List<HVI_CustomField> getCustomField(){
		
		List<HVI_CustomField> result = new ArrayList<HVI_CustomField>();
		try {
			
			// Reads the local store only; on a failed read it returns an empty list, and with no
			// matching row the list is also empty.
			Query pullQuery = QueryOperations.field("id").eq(userEmail);
			result.addAll(customFieldTable.read(pullQuery).get());
            
        } catch (Exception e) {
            Log.i("name3",e+""); ;
        }
        return result;
		
	}
	
	/**
	 * Registered with the sync context; on a conflict it takes the server's version of the item.
	 */
	private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            // Holds the server's JSON for the operation; it stays null only if no result or server
            // copy was obtained.
            JsonObject jsonObject = null;
            MobileServicePreconditionFailedExceptionJson serviceException = null;

            try {

                // Runs the queued insert, update or delete against the server table.
                jsonObject = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson postPreconditionException) {
                serviceException = postPreconditionException;
            } catch (Throwable throwable) {

                // Only a wrapped conflict is resolved; any other failure keeps the operation pending.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serviceException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            } finally {
                // on a conflict, take the server's version of the item
                if (serviceException != null) {
                    // A precondition failure may already include the server's current item; if it
                    // does, no extra request is needed.
                    if (serviceException.getValue() != null) {
                        jsonObject = serviceException.getValue();
                    } else {
                        try {

                            // Otherwise the current server item is fetched by the operation's id;
                            // if that fails, the push ends with a
                            // MobileServiceSyncHandlerException.
                            jsonObject = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                        }

                        catch (Exception e) {
                            throw new MobileServiceSyncHandlerException(e);
                        }
                    }

                }
            }

            // The returned JSON is what the sync framework records for this item, so after a
            // conflict the server's version is kept.
            return jsonObject;

         }

        /**
         * No action is taken after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }


    }

}
