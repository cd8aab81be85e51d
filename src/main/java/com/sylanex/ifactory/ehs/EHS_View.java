/*
 * Shows one observation read-only, looked up through ObservationDB by the "row_id" extra of the
 * launching intent; its fields fill the text views and its status code picks the chip label and
 * color. Two buttons read the record again on each tap and open its image or action image URL in a
 * Custom Tab, or show an alert when that value is null or empty. Back and the action-bar home
 * button both end the screen. The class also holds dialog, required-field and bitmap-rotation
 * helpers.
 */
package com.sylanex.ifactory.ehs;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

public class EHS_View extends BaseActivity  {

	SharedValue sharedValue;
	Chip chip_status;
	/**
	 * Each view maps to the layout id of the same name; updateInit decides which model field each
	 * one shows.
	 */
	TextView tv_log,tv0,tv01,tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13;
	/**
	 * image_view1 opens the observation's image URL, image_view2 its action image URL.
	 */
	MaterialButton image_view1,image_view2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_view);
		
		// getSupportActionBar is used without a null check, so the activity theme must supply an
		// action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); 
		actionBar.setHomeButtonEnabled(true); 
	  	actionBar.setTitle("Observation View");

	  	// SharedValue must exist before updateInit runs, because updateInit uses it to turn the
	  	// reporter and assignee ids into team names.
	  	sharedValue = new SharedValue(this);
		chip_status = findViewById(R.id.chip_status);
		tv_log = findViewById(R.id.tv_log);
		tv0 = findViewById(R.id.tv0);
		tv01 = findViewById(R.id.tv01);
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		tv3 = findViewById(R.id.tv3);
		tv4 = findViewById(R.id.tv4);
		tv5 = findViewById(R.id.tv5);
		tv6 = findViewById(R.id.tv6);
		tv7 = findViewById(R.id.tv7);
		tv8 = findViewById(R.id.tv8);
		tv9 = findViewById(R.id.tv9);
		tv10 = findViewById(R.id.tv10);
		tv11 = findViewById(R.id.tv11);
		tv12 = findViewById(R.id.tv12);
		tv13 = findViewById(R.id.tv13);
		image_view1 = findViewById(R.id.image_view1);
		image_view2 = findViewById(R.id.image_view2);


		image_view1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The record is read again on each tap rather than kept from updateInit, so the
				// link follows the database as it is at tap time.
				String row_id = getIntent().getStringExtra("row_id");
				ObservationDB db = new ObservationDB(EHS_View.this);
				Amrit_Observation model = db.getObservationDataModel(row_id);

				// Null and empty values both lead to the alert; any other value is parsed as a URI
				// as it stands, with no check of its scheme.
				if (model.getImage()!=null && !model.getImage().isEmpty()){
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					// set toolbar colors
					builder.setToolbarColor(ContextCompat.getColor(EHS_View.this, R.color.colorAccent));
					// add share button to overflow menu
					builder.addDefaultShareMenuItem();
					CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(EHS_View.this, Uri.parse(model.getImage()));
				}
				else {
					msgAlert("Image not available");
				}
			}
		});

		// Same flow as image_view1, but it reads the action image field.
		image_view2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String row_id = getIntent().getStringExtra("row_id");
				ObservationDB db = new ObservationDB(EHS_View.this);
				Amrit_Observation model = db.getObservationDataModel(row_id);

				if (model.getAction_image()!=null && !model.getAction_image().isEmpty()){
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					// set toolbar colors
					builder.setToolbarColor(ContextCompat.getColor(EHS_View.this, R.color.colorAccent));
					// add share button to overflow menu
					builder.addDefaultShareMenuItem();
					CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(EHS_View.this, Uri.parse(model.getAction_image()));
				}
				else {
					msgAlert("Image not available");
				}
			}
		});

		// display init form field on screen
		updateInit();
	}

	/**
	 * Fills every view from a single database read of the row named by "row_id". It runs only
	 * once, from onCreate, so changes saved elsewhere while this screen is open do not show here.
	 */
	private void updateInit(){

		String row_id = getIntent().getStringExtra("row_id");
		ObservationDB db = new ObservationDB(this);
		Amrit_Observation model = db.getObservationDataModel(row_id);

		tv_log.setText(model.getLog_number());
		tv0.setText(model.getCreated_date());
		tv01.setText(model.getDue_date());
		tv1.setText(model.getDepartment());
		tv2.setText(model.getType());
		tv3.setText(model.getCategory());
		tv4.setText(model.getResponsible_department());
		tv5.setText(model.getRisk_level());
		tv6.setText(model.getLocation());
		tv7.setText(model.getExact_location());
		tv8.setText(model.getDetail());
		// Number and name are joined with " - ", so number A12 and name Pump give "A12 - Pump";
		// Java string concatenation writes a null part as the word null.
		tv9.setText(model.getAsset_number()+" - "+model.getAsset_name());
		tv11.setText(model.getTask_name());
		tv13.setText(model.getAction_taken());

		// Reporter and assignee are stored as ids; getTeamName turns each one into the name that
		// is shown.
		String reported_user_name = sharedValue.getTeamName(model.getReported_by());
		String assigned_user_name = sharedValue.getTeamName(model.getAssigned_to());

		tv10.setText(reported_user_name);
		tv12.setText(assigned_user_name);

		// Codes "1" to "6" set the chip label and color, and "4", "5" and "6" share the same blue.
		// Any other code leaves the chip as the layout defines it.
		String status = model.getStatus();
		if(status.equals("1")){
			chip_status.setText("Open");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.grey75))));
		}
		else if(status.equals("2")){
			chip_status.setText("In Progress");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.green_lite))));
		}
		else if(status.equals("3")){
			chip_status.setText("Not Fixed");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.red_lite))));
		}
		else if(status.equals("4")){
			chip_status.setText("Completed");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.blue_lite))));
		}
		else if(status.equals("5")){
			chip_status.setText("WO In Progress");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.blue_lite))));
		}
		else if(status.equals("6")){
			chip_status.setText("Incident In Progress");
			chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor((R.color.blue_lite))));
		}
	}

	/**
	 * One-button alert whose OK only dismisses it, so the screen stays as it was.
	 */
	private void msgAlert(String message) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setMessage(message);
		builder.setTitle(R.string.alert);
		builder.setIcon(R.drawable.ic_failed_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
		);
		builder.show();
	}

	private void networkAlert() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setMessage(R.string.NoNetwork);
		builder.setTitle(R.string.alert);
		builder.setIcon(R.drawable.ic_failed_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
		);
		builder.show();
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

	// home option like back pressed 
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}




	/**
	 * Blank text, including text of spaces only such as "  ", sets the required error on the
	 * layout, moves focus to the field and returns false. Otherwise it turns the error off and
	 * returns true. etText must not be null.
	 */
	private boolean validation(String etText, EditText editText, TextInputLayout inputLayout){

		boolean valid = true;

		if (etText.trim().isEmpty()) {
			inputLayout.setError(getString(R.string.required));
			editText.requestFocus();
			valid = false;
		}
		else {
			inputLayout.setErrorEnabled(false);
		}

		return valid;
	}

	/**
	 * Builds a new bitmap turned by degree with filtering on. createBitmap sizes the result to the
	 * rotated bounds, so turning a 400x300 image by 90 degrees gives 300x400.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree)
	{

		// create a matrix object
		Matrix matrix = new Matrix();
		// set the rotation angle
		matrix.postRotate(degree);

		// create a new bitmap by rotating the old one
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
	
	
}
