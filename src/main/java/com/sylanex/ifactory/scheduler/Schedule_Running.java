/*
 * Shows the upcoming schedules as the running list: after a 3-second delay it reads them from
 * ScheduleDB, sorts them and binds them to a ScheduleAdapter in mode 1. A status click opens
 * CreateWorkOrder for that schedule's vehicle and tasks, and an item click opens the linked work
 * order in WorkOrderView when its approval fields allow it. Whenever either activity returns,
 * onActivityResult reloads the list. markCompleted takes a meter reading and completion date,
 * updates the vehicle, closes the schedule with status "2" and, for repeat type "1", inserts its
 * next cycle. mlist and scheduleAdapter are replaced on each load, and searchList only works once
 * the first load has created the adapter.
 */
package com.sylanex.ifactory.scheduler;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Schedule_Running extends Fragment {

    private View rootView;
    SharedValue shared;
    RecyclerView scheduleListView;
    /**
     * Schedules from the latest load; the sort methods reorder this list in place before it is
     * passed to the adapter.
     */
    List<Amrit_Schedule> mlist;
    TextView emptyText;
    ScheduleAdapter scheduleAdapter;
    ProgressDialog progress_dialog;
    String account_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.schedule_fragment, container, false);

        shared = new SharedValue(getActivity());

        // The literal string "null" is stored when no account id was saved.
        account_id= shared.getValue("account_id","null");

        scheduleListView = rootView.findViewById(R.id.ScheduleListView);
        LinearLayoutManager mLayout = new LinearLayoutManager(getActivity());
        scheduleListView.setLayoutManager(mLayout);

        emptyText = rootView.findViewById(R.id.empty);

        progressStuff();

        // Sort code 1 puts the newest created date first.
        initListView(1); // 1 for filter by date.

        return rootView;
    }





    /**
     * count and before come from the TextWatcher. When any characters were removed
     * or replaced, the adapter data is reset before filtering, so the filter runs over the full
     * list and not over an already narrowed one.
     */
    public void searchList(CharSequence keyword, int count, int before) {

        // The adapter exists only after the delayed load in initListView has run, so a search
        // typed before then is ignored.
        if(scheduleAdapter!=null) {
            if (before > 0) {
                scheduleAdapter.resetData();
            }

            scheduleAdapter.getFilter().filter(keyword);
        }
    }


    /**
     * Posts the load with a 3000 ms delay on a Handler created on the calling thread, so the list
     * appears after that delay. Each call builds a new adapter over a fresh mlist, which drops any
     * filter in effect. An exception anywhere in the load is caught and discarded, and the list
     * shown before stays on screen.
     */
    public  void initListView(int sorting) {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

        try {
            ScheduleDB scheduleDB = new ScheduleDB(getActivity());
            mlist = scheduleDB.getUpcomingScheduleList();


            // The empty message is decided from the raw query result, before sorting.
            if (mlist.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            // Sort code 1 sorts by created date, 2 by schedule id and 3 by vehicle number. Any other
            // value keeps the order returned by the database.
            if (sorting == 1) {
                sortByDate();
            } else if (sorting == 2) {
                sortByScheduleID();
            }

            // This is a separate if, but since codes 1 and 2 are handled above it acts as a third
            // branch.
            if (sorting == 3) {
                sortByVehicle();
            }
            scheduleAdapter = new ScheduleAdapter(getActivity(), mlist, 1); // status 1 for running
            scheduleListView.setAdapter(scheduleAdapter);

            // Event Listeners to catch status and item clicks within the adapter.

           setListViewListener();

        } catch (Exception e) {

        }
            }
        }, 3000);
    }


    /**
     * Must run after scheduleAdapter is assigned. Status clicks lead to work order creation and
     * item clicks to viewing the schedule's existing work order.
     */
    private void setListViewListener() {
        scheduleAdapter.setStatusClickListener(new ScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Only users whose "admin" value is "employee" (any case) are checked against
                // their access areas; other roles go straight on.
                if(new SharedValue(getActivity()).getValue("admin","").equalsIgnoreCase("employee")) {

                    try {
                        // Access areas are a comma-separated list matched exactly, so
                        // "workorder,vehicle" allows creation. A missing value gives the default
                        // "null", which becomes ["null"] and is refused.
                        String[] access_areas = shared.getValue("access_area", "null").split(",");

                        List<String> area = Arrays.asList(access_areas);
                        if (!area.contains("workorder")) {
                            alertDialog(getString(R.string.you_are_not_authorised_to_create_wo));
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                String row_id = scheduleAdapter.getItem(position).getmId();
                String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
                String task_list = scheduleAdapter.getItem(position).getTask_list();

                // Request code 201; onActivityResult reloads the list whatever code comes back.
                Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                intent.putExtra("schedule_row_id", row_id);
                intent.putExtra("vehicle_number", vehicle_number);
                intent.putExtra("source", "schedule");
                // String concatenation turns a null task list into the text "null".
                intent.putExtra("item", "" + task_list );
                startActivityForResult(intent, 201);

            }
        });


        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A schedule without a work order number shows the not-available alert below.
                String wo_number = scheduleAdapter.getItem(position).getWo_number();
                if (wo_number != null) {
                    WorkOrderDB wdb = new WorkOrderDB(getActivity());

                    List<Amrit_Workorder> wo_lists = wdb.getWorkorderListByNumber(wo_number);
                    if(wo_lists.size()>0){
                        // Only the first work order with this number is used. It opens when
                        // approval_request is "0", or when approval_request and approved are both
                        // "1"; any other pair shows the pending-approval alert.
                        if(wo_lists.get(0).getApproval_request().equals("0")) {
                            String wo_row_id = wo_lists.get(0).getmId();
                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);
                        }else{
                            if(wo_lists.get(0).getApproval_request().equals("1") && wo_lists.get(0).getApproved().equals("1")){
                                String wo_row_id = wo_lists.get(0).getmId();
                                Intent intent = new Intent(getActivity(), WorkOrderView.class);
                                intent.putExtra("update", "update");
                                intent.putExtra("wo_row_id", wo_row_id);
                                startActivityForResult(intent, 209);
                            }else{
                                alertDialog(getString(R.string.alert), "WO Pending for approval");
                            }
                        }

                    }else{
                        alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
                    }


                } else {
                    alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));

                }
            }
        });
    }

    /**
     * Reloads the row from the database, saves the new status and then replaces the adapter item,
     * so list and database agree. position must still point at the same row as row_id.
     */
    private void activeInactive(int position,String row_id,String value) {

        ScheduleDB scheduleDB = new ScheduleDB(getActivity());
        Amrit_Schedule schedule = scheduleDB.getScheduleModelByID(row_id);
        schedule.setStatus(value);
        scheduleDB.update(schedule);
        scheduleAdapter.updateItem(position,schedule);
    }


    /**
     * Values from the adapter item are captured before the dialog opens, so the complete handler
     * below uses them even if the list changes. The dialog needs a non-empty meter reading and
     * completion date, and a vehicle record for the schedule's vehicle number.
     */
    private void markCompleted(int position){

        String row_id = scheduleAdapter.getItem(position).getmId();
        String schedule_id = scheduleAdapter.getItem(position).getSchedule_id();
        String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
        String my_repeat_type = scheduleAdapter.getItem(position).getRepeat_type();

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());

        dialog.setCancelable(false);
        View dialogview = getLayoutInflater().inflate(R.layout.schedule_completed_dialog, null);
        dialog.setView(dialogview);

        TextInputLayout til1 = dialogview.findViewById(R.id.til1);
        TextInputLayout til2 = dialogview.findViewById(R.id.til2);

        TextView tv_schedule= dialogview.findViewById(R.id.tv_schedule_id);
        tv_schedule.setText(schedule_id);
        TextInputEditText et1 = dialogview.findViewById(R.id.et1);
        TextInputEditText et2 = dialogview.findViewById(R.id.et2);
        TextView tv_current_meter = dialogview.findViewById(R.id.current_meter);
        MaterialCheckBox meter_CB = dialogview.findViewById(R.id.meter_CB);

        // The date field opens a date picker and then a time picker, giving text in the form
        // "dd-MMM-yyyy hh:mm a".
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(et2);
            }
        });

        // No listener here, because a standard button listener would close the dialog. The real
        // handler is attached after show() so a failed validation leaves the dialog open.
        dialog.setPositiveButton(R.string.complete, null);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });

        // The vehicle's current odometer is shown for reference; it stays blank when no vehicle
        // matches the number.
        List<Amrit_Asset> assetList = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);
        if(assetList.size()>0) {
            tv_current_meter.setText(""+assetList.get(0).getOdometer());
        }

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // getButton only returns the button once the dialog has been shown, which is why this
        // follows show().
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String meter_reading = et1.getText().toString().trim();
                String completion_date = et2.getText().toString().trim();

                // validation returns true when the field is empty, so true means stop here.
                if (validation(meter_reading, et1, til1))
                    return;

                if (validation(completion_date, et2, til2))
                    return;

                List<Amrit_Asset> assetList = new VehicleDB(getActivity()).getVehicleFromSerial(vehicle_number);

                if(assetList.size()>0) {
                    // The odometer is compared and updated only when the checkbox is ticked. For
                    // example, a reading of 1200 against an odometer of 1500 shows the too-low
                    // alert and stops, while 1600 writes the new reading to the vehicle.
                    if(meter_CB.isChecked()) {
                        if (Float.parseFloat(meter_reading) < Float.parseFloat(assetList.get(0).getOdometer())) {
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        } else {
                            updateCurrentReading(assetList.get(0).getmId(),meter_reading);
                        }
                    }
                }else{
                    alertDialog(getString(R.string.vehicle_not_available));
                    return;
                }

                // The vehicle status becomes "1" through update rather than the updateWithoutSync
                // used for the odometer.
                updateVehicleStatus(assetList.get(0).getmId());


                ScheduleDB scheduleDB = new ScheduleDB(getActivity());
                // The row is read twice: new_schedule is closed with status "2" and the completion
                // details, while schedule becomes the record for the next cycle.
                Amrit_Schedule schedule = scheduleDB.getScheduleModelByID(row_id);
                Amrit_Schedule new_schedule = scheduleDB.getScheduleModelByID(row_id);
                new_schedule.setStatus("2");
                new_schedule.setCompletion_mile(meter_reading);
                new_schedule.setCompletion_date(completion_date);
                new_schedule.setCompletion_by(shared.getUserID());
                scheduleDB.update(new_schedule);


                // The cycle count moves up by one for the next record, e.g. "3" becomes "4".
                int cycle_count = Integer.parseInt(new_schedule.getCycle_count());
                cycle_count = cycle_count +1 ;
                // The next record's row id is the current Unix time in seconds.
                long tsLong = System.currentTimeMillis()/1000;
                String ts = Long.toString(tsLong);
                // Splitting "dd-MMM-yyyy hh:mm a" on whitespace leaves the date part in
                // strings[0], which becomes the last service date.
                String[] strings = completion_date.split("\\s+");

                schedule.setmId(""+ts);
                schedule.setCycle_count(""+cycle_count);
                schedule.setLast_service_reading(meter_reading);
                schedule.setLast_service_date(strings[0]);
                schedule.setStatus("1");
                schedule.setDue_soon_flag("0");
                schedule.setDue_flag("0");
                schedule.setWo_id("");
                schedule.setWo_number("");

                // Only repeat type "1" creates the next cycle. In every case the row leaves the
                // running list without a database reload.
                if(my_repeat_type.equals("1"))
                    scheduleDB.insert(schedule);
                scheduleAdapter.removeItem(position);
                alertDialog.dismiss();

            }
        });
    }


    /**
     * Looks the asset up by its row id. Failures are ignored, and the write skips sync.
     */
    private void updateCurrentReading(String row_id, String meter_reading ) {
        try {
            VehicleDB vdb = new VehicleDB(getActivity());
            Amrit_Asset asset = vdb.getVehicleData(row_id);
            asset.setOdometer(meter_reading + "");
            vdb.updateWithoutSync(asset, "5", "1");
        } catch (Exception e) {

        }
    }


    /**
     * Marks the asset with status "1" and saves it with update. Any exception, including a missing
     * asset, is discarded.
     */
    private void updateVehicleStatus(String id) {
        try {
            VehicleDB vdb = new VehicleDB(getActivity());
            Amrit_Asset asset = vdb.getVehicleData(id);
            asset.setStatus("1");
            vdb.update(asset, "5", "2");
        } catch (Exception e) {

        }
    }



    /**
     * Sorts newest first by parsing created dates as "dd-MMM-yyyy hh:mm a" in English. When either
     * date fails to parse, the two raw strings are compared in reverse order instead.
     */
    public void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Schedule>() {
            @Override
            public int compare(Amrit_Schedule p1, Amrit_Schedule p2) {
                String s1 = p1.getCreated_date();
                String s2 = p2.getCreated_date();
                try {

                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

                    Date d1 = f.parse(s1);
                    Date d2 = f.parse(s2);

                    return d2.compareTo(d1);
                } catch (Exception e) {
                    return s2.compareTo(s1);
                }
            }
        });
    }



    /**
     * Ascending and case-insensitive, with digit runs compared as numbers, so "SCH2" comes before
     * "SCH10".
     */
    public void sortByScheduleID() {
        Collections.sort(mlist, new Comparator<Amrit_Schedule>() {
            @Override
            public int compare(Amrit_Schedule u1, Amrit_Schedule u2) {
                return naturalCompare(u1.getSchedule_id(), u2.getSchedule_id(), true);
            }
        });
    }

    /**
     * Same natural ordering as the schedule id sort, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mlist, new Comparator<Amrit_Schedule>() {
            @Override
            public int compare(Amrit_Schedule u1, Amrit_Schedule u2) {
                return naturalCompare(u1.getVehicle_number(), u2.getVehicle_number(), true);
            }
        });
    }


    /**
     * Every returning activity, including a cancelled one, triggers a full reload with the
     * 3-second delay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }






    /**
     * Opens a date picker on today's date and passes the picked date to setTime, which writes the
     * final text into et.
     */
    private void setDate(TextInputEditText et) {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // selectedMonth runs from 0, which is what theMonth indexes by.
                String month = theMonth(selectedMonth);
                String day = "" + datepicker.getDayOfMonth();
                int my_day = datepicker.getDayOfMonth();
                // Single-digit days get a leading zero, so day 7 of month index 2 gives "07-Mar-"
                // followed by the year.
                if (my_day < 10) {
                    day = "0" + day;
                }
                String date = day + "-" + month + "-" + datepicker.getYear();

                setTime(date, et);

            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }


    /**
     * Alert with a title supplied by the caller; the one-argument overload always uses the alert
     * title.
     */
    private void alertDialog(String title, String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
    /**
     * Opens a 12-hour time picker set to the current time, then sets et to the date, a space and
     * the time.
     */
    private void setTime(String oDate, TextInputEditText et) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int amrit_selectedHour, int selectedMinute) {

                boolean isPM = (amrit_selectedHour >= 12);
                // Hours 0 and 12 both show as 12, so 0:05 gives "12:05 AM", 12:30 gives "12:30 PM"
                // and 13:05 gives "01:05 PM".
                String time = String.format("%02d:%02d %s", (amrit_selectedHour == 12 || amrit_selectedHour == 0) ? 12 : amrit_selectedHour % 12, selectedMinute,
                        isPM ? "PM" : "AM");
                et.setText(oDate + " " + time);
            }
        }, hour, minute, false);
        mTimePicker.show();
    }

    private void alertDialog(String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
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
     * Takes a month index from 0 to 11 and returns its English short name; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month){
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        return monthNames[month];
    }

    /**
     * Sets up a non-cancelable progress dialog with a custom indeterminate drawable; nothing in
     * this class shows it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.loading)+"....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Returns true when the value is blank, putting the required error on the layout and the focus
     * on the field. Otherwise it clears the error and returns false.
     */
    private boolean validation(String mstring,TextInputEditText key, TextInputLayout til){
        boolean boolean_item = false;
        if(mstring.trim().isEmpty()){
            til.setError(getString(R.string.required));
            key.requestFocus();
            boolean_item = true;
        }else{
            til.setErrorEnabled(false);
        }

        return boolean_item;
    }

    /**
     * Compares character by character, but treats matching runs of digits as numbers. res keeps
     * the first digit difference within a run, and a longer run wins over that difference. For
     * "a2" and "a10": the digits 2 and 1 set res to 1, the loop ends at length 2, and b still has
     * a digit, so the result is -1 and "a2" sorts first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Lower-casing uses the default locale.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int lengthA = a.length();
        int lengthB = b.length();
        int m = Math.min(lengthA, lengthB);

        // true while both strings are inside a run of digits
        boolean inNumber = false;
        int res = 0;

        for (int z = 0; z < m; z++) {
            char c = a.charAt(z);
            char c2 = b.charAt(z);
            boolean firstIsNumber = c >= '0' && c <= '9';
            boolean secondIsNumber = c2 >= '0' && c2 <= '9';

            // Inside a digit run, a string that still has a digit has the longer number and is
            // larger, e.g. "a12b" beats "a1b" when '2' meets 'b'.
            if (inNumber) {
                if (firstIsNumber && secondIsNumber) {
                    if (res == 0) {
                        res = c - c2;
                    }
                } else if (firstIsNumber) {
                    return 1;
                } else if (secondIsNumber) {
                    return -1;
                } else if (res != 0) {
                    return res;
                } else if (c != c2) {
                    return c - c2;
                } else {
                    inNumber = false;
                }
            } else if (firstIsNumber && secondIsNumber) {
                if (res == 0) {
                    res = c - c2;
                }
                inNumber = true;
            } else if (c != c2) {
                return c - c2;
            }
        }

        // The loop stopped inside a digit run: a string whose digits continue is larger, otherwise
        // the saved digit difference decides.
        if (inNumber) {
            if (lengthA > lengthB && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9') {
                return 1;
            } else if (lengthB > lengthA && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9') {
                return -1;
            } else if (res != 0) {
                return res;
            }
        }

        // When no difference was found, the shorter string comes first, and equal strings give 0.
        return lengthA - lengthB;
    }
}
