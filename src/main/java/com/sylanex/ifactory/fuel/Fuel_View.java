/*
 * Shows one fuel log record without editing it. onCreate binds the views, then updateInit looks up
 * the record named by the launching intent's "row_id" extra through FuelDB and copies its fields
 * into text views and a colored status chip. The two image buttons each fetch the same record
 * again and open its stored image link in a browser custom tab, or show an alert when the link is
 * blank. Back and Up navigation both end the activity, and the remaining helpers build dialogs,
 * check a text field and rotate a bitmap.
 */
package com.sylanex.ifactory.fuel;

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
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

public class Fuel_View extends BaseActivity {

    /**
     * Each view is bound to the layout id of the same name in onCreate and is filled only by
     * updateInit.
     */
    TextView tv_log, tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv13, tv14, tv15, tv16;
    Chip chip_status;
    MaterialButton image_view1, image_view2;
    SharedValue sharedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Fuel View");

        // Has to exist before updateInit runs at the end of onCreate, because updateInit calls
        // getTeamName on it.
        sharedValue = new SharedValue(this);
        chip_status = findViewById(R.id.chip_status);

        tv_log = findViewById(R.id.tv_log);
        tv0 = findViewById(R.id.tv0);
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
        tv14 = findViewById(R.id.tv14);
        tv15 = findViewById(R.id.tv15);
        tv16 = findViewById(R.id.tv16);

        image_view1 =  findViewById(R.id.image_view1);
        image_view2 =  findViewById(R.id.image_view2);

        image_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click reads the extra and queries the database again, so the link shown is
                // the one stored at click time, not one kept from when the screen opened.
                String row_id = getIntent().getStringExtra("row_id");
                FuelDB fuelDB = new FuelDB(Fuel_View.this);
                Amrit_Fuel_Log fuelDataModel = fuelDB.getFuelDataModel(row_id);

                // The null test comes before isEmpty so that a missing value doesn't throw; both
                // null and "" lead to the alert.
                if (fuelDataModel.getImage1()!=null && !fuelDataModel.getImage1().isEmpty()){
                    //Open image in a custom tab
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(Fuel_View.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Whatever string is stored as image1 is parsed as a URI and loaded in the
                    // custom tab, which gets the accent toolbar color and the default share menu
                    // entry.
                    customTabsIntent.launchUrl(Fuel_View.this, Uri.parse(fuelDataModel.getImage1()));
                }else {
                    msgAlert("Image not available");
                }
            }
        });

        // Same flow as the first button, but it reads image2.
        image_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String row_id = getIntent().getStringExtra("row_id");
                FuelDB fuelDB = new FuelDB(Fuel_View.this);
                Amrit_Fuel_Log fuelDataModel = fuelDB.getFuelDataModel(row_id);

                if (fuelDataModel.getImage2()!=null && !fuelDataModel.getImage2().isEmpty()){
                    //Open image in a custom tab
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(Fuel_View.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(Fuel_View.this, Uri.parse(fuelDataModel.getImage2()));
                }else {
                    msgAlert("Image not available");
                }
            }
        });

        // Runs last, after every view is found and sharedValue exists, since it writes into all of
        // them.
        updateInit();
    }

    /**
     * Fetches the record once and copies each getter into one view; two views join fields, so
     * vehicle number "KA01" with name "Truck" shows "KA01 - Truck", and reading "1200" with unit
     * "km" shows "1200 km".
     */
    private void updateInit() {
        String row_id = getIntent().getStringExtra("row_id");
        FuelDB fuelDB = new FuelDB(this);
        Amrit_Fuel_Log fuelDataModel = fuelDB.getFuelDataModel(row_id);

        tv_log.setText(fuelDataModel.getRequest_number());

        tv0.setText(fuelDataModel.getVehicle_number() + " - " + fuelDataModel.getVehicle_name());
        tv1.setText(fuelDataModel.getStandard_norms());
        tv2.setText(fuelDataModel.getMeter_reading() + " " + fuelDataModel.getMeter_unit());
        tv3.setText(fuelDataModel.getRequested_quantity());
        tv4.setText(fuelDataModel.getCreated_date());
        // The requester, approver and issuer fields hold values that sharedValue.getTeamName turns
        // into the displayed team name, here and in tv9 and tv15.
        tv5.setText(sharedValue.getTeamName(fuelDataModel.getRequested_by()));
        tv6.setText(fuelDataModel.getRequester_note());
        tv7.setText(fuelDataModel.getApproved_quantity());
        tv8.setText(fuelDataModel.getApproval_date());
        tv9.setText(sharedValue.getTeamName(fuelDataModel.getApproved_by()));
        tv10.setText(fuelDataModel.getApproval_note());
        tv11.setText(fuelDataModel.getFilling_source());
        tv12.setText(fuelDataModel.getBunker_id());
        tv13.setText(fuelDataModel.getFuel_qty());
        tv14.setText(fuelDataModel.getFuel_date());
        tv15.setText(sharedValue.getTeamName(fuelDataModel.getIssued_by()));
        tv16.setText(fuelDataModel.getReceiver_name());

        /*Status codes
           1.  Requested
           2.  Rejected
           3.  Approved
           4.  Completed
           */

        String status_code = fuelDataModel.getStatus();
        // The status is matched as a string against the four codes; for example "3" gives
        // "Approved" on green_lite, and any value outside "1" to "4" leaves the chip with the text
        // and color set in the layout.
        if (status_code.equals("1")) {
            //Requested
            chip_status.setText("Requested");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey75)));
        } else if (status_code.equals("2")) {
            //Rejected
            chip_status.setText("Rejected");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.red_lite)));
        } else if (status_code.equals("3")) {
            //Approved
            chip_status.setText("Approved");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
        } else if (status_code.equals("4")) {
            //Completed
            chip_status.setText("Completed");
            chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
        }
    }

    /**
     * Shows the given message under the shared alert title and icon, and its OK button only
     * dismisses the dialog.
     */
    private void msgAlert(String msg){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the same dialog as msgAlert, but with the fixed no-network message from resources.
     */
    private void networkAlert(){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed and then finish both run, so the activity is always closed when
        // going back.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate goes through onBackPressed, so it acts exactly like the
        // back key; every other item is passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The text is checked apart from the EditText it names, and after trimming, so "  " counts as
     * empty; in that case the layout shows the required error, the field takes focus and false is
     * returned, and otherwise the error is turned off and true is returned.
     */
    private boolean validation(String msg, EditText et, TextInputLayout txtLayout) {
        if (msg.trim().isEmpty()) {
            txtLayout.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            txtLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Applies the rotation through a matrix over the whole source image and returns a new filtered
     * bitmap; since the output size follows the rotated bounds, turning a 400x300 image by 90
     * degrees gives a 300x400 bitmap.
     */
    public static Bitmap rotateImage(Bitmap img, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }
}
