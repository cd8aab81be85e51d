/*
 * Shows the locally stored schedules that fall due on one chosen day, opening on today, and lets
 * the user act on each one. setScheduleListByDate computes every schedule's due date, keeps the
 * ones that match the day and hands them to a fresh ScheduleAdapter. It also refills the due-date
 * lists that calenderDialog later reads to mark days on the calendar. Tapping a row's status opens
 * CreateWorkOrder, and the row menu edits, deletes or completes the schedule. Completing writes
 * the completion onto the record, updates the vehicle and, for a recurring schedule, inserts the
 * next cycle. syncData and returning from a started activity both rebuild the list.
 */
package com.sylanex.ifactory.workorder;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.scheduler.AddUpdateSchedule;
import com.sylanex.ifactory.scheduler.Amrit_Schedule;
import com.sylanex.ifactory.scheduler.ScheduleAdapter;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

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
import java.util.concurrent.ExecutorService;

/**
 * The adapter and date lists are replaced on every reload, so code that reads them must run after
 * setScheduleListByDate.
 */
public class UpcomingWO extends BaseActivity {

    /**
     * dateArray and dateScheduleArray get every computed due date on each reload, not only the
     * shown day's, so the calendar can mark all due days; nothing in this class adds to
     * dateReminderArray.
     */
    List<Date> dateArray, dateReminderArray, dateScheduleArray;

    RecyclerView listSchedule;
    ListView listReminder;
    TextView tv_no_data1, tv_no_data2, tv_date;
    /**
     * The day whose schedules are shown; onActivityResult reloads with it so the list stays on the
     * user's chosen day.
     */
    Calendar clickedDayCalendar;
    SharedValue shared;
    String account_id;
    ScheduleAdapter scheduleAdapter;
    LinearLayout select_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming_wo);

        tv_no_data1 = findViewById(R.id.tv_no_data1);
        tv_no_data2 = findViewById(R.id.tv_no_data2);
        select_date = findViewById(R.id.select_date);
        tv_date = findViewById(R.id.tv_date);
        listReminder = findViewById(R.id.listReminder);
        listSchedule = findViewById(R.id.listSchedule);
        LinearLayout section1 = findViewById(R.id.section1);
        LinearLayout section2 = findViewById(R.id.section2);

        shared = new SharedValue(this);
        // The "null" default is a literal string, so account_id is never Java null.
        account_id = shared.getValue("account_id", "null");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listSchedule.setLayoutManager(mLayoutManager);

        // The list is built for today before the first sync, so stored data shows at once and
        // syncData reloads it again when the cloud sync ends.
        Calendar cal = Calendar.getInstance();
        clickedDayCalendar = cal;
        setScheduleListByDate(cal);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        tv_date.setText(dateFormat.format(cal.getTime()));

        select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calenderDialog();
            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });

        syncData();


        // amrit_account_access is a comma-separated list; "1" keeps section1 and "2" keeps
        // section2. When the value is missing or empty both sections stay visible.
        String account_access = new SharedValue(this).getValue("amrit_account_access", null);
        if ((account_access != null) && (!account_access.equals(""))) {
            List<String> account_access_list = ArrayUtils.toArrayList(account_access.split(","));
            if (!account_access_list.contains("1")) {
                section1.setVisibility(View.GONE);
            }
            if (!account_access_list.contains("2")) {
                section2.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Rebuilds the schedule list for one day: it recomputes every stored schedule's due date,
     * keeps those whose day matches, sorts them newest-created first and binds a new adapter. The
     * listeners are set again at the end because they belong to the adapter instance being
     * replaced.
     */
    private void setScheduleListByDate(Calendar selectedDate) {
        dateArray = new ArrayList<>();
        dateReminderArray = new ArrayList<>();
        dateScheduleArray = new ArrayList<>();

        ScheduleDB scheduleDB = new ScheduleDB(this);
        List<Amrit_Schedule> scheduleList = scheduleDB.getScheduleList();
        List<Amrit_Schedule> newScheduleList = new ArrayList<>();

        for (int k = 0; k < scheduleList.size(); k++) {
            String last_service_date = scheduleList.get(k).getLast_service_date();
            String interval_type = scheduleList.get(k).getInterval_type();
            String repeat_type = scheduleList.get(k).getRepeat_type();
            // Only interval types "2" and "3" get a due date; every other schedule is left out of
            // both the list and the calendar dots.
            if (interval_type.equals("2") || (interval_type.equals("3"))) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();


                try {
                    Date dueDate;
                    // Repeat type "1" takes last service date plus the interval. Any other repeat
                    // type uses its fixed on_date.
                    if (repeat_type.equals("1")) {

                        // A non-numeric duration or an unparseable date throws here, and the empty
                        // catch below then drops the whole schedule.
                        int duration = Integer.parseInt(scheduleList.get(k).getInterval_duration());
                        String duration_unit = scheduleList.get(k).getDuration_unit();
                        c.setTime(dateFormat.parse(last_service_date));

                        // Units are approximated in days: "1" days, "2" weeks of 7, "3" months of
                        // 30, "4" years of 365. For example, duration 3 with unit "2" adds 21
                        // days. An unknown unit adds nothing, so the due date is the last service
                        // date.
                        if (duration_unit.equals("1")) {
                            c.add(Calendar.DATE, duration);
                        } else if (duration_unit.equals("2")) {
                            int day = duration * 7;
                            c.add(Calendar.DATE, day);
                        } else if (duration_unit.equals("3")) {
                            int day = duration * 30;
                            c.add(Calendar.DATE, day);
                        } else if (duration_unit.equals("4")) {
                            int day = duration * 365;
                            c.add(Calendar.DATE, day);
                        }
                        dueDate = c.getTime();

                    } else {
                        dueDate = dateFormat.parse(scheduleList.get(k).getOn_date());
                    }

                    // Added only after the date has parsed, so a schedule that throws never gets a
                    // calendar dot.
                    dateArray.add(dueDate);
                    dateScheduleArray.add(dueDate);

                    // The match is by day: a parsed due date falls at midnight, while the
                    // selected date may hold any time of that day.
                    if (dateFormat.format(dueDate).equals(dateFormat.format(selectedDate.getTime()))) {
                        newScheduleList.add(scheduleList.get(k));
                    }

                } catch (Exception e) {
                }
            }
        }

        //Sorting List by Created date
        Collections.sort(newScheduleList, new Comparator<Amrit_Schedule>() {
            @Override
            public int compare(Amrit_Schedule o1, Amrit_Schedule o2) {

                // Created dates are parsed as "dd-MMM-yyyy hh:mm a"; date2 is compared to date1 so
                // later creations come first.
                String o1date = o1.getCreated_date();
                String o2date = o2.getCreated_date();

                try {
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = formatter.parse(o1date);
                    Date date2 = formatter.parse(o2date);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared in reverse,
                    // which orders by text rather than by time.
                    return o2date.compareTo(o1date);
                }
            }
        });

        // The third argument is passed to ScheduleAdapter unchanged.
        scheduleAdapter = new ScheduleAdapter(this, newScheduleList, 1);
        listSchedule.setAdapter(scheduleAdapter);

        // tv_no_data2 is shown only when no schedule falls on the chosen day.
        if (newScheduleList.size() == 0)
            tv_no_data2.setVisibility(View.VISIBLE);
        else
            tv_no_data2.setVisibility(View.GONE);

        setListViewListener();
    }

    /**
     * Wires two handlers to the current adapter: a status tap that opens CreateWorkOrder for that
     * schedule, and a row tap that opens an action popup.
     */
    private void setListViewListener() {
        scheduleAdapter.setStatusClickListener(new ScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Values are read by position from the adapter at tap time, so they follow the
                // list as it is now.
                String row_id = scheduleAdapter.getItem(position).getmId();
                String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
                String task_list = scheduleAdapter.getItem(position).getTask_list();


                Intent in = new Intent(UpcomingWO.this, CreateWorkOrder.class);
                in.putExtra("schedule_row_id", row_id);
                in.putExtra("vehicle_number", vehicle_number);
                in.putExtra("source", "schedule");
                // Prefixing with "" turns a null task list into the text "null" instead of passing
                // null.
                in.putExtra("item", "" + task_list);
                // Request code 201 is shared with the edit screen; onActivityResult reloads the
                // list whatever the code or result.
                startActivityForResult(in, 201);
            }
        });

        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The role is read on each tap, so a change in the stored value applies to the
                // next popup.
                SharedValue shared = new SharedValue(UpcomingWO.this);
                String admin = shared.getValue("admin", "");

                //creating a popup menu
                PopupMenu popup = new PopupMenu(UpcomingWO.this, view);

                // force the popup menu to show item icons
                try {
                    // Calls the menu's hidden setOptionalIconsVisible through reflection. On any
                    // failure the stack trace is printed and the popup still shows, only without
                    // icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.schedule_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);
                MenuItem item5 = menu.findItem(R.id.item5);

                // item4 and item5 are always hidden here; item3 is also hidden when the stored
                // role is "employee", compared ignoring case.
                item4.setVisible(false);
                item5.setVisible(false);

                if (admin.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String row_id = scheduleAdapter.getItem(position).getmId();

                        // Actions are chosen by the menu item's order value from the XML resource,
                        // not by its id: 3 deletes, 1 edits, 2 completes.
                        if (item.getOrder() == 3) {
                            // Delete
                            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(UpcomingWO.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // The row leaves the adapter first and then the
                                                    // database record, both using the position and id
                                                    // taken when the menu item was picked.
                                                    scheduleAdapter.removeItem(position);
                                                    ScheduleDB scheduleDB = new ScheduleDB(UpcomingWO.this);
                                                    scheduleDB.delete(row_id);
                                                    Toast.makeText(UpcomingWO.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            alertDialog.show();

                        } else if (item.getOrder() == 1) {
                            // Edit
                            Intent i = new Intent(new Intent(UpcomingWO.this, AddUpdateSchedule.class));
                            // The update screen gets the schedule's row id and receives the same
                            // 201 request code, so the list is reloaded on return.
                            i.putExtra("source", "update");
                            i.putExtra("row_id", row_id);
                            startActivityForResult(i, 201);

                        } else if (item.getOrder() == 2) {
                            markCompleted(position);
                        }

                        return true;
                    }
                });
            }
        });
    }

    /**
     * Opens a completion dialog asking for a meter reading and a date-time. On success it marks
     * the record completed and updates the vehicle. When repeat type is "1" it also inserts a copy
     * as the next cycle.
     */
    private void markCompleted(int position) {
        // Completed Schedule Record
        String id = scheduleAdapter.getItem(position).getmId();
        String schedule_id = scheduleAdapter.getItem(position).getSchedule_id();
        String vehicle_number = scheduleAdapter.getItem(position).getVehicle_number();
        String repeat_type = scheduleAdapter.getItem(position).getRepeat_type();


        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.schedule_completed_dialog, null);
        alertDialog.setView(dialog);

        TextView tv_schedule_id = dialog.findViewById(R.id.tv_schedule_id);
        TextInputLayout til1 = dialog.findViewById(R.id.til1);
        TextInputLayout til2 = dialog.findViewById(R.id.til2);
        TextView currentMeter = dialog.findViewById(R.id.current_meter);
        MaterialCheckBox meter_CB = dialog.findViewById(R.id.meter_CB);
        TextInputEditText et1 = dialog.findViewById(R.id.et1);
        TextInputEditText et2 = dialog.findViewById(R.id.et2);

        // The schedule id is only shown as text; the record itself is found later by the row id in
        // id.
        tv_schedule_id.setText(schedule_id);


        // The date field is filled only through the date and time pickers, giving "dd-MMM-yyyy
        // hh:mm AM/PM".
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(et2);
            }
        });

        // A null listener is passed so the button exists; its real handler is attached after show.
        alertDialog.setPositiveButton(R.string.complete, null);
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });


        // The vehicle's current odometer is shown for reference; if no vehicle matches the number,
        // the field keeps its layout text.
        VehicleDB vehicleDB = new VehicleDB(this);
        List<Amrit_Asset> vehicleListCurrent = vehicleDB.getVehicleFromSerial(vehicle_number);

        if (vehicleListCurrent.size() > 0)
            currentMeter.setText("" + vehicleListCurrent.get(0).getOdometer());

        final AlertDialog completeDialog = alertDialog.create();
        completeDialog.show();

        // Overriding the handler after show keeps the dialog open when validation fails
        Button positiveButton = completeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, and validation stops at the first empty one with an
                // error on that field.
                String meterS = et1.getText().toString().trim();
                String dateS = et2.getText().toString().trim();

                if (validation(meterS, et1, til1)) return;
                if (validation(dateS, et2, til2)) return;

                // The vehicle is looked up again on submit rather than reusing the earlier list,
                // so its odometer is current when compared.
                List<Amrit_Asset> list = vehicleDB.getVehicleFromSerial(vehicle_number);
                if (list.size() > 0) {

                    // The reading is checked against the stored odometer and saved to the vehicle
                    // only when the checkbox is ticked. A lower value shows an alert and leaves
                    // the dialog open without saving anything.
                    if (meter_CB.isChecked()) {
                        float enterValue = Float.parseFloat(meterS);
                        float currentValue = Float.parseFloat(list.get(0).getOdometer());

                        if (enterValue < currentValue) {
                            alertDialog(getString(R.string.meter_reading_less));
                            return;
                        } else {
                            String asset_row_id = list.get(0).getmId();
                            updateCurrentReading(asset_row_id, meterS);
                        }
                    }

                    // The vehicle status is updated on every completion, whether or not the
                    // reading was saved.
                    String asset_row_id = list.get(0).getmId();
                    updateVehicleStatus(asset_row_id);

                    ScheduleDB scheduleDB = new ScheduleDB(UpcomingWO.this);
                    // The same record is fetched twice: the first object becomes the next cycle
                    // and the second the completed record, so their setters change different
                    // objects.
                    Amrit_Schedule nextSchedule = scheduleDB.getScheduleModelByID(id);

                    Amrit_Schedule completedSchedule = scheduleDB.getScheduleModelByID(id);
                    // Status "2" marks the record completed, with the reading, the chosen
                    // date-time and the current user id.
                    completedSchedule.setStatus("2");
                    completedSchedule.setCompletion_mile(meterS);
                    completedSchedule.setCompletion_date(dateS);
                    completedSchedule.setCompletion_by(shared.getUserID());
                    scheduleDB.update(completedSchedule);

                    // New recurring Schedule Record
                    int cycle_count = Integer.parseInt(completedSchedule.getCycle_count()) + 1;
                    // The next cycle's row id is the current time in whole seconds.
                    String timestamp = Long.toString(System.currentTimeMillis() / 1000);

                    // dateS looks like "05-Jan-2025 02:30 PM"; splitting on whitespace keeps only
                    // the "dd-MMM-yyyy" part, the same format setScheduleListByDate parses as the
                    // last service date.
                    String[] dateRecord = dateS.split("\\s+");

                    // The next cycle restarts from this completion: cycle count plus one, last
                    // service set to this reading and date, status "1", due flags cleared and work
                    // order fields emptied.
                    nextSchedule.setmId("" + timestamp);
                    nextSchedule.setCycle_count("" + cycle_count);
                    nextSchedule.setLast_service_reading(meterS);
                    nextSchedule.setLast_service_date(dateRecord[0]);
                    nextSchedule.setStatus("1");
                    nextSchedule.setDue_soon_flag("0");
                    nextSchedule.setDue_flag("0");
                    nextSchedule.setWo_id("");
                    nextSchedule.setWo_number("");

                    // A one-time schedule gets no next record. In both cases the completed record
                    // is saved and shown in place of the row.
                    if (repeat_type.equals("1"))    // For Recurring Task
                        scheduleDB.insert(nextSchedule);

                    scheduleAdapter.updateItem(position, completedSchedule);
                    completeDialog.dismiss();

                } else {
                    alertDialog(getString(R.string.vehicle_not_available));
                }
            }
        });
    }

    /**
     * Writes the entered reading as the vehicle's odometer; any error, such as a missing vehicle
     * row, is swallowed and the completion still goes on.
     */
    private void updateCurrentReading(String asset_row_id, String enteredMileValue) {
        try {
            VehicleDB vehicleDB = new VehicleDB(this);
            Amrit_Asset amrit_asset = vehicleDB.getVehicleData(asset_row_id);
            amrit_asset.setOdometer("" + enteredMileValue);
            vehicleDB.updateWithoutSync(amrit_asset, "5", "1");
        } catch (Exception e) {
        }
    }

    /**
     * Sets the vehicle's status to "1" and saves it with update; errors are swallowed like
     * updateCurrentReading's.
     */
    private void updateVehicleStatus(String asset_row_id) {
        try {
            VehicleDB vehicleDB = new VehicleDB(this);
            Amrit_Asset amrit_asset = vehicleDB.getVehicleData(asset_row_id);
            amrit_asset.setStatus("1");
            vehicleDB.update(amrit_asset, "5", "2");
        } catch (Exception e) {
        }
    }

    /**
     * Shows a calendar in a dialog; tapping a day closes it, makes that day the chosen one,
     * reloads the list and updates the date label.
     */
    private void calenderDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setCancelable(false);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.calender_dialog, null);
        alertDialog.setView(dialog);

        CalendarView calendarView = dialog.findViewById(R.id.calendarView);

        alertDialog.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });

        final AlertDialog calendarDialog = alertDialog.create();
        calendarDialog.show();


        // The listener is set after show; the chosen Calendar is kept in clickedDayCalendar so
        // returning from another screen reloads the same day.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                calendarDialog.dismiss();
                clickedDayCalendar = eventDay.getCalendar();
                setScheduleListByDate(clickedDayCalendar);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                tv_date.setText(dateFormat.format(clickedDayCalendar.getTime()));
            }
        });

        // Dots come from dateArray as last filled by setScheduleListByDate, so they cover every
        // due date, not just the chosen day's.
        setCalenderEventSchedule(calendarView);
    }

    /**
     * Builds one EventDay per stored due date. The icon depends on whether the date is in the
     * reminder list, the schedule list or both, and all use the same green colour.
     */
    private void setCalenderEventSchedule(CalendarView calendarView) {

        List<EventDay> events = new ArrayList<>();
        for (int k = 0; k < dateArray.size(); k++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateArray.get(k));

            // contains compares Date values, so a date counts as in both lists only when the
            // instants are equal.
            if (dateReminderArray.contains(dateArray.get(k)) && dateScheduleArray.contains(dateArray.get(k))) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_two, Color.parseColor("#228B22")));

            } else if (dateReminderArray.contains(dateArray.get(k))) {
                events.add(new EventDay(calendar, R.drawable.ic_dot_blue, Color.parseColor("#228B22")));

            } else {
                events.add(new EventDay(calendar, R.drawable.ic_dot_red, Color.parseColor("#228B22")));
            }
        }
        calendarView.setEvents(events);
    }

    /**
     * Builds a context menu whose items all share the view's id and differ only by order: 0
     * update, 2 start inspection and, only for a stored role of "admin" compared ignoring case, 1
     * delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(Menu.NONE, v.getId(), 0, R.string.update);
        menu.add(Menu.NONE, v.getId(), 2, R.string.start_inspection);
        SharedValue shared = new SharedValue(this);
        String admin = shared.getValue("admin", "");
        if (admin.equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        }
    }

    /**
     * Opens a date picker starting on today, then passes the chosen day as "dd-MMM-yyyy" to
     * setTime. For example, day 5 of month index 0 gives "05-Jan-" followed by the year.
     */
    private void setDate(TextInputEditText et) {
        final Calendar myCalendar = Calendar.getInstance();
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                String theMonth = theMonth(selectedmonth);
                String day = view.getDayOfMonth() + "";
                if (view.getDayOfMonth() < 10) {
                    day = "0" + day;
                }
                String oDate = day + "-" + theMonth + "-" + view.getYear();
                setTime(oDate, et);
            }
        }, year, month, day);
        // Days before today cannot be picked, so a completion date is never in the past.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    /**
     * Opens a 12-hour time picker starting at the current time and writes the date plus the
     * formatted time into the field.
     */
    private void setTime(String oDate, TextInputEditText et) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                // Converts 24-hour values to a 12-hour clock: hour 0 becomes "12:05 AM", hour 12
                // "12:05 PM" and hour 13 "01:05 PM".
                boolean isPM = (sHour >= 12);
                String timeSet = String.format("%02d:%02d %s", (sHour == 12 || sHour == 0) ? 12 : sHour % 12,
                        sMinute, isPM ? "PM" : "AM");
                et.setText(oDate + " " + timeSet);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * month is zero-based as the DatePicker gives it, 0 to 11; any other value throws an index
     * error. The English short names match the "MMM" pattern parsed with Locale.ENGLISH.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * With a network, shows a blocking progress dialog, starts scheduleSync and polls its executor
     * until it finishes, then reloads today's schedules. Without a network, it only shows an
     * alert.
     */
    private void syncData() {
        boolean isConnected = new NetworkCheck(this).isNetworkAvailable();
        if (isConnected) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // The dialog and timer are also kept in syncDialog and syncTimer.
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            ScheduleDB scheduleDB = new ScheduleDB(this);
            final ExecutorService sync = scheduleDB.scheduleSync();

            // The refresh runs once scheduleSync has finished, checked every two seconds. It
            // happens only while the progress dialog is still showing, and it always reloads for
            // today's date.
            syncTimer = new CountDownTimer(2 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {

                    // If the executor has not terminated, start() restarts the same two-second
                    // timer, so it polls until it has.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        Calendar cal = Calendar.getInstance();
                        setScheduleListByDate(cal);
                    }
                }
            }.start();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Returns true when the field is empty and false when it has text, so callers return on true;
     * on empty it sets a required error and focuses the field, otherwise it clears the error.
     */
    private boolean validation(String data, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (data.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Shows a message with a single OK button; the dialog stays open behind it.
     */
    private void alertDialog(String title) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(title);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt for the chosen day before the superclass call, for every request and
        // result code, so edits, deletions and new work orders show on return.
        setScheduleListByDate(clickedDayCalendar);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
