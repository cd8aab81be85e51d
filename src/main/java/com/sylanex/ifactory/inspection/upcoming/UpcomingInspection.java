/*
 * Shows the inspection schedule saved in the local ReminderDB for one chosen day and lets the user
 * start an inspection or close a reminder directly. onCreate builds the screen, starts a cloud
 * sync, and loads today's entries at once. setScheduleListByDate rebuilds the shared date lists,
 * the adapter and its listeners, so any reload goes through it. The calendar dialog, the sync
 * timer and the result of a started inspection all reload it, using clickedDayCalendar when a day
 * was picked. The dialog's day dots come from the date lists filled by the last reload.
 */
package com.sylanex.ifactory.inspection.upcoming;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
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
 * Screen for inspection reminders; clickedDayCalendar stays null until a valid day is picked in
 * the calendar dialog.
 */
public class UpcomingInspection extends BaseActivity {
    TextView tv_date, tv_no_data1, tv_no_data2;
    LinearLayout select_date;
    SharedValue shared;
    ListView listReminder;
    RecyclerView listSchedule;
    String account_id;
    ReminderAdapter reminderAdapter;
    Calendar clickedDayCalendar;
    /**
     * Filled only by setScheduleListByDate and read by setCalenderEventSchedule, so the dots show
     * the data of the latest reload.
     */
    List<Date> dateReminderArray, dateArray, dateScheduleArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming_wo);
        TextView title = findViewById(R.id.title);
        title.setText("Inspection Reminder");
        tv_no_data1 = findViewById(R.id.tv_no_data1);
        tv_no_data2 = findViewById(R.id.tv_no_data2);
        select_date = findViewById(R.id.select_date);
        tv_date = findViewById(R.id.tv_date);
        listReminder = findViewById(R.id.listReminder);
        listSchedule = findViewById(R.id.listSchedule);
        LinearLayout section1 = findViewById(R.id.section1);
        LinearLayout section2 = findViewById(R.id.section2);
        shared = new SharedValue(UpcomingInspection.this);
        // The "null" text is the fallback when no account is stored.
        account_id = shared.getValue("account_id", "null");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        listSchedule.setLayoutManager(manager);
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
        // The sync runs in the background, so the list is also built from local data straight
        // after, without waiting for it.
        syncData();
        Calendar calendar = Calendar.getInstance();
        setScheduleListByDate(calendar);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        tv_date.setText(sdf.format(calendar.getTime()));
        // account access
        String account_access = new SharedValue(UpcomingInspection.this).getValue("amrit_account_access", null);
        if (account_access != null && !account_access.equals("")) {
            // A comma list such as "2" gives ["2"], which hides section1 and keeps section2; a
            // null or empty value leaves both sections visible.
            ArrayList<String> access = ArrayUtils.toArrayList(account_access.split(","));
            if (!access.contains("1")) {
                section1.setVisibility(View.GONE);
            }
            if (!access.contains("2")) {
                section2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds all three date lists and the list of entries due on the given day, then attaches
     * the click listeners to the new adapter.
     */
    private void setScheduleListByDate(Calendar calendar) {
        dateArray = new ArrayList<>();
        dateReminderArray = new ArrayList<>();
        dateScheduleArray = new ArrayList<>();
        ReminderDB db = new ReminderDB(UpcomingInspection.this);
        List<Amrit_Inspection_Reminder> listScheduleData = db.getInspScheduleList();
        List<Amrit_Inspection_Reminder> temp = new ArrayList<>();
        for (int i = 0; i < listScheduleData.size(); i++) {
            // Dates are matched as "dd-MMM-yyyy" text, so the time of day in the picked Calendar
            // plays no part in the match.
            String date = listScheduleData.get(i).getNext_inspection_date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            try {
                // A date that fails to parse is skipped silently: it gets no dot and never shows
                // in the list.
                Date d = sdf.parse(date);
                dateArray.add(d);
                dateScheduleArray.add(d);
                if (sdf.format(d).equals(sdf.format(calendar.getTime()))) {
                    temp.add(listScheduleData.get(i));
                }

            } catch (Exception e) {
            }
        }
        // Sorts newest first by creation time in "dd-MMM-yyyy hh:mm a" form, the same form setTime
        // writes.
        Collections.sort(temp, new Comparator<Amrit_Inspection_Reminder>() {
            @Override
            public int compare(Amrit_Inspection_Reminder lhs, Amrit_Inspection_Reminder rhs) {


                String arg0 = lhs.getCreated_date();
                String arg1 = rhs.getCreated_date();
                try {
                    final DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    final Date dt1 = df.parse(arg0);
                    final Date dt2 = df.parse(arg1);
                    return dt2.compareTo(dt1);
                } catch (ParseException e) {
                    // If either date cannot be parsed, the raw strings are compared in reverse
                    // order, so the order stays descending by text.
                    return arg1.compareTo(arg0);
                }
            }

        });
        // The final argument 1 is passed to ReminderAdapter as given.
        reminderAdapter = new ReminderAdapter(UpcomingInspection.this, temp, 1);
        listSchedule.setAdapter(reminderAdapter);
        if (temp.size() == 0) {
            tv_no_data2.setVisibility(View.VISIBLE);
        } else {
            tv_no_data2.setVisibility(View.GONE);
        }
        // Has to run after each new adapter is made, because the listeners are set on that adapter
        // and not on the list view.
        setListViewListener();
    }

    /**
     * Wires the two adapter callbacks: the status tap opens a new inspection, and the item tap
     * opens a menu that can close the reminder without one.
     */
    private void setListViewListener() {
        reminderAdapter.setStatusClickListener(new ReminderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, final int position) {
                String reminderId = (reminderAdapter.getItem(position).getmId());
                String vehicle_serial_no = (reminderAdapter.getItem(position).getVehicle_number());
                String form_id = (reminderAdapter.getItem(position).getForm_id());
                VehicleDB db = new VehicleDB(UpcomingInspection.this);
                List<Amrit_Asset> vehicle = db.getVehicleFromSerial(vehicle_serial_no);
                // An asset not in the local VehicleDB for this user stops the inspection with an
                // alert.
                if (vehicle.size() == 0) {
                    alertDialog("Asset not assigned to user");
                } else {
                    Intent inspectionIntent = new Intent(UpcomingInspection.this, NewInspectionActivity.class);
                    inspectionIntent.putExtra("origin", "reminder");
                    inspectionIntent.putExtra("vehicle_number", vehicle_serial_no);
                    inspectionIntent.putExtra("form_id", "" + form_id);
                    inspectionIntent.putExtra("reminder_id", "" + reminderId);
                    // Request code 201; onActivityResult reloads the list whatever code or result
                    // comes back.
                    startActivityForResult(inspectionIntent, 201);
                }
            }
        });
        reminderAdapter.setClickListener(new ReminderAdapter.ItemClickListener() {
            public void onClick(View view, final int position) {
                PopupMenu popup = new PopupMenu(UpcomingInspection.this, view);
                try { // show icons in popup menu items
                    // Reflection makes the menu show item icons; if the method is not found, only
                    // a stack trace is logged and the menu shows without icons.
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                // The items are changed after show(), which still works because the shown popup
                // uses this same Menu object.
                Menu menu = popup.getMenu();
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                item3.setVisible(false);
                item2.setTitle("Complete Reminder");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int order = item.getOrder();
                        // Only the item with order 1 leads to completion; any other item is
                        // consumed with no action.
                        if (order == 1) {
                            String row_id = (reminderAdapter.getItem(position).getmId());
                            String vehicle_serial_no = (reminderAdapter.getItem(position).getVehicle_number());
                            VehicleDB db = new VehicleDB(UpcomingInspection.this);
                            List<Amrit_Asset> vehicle = db.getVehicleFromSerial(vehicle_serial_no);
                            if (vehicle.size() == 0) {
                                alertDialog("Asset not assigned to user");
                                // Returning false marks the click as not handled after the alert.
                                return false;
                            } else {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(UpcomingInspection.this);
                                builder.setTitle(R.string.information).setMessage("Do you want to complete Reminder without inspection?").setIcon(R.drawable.check1).setPositiveButton(UpcomingInspection.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // row_id and vehicle_serial_no are captured from the
                                        // chosen row when the menu item was clicked.
                                        completeReminder(row_id, vehicle_serial_no);
                                    }
                                }).setNegativeButton(UpcomingInspection.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                            }
                        }
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Marks the reminder done with flag "1" and last inspection date "Direct", then sets the
     * asset's status to "2" before writing it back.
     */
    private void completeReminder(String row_id, String asset_serial_no) {
        ReminderDB db = new ReminderDB(UpcomingInspection.this);
        Amrit_Inspection_Reminder model = db.getScheduleModelByID(row_id);
        model.setFlag("1");
        model.setLast_inspection_date("Direct");
        db.update(model);
        VehicleDB v_db = new VehicleDB(UpcomingInspection.this);
        Amrit_Asset vehicle = v_db.getVehicleDataModelByNumber(asset_serial_no);
        vehicle.setStatus("2");
        // The values "3" and "2" are passed to VehicleDB.update as they stand.
        new VehicleDB(UpcomingInspection.this).update(vehicle, "3", "2");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(UpcomingInspection.this);
        builder.setTitle(R.string.done).setMessage("Inspection Reminder Completed").setIcon(R.drawable.check1).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closing the screen after OK means the list is not reloaded here.
                finish();
            }
        }).show();
    }

    /**
     * The dialog cannot be cancelled by tapping outside, so it closes only through Close or by
     * picking today or a later day.
     */
    private void calenderDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(UpcomingInspection.this);
        builder.setCancelable(false);
        View alertLayout = getLayoutInflater().inflate(R.layout.calender_dialog, null);
        builder.setView(alertLayout);
        CalendarView calendarView = alertLayout.findViewById(R.id.calendarView);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the soft keyboard for the activity window before the dialog closes.
                UpcomingInspection.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The day listener is set after show(); a past day keeps the dialog open and only shows an
        // alert.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                Date pickedDate = null, todayDate = null;
                Calendar now = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                String today = sdf.format(now.getTime());
                String date = sdf.format(eventDay.getCalendar().getTime());
                try {
                    pickedDate = sdf.parse(date);
                    todayDate = sdf.parse(today);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both dates are rebuilt from the "dd-MMM-yyyy" text, which drops the time of day,
                // so today itself counts as not past. If parsing failed, pickedDate would still be
                // null here and this line would throw.
                if (pickedDate.before(todayDate)) {
                    alertDialog("You can not select past date");
                } else {
                    alertDialog.dismiss();
                    // Saving the picked day lets later syncs and inspection results reload this
                    // same day.
                    clickedDayCalendar = eventDay.getCalendar();
                    setScheduleListByDate(clickedDayCalendar);
                    tv_date.setText(sdf.format(clickedDayCalendar.getTime()));
                }
            }
        });
        // Needs dateArray from a previous setScheduleListByDate call; onCreate makes that call
        // before the user can open the dialog.
        setCalenderEventSchedule(calendarView);
    }

    /**
     * Adds one dot per entry of dateArray: a date in both reminder and schedule lists gets the
     * two-dot icon, a reminder-only date the blue one, and any other the red one.
     */
    private void setCalenderEventSchedule(CalendarView calendarView) {
        List<EventDay> events = new ArrayList<>();
        // A date that appears twice in dateArray adds two events for the same day.
        for (int i = 0; i < dateArray.size(); i++) {
            Calendar date = Calendar.getInstance();
            date.setTime(dateArray.get(i));
            if (dateReminderArray.contains(dateArray.get(i)) && dateScheduleArray.contains(dateArray.get(i))) {
                events.add(new EventDay(date, R.drawable.ic_dot_two, Color.parseColor("#228B22")));
            } else if (dateReminderArray.contains(dateArray.get(i))) {
                events.add(new EventDay(date, R.drawable.ic_dot_blue, Color.parseColor("#228B22")));
            } else {
                events.add(new EventDay(date, R.drawable.ic_dot_red, Color.parseColor("#228B22")));
            }

        }
        calendarView.setEvents(events);
    }

    /**
     * Each item uses the clicked view's id as its item id, so the three items differ only by order
     * and title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(Menu.NONE, v.getId(), 0, R.string.update);
        menu.add(Menu.NONE, v.getId(), 2, R.string.start_inspection);
        SharedValue sharedValue = new SharedValue(UpcomingInspection.this);
        String admin = sharedValue.getValue("admin", "");
        // The Delete item, with order 1, is added only when the stored "admin" value equals
        // "admin" in any case; the "" fallback leaves it out.
        if (admin.equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        }
    }

    /**
     * The picked date goes straight on to the time picker, and both together fill et.
     */
    private void setDate(final TextInputEditText et) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(UpcomingInspection.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                String month = theMonth(monthOfYear);
                String day;
                day = "" + view.getDayOfMonth();
                // Single-digit days get a leading zero, so day 7 becomes "07", keeping the text in
                // "dd-MMM-yyyy" form.
                if (view.getDayOfMonth() < 10) {
                    day = "0" + view.getDayOfMonth();
                }
                String odate = day + "-" + month + "-" + view.getYear();
                setTime(odate, et);
            }
        }, mYear, mMonth, mDay);
        // Setting the minimum to the current moment disables earlier days in the picker.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis());
        dpd.show();
    }

    // Time picker code
    private void setTime(final String oDate, final TextInputEditText et) {
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                boolean isPM = (hourOfDay >= 12);
                // Hour 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 01 PM; minute 5 is padded to
                // 05.
                et.setText(String.format("%s %02d:%02d %s", oDate, (hourOfDay == 12 || hourOfDay == 0) ? 12 : hourOfDay % 12, minute, isPM ? "PM" : "AM"));
            }
        }, mHour, mMinute, false);

        timePickerDialog.show();
    }

    /**
     * Maps a zero-based month to its English short name: 0 gives "Jan" and 11 gives "Dec"; an
     * index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Returns true and moves focus to et when the input is empty or only spaces, marking the
     * layout as required; otherwise it clears the error and returns false.
     */
    private boolean isBlankWithError(String input, TextInputEditText et,
                               TextInputLayout textInputLayout) {
        if (input.trim().isEmpty()) {
            textInputLayout
                    .setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * A one-button alert used for each rule this screen blocks, such as a missing asset or a past
     * day.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(UpcomingInspection.this);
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
     * Starts the remote sync only when a network is found; offline it shows a notice and the list
     * stays as loaded from the local data.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(UpcomingInspection.this);
        if (networkCheck.isNetworkAvailable()) {
            // The progress dialog cannot be cancelled, so the screen stays blocked until the timer
            // sees the sync finished.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(UpcomingInspection.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // The dialog and timer are also kept in syncDialog and syncTimer, fields used outside
            // this method.
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            ReminderDB rdb = new ReminderDB(UpcomingInspection.this);
            // The returned ExecutorService is only polled through isTerminated below.
            final ExecutorService sync = rdb.inspScheduleSync();
            // The timer runs again every two seconds until inspScheduleSync is done, and the list
            // is then rebuilt, so a slow sync still shows its data.
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long l) {
                }

                public void onFinish() {
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        Calendar calendar = clickedDayCalendar != null ? clickedDayCalendar : Calendar.getInstance();
                        // The refresh uses the last picked day, or today if no day was picked.
                        setScheduleListByDate(calendar);

                    }
                }
            }.start();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(UpcomingInspection.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Any returning activity triggers a reload of the current day, so an inspection done in
     * NewInspectionActivity shows up at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setScheduleListByDate(clickedDayCalendar != null ? clickedDayCalendar : Calendar.getInstance());
        super.onActivityResult(requestCode, resultCode, data);
    }

}
