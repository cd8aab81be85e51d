/*
 * Shows the stored inspection history of one vehicle in a list, with the vehicle's serial and name
 * above it. onCreate picks the vehicle from the launching intent or, failing that, from the first
 * stored inspection, then asks InspectionDB for that vehicle's history and binds it through
 * HistoryAdapter. Choosing another vehicle, through the VehicleList screen started from the menu
 * or the dialog built by pickVehicleDialog, repeats the same lookup and replaces the adapter. An
 * empty result shows the "no history" text instead of rows.
 */
package com.sylanex.ifactory.inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleAdapter;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class History extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Rows loaded in onCreate; the reloads in onActivityResult and the dialog use local lists of
	 * the same name, so this field keeps the first load.
	 */
	List<Amrit_Inspection> mlist;
	HistoryAdapter historyAdapter;
	ListView historyListView;
	TextView serial,name;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		ActionBar actionBar  = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.select_vehicle);

		SharedValue sharedValue = new SharedValue(History.this);
		// Reads the stored "vehicle_name" preference, falling back to the Vehicle string resource,
		// and ends the label with " #" so the serial beside it reads as a number.
		String vehicle = sharedValue.getValue("vehicle_name", getString(R.string.Vehicle));
		vehicle = vehicle + " ";
		TextView vehicleName = findViewById(R.id.vehicle);
		vehicleName.setText(vehicle+"#");

		
		historyListView=findViewById(R.id.historyView);
		serial=findViewById(R.id.serial);
		name=findViewById(R.id.name);
		// Stays empty when no serial comes from the intent or from a stored inspection, so the
		// history query below then runs with an empty serial.
		String serialNmber="";
		TextView tv_empty=findViewById(R.id.empty);

		// The "sender" extra decides where the serial comes from: "vehicle" (case ignored) means
		// the caller passed the serial and name directly.
		String sender=getIntent().getStringExtra("sender");
		if(sender.equalsIgnoreCase("vehicle")){

			String vehicleNameExtra=getIntent().getStringExtra("vehicleName");
			serialNmber=getIntent().getStringExtra("vehicleSerial");

			name.setText(""+vehicleNameExtra);
			serial.setText(""+serialNmber);
		}
		else{
			InspectionDB inspectionDB=new InspectionDB(this);
			// Without a caller-given vehicle, the serial of the first record returned by
			// getInspectionList becomes the default.
			List<Amrit_Inspection> amrit_inspections=inspectionDB.getInspectionList();
			if(amrit_inspections.size()>0){
				serialNmber=amrit_inspections.get(0).getVehicle_number();
			}
		}

		InspectionDB inspectionDB=new InspectionDB(History.this);
		mlist=inspectionDB.getHistoryVehicle(serialNmber);
		
		
		// On a non-empty result the header is overwritten from the first history record, so it
		// shows the stored serial and name rather than the intent extras.
		if(mlist.size()!=0)
		{
			tv_empty.setVisibility(View.GONE);
			serial.setText(mlist.get(0).getVehicle_number());
			name.setText(mlist.get(0).getVehicleName());
			historyAdapter=new HistoryAdapter(History.this,mlist);
		    historyListView.setAdapter(historyAdapter);

		   }
		
		else
		{
			tv_empty.setVisibility(View.VISIBLE);
			tv_empty.setText(R.string.nohistory);
			historyListView.setEmptyView(tv_empty);
		}
		
		 registerForContextMenu(historyListView);

	}

	@Override
	public void onBackPressed() {	
		super.onBackPressed();
			}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		MenuItem addmenu=menu.findItem(R.id.select);
		addmenu.setVisible(true);
		  
	    return true; 

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
				this.finish();
				this.onBackPressed();
	            return true;
	        case R.id.select:
				// VehicleList gets the "select" extra and request code 301; the chosen vehicle
				// comes back through onActivityResult.
				Intent intent = new Intent(new Intent(History.this,VehicleList.class));
				intent.putExtra("select", "select");
				startActivityForResult(intent, 301);
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
		
}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		
	}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			
			// Only a result code of 301 is handled; the returned "id" extra is looked up in
			// VehicleDB and the first matching asset supplies the serial and name.
			if(resultCode==301){
				
				 String vehicleId = intent.getStringExtra("id");
				VehicleDB vehicledb = new VehicleDB(History.this);
				List<Amrit_Asset> m=vehicledb.getVehicle(vehicleId);
				
				InspectionDB db=new InspectionDB(History.this);
				List<Amrit_Inspection> mlist=db.getHistoryVehicle(m.get(0).getAsset_number());
				serial.setText(m.get(0).getAsset_number());
				name.setText(m.get(0).getAsset_name());
				
				vehicledb.getVehicleFromSerial(m.get(0).getAsset_number());
				
				historyAdapter=new HistoryAdapter(History.this,mlist);
				
				   historyListView.setAdapter(historyAdapter);
					TextView tv_empty=findViewById(R.id.empty);

				   // The empty text is hidden again on a non-empty result, since an earlier empty
				   // result may have made it visible.
				   if(mlist.size()==0){
					   tv_empty.setVisibility(View.VISIBLE);
					    tv_empty.setText(R.string.nohistory);
						historyListView.setEmptyView(tv_empty);

				   }
				   else
						tv_empty.setVisibility(View.GONE);
				
				
				
				   
			}
			
				
			
			
		}
		
		/**
		 * Builds a dialog listing all stored vehicles; choosing one reloads the history the same
		 * way onActivityResult does.
		 */
		protected void pickVehicleDialog() {
			
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(History.this);
			
		
			final View title = View.inflate(History.this, R.layout.dialogheader, null);
			builder.setCustomTitle(title);
		
				
			
			final List<Amrit_Asset> list = new VehicleDB(History.this).getVehicleList();
			
			VehicleAdapter adapter = new VehicleAdapter(History.this, list);

			// Sorts newest first by parsing created dates with the English "dd-MMM-yyyy hh:mm a"
			// pattern and comparing the second asset against the first; if either date fails to
			// parse, the raw strings are compared in the same reversed order.
			adapter.sort(new Comparator<Amrit_Asset>() {
				public int compare(Amrit_Asset obj1, Amrit_Asset obj2) {
					// ## Descending order
					try {
						DateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
								Locale.ENGLISH);
						return df2.parse(obj2.getCreated_date()).compareTo(
								df2.parse(obj1.getCreated_date()));
					} catch (ParseException e) {
						return obj2.getCreated_date().compareTo(obj1.getCreated_date());
					}

				}
			});
			
			// With no vehicles the dialog shows only a message, and its OK button opens
			// VehicleList so one can be added.
			if (adapter.getCount() == 0) {
				builder.setMessage(R.string.NoVehicleAdded);
				
				
				builder.setNegativeButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
						
								Intent intent=new Intent(History.this,VehicleList.class);
								startActivity(intent);
								
							}
						});
				} 
			    else {
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					// which is the tapped position in the sorted adapter, so getItem returns the
					// asset shown at that row.
					Amrit_Asset item= adapter.getItem(which);
					InspectionDB db=new InspectionDB(History.this);
					List<Amrit_Inspection> mlist=db.getHistoryVehicle(item.getAsset_number());
					serial.setText(item.getAsset_number());
					name.setText(item.getAsset_name());
					
					VehicleDB vehicleDB=new VehicleDB(History.this);
					vehicleDB.getVehicleFromSerial(item.getAsset_number());
					
					historyAdapter=new HistoryAdapter(History.this,mlist);
					
					   historyListView.setAdapter(historyAdapter);
						TextView tv_empty=findViewById(R.id.empty);

					   if(mlist.size()==0){
						   tv_empty.setVisibility(View.VISIBLE);
						    tv_empty.setText(R.string.nohistory);
							historyListView.setEmptyView(tv_empty);

					   }
					   else
							tv_empty.setVisibility(View.GONE);

					}
				});
			}

			
			builder.show();
		}

}
