/*
 * Edits one stored tyre record, chosen by the "row_id" extra, and writes it back through
 * TyreInventoryDB. onCreate binds the views and listeners, then initUpdate fills the spinners,
 * text fields, vehicle line and mount toggle from the record. The assigned vehicle can be changed
 * from the vehicle list (request 301) or by a barcode scan (request 9001). Both results arrive in
 * onActivityResult, which puts the asset name in the tag of vehicle_number. updateTire checks the
 * two required fields, copies the screen values onto a fresh read of the same record, saves it and
 * closes.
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

public class TyreInspection extends AppCompatActivity {

    TextView tv1, tv2, tv3;
    TextInputLayout til1, til2, til3;
    TextInputEditText et1, et2, et3;

    TextView update_btn;
    TextView cancel;

    TextView bar_title;
    ImageView bar_code;

    String account_id;
    SharedValue shared;

    LinearLayout select_vehicle;

    TextView vehicle_number;

    MaterialButton button1, button2;
    MaterialButtonToggleGroup toggle_button1;
    /**
     * Holds the mount state that updateTire saves: "1" for mounted, "2" for unmounted. It starts
     * at "1", and the toggle listener overwrites it whenever a button becomes checked.
     */
    String mountStatus = "1";

    LinearLayout vehicle_layout;
    Spinner sp_cond, sp_status, sp_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyre_inspection);

        shared = new SharedValue(this);

        account_id = shared.getValue("account_id", null);

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        til1 = findViewById(R.id.til1);
        et1 = findViewById(R.id.et1);
        til2 = findViewById(R.id.til2);
        et2 = findViewById(R.id.et2);
        til3 = findViewById(R.id.til3);
        et3 = findViewById(R.id.et3);

        update_btn = findViewById(R.id.update_btn);
        cancel = findViewById(R.id.cancel);

        bar_title = findViewById(R.id.bar_title);
        bar_code = findViewById(R.id.bar_code);

        select_vehicle = findViewById(R.id.select_vehicle);
        vehicle_layout = findViewById(R.id.vehicle_layout);
        vehicle_number = findViewById(R.id.vehicle_number);

        // Opens the vehicle list in pick mode; the chosen vehicle comes back through
        // onActivityResult.
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(new Intent(TyreInspection.this, VehicleList.class));
                in.putExtra("select", "select");
                startActivityForResult(in, 301);
            }
        });

        // Starts the barcode scanner with request code 9001, which onActivityResult matches to
        // look up the scanned vehicle.
        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TyreInspection.this, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 9001);
            }
        });

        sp_cond = findViewById(R.id.sp_cond);
        sp_status = findViewById(R.id.sp_status);
        sp_position = findViewById(R.id.sp_position);

        // Finds the same view as select_vehicle, so this listener takes the place of the one set
        // above; both start the vehicle list in the same way.
        LinearLayout linearLayout = findViewById(R.id.select_vehicle);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(new Intent(TyreInspection.this, VehicleList.class));
                in.putExtra("select", "select");
                startActivityForResult(in, 301);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

        // This listener is registered before initUpdate runs, so the check call there also passes
        // the stored mount state through it into mountStatus. If it were registered later,
        // mountStatus would stay "1" for a record saved as unmounted until the user touched the
        // toggle.
        toggle_button1.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Unchecking also fires this listener; only the newly checked button decides, and
                // any tag other than "1" counts as unmounted.
                if (isChecked) {
                    MaterialButton button = group.findViewById(checkedId);
                    Object selection = button.getTag();
                    //"1"=Mounted
                    if (selection.equals("1")) {
                        mountStatus = "1";
                    }
                    //"2"=un_mounted
                    else {
                        mountStatus = "2";
                    }
                }
            }
        });

        initUpdate();
    }

    private void initUpdate() {
        String val = getIntent().getStringExtra("row_id");
        TyreInventoryDB db = new TyreInventoryDB(this);
        Amrit_Tyre_Inventory tire_data = db.getTireModelByRowID(val);
        String[] axel_pos = getResources().getStringArray(R.array.axel_pos);
        List<String> array = Arrays.asList(axel_pos);
        // The axle position is stored as the spinner's text, so its index in the axel_pos array
        // gives the selection.
        int position = array.indexOf(tire_data.getAxle_position());
        sp_position.setSelection(position);
        // Stored status and condition are 1-based strings, while spinner positions start at 0: a
        // stored condition of "3" selects position 2, and updateTire adds the 1 back.
        sp_status.setSelection((Integer.parseInt(tire_data.getTyre_status()) - 1));
        sp_cond.setSelection((Integer.parseInt(tire_data.getTyre_condition()) - 1));

        tv1.setText(tire_data.getTyre_number());
        tv2.setText(tire_data.getManufacturer());
        tv3.setText(tire_data.getKm_limit());
        et1.setText(tire_data.getKm_run());
        et2.setText(tire_data.getTread_depth());
        et3.setText(tire_data.getNote());
        vehicle_number.setText(tire_data.getVehicle_assign());
        // The vehicle line is shown for an existing record even when no vehicle is assigned.
        vehicle_layout.setVisibility(View.VISIBLE);
        //mount_status
        if (tire_data.getMount_status().equals("1")) {
            toggle_button1.check(button1.getId());
        } else {
            toggle_button1.check(button2.getId());
        }
    }

    private void updateTire() {
        String val = getIntent().getStringExtra("row_id");
        String km_run = et1.getText().toString();
        String tread_depth = et2.getText().toString();
        String note = et3.getText().toString();
        String vehi_assign = vehicle_number.getText().toString();

        // validation returns true on an error, so the first empty field stops the save with its
        // message shown; with both fields empty, only km run is flagged.
        if (validation(km_run, et1, til1)) {
            return;
        } else if (validation(tread_depth, et2, til2)) {
            return;
        } else {
            TyreInventoryDB db = new TyreInventoryDB(this);
            // The record is read again rather than kept from initUpdate, so only the fields set
            // below change and all others are written back as stored.
            Amrit_Tyre_Inventory tire_data = db.getTireModelByRowID(val);
            // Spinner positions go back to the 1-based codes: position 0 is saved as "1".
            tire_data.setTyre_condition(sp_cond.getSelectedItemPosition() + 1 + "");
            tire_data.setTyre_status(sp_status.getSelectedItemPosition() + 1 + "");
            tire_data.setAxle_position(sp_position.getSelectedItem() + "");
            tire_data.setMount_status(mountStatus);
            tire_data.setVehicle_assign(vehi_assign);
            // A vehicle picked or scanned here brings its name along.
            if (vehicle_number.getTag() != null) {
                tire_data.setVehicle_name(vehicle_number.getTag().toString());
            }
            tire_data.setKm_run(km_run);
            tire_data.setTread_depth(tread_depth);
            tire_data.setNote(note);
            // finish returns to the caller; TyreInventory reloads its list on any returning
            // activity.
            db.update(tire_data);
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This test and the result code 301 test below are separate ifs, so each is checked on
        // every result.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // Only the first vehicle with this serial is used. The scanned text itself, not
                // the asset number, becomes the shown and saved vehicle value.
                String barcode = data.getStringExtra("barcode");
                VehicleDB vDb = new VehicleDB(TyreInspection.this);
                List<Amrit_Asset> vList = vDb.getVehicleFromSerial(barcode);
                if(vList.size()>0) {
                    vehicle_number.setText(barcode);
                    vehicle_number.setTag(vList.get(0).getAsset_name());
                    vehicle_layout.setVisibility(View.VISIBLE);
                }else {
                    alertDialog(getString(R.string.vehicleNotFound));
                }
            } else
                alertDialog(getString(R.string.barCodeFailed));
        }

        // This branch keys on the result code 301, not the request code, so it runs whenever a
        // returning activity reports 301, and it then reads the "id" extra from data.
        if (resultCode == 301) {
            vehicle_layout.setVisibility(View.VISIBLE);
            String val = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(TyreInspection.this);
            List<Amrit_Asset> vList = db.getVehicle(val);

            // The first match supplies the asset number that is shown and saved, and its name goes
            // into the tag that updateTire copies into vehicle_name.
            vehicle_number.setText(vList.get(0).getAsset_number());
            vehicle_number.setTag(vList.get(0).getAsset_name());
        }
    }

    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TyreInspection.this);
        builder.setMessage(message);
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
     * Returns true when the field is empty or only whitespace, showing the required message and
     * focusing the field; otherwise it clears the error and returns false. The untrimmed text is
     * what gets saved.
     */
    private boolean validation(String data, TextInputEditText txt, TextInputLayout layout) {
        if (data.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            txt.requestFocus();
            return true;
        } else {
            layout.setErrorEnabled(false);
            return false;
        }
    }

}
