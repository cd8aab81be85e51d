/*
 * Shows one fuel request screen in three modes picked by the source extra: a new request, an edit
 * of a stored request, or an approver's approve and reject view. Vehicle and approver picks come
 * back through onActivityResult, which fills the vehicle fields and last-fuel figures from
 * VehicleDB and FuelDB; updateInit fills the same fields from a stored record. A text watcher on
 * the meter reading recomputes mileage, deviation and estimated fuel from those figures. New
 * requests and approvals fetch a date-time string from the backend over a shared Volley queue
 * before writing through FuelDB, while rejections and edits write at once.
 */
package com.sylanex.ifactory.fuel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.team_managemant.TeamActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.DecimalDigitsInputFilter;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fuel_Request_Approve extends BaseActivity {

    /**
     * Read from the code, tv1 to tv4 show request number, vehicle number, vehicle name and
     * standard norms; tv5 to tv8 show the last fill's date, quantity and meter reading and the
     * upper meter range; tv9 to tv11 show mileage, deviation and estimated fuel. tv41, tv91 and
     * tv101 carry the rate unit label, and tv71 and tv81 carry the meter unit.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9,tv10,tv11,last_reading, tv41,tv71,tv81,tv91,tv101;
    /**
     * Only til1, til2 and til6 receive validation errors; til5 and til6 are shown or hidden per
     * mode in onCreate.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6;
    /**
     * et1 is the meter reading, et2 the quantity, et4 the requester note, et5 the approval note
     * and et6 the approver, which is filled from the team picker rather than typed.
     */
    EditText et1, et2,et4,et5,et6;
    Spinner sp_meter_unit;
    String vehicleId;
    /**
     * Odometer of the vehicle picked in onActivityResult; saveRequest rejects any meter reading
     * below it. It stays "0" until a vehicle is picked, so edits that never re-pick a vehicle pass
     * that check for any non-negative reading.
     */
    String current_meter="0";
    Button approve,reject,saveBtn;
    SharedValue sharedValue;

    /**
     * Built once by progressStuff and reused by approved and saveRequest, so progressStuff must
     * run before either can be triggered.
     */
    ProgressDialog progress_dialog;
    /**
     * Static, so one Volley queue is shared by every instance of this screen and survives the
     * activity; getRequestQueue creates it lazily.
     */
    private static RequestQueue requestQueue;

    /**
     * Wires the views and click handlers, then configures buttons, visible fields and title per
     * source mode. The meter reading watcher is attached last, so the text updateInit sets in et1
     * does not fire it.
     */
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_request);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        progressStuff();

        sharedValue = new SharedValue(this);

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
        last_reading = findViewById(R.id.last_reading);
        tv41 = findViewById(R.id.tv41);
        tv71 = findViewById(R.id.tv71);
        tv81 = findViewById(R.id.tv81);
        tv91 = findViewById(R.id.tv91);
        tv101 = findViewById(R.id.tv101);
        til1=findViewById(R.id.til1);
        til2=findViewById(R.id.til2);
        til3=findViewById(R.id.til3);
        til4=findViewById(R.id.til4);
        til5=findViewById(R.id.til5);
        til6=findViewById(R.id.til6);
        et1=findViewById(R.id.et1);
        et2=findViewById(R.id.et2);
        et4=findViewById(R.id.et4);
        et5=findViewById(R.id.et5);
        et6=findViewById(R.id.et6);

        // Meter reading and quantity share the same DecimalDigitsInputFilter settings, and both
        // are later read with Float.parseFloat.
        et1.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10,2)});
        et2.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(10,2)});

        sp_meter_unit = findViewById(R.id.sp_meter_unit);
        approve = findViewById(R.id.approve);
        reject = findViewById(R.id.reject);
        saveBtn = findViewById(R.id.save);

        // The approver field opens the team list in selection mode with request code 305;
        // onActivityResult only accepts that reply when the result code is 302.
        et6.setOnClickListener(v -> {
            Intent oIntent = new Intent(new Intent(Fuel_Request_Approve.this, TeamActivity.class));
            oIntent.putExtra("select","select");
            oIntent.putExtra("source","fuel");
            startActivityForResult(oIntent,305);
        });

        approve.setOnClickListener(v -> approved());
        reject.setOnClickListener(v -> reject());
        saveBtn.setOnClickListener(v -> saveRequest());

        ImageButton select = findViewById(R.id.select);
        // Opens the vehicle list in selection mode; the reply is handled by the result code 301
        // branch of onActivityResult.
        select.setOnClickListener(v -> {
            Intent oIntent = new Intent(new Intent(Fuel_Request_Approve.this, VehicleList.class));
            oIntent.putExtra("select","select");
            startActivityForResult(oIntent,301);
        });


        // "update" edits a stored request, "approval" shows approve and reject, and any other
        // value, including none, starts a new request. Both stored modes read fuel_row_id in
        // updateInit.
        String source = getIntent().getStringExtra("source");
        if(source != null && source.equals("update")){
            updateInit();
            approve.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            til5.setVisibility(View.VISIBLE);
            select.setVisibility(View.VISIBLE);
            ab.setTitle("Fuel Update");
        } else if(source != null && source.equals("approval")){
            updateInit();
            approve.setVisibility(View.VISIBLE);
            reject.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            til5.setVisibility(View.VISIBLE);
            til6.setVisibility(View.GONE);
            select.setVisibility(View.GONE);
            ab.setTitle("Fuel Approval");
        }else {
            // A new request number is "FR" followed by the current Unix time in seconds, for
            // example 123456 seconds gives "FR123456". Two requests made in the same second get
            // the same number.
            String request_number = Long.toString(System.currentTimeMillis() / 1000L);
            tv1.setText("FR"+request_number);
            approve.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            til5.setVisibility(View.GONE);
            select.setVisibility(View.VISIBLE);
            ab.setTitle("Fuel Request");
        }


        //Calculate mileage here when meter reading get edited
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty entry or a lone "." cannot be parsed as a float, so the derived figures
                // are cleared instead of being computed.
                if (s.toString().isEmpty() || s.toString().equals(".")) {
                    tv9.setText("");
                    tv10.setText("");
                    tv11.setText("");
                } else {
                    String st_standard_norms = tv4.getText().toString();
                    String st_last_fuel = tv6.getText().toString();
                    String st_last_meter_reading = tv7.getText().toString();
                    float miliage;
                    float deviation = 0.0F;
                    float estimated_fuel;

                    //get Asset
                    String asset = tv2.getText().toString();
                    // Without a picked vehicle, tv4, tv6 and tv7 hold no figures to compute from,
                    // so the user is asked to select one first.
                    if (asset.isEmpty()) {
                        alertDialog(getString(R.string.select_vehicle));
                        return;
                    }

                    // The unit label was set from the vehicle's meter unit. For hours: last fuel
                    // 40, reading 120, last reading 100 gives mileage 40 / 20 = 2.0, deviation 2.0
                    // - 1.5 = 0.5 for norms 1.5, and estimated fuel 1.5 * 20 = 30.0.
                    if(tv41.getText().toString().equals("Ltr/Hours")) {
                        miliage = Float.parseFloat(st_last_fuel) / (Float.parseFloat(s + "") - Float.parseFloat(st_last_meter_reading));
                        deviation = (miliage) - Float.parseFloat(st_standard_norms);
                        estimated_fuel = (Float.parseFloat(st_standard_norms)) * (Float.parseFloat(s + "") - Float.parseFloat(st_last_meter_reading));
                    }else{
                        // Distance branch: reading 1500, last reading 1200, last fuel 30 gives
                        // mileage 300 / 30 = 10.0, deviation 10.0 - 12 = -2.0 for norms 12, and
                        // estimated fuel 300 / 12 = 25.0.
                        miliage = (Float.parseFloat(s + "") - Float.parseFloat(st_last_meter_reading)) / Float.parseFloat(st_last_fuel);
                        deviation = (miliage) - Float.parseFloat(st_standard_norms);
                        estimated_fuel = (Float.parseFloat(s + "") - Float.parseFloat(st_last_meter_reading)) / Float.parseFloat(st_standard_norms);
                    }
                    // A last fuel of "0" is what the screen shows when no earlier fill exists. The
                    // standard norms then stand in for mileage, deviation shows 0, and estimated
                    // fuel is still shown.
                    if (st_last_fuel.equals("0")) {
                        tv9.setText(st_standard_norms + "");
                        tv10.setText(0 + "");
                    } else {
                        tv9.setText(miliage + "");
                        tv10.setText(deviation + "");
                    }
                    tv11.setText(estimated_fuel + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Approval needs a valid quantity. The record is only changed once the backend returns its
     * date-time string, which becomes the approval date. On a network error the dialog closes, the
     * record stays unchanged and the screen stays open.
     */
    private void approved()
    {
        String id = getIntent().getStringExtra("fuel_row_id");
        String fuel_qty = et2.getText().toString();
        if(!validation(fuel_qty, et2, til2)) return;

        // Quantities below 0.1 are refused, so "0.05" fails. The "." case is checked before
        // parsing because parseFloat would throw on it.
        if(fuel_qty.equals(".") || Float.parseFloat(fuel_qty) < 0.1 ){
            alertDialog(getString(R.string.fuel_quantity_invalid));
            return;
        }

        progress_dialog.show();

        final StringRequest mRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/notification/getDateTime.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The approved quantity also overwrites the requested quantity, so both
                        // hold the approver's figure. The record is reloaded from the database
                        // here rather than reused from updateInit.
                        FuelDB oDB = new FuelDB(Fuel_Request_Approve.this);
                        Amrit_Fuel_Log oItem = oDB.getFuelDataModel(id);
                        oItem.setApproval_note(et5.getText().toString());
                        oItem.setRequested_quantity(fuel_qty);
                        oItem.setApproved_quantity(fuel_qty);
                        oItem.setStatus("3");   //Approve status
                        oItem.setApproval_date(response);
                        progress_dialog.dismiss();
                        oDB.update(oItem);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_dialog.dismiss();
                    }
                });
        // Each call to the backend in this class uses a 10000 ms timeout with Volley's default
        // retry count and backoff.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = getRequestQueue();
        queue.add(mRequest);

    }

    /**
     * Rejecting needs no network. It takes the approval date from the device through sharedValue
     * and records the current user as approver, then closes the screen.
     */
    private void reject()
    {
        String id = getIntent().getStringExtra("fuel_row_id");
        FuelDB oDB = new FuelDB(Fuel_Request_Approve.this);
        Amrit_Fuel_Log oItem = oDB.getFuelDataModel(id);
        oItem.setApproval_note(et5.getText().toString());
        oItem.setStatus("2");   //Rejected status
        oItem.setApproval_date(sharedValue.getDateTime());
        oItem.setApproved_by(sharedValue.getUserID());
        oDB.update(oItem);
        finish();
    }

    /**
     * Loads the record named by fuel_row_id into the form, locks fields per mode, fills the
     * last-fill figures for its vehicle and computes the derived figures once from the stored
     * reading.
     */
    private void updateInit()
    {
        String id = getIntent().getStringExtra("fuel_row_id");
        FuelDB oDB = new FuelDB(this);
        Amrit_Fuel_Log oFuelLog = oDB.getFuelDataModel(id);
        String standard_norms = oFuelLog.getStandard_norms();
        tv1.setText( oFuelLog.getRequest_number());
        tv2.setText( oFuelLog.getVehicle_number());
        tv3.setText( oFuelLog.getVehicle_name());
        tv4.setText( standard_norms);
        String[] meter = getResources().getStringArray(R.array.meter);
        sp_meter_unit.setSelection(Arrays.asList(meter).indexOf(oFuelLog.getMeter_unit()));
        String st_present_reading = oFuelLog.getMeter_reading();
        et1.setText(oFuelLog.getMeter_reading());
        et2.setText(oFuelLog.getRequested_quantity());
        et4.setText(oFuelLog.getRequester_note());
        et5.setText(oFuelLog.getApproval_note());
        et6.setText(oFuelLog.getApproved_by());

        String source = getIntent().getStringExtra("source");
        // Approvers may only write the approval note; in edit mode that note is the one field
        // locked.
        if(source != null && source.equals("approval")) {
            sp_meter_unit.setEnabled(false);
            et1.setEnabled(false);
            et4.setEnabled(false);
        }else{
            et5.setEnabled(false);
        }

        String asset_meter_unit = oFuelLog.getMeter_unit();
        // Any exception in this block is swallowed, leaving the unit labels as they were.
        try {
            sp_meter_unit.setSelection(Arrays.asList(meter).indexOf(asset_meter_unit));
            sp_meter_unit.setEnabled(false);
            tv71.setText(asset_meter_unit);
            tv81.setText(asset_meter_unit);
            if(asset_meter_unit.equals("Hours")) {
                tv41.setText("Ltr/Hours");
                tv91.setText("Ltr/Hours");
                tv101.setText("Ltr/Hours");
            }else {
                tv41.setText("KM/Ltr");
                tv91.setText("KM/Ltr");
                tv101.setText("KM/Ltr");
            }
        }catch (Exception e){}

        // The first entry returned by getLastFuelData is used as the earlier fill for this
        // vehicle.
        List<Amrit_Fuel_Log> arrData = oDB.getLastFuelData(oFuelLog.getVehicle_number());
        if(arrData.size() > 0){
            String last_fuel = arrData.get(0).getFuel_qty();
            String meter_reading = arrData.get(0).getMeter_reading();
            tv5.setText(arrData.get(0).getFuel_date());
            tv6.setText(last_fuel);
            tv7.setText(meter_reading);

            // The upper meter range is how far the meter can advance on the last fill at standard
            // norms. Hours: 40 / 2 + 100 = 120. Distance: 30 * 12 + 1200 = 1560.
            if (asset_meter_unit.equals("Hours")) {
                float calculated_upper_meter_rang = ((Float.parseFloat(last_fuel) / Float.parseFloat(standard_norms)) + Float.parseFloat(meter_reading));
                tv8.setText(calculated_upper_meter_rang + "");
            } else {
                float calculated_upper_meter_rang = ((Float.parseFloat(last_fuel) * Float.parseFloat(standard_norms)) + Float.parseFloat(meter_reading));
                tv8.setText(calculated_upper_meter_rang + "");
            }
        }else{
            // With no earlier fill, the last fuel, last reading and range show "0", which the
            // mileage code below reads as no history.
            tv5.setText("NA");
            tv6.setText("0");
            tv7.setText("0");
            tv8.setText("0");
        }

        // Repeats the watcher's calculation, using the reading stored in the record rather than
        // et1's text.
        String st_last_fuel = tv6.getText().toString();
        String st_last_meter_reading = tv7.getText().toString();

        float mileage;
        float estimated_fuel;
        if (tv41.getText().toString().equals("Ltr/Hours")) {
            mileage = Float.parseFloat(st_last_fuel) / (Float.parseFloat(st_present_reading) - Float.parseFloat(st_last_meter_reading));
            estimated_fuel = (Float.parseFloat(standard_norms)) * (Float.parseFloat(st_present_reading) - Float.parseFloat(st_last_meter_reading));
        } else {
            mileage = (Float.parseFloat(st_present_reading) - Float.parseFloat(st_last_meter_reading)) / Float.parseFloat(st_last_fuel);
            estimated_fuel = (Float.parseFloat(st_present_reading) - Float.parseFloat(st_last_meter_reading)) / Float.parseFloat(standard_norms);
        }
        float deviation = (mileage) - Float.parseFloat(standard_norms);
        if (st_last_fuel.equals("0")) {
            tv9.setText(standard_norms + "");
            tv10.setText(0 + "");
        } else {
            tv9.setText(mileage + "");
            tv10.setText(deviation + "");
        }
        tv11.setText(estimated_fuel + "");
    }

    /**
     * Validates the form, then either updates the stored record at once ("update") or builds a new
     * one and inserts it after the backend returns its date-time. The approver is notified by
     * email when the team record has a notification address.
     */
    private void saveRequest()
    {
        String source = getIntent().getStringExtra("source");

        // The network check comes first, so edits and new requests are both refused offline even
        // though an edit writes only locally.
        NetworkCheck mNetwork = new NetworkCheck(this);
        if (!mNetwork.isNetworkAvailable()){
            networkAlert();
            return;
        }

        String request_no = tv1.getText().toString(); //Request Number
        String vehicle_number = tv2.getText().toString();
        String vehicle_name = tv3.getText().toString();
        String standard_norms = tv4.getText().toString();
        String meter_reading = et1.getText().toString();
        String requested_quantity = et2.getText().toString();
        String requester_note = et4.getText().toString();
        String approved_by = et6.getText().toString();

        String approver_email;

        //get Asset
        if (vehicle_number.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle));
            return;
        }

        //validation for already created pending request ------ start ------
        if (source != null && source.equals("insert")) {
            FuelDB oDB = new FuelDB(this);
            List<Amrit_Fuel_Log> arrData = oDB.getPendingRequestOnAsset(vehicle_number);
            if (arrData.size() > 0) {
                syncAlert("A request is already pending  - ",arrData.get(0).getRequest_number());
                return;
            }
        }
        //validation for already created pending request ------ end ------

        String meter_unit = sp_meter_unit.getSelectedItem().toString();

        // A lone "." is treated as empty, so the required-field error shows instead of a parse
        // failure later.
        if(!validation(meter_reading.equals(".") ? "" : meter_reading, et1, til1)) return;
        if(!validation(requested_quantity, et2, til2)) return;
        if(!validation(approved_by, et6, til6)) return;

        // The reading must not be below the picked vehicle's odometer. With odometer 1500, an
        // entry of 1400 is refused.
        if((Float.parseFloat(current_meter)) > (Float.parseFloat(meter_reading))){
            alertDialog(getString(R.string.meter_reading_less));
            return;
        }

        if(requested_quantity.equals(".") || Float.parseFloat(requested_quantity) < 0.1 ){
            alertDialog(getString(R.string.fuel_quantity_invalid));
            return;
        }

        Amrit_Fuel_Log oItem = new Amrit_Fuel_Log();
        // An edit keeps the stored record's status, account and created date; a new record starts
        // at status "1" with the device's date-time, which the backend time replaces before
        // insert.
        if(source != null && source.equals("update")){
            String id = getIntent().getStringExtra("fuel_row_id");
            FuelDB oDBF = new FuelDB(this);
            oItem = oDBF.getFuelDataModel(id);
        }else{
            oItem.setAccount_id(sharedValue.getAccountId()+"");
            oItem.setCreated_date(sharedValue.getDateTime()+"");
            oItem.setStatus("1");        //Waiting for approval status
        }

        oItem.setRequest_number(request_no+"");
        oItem.setVehicle_number(vehicle_number+"");
        oItem.setVehicle_name(vehicle_name+"");
        oItem.setStandard_norms(standard_norms+"");
        oItem.setMeter_reading(meter_reading+"");
        oItem.setMeter_unit(meter_unit+"");
        oItem.setRequested_quantity(requested_quantity+"");
        oItem.setRequested_by(sharedValue.getUserID()+"");
        oItem.setRequester_note(requester_note+"");
        oItem.setApproved_by(approved_by+"");

        TeamDB teamDB = new TeamDB(this);
        // The approver is looked up by the text in et6, which onActivityResult fills from the team
        // picker's email extra.
        approver_email = teamDB.getTeamModelByUserID(approved_by).getNotification_email();
        if(approver_email != null && !approver_email.isEmpty()){
            sendMail(approver_email, oItem);
        }

        FuelDB oDB = new FuelDB(Fuel_Request_Approve.this);
        if(source != null && source.equals("update")){
            // A rejected request that is edited goes back to waiting for approval, and the
            // approver is notified again with the reset record.
            if(oItem.getStatus().equals("2")) {     // 2 means Rejected status --- update to -> Waiting for Approval Status
                oItem.setStatus("1");
                if (approver_email != null && !approver_email.isEmpty()) {
                    sendMail(approver_email, oItem);
                }
            }
            oDB.update(oItem);
            finish();
        }
        else{
            // oItem is reassigned above, so a final copy is needed for the anonymous listener to
            // capture.
            Amrit_Fuel_Log finalItem = oItem;
            progress_dialog.show();
            // The new record is inserted only after the backend returns a date-time, which becomes
            // its created date. On a network error nothing is inserted and the screen stays open.
            final StringRequest mRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/notification/getDateTime.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //Network Date-Time
                            finalItem.setCreated_date(response+"");
                            oDB.insert(finalItem);
                            progress_dialog.dismiss();
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress_dialog.dismiss();
                        }
                    });
            mRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = getRequestQueue();
            queue.add(mRequest);
        }


    }

    /**
     * Sends the approver a notification through the backend. Both listeners are empty, so the
     * result is ignored and saving does not wait for it.
     */
    private void sendMail(String user_email, Amrit_Fuel_Log fuelItem)
    {
        final StringRequest mRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/notification/fuel_approval.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body. The asset value joins number
                // and name, for example "V12 - Loader".
                Map<String, String> parameters = new HashMap<>();
                parameters.put("email", user_email);
                parameters.put("request_number" ,fuelItem.getRequest_number());
                parameters.put("asset" ,fuelItem.getVehicle_number()+" - "+fuelItem.getVehicle_name());
                parameters.put("requested_by" ,sharedValue.getUserName());
                parameters.put("qty",fuelItem.getRequested_quantity());
                return parameters;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = getRequestQueue();
        queue.add(mRequest);
    }

    /**
     * Built with the application context, so the static queue keeps no reference to this activity.
     */
    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    //Pre-defined alert
    private void alertDialog(String msg)
    {
        MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(this);
        bld.setMessage(msg);
        bld.setTitle(R.string.alert);
        bld.setIcon(R.drawable.ic_failed_alert);
        bld.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        bld.show();
    }

    /**
     * Shows the message with the request number appended; the Sync button starts syncData for that
     * request number.
     */
    private void syncAlert(String msg, String RN)
    {
        MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(this);
        bld.setMessage(msg+RN);
        bld.setTitle(R.string.alert);
        bld.setIcon(R.drawable.ic_failed_alert);
        bld.setPositiveButton(getString(R.string.sync), (dialog, which) -> {
            dialog.dismiss();
            syncData(RN);
        });
        bld.show();
    }


    /**
     * Syncs one request by its number through FuelDB.fuelRequestSync, showing a blocking progress
     * dialog that the timer closes after 2000 ms rather than on a signal from the sync call.
     */
    private void syncData(String RN)
    {
        NetworkCheck mNetwork = new NetworkCheck(this);
        if (!mNetwork.isNetworkAvailable()){
            MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(this);
            bld.setMessage(R.string.internet_connection_info);
            bld.setTitle(R.string.no_internet_connection);
            bld.setIcon(R.drawable.ic_failed_alert);
            bld.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
            bld.show();
            return;
        }

        //Loading process
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
        // The dialog and the timer below are also kept in syncDialog and syncTimer.
        syncDialog = ringProgressDialog;
        ringProgressDialog.setCancelable(false);

        Drawable draw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        ringProgressDialog.setIndeterminateDrawable(draw);
        ringProgressDialog.show();

        //Sync-Process
        FuelDB DB = new FuelDB(this);
        DB.fuelRequestSync(RN);

        // Ticks every 1000 ms but does nothing per tick; only onFinish matters, and it checks that
        // the dialog is still showing before dismissing it.
        syncTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if (ringProgressDialog.isShowing())
                    ringProgressDialog.dismiss();
            }
        }.start();
    }

    private void networkAlert()
    {
        MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(this);
        bld.setMessage(R.string.NoNetwork);
        bld.setTitle(R.string.alert);
        bld.setIcon(R.drawable.ic_failed_alert);
        bld.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        bld.show();
    }


    /**
     * Handles both pickers. The team branch needs request code 305 and result code 302; the
     * vehicle branch keys only on result code 301, whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);

        if(requestCode == 305){
            if (resultCode == 302){
                String email = data.getStringExtra("email");
                String notify_email = data.getStringExtra("notify_email");
                et6.setText( email);
                // The approver's notification email is kept as the field's tag, apart from the
                // text shown.
                et6.setTag(notify_email);
            }
        }

        if(resultCode == 301){
            String id = data.getStringExtra("id");
            VehicleDB oDB = new VehicleDB(this);
            List<Amrit_Asset> arrVehicle =  oDB.getVehicle(id);
            // Picking a vehicle sets current_meter, the header fields and the unit labels, then
            // reloads the last-fill figures exactly as updateInit does. A missing standard norm is
            // shown and used as "0".
            String standard_norms = arrVehicle.get(0).getStandard_norms();
            current_meter = arrVehicle.get(0).getOdometer();
            last_reading.setText( arrVehicle.get(0).getOdometer());
            tv2.setText(arrVehicle.get(0).getAsset_number());
            tv3.setText(arrVehicle.get(0).getAsset_name());
            if(standard_norms != null && !standard_norms.isEmpty())
                tv4.setText(standard_norms);
            else {
                standard_norms = "0";
                tv4.setText(standard_norms);
            }

            // The picked vehicle's id is kept in vehicleId.
            vehicleId = id;

            String asset_meter_unit = arrVehicle.get(0).getOdometer_unit();
            String[] meter = getResources().getStringArray(R.array.meter);
            try {
                sp_meter_unit.setSelection(Arrays.asList(meter).indexOf(asset_meter_unit));
                sp_meter_unit.setEnabled(false);
                tv71.setText(asset_meter_unit);
                tv81.setText(asset_meter_unit);
                if(asset_meter_unit.equals("Hours")) {
                    tv41.setText("Ltr/Hours");
                    tv91.setText("Ltr/Hours");
                    tv101.setText("Ltr/Hours");
                }else {
                    tv41.setText("KM/Ltr");
                    tv91.setText("KM/Ltr");
                    tv101.setText("KM/Ltr");
                }
            }catch (Exception e){}

            //Last-Fuel-Data-Get
            FuelDB oFuelDB = new FuelDB(this);
            List<Amrit_Fuel_Log> arrData = oFuelDB.getLastFuelData(arrVehicle.get(0).getAsset_number());
            if(arrData.size() > 0){
                String last_fuel = arrData.get(0).getFuel_qty();
                String meter_reading = arrData.get(0).getMeter_reading();
                tv5.setText(arrData.get(0).getFuel_date());
                tv6.setText(last_fuel);
                tv7.setText(meter_reading);
                if (asset_meter_unit.equals("Hours")) {
                    float calculated_upper_meter_rang = ((Float.parseFloat(last_fuel) / Float.parseFloat(standard_norms)) + Float.parseFloat(meter_reading));
                    tv8.setText(calculated_upper_meter_rang + "");
                } else {
                    float calculated_upper_meter_rang = ((Float.parseFloat(last_fuel) * Float.parseFloat(standard_norms)) + Float.parseFloat(meter_reading));
                    tv8.setText(calculated_upper_meter_rang + "");
                }
            }else{
                tv5.setText("NA");
                tv6.setText("0");
                tv7.setText("0");
                tv8.setText("0");
            }


        }
    }

    /**
     * super.onBackPressed already closes the activity; the extra finish call has no further
     * effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false and shows the required error on the layout when the value is blank after
     * trimming, focusing the field; otherwise it turns the error off and returns true. Callers
     * pass the text separately so they can map "." to empty first.
     */
    private boolean validation(String val, EditText editText, TextInputLayout inputLayout)
    {
        if (val.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Configures the shared progress dialog as not cancelable, so users cannot dismiss it while a
     * backend call is running; each call's listeners dismiss it.
     */
    private void progressStuff()
    {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        Drawable draw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(draw);
    }

}
