/*
 * Records how an approved fuel request was filled, then updates the local fuel log, the vehicle
 * odometer and, for bunker or truck fills, the remote bunker stock. onCreate wires the form and
 * starts an async bunker list download. funInit fills the read-only request fields from FuelDB.
 * Three checkboxes act as one choice of filling source, and that choice decides the spinner
 * contents and whether cost is computed or typed by hand. Receipt and bowser photos are captured
 * or picked, compressed and uploaded, and the resulting blob paths go into the record. Save runs
 * checks, shows a confirmation, then commits through updateCurrentReading and either a direct
 * FuelDB update or save().
 */
package com.sylanex.ifactory.fuel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.database.NotificationDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.model.Amrit_Notification;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.DecimalDigitsInputFilter;
import com.sylanex.ifactory.util.ImageFilePath;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.DotNetApiClient;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FuelEntry extends BaseActivity {

    /**
     * tv1 to tv4 show the request number, vehicle number, vehicle name and approved quantity set
     * by funInit; tv2 and tv4 are read back by the save checks.
     */
    TextView tv1,tv2,tv3,tv4,bunker_lvl,cost_lvl,meter_unit,last_reading;
    TextInputLayout til1,til4,til5,til6,til7;
    ProgressBar bunker_progress;
    LinearLayout bunker_layout;
    Button saveBtn;
    /**
     * et1 is the meter reading, et4 the quantity, et5 the total cost, and et6, et7 and et8 are
     * stored as opening, closing and receiver name by confirmationDialog.
     */
    EditText et1,et4,et5,et6,et7,et8;
    SharedValue shared;
    ProgressDialog progress_dialog;
    CheckBox checkBox1,checkBox2,checkBox3;
    Spinner sp_fuel_bunker,sp_fuel_type;
    String account_id;
    /**
     * dir is the "Fuel Receipt" folder where camera temp files are created; mCurrentPhotoPath
     * holds the "file:"-prefixed path of the latest one and is shared by both image slots.
     */
    String dir,mCurrentPhotoPath;

    ImageView pickimage1,pickimage2;
    Uri outputFileUri;
    /**
     * Local paths of the image picked for slot 1 (receipt) and slot 2 (bowser); an empty string
     * means no image was chosen, and that slot is then optional when saving.
     */
    String imgPath1 = "",imgPath2 = "";
    /**
     * Bunkers of the currently selected type in spinner order, so a spinner position indexes
     * straight into this list in the text watcher, confirmationDialog and save.
     */
    List<Amrit_Fuel_Bunker> oList;
    /**
     * Raw array from the last parsable get_fuel_bunker response; stays null until one arrives and
     * is filtered again on each click of checkbox 1 or 2.
     */
    JSONArray BunkerJSON = null;
    Button upload1,upload2;
    /**
     * Remote URL of each uploaded image, set as soon as an upload starts and reset to empty when
     * it fails or a new image is picked for that slot.
     */
    String blobPath1="",blobPath2="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_entry);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The progress dialog must exist before photoUpload or save can call show on it.
        progressStuff();
        shared = new SharedValue(this);
        // account_id is sent with the bunker request and, with '@' and '.' removed, also names the
        // upload folder.
        account_id = shared.getAccountId();

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);

        til1 = findViewById(R.id.til1);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);

        bunker_progress = findViewById(R.id.bunker_progress);
        bunker_layout = findViewById(R.id.bunker_layout);
        bunker_lvl = findViewById(R.id.bunker_lvl);
        cost_lvl = findViewById(R.id.cost_lvl);

        et1 = findViewById(R.id.et1);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);

        meter_unit = findViewById(R.id.meter_unit);
        last_reading = findViewById(R.id.last_reading);

        // et4 holds the fuel quantity, which the watcher below multiplies by the bunker unit cost.
        et4.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});

        sp_fuel_type = findViewById(R.id.sp_fuel_type);
        sp_fuel_bunker = findViewById(R.id.sp_fuel_bunker);
        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);

        // The three checkboxes work like radio buttons: each click turns its own box on and the
        // other two off, so after any click exactly one source is selected.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);

                bunker_layout.setVisibility(View.VISIBLE);
                bunker_progress.setVisibility(View.VISIBLE);
                bunker_lvl.setText(R.string.select_bunker);
                cost_lvl.setText(R.string.auto_calculated);
                // Cost is locked for bunker fills because the quantity watcher fills it from the
                // selected bunker's unit cost.
                et5.setEnabled(false);
                // Rebuilds oList and the spinner with only type "1" records from the last
                // downloaded array.
                setBunkerAdapter(BunkerJSON,1);

                // Clearing the quantity also fires the watcher, which clears et5 while a bunker
                // source is checked, so no cost from the earlier list is kept.
                et4.setText("");
                et5.setText("");
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
                checkBox3.setChecked(false);

                bunker_layout.setVisibility(View.VISIBLE);
                bunker_progress.setVisibility(View.VISIBLE);
                bunker_lvl.setText(R.string.select_fuel_truck);
                cost_lvl.setText(R.string.auto_calculated);
                et5.setEnabled(false);
                // Type "2" records are the fuel trucks.
                setBunkerAdapter(BunkerJSON,2);

                et4.setText("");
                et5.setText("");
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);

                // For the outstation source there is no bunker to pick and the user types the
                // cost; the watcher leaves et5 alone in this mode.
                bunker_layout.setVisibility(View.GONE);
                bunker_progress.setVisibility(View.GONE);
                cost_lvl.setText(R.string.put_total_fuel_cost);
                et5.setEnabled(true);

                et4.setText("");
                et5.setText("");
            }
        });

        //////////////////////////  Photo stuff  //////////////////////////////
        MakeDirectory obj = new MakeDirectory();
        // Camera captures are written as temp files inside this directory by createImageFile.
        dir = obj.getDirectory(FuelEntry.this,"Fuel Receipt").toString();

        pickimage1 = findViewById(R.id.pickimage1);
        pickimage2 = findViewById(R.id.pickimage2);

        pickimage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 1 uses request codes 101 (camera) and 301 (gallery) in onActivityResult.
                selectImage(1);
            }
        });

        pickimage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage(2);
            }
        });

        upload1 = findViewById(R.id.upload1);
        upload2 = findViewById(R.id.upload2);

        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads whatever is in imgPath1; slot 2 below does the same with imgPath2.
                photoUpload(1);
            }
        });

        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUpload(2);
            }
        });

        //////////////////////////  Photo stuff  //////////////////////////////

        saveBtn = findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and the first failure shows an alert and stops; bunker stock
                // limits are checked later in confirmationDialog.
                boolean isChecked1 = checkBox1.isChecked();
                boolean isChecked2 = checkBox2.isChecked();
                boolean isChecked3 = checkBox3.isChecked();

                NetworkCheck networkCheck = new NetworkCheck(FuelEntry.this);
                boolean isNetworkAvailable = networkCheck.isNetworkAvailable();
                if (!isNetworkAvailable){
                    networkAlert();
                    return;
                }
                if (!isChecked1 && !isChecked2 && !isChecked3){
                    alertDialog("Check filling source");
                    return;
                }

                String str1 = et1.getText().toString();
                String str4 = et4.getText().toString();

                // tv4 holds the approved quantity that funInit loaded from the request.
                String str7 = tv4.getText().toString();

                if(!validation(str1,et1,til1)){
                    return;
                }
                if(!validation(str4,et4,til4)){
                    return;
                }
                // Reject fuel entry if requested for old meter reading
                VehicleDB vehicleDB = new VehicleDB(FuelEntry.this);
                // The vehicle number shown in tv2 must exist in the local VehicleDB; its stored
                // odometer is the lower bound for the new reading.
                List<Amrit_Asset> list = vehicleDB.getVehicleFromSerial(tv2.getText().toString());
                if (list.size() == 0){
                    alertDialog("Asset is not assigned to you so you can not fueling");
                    return;
                }
                float item_meter_reading = Float.parseFloat(str1);
                float last_meter_reading = Float.parseFloat(list.get(0).getOdometer());

                // Equal readings pass: with a stored odometer of 1200, an entry of 1199.5 is
                // rejected and 1200 is accepted.
                if (last_meter_reading > item_meter_reading){
                    alertDialog(getString(R.string.meter_reading_less));
                    return;
                }

                // A lone "." is rejected before parsing; any quantity below 0.1, such as 0.05, is
                // also rejected.
                if (str4.equals(".") || Float.parseFloat(str4) < 0.1){
                    alertDialog(getString(R.string.fuel_quantity_invalid));
                    return;
                }

                // Refill may equal but not exceed the approved quantity: approved 50 allows 50 and
                // rejects 50.5.
                if (Float.parseFloat(str7) < Float.parseFloat(str4)){
                    alertDialog("Refill quantity can not be more than approved fuel quantity.");
                    return;
                }

                // The spinner has no selected item when the filtered list is empty, so a bunker or
                // truck fill cannot go on.
                if (isChecked1 && sp_fuel_bunker.getSelectedItem() == null){
                    alertDialog(getString(R.string.select_bunker));
                    return;
                }
                if (isChecked2 && sp_fuel_bunker.getSelectedItem() == null){
                    alertDialog(getString(R.string.select_fuel_truck));
                    return;
                }
                // A picked image that was never uploaded blocks saving, because only the blob path
                // is stored with the record.
                if (!imgPath1.isEmpty() && blobPath1.isEmpty()){
                    alertDialog("Upload Receipt Image");
                    return;
                }
                if (!imgPath2.isEmpty() && blobPath2.isEmpty()){
                    alertDialog("Upload Fuel Bowser Image");
                    return;
                }
                confirmationDialog();

            }
        });

        sp_fuel_bunker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Recomputes cost on each edit, e.g. 12.5 at a unit cost of 95.40 gives "1192.50";
                // the English locale keeps a dot as the decimal separator whatever the device
                // locale.
                if (!s.toString().isEmpty() && !s.toString().equals(".")){
                    if (checkBox1.isChecked() || checkBox2.isChecked()){
                        // A spinner with nothing selected reports -1, so this guard avoids an
                        // index into oList that does not exist.
                        if (sp_fuel_bunker.getSelectedItemPosition() >= 0){
                            String unit_cost = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getUnit_cost();
                            float total_cost = Float.parseFloat(s.toString()) * Float.parseFloat(unit_cost);
                            et5.setText(String.format(Locale.ENGLISH,"%.2f",total_cost));
                        }
                    }
                }else {
                    // Only bunker-driven cost is cleared here; a manually typed outstation cost is
                    // kept when the quantity is emptied.
                    if (checkBox1.isChecked() || checkBox2.isChecked()){
                        et5.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The bunker list arrives asynchronously, while funInit fills the request fields
        // synchronously right after.
        getFuelBunker();

        funInit();
    }

    /**
     * Loads the request row named by the "fuel_row_id" extra and shows its fields plus the
     * vehicle's last odometer; an unknown vehicle only raises an alert here, and the save click
     * repeats the same check.
     */
    private void funInit() {

        String row_id = getIntent().getStringExtra("fuel_row_id");
        FuelDB db = new FuelDB(this);
        Amrit_Fuel_Log data = db.getFuelDataModel(row_id);
        tv1.setText(data.getRequest_number());
        tv2.setText(data.getVehicle_number());
        tv3.setText(data.getVehicle_name());
        tv4.setText(data.getRequested_quantity());
        meter_unit.setText(data.getMeter_unit());


        VehicleDB vehicleDB = new VehicleDB(this);
        List<Amrit_Asset> list = vehicleDB.getVehicleFromSerial(data.getVehicle_number());

        if (list.size() >0){
            last_reading.setText(list.get(0).getOdometer());
        }else {
            alertDialog("Asset is not assigned to you so you can not fueling");
        }
    }

    /**
     * Reads the form, applies the bunker stock checks, overlays the values on a fresh copy of the
     * stored request and shows a summary; nothing is written until the Save button is pressed.
     */
    private void confirmationDialog() {

        String str2 = tv2.getText().toString();
        String str3 = tv3.getText().toString();
        String str1 = et1.getText().toString();
        String str4 = et4.getText().toString();
        String str5 = et5.getText().toString();
        String str6 = et6.getText().toString();
        String str7 = et7.getText().toString();
        String str8 = et8.getText().toString();

        boolean isChecked1 = checkBox1.isChecked();
        boolean isChecked2 = checkBox2.isChecked();
        boolean isChecked3 = checkBox3.isChecked();

        // Fuel type is the spinner item's string form.
        String fuel_type = sp_fuel_type.getSelectedItem().toString();
        String bunker_id = "";
        if (isChecked1 || isChecked2){

            bunker_id = ((Amrit_Fuel_Bunker)sp_fuel_bunker.getSelectedItem()).getTank_id();

            // The bunker must hold at least the requested amount: a level of 40 with a request of
            // 45 is refused.
            float remaining_qty = Float.parseFloat(oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level());
            if (remaining_qty < Float.parseFloat(str4)){
                alertDialog(getString(R.string.not_enough_fuel_in_bunker));
                return;
            }
            // Even with enough fuel, issuing stops once the bunker's current level is at or below
            // the configured issue limit.
            if (checkStopLimit()){
                alertDialog(getString(R.string.fuel_bunker_is_low));
                return;
            }

        }
        // Source codes stored with the record: "1" bunker, "2" fuel truck, "3" outstation, which
        // is the default when neither of the first two is checked.
        String filling_source = "3";
        if (isChecked1){
            filling_source = "1";
        }else if (isChecked2){
            filling_source = "2";
        }

        // An empty cost is stored as "0".
        if (str5.trim().equals("")) {
            str5 = "0";
        }
        String row_id = getIntent().getStringExtra("fuel_row_id");
        FuelDB db = new FuelDB(this);
        // The row is read again from FuelDB instead of reusing funInit's object, then every form
        // value below replaces its field.
        Amrit_Fuel_Log data_model = db.getFuelDataModel(row_id);

        data_model.setFuel_date(""+shared.getDateTime());
        data_model.setFuel_type(""+fuel_type);
        data_model.setFuel_qty(""+str4);
        data_model.setFuel_cost(""+str5);
        data_model.setFilling_source(filling_source);
        data_model.setReceiver_name(""+str8);
        data_model.setIssued_by(""+shared.getUserID());
        data_model.setBunker_id(""+bunker_id);
        // Both commit paths write the record with status "4".
        data_model.setStatus("4");
        data_model.setMeter_reading(str1);
        data_model.setOpening(""+str6);
        data_model.setClosing(""+str7);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fuel_confirmation, null);
        builder.setView(dialogLayout);

        TextView tv1 = dialogLayout.findViewById(R.id.tv1);
        TextView tv2 = dialogLayout.findViewById(R.id.tv2);
        TextView tv3 = dialogLayout.findViewById(R.id.tv3);
        TextView tv4 = dialogLayout.findViewById(R.id.tv4);
        TextView tv5 = dialogLayout.findViewById(R.id.tv5);

        if (!isChecked1 && !isChecked2){
            tv1.setText(getString(R.string.outstation));
        }else {
            // The summary names the tank and its location for bunker fills and a fixed outstation
            // label otherwise.
            tv1.setText(bunker_id+" - "+((Amrit_Fuel_Bunker)sp_fuel_bunker.getSelectedItem()).getLocation());
        }
        tv2.setText(str2+" - "+str3);
        tv3.setText(str4+" Ltr");
        tv4.setText(str5);
        tv5.setText(str1+" "+data_model.getMeter_unit());

        // The blob paths, possibly empty, are the only image references saved with the record.
        data_model.setImage1(blobPath1);
        data_model.setImage2(blobPath2);

        String finalStr = str2;
        String finalStr1 = str1;
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The odometer is updated first, on both paths, before the fuel record is written.
                updateCurrentReading(finalStr1, finalStr);

                // An outstation fill only updates the local record; bunker and truck fills go
                // through save, which also deducts the quantity from the bunker remotely.
                if (isChecked3){
                    FuelDB db = new FuelDB(FuelEntry.this);
                    db.update(data_model);
                    finish();
                }else {
                    save(data_model);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        // Change only closes the dialog, so the form stays filled for edits and nothing is
        // written.
        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets the vehicle's odometer to the entered meter reading and writes it through
     * VehicleDB.update with the arguments "6" and "1"; any exception is caught so the fuel save
     * still goes on.
     */
    private void updateCurrentReading(String str1, String vehicle_number) {
        try {
            VehicleDB db = new VehicleDB(FuelEntry.this);
            Amrit_Asset data = db.getVehicleDataModelByNumber(vehicle_number);
            data.setOdometer(""+str1);

            VehicleDB db1 = new VehicleDB(FuelEntry.this);
            db1.update(data,"6","1");
        }catch (Exception e){

        }
    }

    /**
     * Works out the bunker level after this fill, sends alert emails when it falls to the alert
     * threshold, writes the record locally, then posts the quantity to the bunker service; the
     * activity finishes on every outcome.
     */
    private void save(Amrit_Fuel_Log data_model){
        String str4 = et4.getText().toString();
        int selectedItemPosition = sp_fuel_bunker.getSelectedItemPosition();
        String bunker_row_id = oList.get(selectedItemPosition).getmId();

        progress_dialog.show();
        // Example: level 500, quantity 40, capacity 2000 gives 460 remaining and 23 percent, so an
        // alert flag of 25 sends emails.
        float remaining_qty = Float.parseFloat(oList.get(selectedItemPosition).getFuel_level()) - Float.parseFloat(data_model.getFuel_qty());

        float percentage = (remaining_qty / Float.parseFloat(oList.get(selectedItemPosition).getCapacity())) * 100;
        SettingDB settingDB = new SettingDB(this);
        List<Amrit_Setting> list = settingDB.getSettings();
        if (list.size() >0){

            if (list.get(0).getFuel_alert_flag() != null){
                float alert_flag = Float.parseFloat(list.get(0).getFuel_alert_flag());
                // Alert emails go out only when this percentage is at or below the configured fuel
                // alert flag; with no settings row or a null flag none are sent.
                if (percentage <= alert_flag){

                    NotificationDB db = new NotificationDB(this);
                    List<Amrit_Notification> email_list = db.getFuelBunkerNotificationEmail();

                    // One request goes out per configured notification address, each carrying the
                    // same bunker details.
                    for (int i = 0; i < email_list.size(); i++) {
                        sendBunkerAlertEmailMail(
                                email_list.get(i).getNotification_email(),
                                oList.get(selectedItemPosition).getCapacity(),
                                remaining_qty,
                                oList.get(selectedItemPosition).getTank_id(),
                                oList.get(selectedItemPosition).getLocation(),
                                oList.get(selectedItemPosition).getFilling_date(),
                                oList.get(selectedItemPosition).getDescription(),
                                percentage,
                                "Liter");
                    }
                }
            }
        }

        FuelDB db = new FuelDB(this);
        // The local write comes before the remote call, so the record is kept even when the
        // network fails; failures write it again with an approval note.
        db.update(data_model);

        DotNetApiClient.ApiInterfaceHVI api = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class);
        // The quantity sent is the raw text of et4, the same value stored as the record's fuel
        // quantity.
        Call<String> call = api.setUpdateFuelBunker(bunker_row_id,account_id,str4);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only status 200 counts as success; any other code stores "Failed Response",
                // while no response at all stores "Failed".
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    progress_dialog.dismiss();
                    finish();
                }else {
                    progress_dialog.dismiss();
                    data_model.setApproval_note("Failed Response");
                    FuelDB db = new FuelDB(FuelEntry.this);
                    db.update(data_model);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                data_model.setApproval_note("Failed");
                FuelDB db = new FuelDB(FuelEntry.this);
                db.update(data_model);
                finish();
            }
        });
    }

    //////////////////////////  Photo stuff  //////////////////////////////

    private void photoUpload(int from) {

        // Names the remote file from account_id with '@' and '.' removed plus the current Unix
        // seconds, e.g. "a.b" at 1000 gives folder "ab" and name "ab_1000".
        String filePath;
        if (from ==1){
            if (imgPath1.isEmpty()){
                alertDialog("Select Image");
                return;
            }
            filePath = imgPath1;
        }else {
            if (imgPath2.isEmpty()){
                alertDialog("Select Image");
                return;
            }
            filePath = imgPath2;
        }
        progress_dialog.show();

        long unixTime = System.currentTimeMillis() / 1000L;
        String photo_name = Long.toString(unixTime);
        String replacedEmailString_String = account_id.replaceAll("[@.]","");

        String file_path = replacedEmailString_String+"_"+photo_name;

        String folder_path = account_id.replaceAll("[@.]","");

        Uri uri = Uri.fromFile(new File(filePath));
        // The extension comes from the file URI and is empty when the path has none.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        if (from ==1){
            // The blob path is set before the upload finishes so that save sees it as uploaded;
            // onFailure clears it again.
            blobPath1 = "https://files.example/upload/fuel/"+folder_path+"/" + file_path+"."+extension;
        }else {
            blobPath2 = "https://files.example/upload/fuel/"+folder_path+"/" + file_path+"."+extension;
        }

        HVIApiClient.ApiInterface apiInterface = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        File original_file = new File(filePath);

        // If compression throws, the uncompressed file is uploaded instead.
        File compressedImageFile = original_file;
        try {
            compressedImageFile = new Compressor(FuelEntry.this).compressToFile(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), compressedImageFile);
        // The file goes in the "pdf" form part, and the folder and file name parts match the blob
        // path built above.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", compressedImageFile.getName(), requestFile);
        RequestBody title = RequestBody.create(MultipartBody.FORM, folder_path);
        RequestBody description = RequestBody.create(MultipartBody.FORM, file_path);
        Call<String> call = apiInterface.fuelRecieptupload(body, title, description);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progress_dialog.dismiss();
                // A non-2xx response is sent to onFailure with a null throwable, so both cases
                // clear the blob path and show the same alert.
                if (!response.isSuccessful()){
                    onFailure(call, null);
                    return;
                }
                // A finished upload disables its button; picking a new image for that slot enables
                // it again in onActivityResult.
                if (from ==1){
                    upload1.setBackgroundTintList(ContextCompat.getColorStateList(FuelEntry.this, R.color.green_lite));
                    upload1.setText("Done");
                    upload1.setClickable(false);
                }else {
                    upload2.setBackgroundTintList(ContextCompat.getColorStateList(FuelEntry.this, R.color.green_lite));
                    upload2.setText("Done");
                    upload2.setClickable(false);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                alertDialog("Upload Failed try again");
                if (from ==1){
                    blobPath1 = "";
                }else {
                    blobPath2 = "";
                }
            }
        });
    }
    /**
     * Returns true when the selected bunker's current level is at or below the issue limit in
     * percent, e.g. 150 of 1000 is 15 percent and a limit of 20 blocks it; with no settings or a
     * null limit the limit is 0.
     */
    private boolean checkStopLimit(){

        Amrit_Fuel_Bunker data_model = (Amrit_Fuel_Bunker)sp_fuel_bunker.getSelectedItem();

        float remaining_qty = Float.parseFloat(data_model.getFuel_level());
        float total_qty = Float.parseFloat(data_model.getCapacity());
        float percentage = (remaining_qty / total_qty) * 100;

        SettingDB settingDB = new SettingDB(this);
        List<Amrit_Setting> list = settingDB.getSettings();

        float stop_flag = 0;
        if (list.size() >0){
            if (list.get(0).getFuel_issue_limit() != null){
                stop_flag = Float.parseFloat(list.get(0).getFuel_issue_limit());
            }
        }
        return percentage <= stop_flag;
    }

    /**
     * Posts one low-bunker alert and ignores the result, since both listeners are empty; the
     * percentage is sent with two decimals, so 23.456 becomes "23.46".
     */
    public void sendBunkerAlertEmailMail(final String notification_email, final String capacity, final float fuel_level, final String tank_id, final String location, final String filling_date, final String description, final float persValue, final String unit) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://alerts.example/notification/send_alert_fuel_bunker.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", notification_email);
                params.put("capacity", ""+capacity);
                params.put("fuel_level", ""+fuel_level);
                params.put("tank_id", tank_id);
                params.put("location", location);
                params.put("filling_date", filling_date);
                params.put("description", description);
                params.put("persValue",""+String.format(Locale.ENGLISH,"%.2f",persValue));
                params.put("unit", ""+unit);
                return params;
            }
        };
        // A 10-second timeout with Volley's default retry count and backoff; a new request queue
        // is made for each call.
        int socketTimeout = 10000; // 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }

    private void getFuelBunker() {

        // plant_id falls back to "Default-001" when no value is stored.
        String plant_id = new SharedValue(this).getValue("plant_id","Default-001" );

        NetworkCheck networkCheck = new NetworkCheck(this);
        boolean isNetworkAvailable = networkCheck.isNetworkAvailable();
        // Without a network the spinner progress stays visible and BunkerJSON stays null.
        if (!isNetworkAvailable){
            networkAlert();
            return;
        }
        String user_role = new SharedValue(this).getValue("admin","");
        if (user_role.equalsIgnoreCase("admin")){

        }

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/service_main.asmx/get_fuel_bunker",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A body that is not a JSON array leaves BunkerJSON as it was, so the
                            // branch below hides the progress bar.
                            BunkerJSON = new JSONArray(response);
                        } catch (JSONException e) {
                        }

                        if (BunkerJSON != null && BunkerJSON.length() > 0) {
                            // The first list shown is always type "1", whichever checkbox is set.
                            setBunkerAdapter(BunkerJSON,1);
                        } else {
                            bunker_progress.setVisibility(View.GONE);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bunker_progress.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account_id", account_id);
                params.put("plant_id", plant_id);
                return params;
            }
        };
        int socketTimeout = 10000; // 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }

    /**
     * Rebuilds oList from records whose "type" equals the requested type and whose fuel_level is
     * not empty; a record missing any key throws JSONException and only that record is dropped.
     */
    private void setBunkerAdapter(JSONArray bunkerJSON, int type) {

        // oList is replaced before the empty check, so a null or empty array leaves an empty list
        // while the spinner and checkboxes stay as they were.
        oList = new ArrayList<>();
        if (bunkerJSON != null && bunkerJSON.length() > 0) {
            int len = bunkerJSON.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject jsonObject = bunkerJSON.getJSONObject(i);
                    Amrit_Fuel_Bunker data_model = new Amrit_Fuel_Bunker();
                    data_model.setmId(jsonObject.getString("id"));
                    data_model.setTank_id(jsonObject.getString("tank_id"));
                    data_model.setFuel_level(jsonObject.getString("fuel_level"));
                    data_model.setUnit_cost(jsonObject.getString("unit_cost"));
                    data_model.setUnit(jsonObject.getString("unit"));
                    data_model.setCapacity(jsonObject.getString("capacity"));
                    data_model.setLocation(jsonObject.getString("location"));
                    data_model.setDescription(jsonObject.getString("description"));
                    data_model.setFilling_date(jsonObject.getString("filling_date"));
                    if (!jsonObject.getString("fuel_level").isEmpty()){
                        if (type == 1){
                            if (jsonObject.getString("type").equals("1")){
                                oList.add(data_model);
                            }
                        }else if (type == 2){
                            if (jsonObject.getString("type").equals("2")){
                                oList.add(data_model);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ArrayAdapter shows each bunker through its toString, and spinner positions line up
            // with oList indices.
            ArrayAdapter<Amrit_Fuel_Bunker> adapter = new ArrayAdapter<Amrit_Fuel_Bunker>(this, android.R.layout.simple_spinner_item, oList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_fuel_bunker.setAdapter(adapter);

            bunker_progress.setVisibility(View.GONE);

            // Bunker and truck sources are enabled only once a list has been built.
            checkBox1.setEnabled(true);
            checkBox2.setEnabled(true);
        }
    }

    /**
     * Shows a one-button alert without blocking, so callers return right after calling it.
     */
    private void alertDialog(String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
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
     * Same alert style with the fixed no-network message.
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

    /**
     * Request codes encode the action and the slot: 101 and 102 for camera, 301 and 302 for
     * gallery, with the last digit naming the slot.
     */
    private void selectImage(final int from_source) {

        final CharSequence[] items = {
            getString(R.string.take_a),
            getString(R.string.choose_from)
        };

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {

                    //create an implicit intent to camera
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    //check if there is a camera application in device
                    if (camera.resolveActivity(getPackageManager()) != null) {

                        // The camera writes the full image to this temp file through the
                        // FileProvider URI; mCurrentPhotoPath, set by createImageFile, is how
                        // onActivityResult finds it.
                        File imageFile = createImageFile();
                        Uri outputFileUri = FileProvider.getUriForFile(FuelEntry.this, "com.sylanex.ifactory.provider", imageFile);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // Lets the camera app access the provider URI it was given.
                        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (from_source == 1){
                            startActivityForResult(camera, 101);
                        }else if (from_source == 2){
                            startActivityForResult(camera, 102);
                        }
                    }

                } else if (item == 1) {
                    // Gallery picks return a content URI, turned into a file path in
                    // onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (from_source == 1) {
                        startActivityForResult(intent, 301);
                    }else if (from_source == 2){
                        startActivityForResult(intent, 302);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a unique "JPEG_<timestamp>_…jpg" temp file in dir and stores its path with a "file:"
     * prefix, so Uri.parse followed by getPath gives the plain path back.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
        } catch (IOException e) {
            Log.i("avd", e.getMessage() + "");
        }
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * For request code 101, exactly two results with the first granted reopen the chooser for slot
     * 1; otherwise a snackbar reports the denial, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage(1);
                } else {
                    Snackbar.make(pickimage1, "You have denied storage, camera permission.", Snackbar.LENGTH_SHORT).show();
                }
                break;
                default: break;
        }
    }

    /**
     * Camera results read the shared mCurrentPhotoPath and gallery results read the returned URI;
     * each one stores the slot's path, shows a preview and resets the slot's upload state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {

            if (mCurrentPhotoPath != null) {
                Uri myUri = Uri.parse(mCurrentPhotoPath);
                // getPath drops the "file:" scheme and leaves the file system path that
                // photoUpload needs.
                imgPath1 = myUri.getPath();

                pickimage1.setImageBitmap(RotateBitmapImage(myUri));
                upload1.setVisibility(View.VISIBLE);
                // A newly picked image is not uploaded yet, even when the slot's earlier one was, so
                // its blob path is cleared and the upload button works again.
                blobPath1 = "";
                upload1.setClickable(true);
                upload1.setText(R.string.upload);
            }
        }
        // Slot 2 camera result, the same as 101.
        if (requestCode == 102 && resultCode == RESULT_OK) {

            if (mCurrentPhotoPath != null) {
                Uri myUri = Uri.parse(mCurrentPhotoPath);
                imgPath2 = myUri.getPath();

                pickimage2.setImageBitmap(RotateBitmapImage(myUri));
                upload2.setVisibility(View.VISIBLE);
                blobPath2 = "";
                upload2.setClickable(true);
                upload2.setText(R.string.upload);
            }
        }


        if (requestCode == 201 && resultCode == RESULT_OK) {
            imgPath1 = "";
            imgPath1 += outputFileUri.getPath();
            pickimage1.setImageBitmap(RotateBitmapImage(outputFileUri));
            upload1.setVisibility(View.VISIBLE);
        }
        if (requestCode == 202 && resultCode == RESULT_OK) {
            imgPath2 = "";
            imgPath2 += outputFileUri.getPath();
            pickimage2.setImageBitmap(RotateBitmapImage(outputFileUri));
            upload2.setVisibility(View.VISIBLE);
        }

        // A gallery pick for slot 1; a null cursor ends here without changing the slot.
        if (requestCode == 301) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                Uri selectedImage = data.getData();
                // The DATA column gives a file path, which photoUpload and the bitmap decoder need
                // instead of a content URI; an image without one is copied into the cache.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                if (filePath == null) filePath = ImageFilePath.getPath(this, selectedImage);

                imgPath1 = filePath;
                // Parsing a plain path gives a URI whose getPath returns that same path, which is
                // what RotateBitmapImage reads.
                Uri myUri = Uri.parse(filePath);

                pickimage1.setImageBitmap(RotateBitmapImage(myUri));
                upload1.setVisibility(View.VISIBLE);
                blobPath1 = "";
                upload1.setClickable(true);
                upload1.setText(R.string.upload);
            }
        }
        // Slot 2 gallery result, the same as 301.
        if (requestCode == 302) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                if (filePath == null) filePath = ImageFilePath.getPath(this, selectedImage);

                imgPath2 = filePath;
                Uri myUri = Uri.parse(filePath);

                pickimage2.setImageBitmap(RotateBitmapImage(myUri));
                upload2.setVisibility(View.VISIBLE);
                blobPath2 = "";
                upload2.setClickable(true);
                upload2.setText(R.string.upload);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super already finishes the activity; the extra finish call has no further effect.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like Back.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Blank or whitespace-only input sets a "required" error and moves focus to the field;
     * otherwise any earlier error is removed, though the untrimmed text is what callers parse
     * later.
     */
    private boolean validation(String str, EditText editText, TextInputLayout til_name) {
        if(str.trim().isEmpty()){
            til_name.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }else {
            til_name.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * One non-cancelable dialog shared by photoUpload and save, so the user cannot act while a
     * request is running; each callback dismisses it.
     */
    private void progressStuff() {
        //To create progress dialog
        progress_dialog = new ProgressDialog(FuelEntry.this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation and returns a small
     * preview turned upright; a missing or unreadable tag counts as normal orientation, and only
     * 90, 180 and 270 degrees are handled.
     */
    public Bitmap RotateBitmapImage(Uri filePath) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fuel_uri = filePath;
        scanFileIntent.setData(fuel_uri);
        sendBroadcast(scanFileIntent);
        String imagePath = filePath.getPath();

        // Read EXIF Data
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }
        Uri myUri = Uri.parse(imagePath);

        // Rotate Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes one eighth of each side, so a 4000x3000 photo becomes a
        // 500x375 preview.
        options.inSampleSize = 8;
        Bitmap rotatedBitmap = BitmapFactory.decodeFile(myUri.getPath(),options);
        rotatedBitmap = rotateImage(rotatedBitmap, rotationAngle);

        return rotatedBitmap;
    }

    /**
     * Rotates about the origin with a Matrix; createBitmap sets the output size from the rotated
     * bounds, so a 90-degree turn swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }
}
