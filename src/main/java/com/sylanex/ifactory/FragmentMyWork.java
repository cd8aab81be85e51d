/*
 * Shows the user's scheduled service work for one day and lets them act on each entry. On creation
 * it loads schedules from ScheduleDB through setScheduleListByDate. That method computes each
 * schedule's due date, keeps the ones due on the chosen day in a ScheduleAdapter, and records
 * every due date in the date lists that calenderDialog turns into calendar markers. Picking a day
 * in the calendar dialog reloads the list for that day and remembers it in clickedDayCalendar,
 * which onActivityResult reuses when the update or work-order screens return. Completing an entry
 * goes through markCompleted, which validates the dialog input, updates the vehicle and schedule
 * rows and, for repeating schedules, inserts the next cycle.
 */
package com.sylanex.ifactory;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.scheduler.AddUpdateSchedule;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.scheduler.ScheduleAdapter;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;
import com.sylanex.ifactory.workorder.CreateWorkOrder;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentMyWork extends Fragment {

    TextView tv_no_data1, tv_no_data2, tv_date;
    LinearLayout select_date;
    ListView listReminder;
    RecyclerView listSchedule;
    String userEmail;
    SharedValue shared;
    private View rootView;
    /**
     * Filled by setScheduleListByDate: dateArray holds every computed due date, dateScheduleArray
     * the same schedule dates, and dateReminderArray is reset there; setCalenderEventSchedule
     * compares the three lists to pick each day's marker.
     */
    List<Date> dateArray, dateScheduleArray, dateReminderArray;
    /**
     * The day shown: today until a day is picked in the calendar dialog; onActivityResult reloads
     * the list with it.
     */
    Calendar clickedDayCalendar;
    /**
     * Replaced with a new adapter on every reload, so setListViewListener has to attach its
     * listeners again each time.
     */
    ScheduleAdapter scheduleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_work, container, false);
        tv_no_data1 = rootView.findViewById(R.id.tv_no_data1);
        tv_no_data2 = rootView.findViewById(R.id.tv_no_data2);
        select_date = rootView.findViewById(R.id.select_date);
        tv_date = rootView.findViewById(R.id.tv_date);
        listReminder = rootView.findViewById(R.id.listReminder);
        listSchedule = rootView.findViewById(R.id.listSchedule);
        LinearLayout section1 = rootView.findViewById(R.id.section1);
        LinearLayout section2 = rootView.findViewById(R.id.section2);

        shared = new SharedValue(getActivity());
        // Falls back to the text "null" when no email is stored.
        userEmail = shared.getValue("userEmail", "null");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listSchedule.setLayoutManager(layoutManager);

        // The first load uses today at midnight, the time of day the due dates are parsed with.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        clickedDayCalendar = calendar;
        setScheduleListByDate(calendar);

        // The header shows the loaded day as "dd-MMM-yyyy" with English month names, the same
        // format schedule dates are parsed with.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        tv_date.setText(dateFormat.format(calendar.getTime()));

        select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calenderDialog();
            }
        });

        // A comma-separated list of access codes: section1 needs code 1 and section2 needs code 2,
        // so "1,3" hides only section2. When the value is missing or empty, both sections stay
        // visible.
        String acc_access = new SharedValue(getActivity()).getValue("hvi_account_access", null);
        if (acc_access != null && !acc_access.equals("")) {
            List<String> selectedAccessList = ArrayUtils.toArrayList(acc_access.split(","));
            if (!selectedAccessList.contains("1")) {
                section1.setVisibility(View.GONE);
            }
            if (!selectedAccessList.contains("2")) {
                section2.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    /**
     * Rebuilds the day's list and the calendar date lists from all stored schedules. Only
     * schedules with interval type 2 or 3 are considered. A repeating one (repeat type 1) is due
     * at its last service date plus its interval; any other is due on its fixed on-date. Entries
     * whose dates or duration fail to parse are skipped by the empty catch.
     */
    private void setScheduleListByDate(Calendar calendar) {

        dateArray = new ArrayList<>();
        dateReminderArray = new ArrayList<>();
        dateScheduleArray = new ArrayList<>();

        ScheduleDB db = new ScheduleDB(getActivity());
        List<Amrit_Schedule> scheduleList = db.getScheduleList();

        List<Amrit_Schedule> filteredScheduleList = new ArrayList<>();
        for (int i = 0; i < scheduleList.size(); i++) {
            String last_service_date = scheduleList.get(i).getLast_service_date();
            String interval_type = scheduleList.get(i).getInterval_type();
            String repeat_type = scheduleList.get(i).getRepeat_type();

            if (interval_type.equals("2") || interval_type.equals("3")) {
                //after days/calender day
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar calendar1 = Calendar.getInstance();
                try {
                    Date mDate;
                    if (repeat_type.equals("1")) {
                        int interval_duration = Integer.parseInt(scheduleList.get(i).getInterval_duration());
                        String duration_unit = scheduleList.get(i).getDuration_unit();

                        calendar1.setTime(formatter.parse(last_service_date));
                        // Unit 1 counts days, 2 weeks, 3 months as 30 days and 4 years as 365
                        // days, so interval 3 with unit 2 adds 21 days. Any other unit leaves the
                        // last service date itself as the due date.
                        if (duration_unit.equals("1")) {
                            calendar1.add(Calendar.DAY_OF_MONTH, interval_duration * 1);
                        } else if (duration_unit.equals("2")) {
                            calendar1.add(Calendar.DAY_OF_MONTH, interval_duration * 7);
                        } else if (duration_unit.equals("3")) {
                            calendar1.add(Calendar.DAY_OF_MONTH, interval_duration * 30);
                        } else if (duration_unit.equals("4")) {
                            calendar1.add(Calendar.DAY_OF_MONTH, interval_duration * 365);
                        }
                        mDate = calendar1.getTime();

                    } else {
                        // One-time schedules use their stored on-date directly.
                        mDate = formatter.parse(scheduleList.get(i).getOn_date());
                    }

                    // Every parsed due date is recorded for the calendar markers, whether or not
                    // it falls on the requested day.
                    dateArray.add(mDate);
                    dateScheduleArray.add(mDate);

                    // Date.equals compares the exact millisecond value, so the requested calendar
                    // must carry the same time of day as the parsed due date for the entry to be
                    // listed.
                    if (mDate.equals(calendar.getTime())) {
                        filteredScheduleList.add(scheduleList.get(i));
                    }
                } catch (Exception ex) {

                }
            }
        }

        //sort list by created date
        Collections.sort(filteredScheduleList, new Comparator<Amrit_Schedule>() {
            @Override
            public int compare(Amrit_Schedule n1, Amrit_Schedule n2) {
                // Orders newest created first, since comparing date2 to date1 reverses the natural
                // order. If either value doesn't parse as "dd-MMM-yyyy hh:mm a", the raw strings
                // are compared in the same reversed order.
                String date1 = n1.getCreated_date();
                String date2 = n2.getCreated_date();
                try {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1_f = dateFormat.parse(date1);
                    Date date2_f = dateFormat.parse(date2);
                    return date2_f.compareTo(date1_f);
                } catch (ParseException e) {
                    return date2.compareTo(date1);
                }
            }
        });

        scheduleAdapter = new ScheduleAdapter(getActivity(), filteredScheduleList, 1);
        listSchedule.setAdapter(scheduleAdapter);

        // The empty-state text shows when nothing is due on the day.
        if (filteredScheduleList.size() == 0) {
            tv_no_data2.setVisibility(View.VISIBLE);
        } else {
            tv_no_data2.setVisibility(View.GONE);
        }

        // Needed after every reload because the adapter was just replaced.
        setListViewListener();
    }

    /**
     * Wires the adapter's two callbacks. The status control opens a work order for the entry, and
     * a row tap opens an action menu for update, complete or delete.
     */
    private void setListViewListener() {
        scheduleAdapter.setStatusClickListener(new ScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Values are read by adapter position at click time.
                String row_id = scheduleAdapter.getItem(position).getmId();
                String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
                String task_list = scheduleAdapter.getItem(position).getTask_list();

                Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                intent.putExtra("schedule_row_id", row_id);
                intent.putExtra("vehicle_number", vehicle_number);
                intent.putExtra("source", "schedule");
                // Concatenating with "" turns a null task list into the text "null".
                intent.putExtra("item", "" + task_list);
                // Request code 201 is shared with the update screen; onActivityResult reloads for
                // either without checking it.
                startActivityForResult(intent, 201);
            }
        });

        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The role string decides which actions appear; an employee loses item3.
                String admin = new SharedValue(getActivity()).getValue("admin", "");
                PopupMenu popup = new PopupMenu(getActivity(), view);
                //show icons in the popup menu
                try {
                    // Calls the menu implementation's non-public setOptionalIconsVisible through
                    // reflection so item icons are drawn. If the call fails, the error is printed
                    // and the menu shows without icons.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.schedule_action_menu, popup.getMenu());
                // The visibility changes below are made after show(), on the same Menu object the
                // popup displays.
                popup.show();

                final Menu mMenu = popup.getMenu();
                mMenu.findItem(R.id.item1);
                mMenu.findItem(R.id.item2);
                final MenuItem item3 = mMenu.findItem(R.id.item3);
                final MenuItem item4 = mMenu.findItem(R.id.item4);
                final MenuItem item5 = mMenu.findItem(R.id.item5);

                // item4 and item5 are always hidden here; item1 and item2 are looked up but left
                // as inflated.
                item4.setVisible(false);
                item5.setVisible(false);
                if (admin.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row id is taken when an item is chosen, before any removal shifts
                        // positions.
                        final String rowId = scheduleAdapter.getItem(position).getmId();
                        // The action is chosen by the menu item's order value from the inflated
                        // menu: 3 deletes, 1 updates and 2 completes. Any other order only closes
                        // the menu.
                        if (item.getOrder() == 3) {
                            //call delete method
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder.setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The row leaves the list first, then the stored
                                            // record is deleted by the id captured above.
                                            scheduleAdapter.removeItem(position);
                                            new ScheduleDB(getActivity()).delete(rowId);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                        } else if (item.getOrder() == 1) {
                            //call update method
                            Intent intent = new Intent(new Intent(getActivity(), AddUpdateSchedule.class));
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", rowId);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 2) {
                            //call complete dialog
                            markCompleted(position);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows the completion dialog for one list entry and records the completion once its meter and
     * date pass validation. The vehicle is looked up by the entry's vehicle number; without a
     * match nothing is saved and an alert is shown.
     */
    private void markCompleted(final int position) {
        final String schedule_rowId = scheduleAdapter.getItem(position).getmId();
        final String schedule_Id = scheduleAdapter.getItem(position).getSchedule_id();
        final String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
        final String repeat_type = scheduleAdapter.getItem(position).getRepeat_type();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable, so it closes only through Cancel or a successful completion.
        builder.setCancelable(false);
        View view = this.getLayoutInflater().inflate(R.layout.schedule_completed_dialog, null);
        builder.setView(view);

        final TextInputLayout til1 = view.findViewById(R.id.til1);
        final TextInputLayout til2 = view.findViewById(R.id.til2);
        TextView curr_meter = view.findViewById(R.id.current_meter);
        final MaterialCheckBox meter_CB = view.findViewById(R.id.meter_CB);
        final TextView tv_schedule_id = view.findViewById(R.id.tv_schedule_id);

        tv_schedule_id.setText(schedule_Id);

        final TextInputEditText et1 = view.findViewById(R.id.et1);
        final TextInputEditText et2 = view.findViewById(R.id.et2);
        // Tapping the date field chains a date picker and a time picker that together fill it as
        // "dd-MMM-yyyy hh:mm a".
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(et2);
            }
        });

        // Registered with a null listener and replaced after show(), so a failed check doesn't
        // dismiss the dialog.
        builder.setPositiveButton(R.string.complete, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        // Shows the vehicle's stored odometer as the current reading when the vehicle exists.
        VehicleDB vehicleDB = new VehicleDB(getActivity());
        List<Amrit_Asset> vehicleList = vehicleDB.getVehicleFromSerial(vehicle_number);
        if (vehicleList.size() > 0) {
            Amrit_Asset model = vehicleList.get(0);
            curr_meter.setText("" + model.getOdometer());
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show(), so this order is required.
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String meter = et1.getText().toString().trim();
                String completed_date = et2.getText().toString().trim();
                // isBlank returns true for a blank value, so the nested checks proceed only
                // when both the meter and the date are filled. Each failure marks its own field
                // and leaves the dialog open.
                if (!isBlank(meter, et1, til1)) {
                    if (!isBlank(completed_date, et2, til2)) {
                        VehicleDB vehicleDB = new VehicleDB(getActivity());
                        List<Amrit_Asset> vehicleList = vehicleDB.getVehicleFromSerial(vehicle_number);
                        if (vehicleList.size() > 0) {
                            // With the box checked, the entered reading must not go below the
                            // stored odometer: a stored 1500 with 1200 entered shows an alert and
                            // keeps the dialog open.
                            if (meter_CB.isChecked()) {
                                //update new odometer
                                if (Float.parseFloat(meter) < Float.parseFloat(vehicleList.get(0).getOdometer())) {
                                    alertDialog(getString(R.string.meter_reading_less));
                                    return;
                                }
                                updateCurrentReading(vehicleList.get(0).getmId(), meter);
                            }
                            //update vehicle status
                            updateVehicleStatus(vehicleList.get(0).getmId());

                            //update schedule
                            ScheduleDB db = new ScheduleDB(getActivity());
                            // The next cycle is built from a copy read by its own lookup before
                            // model is changed below; its id, reading, dates and flags are then
                            // reset.
                            Amrit_Schedule next_model = db.getScheduleModelByID(schedule_rowId);
                            Amrit_Schedule model = db.getScheduleModelByID(schedule_rowId);
                            // Status 2 marks this cycle as completed, together with the reading,
                            // the date and time, and the user who completed it.
                            model.setStatus("2");
                            model.setCompletion_mile(meter);
                            model.setCompletion_date(completed_date);
                            model.setCompletion_by(shared.getUserID());
                            db.update(model);

                            //create new instance for next cycle
                            int previous_cycle_count = Integer.parseInt(model.getCycle_count());
                            int new_cycle_count = previous_cycle_count + 1;
                            long time = System.currentTimeMillis() / 1000;
                            String timestamp = Long.toString(time);
                            String[] parts = completed_date.split("\\s+");
                            // The next instance gets a new id from the current time in seconds, so
                            // it is stored as a separate row from the completed one.
                            next_model.setmId("" + timestamp);
                            next_model.setCycle_count("" + new_cycle_count);
                            next_model.setLast_service_reading(meter);
                            // completed_date holds "dd-MMM-yyyy hh:mm a"; splitting on whitespace
                            // keeps the date part, which setScheduleListByDate later parses to
                            // compute the next due date.
                            next_model.setLast_service_date(parts[0]);
                            // The new cycle starts at status 1 with its due flags and work-order
                            // link cleared.
                            next_model.setStatus("1");
                            next_model.setDue_soon_flag("0");
                            next_model.setDue_flag("0");
                            next_model.setWo_id("");
                            next_model.setWo_number("");
                            // Only repeating schedules get a next cycle; a one-time schedule ends
                            // with the completed row.
                            if (repeat_type.equals("1")) {
                                db.insert(next_model);
                            }
                            // The list shows the completed model in place; the inserted next cycle
                            // appears only on a later reload.
                            scheduleAdapter.updateItem(position, model);
                            alertDialog.dismiss();

                        } else {
                            alertDialog(getString(R.string.vehicle_not_available));
                            return;
                        }
                    } else return;
                } else return;
            }
        });
    }

    /**
     * Stores the entered reading as the vehicle's odometer. Any failure is swallowed, so the
     * completion still goes on.
     */
    private void updateCurrentReading(String vehicle_rowId, String meter) {
        try {
            VehicleDB db = new VehicleDB(getActivity());
            Amrit_Asset model = db.getVehicleData(vehicle_rowId);
            model.setOdometer("" + meter);
            db.updateWithoutSync(model, "5", "1");
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the vehicle's status to 1 after a completion; exceptions are ignored as in
     * updateCurrentReading.
     */
    private void updateVehicleStatus(String vehicleId) {
        try {
            VehicleDB db = new VehicleDB(getActivity());
            Amrit_Asset model = db.getVehicleData(vehicleId);
            model.setStatus("1");
            db.update(model, "5", "2");
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a calendar dialog whose days are marked from the due dates of the last load. Picking a
     * day closes the dialog and reloads the list for that day.
     */
    private void calenderDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View view = this.getLayoutInflater().inflate(R.layout.calender_dialog, null);
        builder.setView(view);

        CalendarView calendar = view.findViewById(R.id.calendarView);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        calendar.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                // alertDialog is effectively final, which lets this listener, created after it,
                // close the dialog.
                alertDialog.dismiss();
                // The picked day is remembered so onActivityResult reloads the same day.
                clickedDayCalendar = eventDay.getCalendar();

                setScheduleListByDate(clickedDayCalendar);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                tv_date.setText(dateFormat.format(clickedDayCalendar.getTime()));
            }
        });
        // Markers come from the date lists filled by the most recent setScheduleListByDate call,
        // which onCreateView always makes first.
        setCalenderEventSchedule(calendar);
    }

    /**
     * Builds one calendar marker per recorded due date. Dates in both the reminder and schedule
     * lists get the two-dot icon, reminder-only dates get the blue dot, and all others get the red
     * dot. A date recorded twice adds two markers.
     */
    private void setCalenderEventSchedule(CalendarView calendar) {
        List<EventDay> events = new ArrayList<>();
        for (int i = 0; i < dateArray.size(); i++) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(dateArray.get(i));

            if (dateReminderArray.contains(dateArray.get(i)) && (dateScheduleArray.contains(dateArray.get(i)))) {
                events.add(new EventDay(calendar1, R.drawable.ic_dot_two, Color.parseColor("#228B22")));
            } else if (dateReminderArray.contains(dateArray.get(i))) {
                events.add(new EventDay(calendar1, R.drawable.ic_dot_blue, Color.parseColor("#228B22")));
            } else {
                events.add(new EventDay(calendar1, R.drawable.ic_dot_red, Color.parseColor("#228B22")));
            }
        }
        calendar.setEvents(events);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(Menu.NONE, v.getId(), 0, R.string.update);
        menu.add(Menu.NONE, v.getId(), 2, R.string.start_inspection);
        SharedValue shared = new SharedValue(getActivity());
        String admin = shared.getValue("admin", "");
        if (admin.equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        }
    }

    /**
     * Opens a date picker starting on today. Once a date is set, it is formatted as "dd-MMM-yyyy"
     * and the time picker is opened for the same field.
     */
    private void setDate(final TextInputEditText et) {
        Calendar calendar2 = Calendar.getInstance();
        int year = calendar2.get(Calendar.YEAR);
        int month = calendar2.get(Calendar.MONTH);
        int day = calendar2.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, matching the array in theMonth.
                String monthName = theMonth(monthOfYear);
                int pickedDay = view.getDayOfMonth();
                String d2;
                // Days below 10 get a leading zero, so 7 becomes "07".
                if (pickedDay < 10) {
                    d2 = Integer.toString(pickedDay);
                    d2 = "0" + d2;
                } else {
                    d2 = Integer.toString(pickedDay);
                }
                d2 += "-" + monthName + "-" + view.getYear();
                setTime(d2, et);
            }
        }, year, month, day);

        // The minimum date is the current moment, so days before today can't be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Shows a 12-hour time picker at the current time and writes the date plus the formatted time
     * into the field.
     */
    private void setTime(final String oDate, final TextInputEditText et) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;

        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                final boolean isPM = (selectedHour >= 12);
                // Hours 0 and 12 show as 12 and others as the hour modulo 12, so 0 gives "12:mm
                // AM", 13 gives "01:mm PM" and 12 gives "12:mm PM".
                final String formattedTime = String.format("%02d:%02d %s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "PM" : "AM");

                et.setText(oDate + " " + formattedTime);
            }
        }, hour, minute, false);
        mTimePicker.show();

    }

    /**
     * Maps a zero-based month index to its English short name, 0 to "Jan" and 11 to "Dec"; values
     * outside 0 to 11 throw ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Returns true when the value is blank after trimming, after showing the required error on the
     * layout and focusing the field. Otherwise it clears the error and returns false.
     */
    private boolean isBlank(String value, TextInputEditText et, TextInputLayout til) {
        if (value.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Shows a simple alert whose single OK button only dismisses it.
     */
    private void alertDialog(String mssg) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(mssg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int arg1) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Reloads the list for the last picked day whenever the update or work-order screen returns,
     * whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //reload schedule
        setScheduleListByDate(clickedDayCalendar);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
