/*
 * Runs the last step of an inspection wizard. Each time the step becomes visible it counts faulty
 * checklist items from the draft store, and it collects the vehicle status, two paired yes/no
 * choices, an optional priority, a dictated note and up to three captured signatures. When the
 * stepper asks to leave the step, validation checks connectivity, the choices and the main
 * signature, marks any linked reminder as done, and builds the report on a worker thread. After
 * the report it writes the new vehicle status and odometer to the local vehicle store. Signature
 * bitmaps and flags arrive through onActivityResult before validation reads them, and shared
 * inspection values come from static fields on Step1.
 */
package com.sylanex.ifactory.inspection.new_inspection;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.CustomFieldDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDB;
import com.sylanex.ifactory.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.ifactory.inspection.upcoming.Amrit_Inspection_Reminder;
import com.sylanex.ifactory.inspection.upcoming.ReminderDB;
import com.sylanex.ifactory.model.HVI_CustomField;
import com.sylanex.ifactory.util.CaptureSignature;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementing Step lets the stepper call verifyStep before moving on, and the
 * View.OnClickListener side handles only the three signature images routed in onClick below.
 */
public class Step3 extends Fragment implements Step, View.OnClickListener {

    LinearLayout priorityLayout;
    MaterialAlertDialogBuilder dialogBuilder;
    View rootView;
    TextView tv_fault_count, inspector_name;
    /**
     * validation requires a checked button in status_btn, toggle_button1 and toggle_button2, while
     * priority_btn may stay empty, in which case the report uses the low-priority string.
     */
    MaterialButtonToggleGroup status_btn, priority_btn,toggle_button1, toggle_button2;
    MaterialButton status1, status2, status3, status4;
    MaterialButton priority1, priority2, priority3, priority4;
    MaterialButton button1, button2, button11, button12;
    ImageView speech_mic,imgSignature;
    TextInputEditText et_additional_note;

    /**
     * Stays 1 until the first onCreateView inflates the layout, then becomes 2 so later calls
     * return the same rootView and keep the entered choices, note and bitmaps.
     */
    int reload = 1;
    TextView sign_name1, sign_name2;
    /**
     * Each flag is "0" until the matching extra signature is captured with request 102 or 103,
     * which sets it to "1"; both flags go to InspectionPDF with their bitmaps.
     */
    String signFlag1 = "0", signFlag2 = "0";
    LinearLayout sign_layout1, sign_layout2;
    ImageView sign1, sign2;
    /**
     * Created in onCreateView after init; supplies the date-time written into the reminder and
     * passed to the report.
     */
    SharedValue sharedValue;
    ProgressDialog progress_dialog;

    /**
     * signeBitmap holds the inspector signature from request 101 and must be non-null to pass
     * validation; signeBitmap1 and signeBitmap2 come from requests 102 and 103 and stay null
     * unless those signatures are captured.
     */
    Bitmap signeBitmap,signeBitmap1,signeBitmap2;
    String absolutePath;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Only the first call builds the view and runs setup; the progress dialog is created here
        // because validation shows it later.
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.fragment_step4, container, false);
            reload = 2;
            progressStuff();
            init();
            sharedValue = new SharedValue(getActivity());
        }
        return rootView;
    }

    /**
     * Looks up every view once and wires the listeners, so it needs rootView to be inflated first.
     * The three status handlers keep the two paired toggle groups consistent with the chosen
     * status.
     */
    private void init() {
        tv_fault_count = rootView.findViewById(R.id.tv_fault_count);

        status_btn = rootView.findViewById(R.id.status_btn);
        status1 = rootView.findViewById(R.id.status1);
        status2 = rootView.findViewById(R.id.status2);
        status3 = rootView.findViewById(R.id.status3);

        priorityLayout = rootView.findViewById(R.id.priorityLayout);

        priority_btn = rootView.findViewById(R.id.priority_btn);
        priority1 = rootView.findViewById(R.id.priority1);
        priority2 = rootView.findViewById(R.id.priority2);
        priority3 = rootView.findViewById(R.id.priority3);
        priority4 = rootView.findViewById(R.id.priority4);

        toggle_button1 = rootView.findViewById(R.id.toggle_button1);
        button1  = rootView.findViewById(R.id.button1);
        button2  = rootView.findViewById(R.id.button2);

        toggle_button2 = rootView.findViewById(R.id.toggle_button2);
        button11  = rootView.findViewById(R.id.button11);
        button12  = rootView.findViewById(R.id.button12);

        et_additional_note = rootView.findViewById(R.id.et_additional_note);

        inspector_name = rootView.findViewById(R.id.inspector_name);
        speech_mic = rootView.findViewById(R.id.speech_mic);
        // Dictation uses request code 111, whose result onActivityResult appends to the additional
        // note.
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });

        // status1 forces toggle_button1 to button1 and disables button2, hides the priority row,
        // and clears toggle_button2 with button11 enabled again.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));

                priorityLayout.setVisibility(View.GONE);

                // Checking the group, and not only tinting the button, is what lets validation and
                // reportGenerate find a selected button without a tap.
                toggle_button1.check(button1.getId());
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(false);

                toggle_button2.clearChecked();
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setEnabled(true);
            }
        });

        // status2 shows the priority row, clears both paired groups and enables every button in
        // them, so the user must choose each pair.
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));

                priorityLayout.setVisibility(View.VISIBLE);

                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(true);

                toggle_button2.clearChecked();
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setEnabled(true);
            }
        });

        // status3 shows the priority row, clears toggle_button1, and forces toggle_button2 to
        // button12 with button11 disabled.
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));

                priorityLayout.setVisibility(View.VISIBLE);

                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(true);

                toggle_button2.check(button12.getId());
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                button11.setEnabled(false);
            }
        });

        imgSignature = rootView.findViewById(R.id.imgSignature);
        imgSignature.setOnClickListener(this);
        dialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        // Each pair handler repaints both buttons of its pair and checks its own id, so the tint
        // always matches the checked id that validation and reportGenerate read.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                toggle_button1.check(button1.getId());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                toggle_button1.check(button2.getId());
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.blue_lite));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                toggle_button2.check(button11.getId());
            }
        });
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                toggle_button2.check(button12.getId());
            }
        });


        sign_layout1 = rootView.findViewById(R.id.sign_layout1);
        sign_layout2 = rootView.findViewById(R.id.sign_layout2);
        sign_name1 = rootView.findViewById(R.id.sign_name1);
        sign_name2 = rootView.findViewById(R.id.sign_name2);
        sign1 = rootView.findViewById(R.id.sign1);
        sign2 = rootView.findViewById(R.id.sign2);
        // Both extra signature images go through onClick(View), which starts the capture with
        // request code 102 or 103.
        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);

        // The account's custom fields turn on the two optional signatures and name them.
        List<HVI_CustomField> customField = new CustomFieldDB(getActivity()).getCustomField();
        // Only the first custom field record is consulted. With an empty list, or a flag other
        // than "1", the signature layout keeps its visibility from the layout file, and "1".equals
        // tolerates a null flag.
        if (customField.size() > 0) {
            if ("1".equals(customField.get(0).getInspection_sign_flag1())) {
                sign_layout1.setVisibility(View.VISIBLE);
                sign_name1.setText(customField.get(0).getInspection_sign1() + " " + getString(R.string.signature));
            }
            if ("1".equals(customField.get(0).getInspection_sign_flag2())) {
                sign_layout2.setVisibility(View.VISIBLE);
                sign_name2.setText(customField.get(0).getInspection_sign2() + " " + getString(R.string.signature));
            }
        }
    }

    /**
     * Recounts faults from the draft rows of Step1.INSPECTION_ID every time the step becomes
     * visible, so changes made in earlier steps show up. Types "1", "2", "5" and "6" count a fault
     * when the condition is "2" or "3"; type "4" compares a numeric reading against its range;
     * other types are not counted.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DraftDB db = new DraftDB(getActivity());
            ArrayList<InspectionChkModel> list = db.getInspectionAll(Step1.INSPECTION_ID);
            int fault_count = 0;
            for (int i = 0; i < list.size(); i++) {
                String condition = list.get(i).getCondition();
                String cType = list.get(i).getType();
                String cRange = list.get(i).getRange();

                if ((cType.equals("6")) || (cType.equals("2")) || (cType.equals("5")) || (cType.equals("1"))) {
                    if (condition.equals("2") || condition.equals("3")) {
                        fault_count++;
                    }
                } else if (cType.equals("4")) {
                    // reading outside the "min-max" range counts as a fault; the separator is the
                    // first dash after the first character, so a negative minimum keeps its sign
                    String[] sp = cRange.split("(?<=.)-", 2);
                    // Example: range "-5-10" splits into "-5" and "10"; a condition of "12" is
                    // above 10 and counts, while "3.5" lies inside and does not.
                    float con = Float.parseFloat(condition);

                    if (!(Float.parseFloat(sp[0]) <= con && Float.parseFloat(sp[1]) >= con)) {
                        fault_count++;
                    }
                }
            }
            tv_fault_count.setText("" + fault_count);

            // With any fault, every choice is cleared and greyed so the user must pick each one.
            // With zero faults, status1, button1 and button11 are preselected and the priority row
            // is hidden, so only the main signature is left before validation can pass.
            if(fault_count > 0){
                toggle_button1.clearChecked();
                toggle_button2.clearChecked();
                status_btn.clearChecked();

                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
            }else{
                toggle_button1.check(button1.getId());
                toggle_button2.check(button11.getId());
                status_btn.check(status1.getId());

                priorityLayout.setVisibility(View.GONE);

                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.blue_lite));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));

            }
        }
    }

    /**
     * Request codes 101, 102 and 103 tell onActivityResult which bitmap and preview the captured
     * signature belongs to.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSignature:
                Intent intent = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.sign1:
                Intent intent1 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent1, 102);
                break;
            case R.id.sign2:
                Intent intent2 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent2, 103);
                break;
        }
    }

    /**
     * Returning null lets the stepper advance. On failure the user sees the dialog raised inside
     * validation, not the error text. Because validation also updates the reminder and starts
     * report generation, every successful call repeats those actions.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError error = new VerificationError("errrrr");
        if (!validation()) {
            return error;
        }
        return null;
    }

    public boolean validation() {
        // getCheckedButtonId returns View.NO_ID when nothing is checked, and findViewById with
        // NO_ID returns null, which is what the null checks below detect.
        int selectedRadioButtonID = status_btn.getCheckedButtonId();
        MaterialButton radioButton = status_btn.findViewById(selectedRadioButtonID);

        int t1_checkedButtonId = toggle_button1.getCheckedButtonId();
        MaterialButton btn1 = toggle_button1.findViewById(t1_checkedButtonId);

        int t2_checkedButtonId = toggle_button2.getCheckedButtonId();
        MaterialButton btn2 = toggle_button2.findViewById(t2_checkedButtonId);

        NetworkCheck check = new NetworkCheck(getActivity());
        boolean isNetworkAvailable = check.isConnectedFast();
        // Checks run in this order: connectivity, status, toggle_button1, toggle_button2, main
        // signature. The first one that fails shows its message and returns false, so only one
        // alert appears per attempt.
        if (!isNetworkAvailable)

        {
            alertDialog(getString(R.string.no_internet_connection));
            return false;

        } else if (radioButton==null) {

            alertDialog(getString(R.string.select) + " " +getString(R.string.vehicle_status));
            return false;

        } else if (btn1==null) {

            alertDialog(getString(R.string.select) + " " +getString(R.string.vehicle_safe_to_use));
            return false;

        } else if (btn2==null) {

            alertDialog(getString(R.string.select) + " " +getString(R.string.deployed));
            return false;

        }
        else if (signeBitmap==null) {
            alertDialog(getString(R.string.signMiss));
            return false;
        } else {
            NetworkCheck check2 = new NetworkCheck(getActivity());
            // A reminder_flag of "0" means no linked reminder. Otherwise the scheduled row gets
            // flag "1", the current date-time and the report number. This runs before the
            // connectivity check below, so it happens even if no report is started.
            if (!Step1.reminder_flag.equals("0")) {
                ReminderDB db = new ReminderDB(getActivity());
                Amrit_Inspection_Reminder m = db.getScheduleModelByID(Step1.reminder_flag);
                m.setFlag("1");
                m.setLast_inspection_date(sharedValue.getDateTime());
                m.setInspection_number(Step1.REPORT_NUMBER);
                db.update(m);
            }
            // The report and the vehicle status update start only when connected, but validation
            // returns true either way once all selections and the main signature are present.
            if (check2.isConnectedFast()) {
                progress_dialog.show();
                reportGenerate(2, sharedValue.getDateTime());
            }
            return true;
        }
    }

    /**
     * The signature labels are read on the calling thread before the worker starts. The worker
     * reads the selected buttons, passes everything with command and InspDate to InspectionPDF,
     * and then updates the vehicle. Any exception along the way is printed and only closes the
     * dialog.
     */
    private void reportGenerate(int command, final String InspDate) {
        final String signName1 = sign_name1.getText().toString();
        final String signName2 = sign_name2.getText().toString();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String additionalNote = et_additional_note.getText().toString();
                    String inspectorName = inspector_name.getText().toString();

                    int selectedRadioButtonID1 = status_btn.getCheckedButtonId();
                    MaterialButton radioButton1 = status_btn.findViewById(selectedRadioButtonID1);


                    int t1_checkedButtonId = toggle_button1.getCheckedButtonId();
                    MaterialButton btn1 = toggle_button1.findViewById(t1_checkedButtonId);

                    int t2_checkedButtonId = toggle_button2.getCheckedButtonId();
                    MaterialButton btn2 = toggle_button2.findViewById(t2_checkedButtonId);

                    // validation has already required a checked button in each of these three
                    // groups, so their texts become the report's status and paired values as they
                    // are.
                    String t_status = radioButton1.getText().toString();
                    String t_sic_to_use = btn1.getText().toString();
                    String t_deploye = btn2.getText().toString();

                    // When no priority is checked, for example after status1 hides the priority
                    // row, the report gets the low-priority string.
                    String t_priority = getString(R.string.low);
                    MaterialButton priority = priority_btn.findViewById(priority_btn.getCheckedButtonId());

                    if (priority !=null){
                        t_priority = priority.getText().toString();
                        t_priority+="";
                    }

                    new InspectionPDF(getActivity(), signeBitmap, t_sic_to_use,
                            additionalNote, t_status, t_priority, t_deploye, signFlag1, signFlag2, signName1, signName2,
                            signeBitmap1,signeBitmap2,inspectorName,command,InspDate);
                    // The dialog is dismissed here when everything before it succeeds. If the
                    // report or any earlier step throws, the catch below dismisses it instead.
                    progress_dialog.dismiss();

                    // Runs only if the report was built without throwing, so a failed report
                    // leaves the stored vehicle status unchanged.
                    updateVehicleStatus(t_status);

                } catch (Exception e) {
                    e.printStackTrace();
                    progress_dialog.dismiss();
                }
            }
        });
        t.start();
    }

    private void updateIndex(int current, final String account_id) {
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                "https://maintenance-api.example/main.asmx/updateinspectionindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("id", account_id);
                MyData.put("inspection", "" + current);
                return MyData;
            }
        };
        int MyTimeOut = 10000;
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(MyTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(MyStringRequest);
    }

    /**
     * Copies Step1.meter_reading into the vehicle's odometer and saves it with updateWithoutSync.
     * Any exception is swallowed, so updateVehicleStatus continues even if this step fails.
     */
    private void updateCurrentReading() {
        try {
            VehicleDB db = new VehicleDB(getActivity());
            Amrit_Asset m = db.getVehicleData(Step1.vehicleId);
            m.setOdometer("" + Step1.meter_reading);
            VehicleDB db1 = new VehicleDB(getActivity());
            db1.updateWithoutSync(m, "3", "1");
        } catch (Exception e) {
        }
    }

    /**
     * The status is matched by text against localized resources: the breakdown string gives "4",
     * the maintenance-required string gives "3", and any other text gives "1". The status button
     * labels must equal those resources exactly for the mapping to work. The odometer is saved
     * first, then the vehicle row is read again and saved with the new status.
     */
    private void updateVehicleStatus(String status) {
        updateCurrentReading();
        String stat = "1";
        if (status.equals(getString(R.string.breakdown))) {
            stat = "4";
        } else if (status.equals(getString(R.string.maintenance_required))) {
            stat = "3";
        }
        VehicleDB db = new VehicleDB(getContext());
        Amrit_Asset m = db.getVehicleData(Step1.vehicleId);
        m.setStatus(stat);
        VehicleDB db1 = new VehicleDB(getActivity());
        db1.update(m, "3", "2");
    }

    /**
     * Builds a fresh one-button alert for each message; OK only dismisses it, and the caller has
     * already returned false.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(R.string.alert);
        dialogBuilder.setIcon(R.drawable.ic_failed_alert);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();

    }

    private void selectOverallCondition() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);

        String[] data = getResources().getStringArray(R.array.overall_condition);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, data);

        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    private void selectVehicleStatus() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);

        String[] data = getResources().getStringArray(R.array.vehicle_status);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, data);

        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }


    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onSelected() {

    }

    /**
     * Asks for free-form recognition in the device's default locale. If no recognizer activity
     * exists, the ActivityNotFoundException is caught and a short toast appears instead.
     */
    private void startSpeechToText(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(),
                    R.string.speech_notsupported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Appends the first recognition result after a space and moves the cursor to the
                // end. Example: note "Tyre worn" plus spoken "left front" gives "Tyre worn left
                // front"; an empty note gives " left front" with a leading space.
                if (resultCode == (getActivity()).RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result.size() > 0) {
                        String txtSpeechInput = result.get(0);
                        if (txtSpeechInput != null) {
                            String note = et_additional_note.getText().toString();
                            et_additional_note.setText(note + " " + txtSpeechInput);
                            et_additional_note.setSelection(et_additional_note.length());
                        }
                    }
                }
                break;
        }
        // Requests 101, 102 and 103 follow the same path: the result must be OK with status
        // "done", and the file named by the "image" extra must exist. The decoded bitmap is then
        // stored and previewed. A cancelled capture leaves any earlier bitmap in place.
        if (requestCode == 101) {
            if (resultCode == (getActivity()).RESULT_OK) {
                Bundle extras = data.getExtras();
                String status = extras.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filename = extras.getString("image");
                    absolutePath = extras.getString("image");
                    File imgFile = new File(filename);
                    if (imgFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        signeBitmap = bitmap;
                        imgSignature.setImageBitmap(bitmap);
                    }
                }
            }
        }

        if (requestCode == 102) {
            if (resultCode == (getActivity()).RESULT_OK) {
                Bundle extras = data.getExtras();
                String status = extras.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filename = extras.getString("image");
                    absolutePath = extras.getString("image");
                    File imgFile = new File(filename);
                    if (imgFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // Setting the flag together with the bitmap tells the report that this
                        // optional signature was captured.
                        signeBitmap1 = bitmap;
                        signFlag1 = "1";
                        sign1.setImageBitmap(bitmap);
                    }
                }
            }
        }

        if (requestCode == 103) {
            if (resultCode == (getActivity()).RESULT_OK) {
                Bundle extras = data.getExtras();
                String status = extras.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filename = extras.getString("image");
                    absolutePath = extras.getString("image");
                    File imgFile = new File(filename);
                    if (imgFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        signeBitmap2 = bitmap;
                        signFlag2 = "1";
                        sign2.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it closes only when reportGenerate dismisses
     * it after success or failure.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
