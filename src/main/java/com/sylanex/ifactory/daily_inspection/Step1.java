/*
 * Runs the first page of a daily inspection stepper. The page shows a report number and lets the
 * user pick a vehicle, either from a list, by barcode scan, or automatically when only one vehicle
 * exists. The user also picks a checklist form and enters the meter reading, inspector, shift and
 * up to five configurable fields, while weekday chips show saved days and today. init wires the
 * views and listeners, then either numbers a new report (from the local report count, then from
 * the server index when online) or loads an existing report through updateInspection. Picks are
 * held in shared statics: vehicleId here, and FragmentRunning.group_id and group_name set by the
 * form dialog. When the stepper calls verifyStep, validation checks these picks in a fixed order,
 * packs the values into the static list daily01Value and writes the entered reading back to the
 * vehicle record.
 */
package com.sylanex.ifactory.daily_inspection;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.database.CustomFieldDB;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.new_inspection.FormAdapter;
import com.sylanex.ifactory.inspection_form.ChecklistHome;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.inspection_form.assign_checklist.AssignFormDB;
import com.sylanex.ifactory.inspection_form.assign_checklist.HVI_Assign_Form;
import com.sylanex.ifactory.model.HVI_CustomField;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.barcode.BarcodeCaptureActivity;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the stepper's Step interface, so the stepper library calls verifyStep before leaving
 * this page and calls onSelected and onError as the page is shown or fails.
 */
public class Step1 extends Fragment implements Step {
    View rootView;

    /**
     * d1 to d6 stand for Monday to Saturday and d7 for Sunday, matching the day numbers 1 to 6 and
     * 0 that updateInspection derives from Calendar.
     */
    TextView tv_report_number, tv_inspection_form, tv_vehicle_number, tv_current_meter, tv_meter_unit,
            d1, d2, d3, d4, d5, d6, d7;
    TextInputEditText et_Location, et_Inspector, et_meter_reading, et_custom1, et_custom2, et_custom3, et_custom4, et_custom5;
    TextInputLayout til_custom1, til_custom2, til_custom3, til_custom4, til_custom5;
    ImageView bar_code;
    LinearLayout select_form, select_vehicle, vehicle_layout, custom_field;
    MaterialButtonToggleGroup shift_toggle;
    /**
     * Static, so it is shared by every instance of this fragment and stays set after the view is
     * gone. It is set by single-vehicle auto-selection, barcode scan, list pick and update mode,
     * and updateCurrentReading reads it.
     */
    public static String vehicleId;
    /**
     * Static output of a successful validation: 15 strings at fixed positions, rebuilt on each
     * successful call.
     */
    public static ArrayList<String> daily01Value;
    /**
     * Appended as the last entry of daily01Value; in this class it is only ever set to the empty
     * string.
     */
    String vehicleCategory ="";
    String userEmail;
    private SharedValue shared;
    /**
     * Static and created lazily in getIndex, so one Volley queue is reused by every instance of
     * this fragment.
     */
    private static RequestQueue indexQueue;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before init runs, because init looks up every widget from
        // rootView.
        rootView = inflater.inflate(R.layout.daily_step1, container, false);
        shared = new SharedValue(getActivity());
        // The stored user email is sent as the "email" POST parameter when the server report index
        // is fetched; the default is null when the key is absent.
        userEmail = shared.getValue("userEmail", null);
        init();
        vehicleCategory ="";
        return rootView;
    }

    /**
     * The work runs in this order: bind the views, auto-select a lone vehicle, show the custom
     * fields, fill in the inspector, attach the click listeners, build a report number for a new
     * report, then apply update mode and the weekday highlights.
     */
    private void init() {
        tv_report_number = rootView.findViewById(R.id.tv_report_number);
        tv_inspection_form = rootView.findViewById(R.id.tv_inspection_form);
        tv_vehicle_number = rootView.findViewById(R.id.tv_vehicle_number);
        tv_meter_unit = rootView.findViewById(R.id.tv_meter_unit);
        tv_current_meter = rootView.findViewById(R.id.tv_current_meter);
        shift_toggle = rootView.findViewById(R.id.shift_toggle);

        et_Location = rootView.findViewById(R.id.et_Location);
        et_Inspector = rootView.findViewById(R.id.et_Inspector);
        et_meter_reading = rootView.findViewById(R.id.et_meter_reading);
        bar_code = rootView.findViewById(R.id.bar_code);
        select_form = rootView.findViewById(R.id.select_form);
        select_vehicle = rootView.findViewById(R.id.select_vehicle);
        vehicle_layout = rootView.findViewById(R.id.vehicle_layout);
        custom_field = rootView.findViewById(R.id.custom_field);
        et_custom1 = rootView.findViewById(R.id.et_custom1);
        et_custom2 = rootView.findViewById(R.id.et_custom2);
        et_custom3 = rootView.findViewById(R.id.et_custom3);
        et_custom4 = rootView.findViewById(R.id.et_custom4);
        et_custom5 = rootView.findViewById(R.id.et_custom5);

        til_custom1 = rootView.findViewById(R.id.til_custom1);
        til_custom2 = rootView.findViewById(R.id.til_custom2);
        til_custom3 = rootView.findViewById(R.id.til_custom3);
        til_custom4 = rootView.findViewById(R.id.til_custom4);
        til_custom5 = rootView.findViewById(R.id.til_custom5);

        d1 = rootView.findViewById(R.id.d1);
        d2 = rootView.findViewById(R.id.d2);
        d3 = rootView.findViewById(R.id.d3);
        d4 = rootView.findViewById(R.id.d4);
        d5 = rootView.findViewById(R.id.d5);
        d6 = rootView.findViewById(R.id.d6);
        d7 = rootView.findViewById(R.id.d7);

        //get vehicle list
        List<Amrit_Asset> vehicleList = new VehicleDB(getActivity()).getVehicleList();


        // A vehicle is preselected only when exactly one exists; with zero or several, the vehicle
        // section keeps its layout visibility until the user picks one.
        if (vehicleList.size() == 1) {
            vehicle_layout.setVisibility(View.VISIBLE);
            vehicleId = vehicleList.get(0).getmId();
            tv_vehicle_number.setText(vehicleList.get(0).getAsset_number());
            // Any exception while filling the meter fields is ignored, so the vehicle id and
            // number stay set even if the odometer values cannot be shown.
            try {
                et_meter_reading.setText(vehicleList.get(0).getOdometer());
                tv_current_meter.setText(vehicleList.get(0).getOdometer());
                tv_meter_unit.setText(vehicleList.get(0).getOdometer_unit());
            } catch (Exception ex) {

            }
        }

        customFieldDisplay();

        List<Amrit_UserProfile> userProfileList = new UserDB(getActivity()).getUserProfileList();
        // The inspector name is filled in only when at least one user profile is stored. An
        // "employee" login uses its saved inspector value; any other role takes the first
        // profile's inspector name.
        if (userProfileList.size() != 0) {
            SharedValue shared = new SharedValue(getActivity());
            if (shared.getValue("admin", "").equalsIgnoreCase("employee")) {
                String inspector = shared.getValue("inspector", "");
                et_Inspector.setText(inspector);
            } else {
                String inspector = userProfileList.get(0).getInspector_name();
                et_Inspector.setText(inspector);
            }

        }

        // A tap here while DailyInspectionDB still holds rows only offers to clear them. The form
        // picker opens on a later tap, once the table is empty and a vehicle number is shown,
        // because the assigned-forms tab is looked up by that number.
        select_form.setOnClickListener(view -> {
            List<String> inspectionData = new DailyInspectionDB(getActivity()).getInspectionRows();
            if (inspectionData.size() != 0) {
                clearDataOnChange();
            } else {
                String vehicle_number = tv_vehicle_number.getText().toString();
                if (vehicle_number.isEmpty()) {
                    alertDialog(getString(R.string.please_select_vehicle));
                } else {
                    pickChecklistDialog(vehicle_number);
                }
            }

        });

        select_vehicle.setOnClickListener(view -> {
            // Opens the vehicle list in selection mode under request code 301; the picked vehicle
            // comes back through onActivityResult.
            Intent intent2 = new Intent(new Intent(getActivity(), VehicleList.class));
            intent2.putExtra("select", "select");
            startActivityForResult(intent2, 301);

        });

        bar_code.setOnClickListener(view -> {
            // When the camera permission is not yet held, the tap only requests it under code 119,
            // whichever branch runs. The scanner opens on a tap made once the permission is
            // granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //Request camera permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                } else {
                    //Request camera permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 119);
                }
            } else {
                scanBar();
            }
        });

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
        // 0 for Sunday through 6 for Saturday. For example, Wednesday is 4, which becomes 3 and
        // highlights d3.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        int daynumber = calendar1.get(Calendar.DAY_OF_WEEK);
        daynumber = daynumber - 1;
        // The "update" extra picks the mode: "new" builds a fresh report number here, "update"
        // loads a saved report in updateInspection, and any other value or none does neither.
        String update = getActivity().getIntent().getStringExtra("update");
        if (update != null) {
            if (update.equals("new")) {
                //database count
                DailyDB dailyDB = new DailyDB(getActivity());
                // The number of locally stored daily reports is the offset added to the starting
                // number.
                int no = dailyDB.getReportCount();

                //setting data
                List<Amrit_Setting> settingList = new SettingDB(getActivity()).getSettings();

                // These defaults apply when no settings row exists or its prefix is null. A
                // non-null prefix brings the configured starting number along with it.
                String prefix = "ifactory";
                String start = "1000";
                if (settingList.size() > 0) {
                    if (settingList.get(0).getReport_prefix() != null) {
                        prefix = settingList.get(0).getReport_prefix();
                        start = settingList.get(0).getReport_start_no();
                    }
                }

                //count report number
                try {
                    // The report number is prefix + (start + count + 1). For example, prefix
                    // "ifactory", start "1000" and 5 stored reports give "ifactory1006". A null or
                    // non-numeric start throws, the exception is ignored, and the label keeps its
                    // layout text.
                    int report_no = (Integer.parseInt(start) + no) + 1;
                    tv_report_number.setText(prefix + report_no);
                } catch (Exception e) {
                }

                // When online, the local number shown above stays only until the server reply
                // replaces it. When offline, the offline label is appended after a dash to mark
                // the number as locally counted.
                if (new NetworkCheck(getActivity()).isNetworkAvailable()) {
                    getIndex();
                } else {
                    String rep_no = tv_report_number.getText().toString();
                    tv_report_number.setText(rep_no + "-" + getString(R.string.offline));
                }

            }
        }
        updateInspection(daynumber);
    }

    /*
    when use want change select form or vehicle they must have to empty the cart
    * */
    private void clearDataOnChange() {
        // The rows are read again here, so the dialog appears only when there is something to
        // clear.
        List<String> inspectionData = new DailyInspectionDB(getActivity()).getInspectionRows();
        if (inspectionData.size() != 0) {
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
            materialAlertDialogBuilder.setTitle(R.string.alert)
                    .setMessage(R.string.on_change_vehicle_group)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Choosing "change" empties the whole DailyInspectionDB table. Form
                            // and vehicle selection are left as they were, and the user taps again
                            // to pick a new form.
                            new DailyInspectionDB(getActivity()).deleteTable();
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Asks the server for the daily report index of the current user and rebuilds the report
     * number from it with the same prefix and start rule as init. Any failure leaves the number
     * already shown.
     */
    private void getIndex() {
        String url = "https://inspection-api.example/hvimv01.asmx/";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "gethviindex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body that is not a JSON array leaves jsonArray null, so the block below does
                // nothing.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            // Only the first object's "daily" field is used, and it is parsed as
                            // an integer. With start "1000" and "daily" "42", the label becomes
                            // prefix + 1043. A missing field or a non-numeric value is caught
                            // below and the label is left unchanged.
                            String daily = jsonArray.getJSONObject(0).getString("daily");
                            int d = Integer.parseInt(daily);

                            String prefix = "ifactory";
                            String start = "1000";

                            //setting data
                            List<Amrit_Setting> settingList = new SettingDB(getActivity()).getSettings();
                            if (settingList.size() > 0) {
                                if (settingList.get(0).getReport_prefix() != null) {
                                    prefix = settingList.get(0).getReport_prefix();
                                    start = settingList.get(0).getReport_start_no();
                                }
                            }

                            //count report number
                            int report_no = (Integer.parseInt(start) + d) + 1;
                            tv_report_number.setText(prefix + report_no);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {

                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored, so the locally counted number stays on
            // screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The email is sent as a form parameter of the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                return params;
            }
        };
        // Each attempt times out after 10 seconds, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is built once from the application context, so the static field holds no
        // reference to this activity.
        if (indexQueue == null) {
            indexQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        indexQueue.add(stringRequest);
    }


    /**
     * Reads the first custom-field settings row. Each of the five daily fields is shown, with its
     * configured label as the hint, only when its flag is exactly "1"; a null flag or any other
     * value hides the field.
     */
    private void customFieldDisplay() {
        List<HVI_CustomField> customFields = new CustomFieldDB(getActivity()).getCustomField();
        if (customFields.size() > 0) {
            String flag1 = customFields.get(0).getDaily_flag1();
            String flag2 = customFields.get(0).getDaily_flag2();
            String flag3 = customFields.get(0).getDaily_flag3();
            String flag4 = customFields.get(0).getDaily_flag4();
            String flag5 = customFields.get(0).getDaily_flag5();


            // For example, flag1 "1" with the label "Trailer" shows et_custom1 hinted "Trailer",
            // while flag1 "0" or null hides it.
            if (flag1 != null) {
                if (flag1.equals("1")) {
                    et_custom1.setVisibility(View.VISIBLE);
                    til_custom1.setHint(customFields.get(0).getDaily_field1());
                } else {
                    et_custom1.setVisibility(View.GONE);
                }
            } else {
                et_custom1.setVisibility(View.GONE);
            }

            if (flag2 != null) {
                if (flag2.equals("1")) {
                    et_custom2.setVisibility(View.VISIBLE);
                    til_custom2.setHint(customFields.get(0).getDaily_field2());
                } else {
                    et_custom2.setVisibility(View.GONE);
                }
            } else {
                et_custom2.setVisibility(View.GONE);
            }

            if (flag3 != null) {
                if (flag3.equals("1")) {
                    et_custom3.setVisibility(View.VISIBLE);
                    til_custom3.setHint(customFields.get(0).getDaily_field3());
                } else {
                    et_custom3.setVisibility(View.GONE);
                }
            } else {
                et_custom3.setVisibility(View.GONE);
            }

            if (flag4 != null) {
                if (flag4.equals("1")) {
                    et_custom4.setVisibility(View.VISIBLE);
                    til_custom4.setHint(customFields.get(0).getDaily_field4());
                } else {
                    et_custom4.setVisibility(View.GONE);
                }
            } else {
                et_custom4.setVisibility(View.GONE);
            }


            if (flag5 != null) {
                if (flag5.equals("1")) {
                    et_custom5.setVisibility(View.VISIBLE);
                    til_custom5.setHint(customFields.get(0).getDaily_field5());
                } else {
                    et_custom5.setVisibility(View.GONE);
                }
            } else {
                et_custom5.setVisibility(View.GONE);
            }

            // The container is shown when at least one field is visible. If a settings row exists
            // but no flag is "1", the container keeps the visibility it was inflated with.
            if (et_custom1.getVisibility() == View.VISIBLE ||
                    et_custom2.getVisibility() == View.VISIBLE ||
                    et_custom3.getVisibility() == View.VISIBLE ||
                    et_custom4.getVisibility() == View.VISIBLE ||
                    et_custom5.getVisibility() == View.VISIBLE) {
                custom_field.setVisibility(View.VISIBLE);
            }
        } else {
            // Without any settings row the whole custom-field block is hidden, and validation then
            // skips every custom field.
            custom_field.setVisibility(View.GONE);
        }
    }

    /*
     * if it start from update mode then all data passed to object and display to user
     * */
    private void updateInspection(int daynumber) {
        String update = getActivity().getIntent().getStringExtra("update");
        String id = getActivity().getIntent().getStringExtra("id");
        if (update != null) {
            if (update.equals("update")) {

                // The report is loaded by the "id" intent extra; with no matching row, every field
                // keeps its current value.
                List<HVI_DailyInspection> dailyList = new DailyDB(getActivity()).getDailyDataByID(id);

                if (dailyList.size() > 0) {
                    tv_report_number.setText(dailyList.get(0).getReport_number());
                    // The vehicle picker, barcode button and form picker are hidden, so a saved
                    // report's vehicle and form cannot be changed here.
                    vehicle_layout.setVisibility(View.VISIBLE);
                    tv_inspection_form.setVisibility(View.VISIBLE);
                    select_vehicle.setVisibility(View.GONE);
                    bar_code.setVisibility(View.GONE);
                    select_form.setVisibility(View.GONE);
                    tv_vehicle_number.setText(dailyList.get(0).getVehicle_number());
                    // The form name comes from the group id already held in
                    // FragmentRunning.group_id, not from the saved report row.
                    String group_name = new ChecklistDB1(getActivity()).getDefaultGroupName(FragmentRunning.group_id);
                    tv_inspection_form.setText(group_name);

                    //vehicle information
                    List<Amrit_Asset> vehicleData = new VehicleDB(getActivity()).getVehicleFromSerial(dailyList.get(0).getVehicle_number());
                    try {
                        vehicleId = vehicleData.get(0).getmId();
                        et_meter_reading.setText(vehicleData.get(0).getOdometer());
                        tv_current_meter.setText(vehicleData.get(0).getOdometer());
                        tv_meter_unit.setText(vehicleData.get(0).getOdometer_unit());
                    } catch (Exception ex) {

                    }

                    // The saved days are split on runs of '^'. For example, "1^3^0" gives
                    // ["1","3","0"], which turns d1, d3 and d7 green.
                    List<String> savedDays = Arrays.asList(dailyList.get(0).getDaily_day().split("\\^+"));
                    if (savedDays.contains("1")) {
                        d1.setBackgroundResource(R.drawable.day_green);
                        d1.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("2")) {
                        d2.setBackgroundResource(R.drawable.day_green);
                        d2.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("3")) {
                        d3.setBackgroundResource(R.drawable.day_green);
                        d3.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("4")) {
                        d4.setBackgroundResource(R.drawable.day_green);
                        d4.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("5")) {
                        d5.setBackgroundResource(R.drawable.day_green);
                        d5.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("6")) {
                        d6.setBackgroundResource(R.drawable.day_green);
                        d6.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (savedDays.contains("0")) {
                        d7.setBackgroundResource(R.drawable.day_green);
                        d7.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }

        // daynumber is 0 to 6 from init, so exactly one chip is marked as today.
        if (daynumber == 1) {
            d1.setBackgroundResource(R.drawable.day_red_dark);
            d1.setTextColor(getResources().getColor(R.color.white));
        }
        if (daynumber == 2) {
            d2.setBackgroundResource(R.drawable.day_red_dark);
            d2.setTextColor(getResources().getColor(R.color.white));
        }

        if (daynumber == 3) {
            d3.setBackgroundResource(R.drawable.day_red_dark);
            d3.setTextColor(getResources().getColor(R.color.white));
        }
        if (daynumber == 4) {
            d4.setBackgroundResource(R.drawable.day_red_dark);
            d4.setTextColor(getResources().getColor(R.color.white));
        }
        if (daynumber == 5) {
            d5.setBackgroundResource(R.drawable.day_red_dark);
            d5.setTextColor(getResources().getColor(R.color.white));
        }
        if (daynumber == 6) {
            d6.setBackgroundResource(R.drawable.day_red_dark);
            d6.setTextColor(getResources().getColor(R.color.white));
        }
        if (daynumber == 0) {
            d7.setBackgroundResource(R.drawable.day_red_dark);
            d7.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Checks the page in a fixed order: form, vehicle, meter reading, then custom fields. The
     * first failure shows a dialog and returns false. On success it rebuilds daily01Value, writes
     * the reading to the vehicle record and returns true.
     */
    public boolean validation() {
        Calendar cal = Calendar.getInstance();
        // The start time is formatted as day, short English month, year and 12-hour time with
        // AM/PM, and stored at index 1.
        String startingDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(cal.getTime());

        Calendar calendar = Calendar.getInstance();
        // The short English day name, such as "Mon", is stored at index 2.
        String dayOfTheWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);

        String report_number = tv_report_number.getText().toString();
        String inspector = et_Inspector.getText().toString();
        String vehicle_number = tv_vehicle_number.getText().toString();
        String reading = et_meter_reading.getText().toString();

        // A null group id and an empty group id both count as no form chosen, and both show the
        // same prompt.
        if (FragmentRunning.group_id != null) {
            if (FragmentRunning.group_id.isEmpty()) {
                alertDialog(getString(R.string.select_form));
                return false;
            }
            if (vehicle_number.isEmpty()) {
                alertDialog(getString(R.string.please_select_vehicle));
                return false;
            }
            if (reading.isEmpty()) {
                alertDialog(getString(R.string.enter_meter_reading));
                return false;
            } else {

                float enteredText;
                try {
                    // The entered reading must parse as a float; text like "12a" shows the
                    // meter-reading prompt and fails the check.
                    enteredText = Float.parseFloat(reading);
                } catch (NumberFormatException e) {
                    alertDialog(getString(R.string.enter_meter_reading));
                    return false;
                }
                float currentReading;
                try {
                    // If the stored current reading is blank or not numeric, it is replaced by the
                    // entered value, so the comparison below cannot fail.
                    currentReading = Float.parseFloat(tv_current_meter.getText().toString());
                } catch (NumberFormatException e) {
                    currentReading = enteredText;
                }

                // Readings may stay equal or rise but not fall. With a current reading of 1200.5,
                // an entry of 1199 is rejected, while 1200.5 or 1300 passes.
                if (enteredText < currentReading) {
                    alertDialog(getString(R.string.meter_reading_less));
                    return false;
                }
            }

            if (!customFieldValidation()) {
                return false;
            }

            // The vehicle record is looked up by its displayed number to supply the asset name at
            // index 3 and the asset code at index 5.
            Amrit_Asset vehiclesInv = new VehicleDB(getActivity()).getVehicleDataModelByNumber(vehicle_number);
            MaterialButtonToggleGroup toggleGroup = shift_toggle;
            // The text of the checked shift button is stored at index 8.
            MaterialButton materialButton = toggleGroup.findViewById(toggleGroup.getCheckedButtonId());

            //save to array list
            daily01Value = new ArrayList<>();
            //clear data before adding
            daily01Value.clear();
            daily01Value.add("" + report_number);
            daily01Value.add("" + startingDate);
            daily01Value.add("" + dayOfTheWeek);
            daily01Value.add("" + vehiclesInv.getAsset_name());
            daily01Value.add("" + vehicle_number);
            daily01Value.add("" + vehiclesInv.getAsset_code());
            // The reading and unit are joined with one space; for example, reading "12.5" and unit
            // "mi" give "12.5 mi" at index 6.
            daily01Value.add(et_meter_reading.getText().toString() + " " + tv_meter_unit.getText().toString());
            daily01Value.add("" + inspector);
            daily01Value.add("" + materialButton.getText().toString());

            // A hidden field still adds an empty string, so custom values 1 to 5 always sit at
            // indexes 9 to 13.
            if (et_custom1.getVisibility() == View.VISIBLE) {
                daily01Value.add("" + et_custom1.getText().toString());
            } else {
                daily01Value.add("");
            }

            if (et_custom2.getVisibility() == View.VISIBLE) {
                daily01Value.add("" + et_custom2.getText().toString());
            } else {
                daily01Value.add("");
            }

            if (et_custom3.getVisibility() == View.VISIBLE) {
                daily01Value.add("" + et_custom3.getText().toString());
            } else {
                daily01Value.add("");
            }

            if (et_custom4.getVisibility() == View.VISIBLE) {
                daily01Value.add("" + et_custom4.getText().toString());
            } else {
                daily01Value.add("");
            }

            if (et_custom5.getVisibility() == View.VISIBLE) {
                daily01Value.add("" + et_custom5.getText().toString());
            } else {
                daily01Value.add("");
            }

            // The category goes at index 14, the last of the 15 entries.
            daily01Value.add(vehicleCategory);

            //update modified meter reading
            updateCurrentReading();

            // Reached only after every check has passed and the odometer write-back has been
            // tried; a failed write-back does not change this result.
            return true;
        } else {
            alertDialog(getString(R.string.select_form));
            return false;
        }
    }

    /**
     * Shows a message-only alert with a failure icon and a single OK button that dismisses it.
     */
    private void alertDialog(String s) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(s);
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
     * Checks the visible custom fields in order 1 to 5 and stops at the first empty one, so only
     * that field gets the error and the focus. Hidden fields are never required.
     */
    private boolean customFieldValidation() {
        if (et_custom1.getVisibility() == View.VISIBLE) {
            if (isCustomFieldEmpty(til_custom1, et_custom1)) {
                return false;
            }
        }

        if (et_custom2.getVisibility() == View.VISIBLE) {
            if (isCustomFieldEmpty(til_custom2, et_custom2)) {
                return false;
            }
        }

        if (et_custom3.getVisibility() == View.VISIBLE) {
            if (isCustomFieldEmpty(til_custom3, et_custom3)) {
                return false;
            }
        }

        if (et_custom4.getVisibility() == View.VISIBLE) {
            if (isCustomFieldEmpty(til_custom4, et_custom4)) {
                return false;
            }
        }

        if (et_custom5.getVisibility() == View.VISIBLE) {
            if (isCustomFieldEmpty(til_custom5, et_custom5)) {
                return false;
            }
        }


        return true;
    }

    /**
     * Opens a non-cancelable picker with tabs: the first lists checklist groups sorted by name
     * ignoring case, and the second lists the forms assigned to the given vehicle number. Choosing
     * an entry stores its id and name in FragmentRunning and shows the name on the page.
     */
    private void pickChecklistDialog(String vehicle_number) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogLayout = getLayoutInflater().inflate(R.layout.tabbed_dialog, null);
        builder.setView(dialogLayout);

        TextView dialogHeader = dialogLayout.findViewById(R.id.spinerTitle);
        RecyclerView dialogList = dialogLayout.findViewById(R.id.list);
        EditText dialogEditText = dialogLayout.findViewById(R.id.searchBox);
        TabLayout spinnerTab = dialogLayout.findViewById(R.id.tabs);


        dialogHeader.setText(R.string.inspection_forms);
        dialogList.setLayoutManager(new LinearLayoutManager(getActivity()));


        List<Amrit_Checklist1> checklistAll = new ArrayList<>();
        List<Amrit_Checklist1> defaultGroup = new ArrayList<>();
        // checklistAll lists autoGroup's rows followed by defaultGroup's. As built here,
        // defaultGroup holds nothing, so the first tab shows the ChecklistDB1 groups in name
        // order.
        List<Amrit_Checklist1> autoGroup = new ChecklistDB1(getActivity()).getChecklistGroup();
        Collections.sort(defaultGroup, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
            }
        });

        Collections.sort(autoGroup, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
            }
        });
        checklistAll.addAll(autoGroup);
        checklistAll.addAll(defaultGroup);

        // The adapter, the tab listener and the item click listener share this one checklistAll
        // list. Each tab change clears and refills it in place and then notifies the adapter, so
        // click positions refer to whichever set is loaded.
        FormAdapter formAdapter = new FormAdapter(getActivity(), checklistAll);
        dialogList.setAdapter(formAdapter);
        spinnerTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Position 1 is the second tab and shows the forms assigned to this vehicle
                // number. Every other position rebuilds the sorted group list.
                if (position == 1) {
                    List<HVI_Assign_Form> assignForm = new AssignFormDB(getActivity()).getAssignForm(vehicle_number);
                    checklistAll.clear();
                    for (int i = 0; i < assignForm.size(); i++) {
                        // Each assigned form is wrapped as a checklist entry from its form id,
                        // master email and form name, so the adapter and click listener handle
                        // both tabs alike.
                        Amrit_Checklist1 form = new Amrit_Checklist1(assignForm.get(i).getForm_id(), assignForm.get(i).getMaster_email(), assignForm.get(i).getForm_name());
                        checklistAll.add(form);
                    }
                    formAdapter.notifyDataSetChanged();
                } else {
                    List<Amrit_Checklist1> default1 = new ArrayList<>();
                    List<Amrit_Checklist1> auto1 = new ChecklistDB1(getActivity()).getChecklistGroup();
                    Collections.sort(default1, new Comparator<Amrit_Checklist1>() {
                        @Override
                        public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                            return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
                        }
                    });

                    Collections.sort(auto1, new Comparator<Amrit_Checklist1>() {
                        @Override
                        public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                            return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
                        }
                    });
                    checklistAll.clear();
                    checklistAll.addAll(auto1);
                    checklistAll.addAll(default1);
                    formAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The soft keyboard opened by the search box is hidden before the dialog closes.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.make_custom_form, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the custom form builder under request code 201 and closes the picker.
                startActivityForResult(new Intent(getActivity(), ChecklistHome.class), 201);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


        dialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion resets the adapter's data before the new filter runs. For example,
                // going from "abc" to "ab" gives before 1 and count 0.
                if (count < before) {
                    formAdapter.resetData();
                }
                formAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The dialog is created before the click listener is attached, so the listener can dismiss
        // this exact instance.
        AlertDialog alertDialog = builder.create();
        formAdapter.setClickListener(new FormAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int postion) {
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_inspection_form.setText(checklistAll.get(postion).getGroup_name());
                tv_inspection_form.setTag(checklistAll.get(postion).getmId());
                // These static values are what validation checks and what updateInspection uses to
                // look up the form name.
                FragmentRunning.group_id = checklistAll.get(postion).getmId();
                FragmentRunning.group_name = checklistAll.get(postion).getGroup_name();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * A simpler form picker without tabs or the custom-form button, built on search_dialog_layout.
     * It lists the checklist groups sorted by name, and a pick sets the page and FragmentRunning
     * the same way as pickChecklistDialog.
     */
    private void pickChecklistDialog2() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogLayout = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogLayout);

        TextView dialogHeader = dialogLayout.findViewById(R.id.spinerTitle);
        RecyclerView dialogList = dialogLayout.findViewById(R.id.list);
        EditText dialogEditText = dialogLayout.findViewById(R.id.searchBox);


        dialogHeader.setText(R.string.inspection_forms);
        dialogList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<Amrit_Checklist1> group_items = new ArrayList<>();
        List<Amrit_Checklist1> default1 = new ArrayList<>();
        List<Amrit_Checklist1> auto1 = new ChecklistDB1(getActivity()).getChecklistGroup();
        Collections.sort(default1, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
            }
        });

        Collections.sort(auto1, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 data, Amrit_Checklist1 t1) {
                return data.getGroup_name().compareToIgnoreCase(t1.getGroup_name());
            }
        });
        group_items.addAll(auto1);
        group_items.addAll(default1);

        FormAdapter formAdapter = new FormAdapter(getActivity(), group_items);
        dialogList.setAdapter(formAdapter);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        dialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    formAdapter.resetData();
                }
                formAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AlertDialog alertDialog = builder.create();
        formAdapter.setClickListener(new FormAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int postion) {
                tv_inspection_form.setVisibility(View.VISIBLE);
                tv_inspection_form.setText(group_items.get(postion).getGroup_name());
                tv_inspection_form.setTag(group_items.get(postion).getmId());
                FragmentRunning.group_id = group_items.get(postion).getmId();
                FragmentRunning.group_name = group_items.get(postion).getGroup_name();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*
     * every update we have to updated the vehicle current reading*/
    private void updateCurrentReading() {
        try {
            String reading = et_meter_reading.getText().toString();
            Amrit_Asset vehiclesInv = new VehicleDB(getActivity()).getVehicleData(vehicleId);
            vehiclesInv.setOdometer(reading + "");
            new VehicleDB(getActivity()).update(vehiclesInv, "3", "1");
        } catch (Exception ex) {

        }
    }

    /**
     * Starts the barcode scanner with autofocus on and the flash off under request code 9001; the
     * scanned value returns through onActivityResult.
     */
    private void scanBar() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        startActivityForResult(intent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On a successful scan the barcode's display value is matched as a vehicle number. A match
        // selects that vehicle and loads its meter values, and no match shows the not-found alert.
        // A non-success result shows the scan-failed alert, and success without data does nothing.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    List<Amrit_Asset> vehicleData = new VehicleDB(getActivity()).getVehicleFromSerial(barcode.displayValue);
                    if (vehicleData.size() > 0) {
                        vehicle_layout.setVisibility(View.VISIBLE);

                        vehicleId = vehicleData.get(0).getmId();
                        tv_vehicle_number.setText(barcode.displayValue);
                        try {
                            et_meter_reading.setText(vehicleData.get(0).getOdometer());
                            tv_current_meter.setText(vehicleData.get(0).getOdometer());
                            tv_meter_unit.setText(vehicleData.get(0).getOdometer_unit());
                        } catch (Exception ex) {

                        }
                    } else {
                        alertDialog(getString(R.string.vehicleNotFound));
                    }
                }
            } else {
                alertDialog(getString(R.string.barCodeFailed));
            }

        }

        //vehicle selected from allvehicle list
        if (resultCode == 301) {
            // This branch checks resultCode against 301, the same number used as the request code
            // when opening VehicleList, and reads the chosen vehicle id from the "id" extra.
            String vid = data.getStringExtra("id");
            vehicleId = vid;
            //call fetch single vehicle data
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            vehicle_layout.setVisibility(View.VISIBLE);

            //vehicle information
            List<Amrit_Asset> vehicleData = vehicleDB.getVehicle(vid);
            // The vehicle is fetched by id here, unlike the barcode path, which matches by number,
            // and its asset number is shown as the vehicle number.
            tv_vehicle_number.setText(vehicleData.get(0).getAsset_number());

            try {
                et_meter_reading.setText(vehicleData.get(0).getOdometer());
                tv_current_meter.setText(vehicleData.get(0).getOdometer());
                tv_meter_unit.setText(vehicleData.get(0).getOdometer_unit());
            } catch (Exception ex) {

            }
        }

    }

    /**
     * This returns true when the field is empty. Callers
     * therefore treat true as a failure. Text made only of spaces counts as empty.
     */
    private boolean isCustomFieldEmpty(TextInputLayout dailyInputLayout, EditText dailyEditText) {
        if (dailyEditText.getText().toString().trim().isEmpty()) {
            dailyInputLayout.setError(getString(R.string.required));
            dailyEditText.requestFocus();
            return true;
        } else {
            // A non-empty value turns the error display off, which also clears the message left by
            // an earlier failed check.
            dailyInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Uses the opposite sense to isCustomFieldEmpty: this returns true when the given text is
     * non-empty after trimming. It checks the passed string rather than reading the EditText,
     * which is only used for focus.
     */
    private boolean validate(String s, EditText editText, TextInputLayout textFiled) {
        String value = s;
        if (value.trim().isEmpty()) {
            textFiled.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textFiled.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public VerificationError verifyStep() {
        // Returning null lets the stepper move to the next step, and any non-null error keeps it
        // on this page. The user sees the dialogs raised inside validation, because onError here
        // shows nothing.
        VerificationError verificationError = new VerificationError("errrrr");
        boolean isSucess = validation();
        if (!isSucess) {
            return verificationError;
        }
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
