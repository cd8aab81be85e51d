/*
 * Shows the meeting reminders stored in the local database for one chosen day, lets the user pick
 * another day from a calendar dialog, and refreshes the data from the server. onCreate draws
 * today's list from local data first and then calls syncData. syncData runs the database sync
 * through an ExecutorService and polls it with a CountDownTimer, then rebuilds the list.
 * setScheduleListByDate rebuilds the date lists that the calendar dialog later uses to mark
 * meeting days, so the marks reflect only the most recent rebuild. clickedDayCalendar holds the
 * picked day, so refreshes after a sync or after returning from AddUpdateMeeting stay on that day.
 */
package com.sylanex.ifactory.meeting.upcoming;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.sylanex.ifactory.meeting.AddUpdateMeeting;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class MeetingReminderActivity extends BaseActivity {
    /**
     * Null until the user picks a day in the calendar dialog. Every refresh path falls back to
     * today while it is null.
     */
    Calendar clickedDayCalendar;
    TextView tv_no_data1, tv_no_data2,tv_date;
    LinearLayout select_date;

    ListView listReminder;
    RecyclerView listSchedule;

    MeetingReminderAdapter reminderAdapter;
    SharedValue shared;
    String account_id;

    /**
     * Replaced on every call to setScheduleListByDate. dateArray and dateScheduleArray get one
     * entry per reminder with a parsable next_meeting_date, and dateReminderArray is only created
     * empty there.
     */
    List<Date> dateArray,dateReminderArray,dateScheduleArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming_wo);
        TextView title=findViewById(R.id.title);
        title.setText("Meeting Reminder");

        tv_no_data1 = findViewById(R.id.tv_no_data1);
        tv_no_data2 = findViewById(R.id.tv_no_data2);
        select_date = findViewById(R.id.select_date);
        tv_date = findViewById(R.id.tv_date);
        listReminder=findViewById(R.id.listReminder);
        listSchedule=findViewById(R.id.listSchedule);
        LinearLayout section1 = findViewById(R.id.section1);
        LinearLayout section2 = findViewById(R.id.section2);

        shared = new SharedValue(this);
        // If the key is absent, the result is the four-letter text "null", not a null reference.
        account_id = shared.getValue("account_id", "null");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listSchedule.setLayoutManager(layoutManager);

        Calendar calendar = Calendar.getInstance();
        // This must run before the calendar dialog can open, because setCalenderEventSchedule
        // reads dateArray, which stays null until this call.
        setScheduleListByDate(calendar);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH );
        String dateToShow = dateFormat.format(calendar.getTime());
        tv_date.setText(dateToShow);

        select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calenderDialog();
            }
        });

        //ControlAppUsingAccess
        SharedValue shared = new SharedValue(MeetingReminderActivity.this);
        // The value is a comma-separated list. "1" keeps section1 and "2" keeps section2, so a
        // value of "1,3" hides section2. A missing or empty value hides neither.
        String access = shared.getValue("amrit_account_access",null);
        if(access!=null && !access.equals("")){
            ArrayList<String> access_array = ArrayUtils.toArrayList(access.split(","));
            if(!access_array.contains("1")){section1.setVisibility(View.GONE);}
            if(!access_array.contains("2")){section2.setVisibility(View.GONE);}
        }

        //Sync
        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });
        // The list is already drawn from local data above, so the screen is not empty while the
        // first sync runs.
        syncData();
    }

    /**
     * Loads every reminder from the database and keeps those whose next_meeting_date, formatted as
     * dd-MMM-yyyy text, equals the given day. It then sorts them, installs a new adapter, toggles
     * the empty label and re-attaches the status listener. A reminder with a null or unparsable
     * date throws inside the try and is dropped silently.
     */
    private void setScheduleListByDate(Calendar AppointedDate) {
        dateArray = new ArrayList<>();
        dateReminderArray = new ArrayList<>();
        dateScheduleArray = new ArrayList<>();

        MeetingReminderDB db =new MeetingReminderDB(this);
        List<Amrit_Meeting_Reminder> reminderList_all = db.getMeetingReminderList();
        List<Amrit_Meeting_Reminder> reminderList = new ArrayList<>();

        for (int i = 0; i < reminderList_all.size(); i++) {
            String next_meeting_date = reminderList_all.get(i).getNext_meeting_date();

            SimpleDateFormat dtf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date date = null;
            try {
                date = dtf.parse(next_meeting_date);
                // Every parsable date is added, not only the chosen day's, so the calendar can
                // mark all meeting days. Two reminders on the same day add that date twice.
                dateArray.add(date);
                dateScheduleArray.add(date);
                // compare by day only, ignoring the time of day
                if (dtf.format(date).equals(dtf.format(AppointedDate.getTime()))) {
                    reminderList.add(reminderList_all.get(i));
                }
            } catch (Exception e) {
            }
        }

        // Newest created_date first. Entries whose date fails to parse come after all parsed ones
        // and are compared among themselves as raw strings in reverse order.
        Collections.sort(reminderList, new Comparator<Amrit_Meeting_Reminder>() {
            public int compare(Amrit_Meeting_Reminder o1, Amrit_Meeting_Reminder o2) {
                String d1 = o1.getCreated_date();
                String d2 = o2.getCreated_date();
                // parse with a ParsePosition returns null on failure instead of throwing, which
                // the null checks below depend on. For two parsed values, d3.compareTo(d) places
                // the later created_date first.
                DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date d = f.parse(d1, new ParsePosition(0));
                Date d3 = f.parse(d2, new ParsePosition(0));
                if (d != null && d3 != null) return d3.compareTo(d);
                if (d != null) return -1;
                if (d3 != null) return 1;
                return d2.compareTo(d1);
            }
        });

        // A fresh adapter is created on each rebuild, so any listener set on the old one is lost.
        reminderAdapter = new MeetingReminderAdapter(this, reminderList,1);
        listSchedule.setAdapter(reminderAdapter);

        if (reminderList.size() == 0) {
            tv_no_data2.setVisibility(View.VISIBLE);
        } else {
            tv_no_data2.setVisibility( View.GONE);
        }
        // The listener has to be set again here because the adapter was just replaced.
        setListViewListener();
    }

    private void setListViewListener() {
        // The login type is read once, when the listener is set. Only "employee" leads to any
        // action, so a status tap by any other type does nothing.
        final String loginType = new SharedValue(this).getValue("admin","");
        reminderAdapter.setStatusClickListener(new MeetingReminderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The id passed on is the JSON "id" value (mId), not the reminder_id field.
                final String reminder_id = reminderAdapter.getItem(position).getmId();

                if(loginType.equalsIgnoreCase("employee")){
                    try{
                        SharedValue shared = new SharedValue(MeetingReminderActivity.this);
                        String access_area = shared.getValue("access_area","null");
                        // If access_area is missing, its value is the text "null", which lacks
                        // "create_meeting", so the user gets the not-authorised alert.
                        if(Arrays.asList(access_area.split(",")).contains("create_meeting")){
                            Intent i = new Intent(MeetingReminderActivity.this, AddUpdateMeeting.class);
                            i.putExtra("source","reminder");
                            i.putExtra("reminder_id",reminder_id);
                            // onActivityResult reloads the list whatever the request code or
                            // result, so returning here refreshes the list even when the edit was
                            // cancelled.
                            startActivityForResult(i,201);

                        }else {alertDialog("You are not authorised to create meeting");}
                    }catch (Exception e){}
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. It closes only through the Close
     * button or by picking today or a later day.
     */
    private void calenderDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();
        View calenderDialog = inflater.inflate(R.layout.calender_dialog, null);
        dialog.setView(calenderDialog);

        CalendarView calendarView = calenderDialog.findViewById(R.id.calendarView);
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                // Both days are formatted to dd-MMM-yyyy and parsed back to strip the time of day.
                // Without this, today at 15:00 compared with today's tapped cell at 00:00 would
                // count as before and be refused.
                Calendar calendar_today = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                String str_today = dateFormat.format(calendar_today.getTime());
                String str_chosen = dateFormat.format(eventDay.getCalendar().getTime());

                Date date_chosen=null,date_today=null;
                try {
                    date_chosen  = dateFormat.parse(str_chosen);
                    date_today  = dateFormat.parse(str_today);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date_chosen.before(date_today)) {
                    alertDialog("You can not select past date");
                }else {
                    alertDialog.dismiss();
                    // Stored so that later sync and activity-result refreshes keep showing this
                    // day.
                    clickedDayCalendar = eventDay.getCalendar();
                    setScheduleListByDate(clickedDayCalendar);
                    tv_date.setText(dateFormat.format(clickedDayCalendar.getTime()));
                }
            }
        });
        // The marks come from dateArray as filled by the last setScheduleListByDate, so they cover
        // all parsable reminder dates, not just the shown day.
        setCalenderEventSchedule(calendarView);
    }

    private void setCalenderEventSchedule(CalendarView calendarView) {
        List<EventDay> calList_schedule = new ArrayList<EventDay>();

        for (int m = 0; m < dateArray.size(); m++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateArray.get(m));

            // A date in both the reminder and schedule lists gets the two-dot icon, one only in
            // the reminder list gets blue, and anything else gets red. With dateReminderArray left
            // empty by setScheduleListByDate, each date takes the red branch.
            if(dateReminderArray.contains(dateArray.get(m)) && dateScheduleArray.contains(dateArray.get(m))) {
                calList_schedule.add(new EventDay(cal, R.drawable.ic_dot_two, Color.parseColor("#228B22")));
            }else if(dateReminderArray.contains(dateArray.get(m))){
                calList_schedule.add(new EventDay(cal, R.drawable.ic_dot_blue, Color.parseColor("#228B22")));//Reminder
            }else {
                calList_schedule.add(new EventDay(cal, R.drawable.ic_dot_red, Color.parseColor("#228B22")));//Schedule
            }
        }
        calendarView.setEvents(calList_schedule);
    }

    /**
     * The third argument to add is the display order. Delete (order 1) appears only for "admin"
     * and then sits between Update (0) and Start inspection (2). All three items use the clicked
     * view's id as their item id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(Menu.NONE, v.getId(), 0, R.string.update);
        menu.add(Menu.NONE, v.getId(), 2, R.string.start_inspection);
        SharedValue shared = new SharedValue(this);
        String loginType = shared.getValue("admin","");
        if (loginType.equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        }
    }

    /**
     * Opens a date picker starting today and not allowing earlier days, builds dd-MMM-yyyy text,
     * then chains to setTime, which writes the combined date and time into the field. For example,
     * day 5 with month index 2 gives "05-Mar-" plus the year.
     */
    private void setDate(final TextInputEditText et_date) {
        // calender class's instance and get current date , month and year from calender
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        DatePickerDialog dataPicker = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // build the date text and go on to pick the time
                        String month = theMonth(monthOfYear);
                        int day = view.getDayOfMonth();
                        String date = day < 10 ? "0" + day : "" + day;

                        String format = "" + date + "-" + month + "-" + view.getYear();
                        setTime(format, et_date);
                    }
                }, mYear, mMonth, mDay);

        // This limits the picker to the current moment onward, so past days cannot be chosen.
        dataPicker.getDatePicker().setMinDate(System.currentTimeMillis());
        dataPicker.show();
    }

    /**
     * Opens a 12-hour time picker and appends the time to the date text in hh:mm a form, matching
     * the pattern used to sort created_date. Hour 0 gives "12:xx AM", 12 gives "12:xx PM", and 13
     * with minute 5 gives "01:05 PM".
     */
    private void setTime(final String date, final TextInputEditText et_time) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String AM_PM;
                if (selectedHour < 12) {
                    AM_PM = "AM";
                } else {
                    AM_PM = "PM";
                }
                String h;
                if (!(selectedHour == 12) && !(selectedHour == 0)) {
                    h = selectedHour % 12 + "";
                } else {
                    h = 12 + "";
                }
                // %02d pads the hour and minute to two digits, so 1 becomes "01".
                String timeSet = String.format("%02d:%02d %s", Integer.parseInt(h), Integer.parseInt(selectedMinute + ""), AM_PM);
                et_time.setText(date + " " + timeSet);
            }
        }, hour, minute, false);
        timePicker.show();
    }

    //Month in number to three letter of month name
    public String theMonth(int month) {
        // Index 0 is Jan and 11 is Dec, matching the zero-based months from Calendar and
        // DatePicker. Any other index throws ArrayIndexOutOfBoundsException.
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Returns true when the value is blank after trimming, meaning the input is invalid. In that
     * case it sets the required error and focuses the field. Otherwise it clears the error and
     * returns false.
     */
    private boolean validation(String value, TextInputEditText et, TextInputLayout etlay) {
        if (value.trim().isEmpty()) {
            etlay.setError(getString(R.string.required));
            et.requestFocus();
            return true;
        } else {
            etlay.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * A one-button message box. OK only dismisses it, so the caller's flow continues unchanged.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(MeetingReminderActivity.this);
        dialog.setMessage(message);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok),
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 dialogInterface.dismiss();
                             }
                         });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh runs for every result, including cancellations, and keeps the picked day or
        // falls back to today.
        setScheduleListByDate(clickedDayCalendar != null ? clickedDayCalendar : Calendar.getInstance());
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without a network, this only shows a notice and the list keeps its local data. With a
     * network, it starts the database sync and blocks the screen with a non-cancellable progress
     * dialog until the sync ends.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                                                                          this.getResources().getString(R.string.pleaseWait),
                                                                          getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            MeetingReminderDB db = new MeetingReminderDB(this);
            // isTerminated turns true only after the executor is shut down and all its tasks are
            // done. The polling below therefore finishes only if the sync shuts this executor
            // down.
            final ExecutorService sync = db.meetingReminderSync();

            // Waits in steps of two seconds, ticking each second, until the sync is done, and then
            // rebuilds the list from the local database.
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {}
                @Override
                public void onFinish() {
                    // The dialog cannot be cancelled by the user, so this check mainly guards
                    // against a second dismissal. The refresh keeps the day last picked, or today
                    // if none was picked, so it matches tv_date.
                    if (!sync.isTerminated()) {
                        // start() restarts this same timer for another two seconds, so polling
                        // repeats for as long as the sync runs.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        Calendar calendar = clickedDayCalendar != null ? clickedDayCalendar : Calendar.getInstance();
                        setScheduleListByDate(calendar);
                    }
                }
            }.start();
        } else {
            // No sync or refresh takes place in this branch. The user has to tap the sync icon
            // again once a connection exists.
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
            dialog.setMessage(R.string.internet_connection_info);
            dialog.setTitle(R.string.no_internet_connection);
            dialog.setIcon(R.drawable.ic_failed_alert);
            dialog.setPositiveButton(getString(R.string.ok),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(
                                                 DialogInterface dialogInterface,
                                                 int i) {
                                             dialogInterface.dismiss();
                                         }
                                     });
            dialog.show();
        }
    }
}
