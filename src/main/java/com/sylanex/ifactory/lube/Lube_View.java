/*
 * Shows one lube log record on a read-only screen. The record key comes from the launching
 * intent's "row_id" extra and is looked up through LubeLogDB twice: once in updateInit to fill the
 * text views and status chip, and again on each press of the image button to get the stored image
 * address. The button opens that address in a Custom Tab, or shows an alert dialog when no address
 * is stored. Up navigation from the action bar goes through onBackPressed, which finishes the
 * activity.
 */
package com.sylanex.ifactory.lube;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

/**
 * All views are bound in onCreate before updateInit writes to them; no state is saved here, so a
 * recreated instance reads the record again from the intent extra.
 */
public class Lube_View extends BaseActivity {
    /**
     * Status badge whose text and background colour are chosen from the record's status code in
     * updateInit.
     */
    Chip chip_status;
    MaterialButton image_view1;
    /**
     * Created in onCreate and used to look up the text shown in tv8 and tv14 for the creator and
     * issuer ids.
     */
    SharedValue sharedValue;
    /**
     * tv1 to tv16 and tv_log each receive one record field in updateInit, and the order of calls
     * there is what maps each view to its field.
     */
    TextView tv1;
    TextView tv10;
    TextView tv11;
    TextView tv12;
    TextView tv13;
    TextView tv14;
    TextView tv15;
    TextView tv16;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    TextView tv7;
    TextView tv8;
    TextView tv9;
    TextView tv_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lube_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Lube View");
        this.sharedValue = new SharedValue(this);
        this.chip_status = findViewById(R.id.chip_status);
        this.tv_log = findViewById(R.id.tv_log);
        this.tv1 = findViewById(R.id.tv1);
        this.tv2 = findViewById(R.id.tv2);
        this.tv3 = findViewById(R.id.tv3);
        this.tv4 = findViewById(R.id.tv4);
        this.tv5 = findViewById(R.id.tv5);
        this.tv6 = findViewById(R.id.tv6);
        this.tv7 = findViewById(R.id.tv7);
        this.tv8 = findViewById(R.id.tv8);
        this.tv9 = findViewById(R.id.tv9);
        this.tv10 = findViewById(R.id.tv10);
        this.tv11 = findViewById(R.id.tv11);
        this.tv12 = findViewById(R.id.tv12);
        this.tv13 = findViewById(R.id.tv13);
        this.tv14 = findViewById(R.id.tv14);
        this.tv15 = findViewById(R.id.tv15);
        this.tv16 = findViewById(R.id.tv16);
        MaterialButton materialButton = findViewById(R.id.image_view1);
        this.image_view1 = materialButton;
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = Lube_View.this.getIntent();
                String id = intent.getStringExtra("row_id");
                // The record is fetched again here instead of being kept from updateInit, so each
                // press reflects what the database holds at that moment.
                Amrit_Lube_Log data = new LubeLogDB(Lube_View.this).getLubeDataModel(id);
                // A null or an empty address both end here with an alert, so Uri.parse below only
                // ever receives a non-empty string.
                if (data.getImage() == null || data.getImage().isEmpty()) {
                    Lube_View.this.msgAlert("Image not available");
                    return;
                }
                // Open the stored image URL in a custom tab
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(Lube_View.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                // The toolbar colour and share menu item must be set on the builder before
                // build(), which fixes them into the intent that launches the address.
                builder.build().launchUrl(Lube_View.this, Uri.parse(data.getImage()));
            }
        });
        // Must come after every findViewById above, because it writes into the fields they assign.
        updateInit();
    }

    private void updateInit() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("row_id");
        Amrit_Lube_Log lube_log = new LubeLogDB(this).getLubeDataModel(id);
        this.tv_log.setText(lube_log.getLog_number());
        this.tv1.setText(lube_log.getWo_number());
        // Number and name are joined with " - ", so asset number "A12" and name "Pump" show as
        // "A12 - Pump".
        this.tv2.setText(lube_log.getAsset_number() + " - " + lube_log.getAsset_name());
        this.tv3.setText(lube_log.getLube_mat_code());
        this.tv4.setText(lube_log.getLube_name());
        this.tv5.setText(lube_log.getTask_type());
        this.tv6.setText(lube_log.getLube_type());
        // Quantity and unit are joined with one space, so "5" and "L" show as "5 L".
        this.tv7.setText(lube_log.getQuantity() + " " + lube_log.getUnit());
        this.tv8.setText(this.sharedValue.getTeamName(lube_log.getCreated_by()));
        this.tv9.setText(lube_log.getCreated_date());
        this.tv10.setText(lube_log.getRequester_note());
        this.tv11.setText(lube_log.getApprover_name());
        this.tv12.setText(lube_log.getApproval_date());
        this.tv13.setText(lube_log.getApprover_note());
        this.tv14.setText(this.sharedValue.getTeamName(lube_log.getIssued_by()));
        this.tv15.setText(lube_log.getIssued_date());
        // Without this guard, concatenation would show the text "null" before the unit; when the
        // issued quantity is null, tv16 keeps its layout text.
        if (lube_log.getIssued_qty() != null) {
            this.tv16.setText(lube_log.getIssued_qty() + " " + lube_log.getUnit());
        }
        // A missing status is treated as code "1", so such records show as Requested.
        String status = lube_log.getStatus();
        if (status == null) {
            status = "1";
        }
        // Codes map as 1 Requested, 2 Approved, 3 Rejected and 4 Issued; any other code leaves the
        // chip's text and colour as they were.
        if (status.equals("1")) {
            this.chip_status.setText("Requested");
            this.chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.grey75)));
        } else if (status.equals("3")) {
            this.chip_status.setText("Rejected");
            this.chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.red_lite)));
        } else if (status.equals("2")) {
            this.chip_status.setText("Approved");
            this.chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.green_lite)));
        } else if (status.equals("4")) {
            this.chip_status.setText("Issued");
            this.chip_status.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.blue_lite)));
        }
    }

    /**
     * Shows msg in an alert whose single OK button only dismisses it.
     */
    private void msgAlert(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the same dialog as msgAlert, but its message is the fixed no-network string resource.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and is handled like the back key;
        // all other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fails when param is blank after trimming, so "   " fails: it then shows the required error
     * on layout, moves focus to editText and returns false. Otherwise it clears the error state
     * and returns true. param must not be null.
     */
    private boolean validation(String param, EditText editText, TextInputLayout layout) {
        if (param.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    /**
     * Rotates by angle2 degrees, and createBitmap sizes the result to the rotated bounds, so a
     * 400x300 bitmap turned by 90 becomes 300x400. The final true turns on filtering, which
     * smooths edges at angles that are not right angles.
     */
    public static Bitmap rotateImage(Bitmap source, float angle2) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle2);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
