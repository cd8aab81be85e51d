/*
 * Runs the first page of a step-by-step incident report form inside a stepper: it lays out the
 * form, fills in a generated report number, and can prefill vehicle and location from a stored
 * observation. The user picks a date, a time and a location, can pick a vehicle from a separate
 * list screen, and ticks one or more incident-type boxes. When the stepper asks to verify the
 * step, validation() checks the fields in a fixed order. If they pass, it writes the values into
 * the static lists step1Array and step1CBArray for later steps. onCreateView must run first,
 * because validation() needs the found views and a non-null step1CBArray.
 */
package com.sylanex.ifactory.incident_report.create_acidental_report;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.ehs.Amrit_Observation;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.vehicle.VehicleList;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the stepper's Step contract: verifyStep decides whether the user may leave this page,
 * while onSelected and onError are left empty.
 */
public class Step1 extends Fragment implements Step {
    View rootView;

    TextInputLayout li1,li2,li3,li7,li8,li_other;

    EditText et1,et2,et3,et7,et8,et_other;

    /**
     * Box cbN stands for incident-type index N-1 in step1CBArray, so cb1 is 0 and cb24 is 23; cb24
     * also controls the free-text "other" field.
     */
    CheckBox cb1,cb2,cb3,cb4,cb5,cb6,cb7,cb8,cb9,cb10,cb11,cb12,cb13,cb14,cb15,cb16,cb17,cb18,cb19,cb20,cb21,cb22,cb23,cb24;

    /**
     * Kept static so later steps can read the last validated values without holding a reference to
     * this fragment; both lists are replaced or refilled on each successful pass.
     */
    public static ArrayList step1Array, step1CBArray;

    ProgressDialog progress_dialog;
    Spinner sp_location;
    TextInputLayout li6;
    EditText et6;
    MaterialButton btnPick;
    List<Amrit_Asset> mlist;
    /**
     * category and vin stay null until a vehicle is picked in onActivityResult.
     */
    String meter, category, vin, source;
    String operator = "";

    public Step1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.acidental_step1,container,false);

        // btnPick must be looked up before init(), since init() sets its visibility for
        // observation-sourced reports.
        btnPick = rootView.findViewById(R.id.btnPick);
        init();

        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVesselDialog();
            }
        });

        progressStuff();

        // Created here so that validation() can call clear() on it; validating before the view
        // exists would fail on a null list.
        step1CBArray = new ArrayList<>();

        return rootView;
    }

    private void init() {
        li1 = rootView.findViewById(R.id.li1);
        li2 = rootView.findViewById(R.id.li2);
        li3 = rootView.findViewById(R.id.li3);

        li6 = rootView.findViewById(R.id.li6);
        li7 = rootView.findViewById(R.id.li7);
        li8 = rootView.findViewById(R.id.li8);
        li_other = rootView.findViewById(R.id.li_other);

        et1 = rootView.findViewById(R.id.et1);
        et2 = rootView.findViewById(R.id.et2);
        et3 = rootView.findViewById(R.id.et3);

        sp_location = rootView.findViewById(R.id.sp_location);

        et6 = rootView.findViewById(R.id.et6);
        et7 = rootView.findViewById(R.id.et7);
        et8 = rootView.findViewById(R.id.et8);
        et_other = rootView.findViewById(R.id.et_other);

        cb1 = rootView.findViewById(R.id.cb1);
        cb2 = rootView.findViewById(R.id.cb2);
        cb3 = rootView.findViewById(R.id.cb3);
        cb4 = rootView.findViewById(R.id.cb4);
        cb5 = rootView.findViewById(R.id.cb5);
        cb6 = rootView.findViewById(R.id.cb6);
        cb7 = rootView.findViewById(R.id.cb7);
        cb8 = rootView.findViewById(R.id.cb8);
        cb9 = rootView.findViewById(R.id.cb9);
        cb10 = rootView.findViewById(R.id.cb10);
        cb11 = rootView.findViewById(R.id.cb11);
        cb12 = rootView.findViewById(R.id.cb12);
        cb13 = rootView.findViewById(R.id.cb13);
        cb14 = rootView.findViewById(R.id.cb14);
        cb15 = rootView.findViewById(R.id.cb15);
        cb16 = rootView.findViewById(R.id.cb16);
        cb17 = rootView.findViewById(R.id.cb17);
        cb18 = rootView.findViewById(R.id.cb18);
        cb19 = rootView.findViewById(R.id.cb19);
        cb20 = rootView.findViewById(R.id.cb20);
        cb21 = rootView.findViewById(R.id.cb21);
        cb22 = rootView.findViewById(R.id.cb22);
        cb23 = rootView.findViewById(R.id.cb23);
        cb24 = rootView.findViewById(R.id.cb24);

        // The other-text is cleared on every toggle, so unticking and re-ticking cb24 discards
        // anything typed, and the field is shown only while the box is ticked.
        cb24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                et_other.setText("");
                if(isChecked){
                    li_other.setVisibility(View.VISIBLE);
                }else {
                    li_other.setVisibility(View.GONE);
                }
            }
        });

        // The date and time fields are filled only through the pickers opened by these click
        // handlers.
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });

        et3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime();
            }
        });

        // A "source" extra of "observation" switches on prefill from the observation named by the
        // "observation_id" extra; any other value, or none, leaves the vehicle fields empty.
        source = getActivity().getIntent().getStringExtra("source");
        if (source != null && source.equals("observation")) {
            String observation_id = getActivity().getIntent().getStringExtra("observation_id");
            ObservationDB db = new ObservationDB(getActivity());
            Amrit_Observation observation = db.getObservationDataModel(observation_id);
            et7.setText(observation.getAsset_number());
            et6.setText(observation.getAsset_name());

            // Only the literal asset number Dummy001 shows the pick button, letting the user
            // replace it with a listed vehicle; any other number hides the button and keeps the
            // observation's asset.
            if (observation.getAsset_number().equals("Dummy001")) {
                btnPick.setVisibility(View.VISIBLE);
            } else {
                btnPick.setVisibility(View.GONE);
            }

            List<String> locationList = Arrays.asList(getResources().getStringArray(R.array.observation_location));
            // indexOf gives -1 when the observation's location is not an entry of the
            // observation_location array.
            int locationPos = locationList.indexOf(observation.getLocation());
            sp_location.setSelection(locationPos);
        }

        // Report number is "INC" followed by the current Unix time in seconds
        long seconds = System.currentTimeMillis() / 1000;
        String cDate = Long.toString(seconds);
        et1.setText("INC" + cDate);
    }

    /**
     * Checks stop at the first failure, which marks that field as required and moves focus to it,
     * so only one error shows at a time.
     */
    public boolean validation() {
        String incident_number = et1.getText().toString().trim();
        String date = et2.getText().toString().trim();
        String time = et3.getText().toString().trim();
        String location = sp_location.getSelectedItem().toString();
        String vessel = et6.getText().toString().trim();
        String vessel_number = et7.getText().toString().trim();
        String operator = et8.getText().toString().trim();
        String other = et_other.getText().toString().trim();

        if(!validate(incident_number,et1,li1)){
            return false;
        }else if(!validate(date,et2,li2)){
            return false;
        }else if(!validate(time,et3,li3)){
            return false;
        }else if(sp_location.getSelectedItemPosition()==0){
            alertDialog("Select Location");
            return false;
        }else if(!validate(vessel_number, et7, li7)){
            return false;
        }else if(!validate(vessel, et6, li6)){
            return false;
        }else if(cb24.isChecked()){
            if(!validate(other, et_other, li_other)){
                return false;
            }
        }

        // Later steps read step1Array by position: 0 incident number, 1 date, 2 time, 3 location, 4
        // category, 5 vessel, 6 vessel number, 7 vin, 8 operator, 9 other. Entries 10 and 11 exist
        // only for observation-sourced reports. Keep this order when adding fields.
        step1Array = new ArrayList<>();
        step1Array.add(""+incident_number);
        step1Array.add(""+date);
        step1Array.add(""+time);
        step1Array.add(""+location);
        // category and vin are only assigned after a vehicle is picked. Before that, an empty
        // string is stored.
        step1Array.add(category == null ? "" : category);
        step1Array.add(""+vessel);
        step1Array.add(""+vessel_number);
        step1Array.add(vin == null ? "" : vin);
        step1Array.add(""+operator);
        step1Array.add(""+other);

        // The observation is read again from the database here, so its id and log number come from
        // the stored record at validation time.
        if (source != null && source.equals("observation")) {
            String observation_id = getActivity().getIntent().getStringExtra("observation_id");
            ObservationDB db = new ObservationDB(getActivity());
            Amrit_Observation observation = db.getObservationDataModel(observation_id);
            step1Array.add(""+observation_id);
            step1Array.add(""+observation.getLog_number());
        }

        // Cleared rather than replaced, so the list object stays the same between passes while its
        // contents reflect only the current ticks.
        step1CBArray.clear();
        if(cb1.isChecked()){ step1CBArray.add(0); }
        if(cb2.isChecked()){ step1CBArray.add(1); }
        if(cb3.isChecked()){ step1CBArray.add(2); }
        if(cb4.isChecked()){ step1CBArray.add(3); }
        if(cb5.isChecked()){ step1CBArray.add(4); }
        if(cb6.isChecked()){ step1CBArray.add(5); }
        if(cb7.isChecked()){ step1CBArray.add(6); }
        if(cb8.isChecked()){ step1CBArray.add(7); }
        if(cb9.isChecked()){ step1CBArray.add(8); }
        if(cb10.isChecked()){ step1CBArray.add(9); }
        if(cb11.isChecked()){ step1CBArray.add(10); }
        if(cb12.isChecked()){ step1CBArray.add(11); }
        if(cb13.isChecked()){ step1CBArray.add(12); }
        if(cb14.isChecked()){ step1CBArray.add(13); }
        if(cb15.isChecked()){ step1CBArray.add(14); }
        if(cb16.isChecked()){ step1CBArray.add(15); }
        if(cb17.isChecked()){ step1CBArray.add(16); }
        if(cb18.isChecked()){ step1CBArray.add(17); }
        if(cb19.isChecked()){ step1CBArray.add(18); }
        if(cb20.isChecked()){ step1CBArray.add(19); }
        if(cb21.isChecked()){ step1CBArray.add(20); }
        if(cb22.isChecked()){ step1CBArray.add(21); }
        if(cb23.isChecked()){ step1CBArray.add(22); }
        if(cb24.isChecked()){ step1CBArray.add(23); }

        // At least one incident type must be ticked; with none, a toast is shown and the step
        // fails, even though step1Array has already been rebuilt.
        if(step1CBArray.size()<1){
            Toast.makeText(getActivity(), R.string.check_one_or_more_incident_type, Toast.LENGTH_SHORT).show();
            return false;
        }else {return true;}
    }

    /**
     * Opens the vehicle list with the "select" extra and request code 301, so the result comes
     * back to this fragment's onActivityResult.
     */
    private void pickVesselDialog() {
        Intent launch = new Intent(getActivity(), VehicleList.class);
        Intent i = new Intent(launch);
        i.putExtra("select", "select");
        startActivityForResult(i, 301);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, is compared with 301, so the fields change only
        // when the list screen finishes with that code.
        if (resultCode == 301) {
            String id = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(getActivity());
            // Only the first row returned for the id is used, to fill name, number and operator
            // and to keep meter, category and vin for step1Array.
            mlist = db.getVehicle(id);
            et6.setText(mlist.get(0).getAsset_name());
            et7.setText(mlist.get(0).getAsset_number());
            et8.setText(mlist.get(0).getOperator());
            meter = mlist.get(0).getOdometer();
            category = mlist.get(0).getCategory();
            vin = mlist.get(0).getAsset_code();
        }
    }

    /**
     * Returning null lets the stepper move on; a VerificationError with an empty message blocks
     * the move, and the field errors or dialog set by validation() are what the user sees.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError error;

        if (validation()) {
            error = null;
            return error;
        } else {
            error = new VerificationError("");
            return error;
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {

    }

    /**
     * Shows a single-button alert whose OK only dismisses it; it is used here for the
     * missing-location case.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getString(R.string.getting_location));
        progress_dialog.setMessage(getString(R.string.locationmsg));
        progress_dialog.setCancelable(true);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    /**
     * The data is trimmed again here, so whitespace-only input fails; on success
     * setErrorEnabled(false) removes any earlier error text from the layout.
     */
    private boolean validate(String data,EditText ed,TextInputLayout til){

        if(data.trim().isEmpty()){
            til.setError(getString(R.string.required));
            ed.requestFocus();
            return false;
        }else {
            til.setErrorEnabled(false);
            return true;
        }

    }

    /**
     * The picker opens on today's date, and the upper limit set below keeps the user from choosing
     * a future day.
     */
    private void setDate() {
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                String monthName = theMonth(month);
                int dayNumber = view.getDayOfMonth();
                String dayText;

                // Days below 10 get a leading zero: day 5 in month index 2 gives "05-Mar-"
                // followed by the year.
                if(dayNumber<10){
                    dayText = "0"+dayNumber;
                } else {
                    dayText = ""+dayNumber;
                }

                et2.setText(dayText + "-" + monthName + "-" + view.getYear());
            }
        }, year, month, day);

        pDialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // Disable future date
        pDialog.show();
    }

    private void setTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Converts the 24-hour value to 12-hour text: hour 0 gives "12:mm AM", hour 12
                // gives "12:mm PM", and hour 13 gives "01:mm PM".
                boolean ampm = (hour >= 12);
                et3.setText(String.format("%02d:%02d %s", (hour == 12 || hour == 0) ? 12 : hour % 12, minute, ampm ? "PM" : "AM"));
            }
        }, hour, minute, false);

        dialog.show();
    }

    /**
     * Takes the zero-based month from the date picker, so 0 is "Jan" and 11 is "Dec"; a value
     * outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Reverses theMonth, so "Mar" gives 2; a name not in the list, including a different letter
     * case, gives -1.
     */
    public int getMonth(String monthname) {
        List<String> monthNamees = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
        return monthNamees.indexOf(monthname);
    }
}
