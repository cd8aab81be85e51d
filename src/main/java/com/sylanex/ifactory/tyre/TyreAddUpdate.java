/*
 * Form screen that creates a new tyre inventory record or edits an existing one through
 * TyreInventoryDB. onCreate binds the widgets and click listeners; when the intent extra "source"
 * is "update" it swaps the insert button for the update button and fills the form with initUpdate
 * from the row named by "row_id". Barcode scans and the vehicle picker return through
 * onActivityResult, which puts the vehicle key into vehicle_number's text and the vehicle name
 * into its tag. addTire and updateTire read those back with the text fields, require the first
 * three fields to be non-blank through validation, save and close the screen.
 */
package com.sylanex.ifactory.tyre;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TyreInventoryDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.util.Arrays;
import java.util.List;

public class TyreAddUpdate extends AppCompatActivity {

    /**
     * In order, et1 to et11 hold tyre number, size, type, pattern, km run, km limit, tread depth,
     * manufacturer, year, cost and note, as both initUpdate and the save methods map them; each
     * til wraps the et with the same number, and only til1 to til3 ever show a validation error.
     */
    TextInputEditText et1, et2, et3, et4, et5, et6, et7, et8, et9, et10, et11;
    TextInputLayout til1, til2, til3, til4, til5, til6, til7, til8, til9, til10, til11;
    ImageView bar_code;
    LinearLayout select_vehicle;
    TextView bar_title;
    TextView insert_btn, cancel;
    Spinner sp_cond, sp_status, sp_position;
    MaterialButtonToggleGroup toggle_button1;
    MaterialButton button1, button2;
    SharedValue shared;
    String account_id;
    LinearLayout vehicle_layout;
    /**
     * vehicle_number carries two values for the assigned vehicle: its text is the key (asset
     * number or scanned serial) saved as vehicle_assign, and its tag is the name saved as
     * vehicle_name.
     */
    TextView vehicle_number,update_btn;
    /**
     * Either "1" or "2", written by the toggle group listener; a new tyre keeps "1" if the user
     * never touches the toggle.
     */
    String mountStatus = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyre_add_update);

        shared = new SharedValue(this);
        // Read once here and copied onto each record addTire creates; updateTire keeps whatever
        // account the stored record already has.
        account_id = shared.getValue("account_id", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);
        til9 = findViewById(R.id.til9);
        til10 = findViewById(R.id.til10);
        til11 = findViewById(R.id.til11);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);
        et10 = findViewById(R.id.et10);
        et11 = findViewById(R.id.et11);
        insert_btn = findViewById(R.id.insert_btn);
        update_btn = findViewById(R.id.update_btn);
        cancel = findViewById(R.id.cancel);
        bar_title = findViewById(R.id.bar_title);
        bar_code = findViewById(R.id.bar_code);
        select_vehicle = findViewById(R.id.select_vehicle);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        vehicle_number = findViewById(R.id.vehicle_number);

        // Request code 9002 marks a tyre barcode scan, whose result is copied straight into the
        // tyre number field in onActivityResult.
        findViewById(R.id.bar_code_tyre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TyreAddUpdate.this, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 9002);
            }
        });

        // The "select" extra and request code 301 open the vehicle list for picking a vehicle
        // rather than browsing.
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(TyreAddUpdate.this, VehicleList.class));
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        // Request code 9001 marks a vehicle barcode scan; onActivityResult looks the scanned value
        // up as a vehicle serial before accepting it.
        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TyreAddUpdate.this, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 9001);
            }
        });

        sp_cond = findViewById(R.id.sp_cond);
        sp_status = findViewById(R.id.sp_status);
        sp_position = findViewById(R.id.sp_position);

        LinearLayout select_vehicle = findViewById(R.id.select_vehicle);
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(TyreAddUpdate.this, VehicleList.class));
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTire();
            }
        });
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTire();
            }
        });

        toggle_button1 = findViewById(R.id.toggle_button1);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        toggle_button1.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // The listener also fires when the previously checked button is unchecked, so only
                // the checked event may change mountStatus; a tag of "1" gives "1", any other tag
                // gives "2".
                if (isChecked) {
                    MaterialButton button = group.findViewById(checkedId);
                    if (button.getTag().equals("1")) {
                        mountStatus = "1";
                    } else {
                        mountStatus = "2";
                    }
                }
            }
        });

        // For update only
        String source = getIntent().getStringExtra("source");
        // Without "update" the screen stays in insert mode with an empty form and the insert
        // button shown.
        if (source.equals("update")) {

            // Show the update button instead of the insert button
            insert_btn.setVisibility(View.GONE);
            update_btn.setVisibility(View.VISIBLE);

            // Display the data
            initUpdate();
        }

    }

    /**
     * Loads the record named by the "row_id" extra and maps each stored value back onto its
     * widget, reversing the encoding the save methods use: a stored tyre_status of "3" selects
     * spinner position 2, and the axle position is found by its text in the axel_pos array.
     */
    private void initUpdate() {

        String row_id = getIntent().getStringExtra("row_id");
        TyreInventoryDB db = new TyreInventoryDB(this);
        Amrit_Tyre_Inventory tire = db.getTireModelByRowID(row_id);

        String[] array = getResources().getStringArray(R.array.axel_pos);
        List<String> list = Arrays.asList(array);
        sp_position.setSelection(list.indexOf(tire.getAxle_position()));
        sp_status.setSelection(Integer.parseInt(tire.getTyre_status())-1);
        sp_cond.setSelection(Integer.parseInt(tire.getTyre_condition())-1);
        et1.setText(tire.getTyre_number());
        et2.setText(tire.getTyre_size());
        et3.setText(tire.getTyre_type());
        et4.setText(tire.getTyre_pattern());
        et5.setText(tire.getKm_run());
        et6.setText(tire.getKm_limit());
        et7.setText(tire.getTread_depth());
        et8.setText(tire.getManufacturer());
        et9.setText(tire.getYear());
        et10.setText(tire.getTyre_cost());
        et11.setText(tire.getNote());
        vehicle_number.setText(tire.getVehicle_assign());
        // Restoring the tag matters because the save methods read the vehicle name from it;
        // without this an unchanged vehicle would be saved with an empty name.
        vehicle_number.setTag(tire.getVehicle_name());

        vehicle_layout.setVisibility(View.VISIBLE);

        // Checking a button fires the toggle listener, which sets mountStatus, so saving without
        // touching the toggle writes back the stored mount status.
        if (tire.getMount_status().equals("1")) {
            toggle_button1.check(button1.getId());
        } else {
            toggle_button1.check(button2.getId());
        }

    }

    /**
     * Collects every field as typed, so optional fields may be saved as empty strings; only tyre
     * number, size and type are required.
     */
    private void addTire() {
        String TyreNumber = et1.getText().toString();
        String TyreSize = et2.getText().toString();
        String TyreType = et3.getText().toString();
        String TyrePattern = et4.getText().toString();
        String Kmrun = et5.getText().toString();
        String Kmlimit = et6.getText().toString();
        String Treaddepth = et7.getText().toString();
        String Manufacturer = et8.getText().toString();
        String Year = et9.getText().toString();
        String TyreCost = et10.getText().toString();
        String Note = et11.getText().toString();
        String vehAssignKey = vehicle_number.getText().toString();

        // Validation
        if (validation(TyreNumber, et1, til1)) {
            return;
        }

        if (validation(TyreSize, et2, til2)) {
            return;
        }

        if (validation(TyreType, et3, til3)) {
            return;
        }

        Amrit_Tyre_Inventory tireItem = new Amrit_Tyre_Inventory();
        tireItem.setAccount_id(account_id);
        tireItem.setTyre_number("" + TyreNumber);
        tireItem.setTyre_type(TyreType);
        tireItem.setTyre_size(TyreSize);
        tireItem.setTyre_pattern(TyrePattern);
        tireItem.setTread_depth(Treaddepth);
        // Spinner positions are stored 1-based, so the first condition (position 0) is saved as
        // "1"; initUpdate subtracts 1 to select it again.
        tireItem.setTyre_condition("" + (sp_cond.getSelectedItemPosition() + 1));
        tireItem.setTyre_status("" + (sp_status.getSelectedItemPosition() + 1));
        tireItem.setTyre_cost("" + TyreCost);
        // Axle position is stored as the selected item's text rather than its index, which is why
        // initUpdate searches the array by text.
        tireItem.setAxle_position("" + sp_position.getSelectedItem());
        tireItem.setMount_status(mountStatus);
        tireItem.setYear(Year);

        // A tyre need not be on a vehicle; then no vehicle was picked and the tag is null.
        String vehAssignValue = vehicle_number.getTag() == null ? "" : vehicle_number.getTag().toString();
        tireItem.setVehicle_assign(vehAssignKey);
        tireItem.setVehicle_name(vehAssignValue);
        tireItem.setNote(Note);
        tireItem.setManufacturer(Manufacturer);
        tireItem.setKm_limit(Kmlimit);
        tireItem.setKm_run(Kmrun);
        // Creation date and user are stamped only here; updateTire leaves the values loaded from
        // the database untouched.
        tireItem.setCreated_date("" + shared.getDateTime());
        tireItem.setCreated_by("" + shared.getUserID());

        TyreInventoryDB db = new TyreInventoryDB(this);
        db.insert(tireItem);

        finish();

    }

    /**
     * Reads the same "row_id" extra as initUpdate and loads the stored record, so fields the form
     * does not show, such as account and creation data, survive the update while every form field
     * is overwritten.
     */
    private void updateTire() {

        String row_id = getIntent().getStringExtra("row_id");

        String TyreNumber = et1.getText().toString();
        String TyreSize = et2.getText().toString();
        String TyreType = et3.getText().toString();
        String TyrePattern = et4.getText().toString();
        String Kmrun = et5.getText().toString();
        String Kmlimit = et6.getText().toString();
        String Treaddepth = et7.getText().toString();
        String Manufacturer = et8.getText().toString();
        String Year = et9.getText().toString();
        String TyreCost = et10.getText().toString();
        String Note = et11.getText().toString();
        String vehAssignKey = vehicle_number.getText().toString();

        // Validation
        if (validation(TyreNumber, et1, til1)) {
            return;
        }

        if (validation(TyreSize, et2, til2)) {
            return;
        }

        if (validation(TyreType, et3, til3)) {
            return;
        }

        // The database is opened only after all three required fields pass, so a failed check
        // neither reads nor writes.
        TyreInventoryDB db = new TyreInventoryDB(this);
        Amrit_Tyre_Inventory tireItem = db.getTireModelByRowID(row_id);

        tireItem.setTyre_number("" + TyreNumber);
        tireItem.setTyre_type(TyreType);
        tireItem.setTyre_size(TyreSize);
        tireItem.setTyre_pattern(TyrePattern);
        tireItem.setTread_depth(Treaddepth);
        tireItem.setTyre_condition("" + (sp_cond.getSelectedItemPosition() + 1));
        tireItem.setTyre_status("" + (sp_status.getSelectedItemPosition() + 1));
        tireItem.setTyre_cost("" + TyreCost);
        tireItem.setAxle_position("" + sp_position.getSelectedItem());
        tireItem.setMount_status(mountStatus);
        tireItem.setYear(Year);

        String vehAssignValue = vehicle_number.getTag() == null ? "" : vehicle_number.getTag().toString();
        tireItem.setVehicle_assign(vehAssignKey);
        tireItem.setVehicle_name(vehAssignValue);
        tireItem.setNote(Note);
        tireItem.setManufacturer(Manufacturer);
        tireItem.setKm_limit(Kmlimit);
        tireItem.setKm_run(Kmrun);

        db.update(tireItem);

        finish();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned vehicle is accepted only if the serial matches at least one vehicle; then the
        // scanned text becomes the key and the first match's asset name the tag. No match or a
        // failed scan shows a dialog and leaves the current vehicle as it was.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");

                // Check whether barcode exists in the database
                VehicleDB db = new VehicleDB(this);
                List<Amrit_Asset> m = db.getVehicleFromSerial(barcode);

                if (m.size() > 0) {
                    vehicle_number.setText(barcode);
                    vehicle_number.setTag(m.get(0).getAsset_name());
                    vehicle_layout.setVisibility(View.VISIBLE);
                } else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }

            } else alertDialog(getString(R.string.barCodeFailed));
        }

        if (resultCode == 301) {

            vehicle_layout.setVisibility(View.VISIBLE);
            String key = data.getStringExtra("id");
            VehicleDB vehicleDB = new VehicleDB(TyreAddUpdate.this);
            List<Amrit_Asset> list = vehicleDB.getVehicle(key);
            vehicle_number.setText(list.get(0).getAsset_number());
            vehicle_number.setTag(list.get(0).getAsset_name());

        }

        // A failed tyre scan only shows a short toast and leaves the tyre number field as it was.
        if (requestCode == 9002) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                String barcode = data.getStringExtra("barcode");
                et1.setText(barcode);
            } else Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a modal alert with a single OK button that just dismisses it; nothing else waits on
     * the answer.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Returns true when the field is invalid, so callers stop on true. A value of "  " trims to
     * empty, gets the required error and takes focus; any other value disables the error, though
     * it is still saved untrimmed.
     */
    private boolean validation(String value, TextInputEditText et, TextInputLayout til) {
        if (value.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
            return false;
        }
    }
}
