/*
 * Shows upcoming lube schedules in a RecyclerView, loading them from LubeScheduleDB three seconds
 * after the view is created and sorting them before they are handed to a LubeScheduleAdapter.
 * Tapping an item's status opens LubeLogEntry for that row, after an access check for employees,
 * and any activity result reloads the list sorted by date. searchList forwards query text to the
 * adapter's filter once the delayed load has built the adapter. The sorts share mlist: ids and
 * vehicle numbers use naturalCompare, and dates are parsed and ordered newest first. The date and
 * time picker helpers build text in the same pattern that sortByDate parses.
 */
package com.sylanex.ifactory.lube.schedule;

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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.lube.LubeLogEntry;
import com.sylanex.ifactory.util.SharedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LubeSchedule_Running extends Fragment {

    private View rootView;
    SharedValue shared;
    List<Amrit_Lube_Schedule> mlist;
    LubeScheduleAdapter lubeScheduleAdapter;
    RecyclerView scheduleListView;
    TextView emptyText;
    ProgressDialog progress_dialog;
    String account_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
        shared = new SharedValue(getActivity());
        // Falls back to the literal string "null" when no account id is stored.
        account_id = shared.getValue("account_id", "null");

        scheduleListView = rootView.findViewById(R.id.ScheduleListView);
        LinearLayoutManager mLayout = new LinearLayoutManager(getActivity());
        scheduleListView.setLayoutManager(mLayout);
        emptyText = rootView.findViewById(R.id.empty);

        // Starts the delayed load in date order, so the adapter stays null until the Runnable has
        // run.
        initListView(1);

        return rootView;
    }

    /**
     * Before the first delayed load finishes, the adapter is null, so a search typed in that time
     * does nothing. When count is below before, the adapter data is reset before the filter runs.
     */
    public void searchList(CharSequence s, int count, int before) {
        if (lubeScheduleAdapter != null) {
            if (count < before) {
                lubeScheduleAdapter.resetData();
            }
            lubeScheduleAdapter.getFilter().filter(s);
        }
    }

    public void initListView(int sortType) {

        // The Handler is created on the thread running onCreateView, so the Runnable runs on that
        // thread's looper after 3000 ms. Any exception thrown while loading is caught below,
        // leaving the previously set adapter on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    LubeScheduleDB scheduleDB = new LubeScheduleDB(getActivity());
                    mlist = scheduleDB.getUpcomingScheduleList();

                    if (mlist.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }

                    // sortType 1 sorts by date, 2 by schedule id and 3 by vehicle. Any other value
                    // keeps the database order.
                    if (sortType == 1) {
                        sortByDate();
                    } else if (sortType == 2) {
                        sortByScheduleID();
                    }

                    if (sortType == 3) {
                        sortByVehicle();
                    }

                    // Sorting has already reordered mlist by this point. Mode 1 is passed here,
                    // while the completed-schedule fragment passes 2 to the same adapter.
                    lubeScheduleAdapter = new LubeScheduleAdapter(getActivity(), mlist, 1);
                    scheduleListView.setAdapter(lubeScheduleAdapter);

                    // The listener is attached to each new adapter, because every reload replaces
                    // the previous one.
                    setListViewListener();

                } catch (Exception e) {
                }

            }
        }, 3000);

    }

    private void setListViewListener() {

        lubeScheduleAdapter.setStatusClickListener(new LubeScheduleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                // A fresh SharedValue is read here rather than the shared field. A missing setting
                // yields an empty string, which is not "employee", so the check below is skipped.
                String admin = new SharedValue(getActivity()).getValue("admin", "");

                // employees need the lube_log access area to create a lube log
                if (admin.equalsIgnoreCase("employee")) {
                    try {
                        // access_area is split on commas and matched by exact entry, so "
                        // lube_log" with a leading space would not match. The default "null" gives
                        // a one-item list without lube_log, so an employee with no stored areas is
                        // refused. If this block throws, the check is passed over and the entry
                        // still opens.
                        List<String> accessArea = Arrays.asList(shared.getValue("access_area", "null").split(","));

                        if (!accessArea.contains("lube_log")) {
                            alertDialog("You are not authorised to create lube log");
                            return;
                        }

                    } catch (Exception ignored) {

                    }
                }

                // The id comes from the adapter's item at the clicked position, not from mlist.
                String id = lubeScheduleAdapter.getItem(position).getmId();

                Intent in = new Intent(getActivity(), LubeLogEntry.class);
                in.putExtra("row_id", id);
                in.putExtra("source", "schedule");
                // Request code 201. onActivityResult reloads the list whatever code or result
                // comes back.
                startActivityForResult(in, 201);
            }
        });

    }

    /**
     * Orders mlist in place, newest first, because d2.compareTo(d1) reverses the natural date
     * order. Dates must match "dd-MMM-yyyy hh:mm a" in English. If either date fails to parse, the
     * raw strings are compared, also in reverse.
     */
    public void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Lube_Schedule>() {
            @Override
            public int compare(Amrit_Lube_Schedule o1, Amrit_Lube_Schedule o2) {

                String created_date1 = o1.getCreated_date();
                String created_date2 = o2.getCreated_date();

                try {
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = f.parse(created_date1);
                    Date d2 = f.parse(created_date2);
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    return created_date2.compareTo(created_date1);
                }
            }
        });
    }

    /**
     * Uses naturalCompare ignoring case, so "S9" sorts before "s10": the digit run 10 is longer
     * than 9.
     */
    public void sortByScheduleID() {
        Collections.sort(mlist, new Comparator<Amrit_Lube_Schedule>() {
            @Override
            public int compare(Amrit_Lube_Schedule o1, Amrit_Lube_Schedule o2) {
                return naturalCompare(o1.getSchedule_id(), o2.getSchedule_id(), true);
            }
        });
    }

    /**
     * Same natural ordering for vehicle numbers, so "ab9" comes before "AB12".
     */
    public void sortByVehicle() {
        Collections.sort(mlist, new Comparator<Amrit_Lube_Schedule>() {
            @Override
            public int compare(Amrit_Lube_Schedule o1, Amrit_Lube_Schedule o2) {
                return naturalCompare(o1.getVehicle_number(), o2.getVehicle_number(), true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload runs before the superclass call and waits the 3000 ms delay again.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a date picker preset to today and passes the chosen date on to setTime. The field is
     * written only after a time is also chosen, so cancelling either dialog leaves it unchanged.
     */
    private void setDate(TextInputEditText field) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String month_name = theMonth(monthOfYear);

                int day = view.getDayOfMonth();
                // Pads the day to two digits, so 7 becomes "07"; the month name comes from
                // theMonth using the zero-based monthOfYear.
                String day_xx = "" + day;
                if (day < 10) {
                    day_xx = "0" + day;
                }
                String oDate = day_xx + "-" + month_name + "-" + view.getYear();

                setTime(oDate, field);
            }
        }, year, month, day);
        dialog.show();
    }

    private void setTime(String oDate, TextInputEditText field) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // The false argument shows a 12-hour picker, but onTimeSet still receives hour as 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                boolean isPM = (hour >= 12);
                // Converts to 12-hour text: hour 0 gives 12 AM, 12 gives 12 PM, 13 gives 01 PM,
                // and hour 9 with minute 5 gives 09:05 AM.
                String formattedTime = String.format("%02d:%02d %s", (hour == 12 || hour == 0) ? 12 : hour % 12, minute, isPM ? "PM" : "AM");
                field.setText(oDate + " " + formattedTime);
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }

    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(getActivity());
        b.setMessage(msg);
        b.setTitle(R.string.alert);
        b.setIcon(R.drawable.ic_failed_alert);
        b.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * month is zero-based, as Calendar and DatePicker use, so 0 gives Jan and 11 gives Dec. A
     * value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    /**
     * Returns true when the text is blank, meaning the check failed: it sets the required error on
     * the layout and moves focus to the field. Otherwise it clears the error and returns false.
     */
    private boolean validation(String str, TextInputEditText field_name, TextInputLayout field_layout) {

        if (str.trim().isEmpty()) {
            field_layout.setError(getString(R.string.required));
            field_name.requestFocus();
            return true;
        } else {
            field_layout.setErrorEnabled(false);
        }

        return false;
    }

    /**
     * Compares strings so that digit runs at the same positions are ordered by numeric value
     * instead of character by character, lowercasing both strings first when ignoreCase is set.
     * The result is a character or length difference, not just -1, 0 or 1, and a null argument
     * throws NullPointerException.
     */
    public static int naturalCompare(String s1, String s2, boolean ignoreCase) {
        if (ignoreCase) {
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();
        }

        int s1Length = s1.length();
        int s2Length = s2.length();
        int minLength = Math.min(s1Length, s2Length);

        boolean firstNumber = false;
        int difference = 0;

        for (int pos = 0; pos < minLength; pos++) {
            char ch1 = s1.charAt(pos);
            char ch2 = s2.charAt(pos);
            boolean digit1 = ch1 >= '0' && ch1 <= '9';
            boolean digit2 = ch2 >= '0' && ch2 <= '9';
            if (!firstNumber) {
                // these are the first numbers found in
                // the parallel positions in the string
                if (digit1 && digit2) {
                    // remember the first difference
                    firstNumber = true;
                    difference = ch1 - ch2;
                } else {
                    // use normal lexical compare
                    if (ch1 != ch2) {
                        return ch1 - ch2;
                    }
                }
            } else {
                // only digits are valid after first number is read
                if (digit1 && digit2) {
                    // if we don't already have the difference, remember
                    if (difference == 0) {
                        difference = ch1 - ch2;
                    }
                } else {
                    // now come various cases
                    // one or the other string isn't a number at all
                    if (digit1) {
                        // The first number ends while the other continues, so the longer number
                        // wins. For example, "x12b" against "x1b" returns 1 at position 2.
                        return 1;
                    }
                    if (digit2) {
                        return -1;
                    }
                    // if we have a difference, return it
                    if (difference != 0) {
                        // Equal-length numbers that differ give the first digit difference. For
                        // example, "x13b" against "x12b" returns '3'-'2', which is 1, when the 'b'
                        // is reached.
                        return difference;
                    }
                    // if not, reset the flag for detecting
                    // the first difference
                    firstNumber = false;
                    // The numbers matched exactly, so plain comparison resumes. For example, "a1b"
                    // against "a1c" returns 'b'-'c', which is -1.
                    if (ch1 != ch2) {
                        // and compare the current chars
                        return ch1 - ch2;
                    }
                }
            }
        }
        // the common part of the strings is equal
        if (firstNumber) {
            // a number reaches the end of the shorter string;
            // if it goes on in the longer one, that number is bigger
            if (s1Length > s2Length && s1.charAt(s2Length) >= '0' && s1.charAt(s2Length) <= '9') {
                // Trace "a10" against "a9": position 1 records difference '1'-'9', which is -8,
                // and the loop stops at length 2. s1 goes on with the digit '0', so this returns 1
                // and "a10" sorts after "a9".
                return 1;
            }
            if (s2Length > s1Length && s2.charAt(s1Length) >= '0' && s2.charAt(s1Length) <= '9') {
                return -1;
            }
            // Both numbers end at the same point. "x12" against "x13" returns the difference -1;
            // identical numbers fall back to the length difference.
            return difference != 0 ? difference : s1Length - s2Length;
        } else {
            // No number is pending and the common part matched, so the shorter string comes first,
            // as "ab" before "abc".
            return s1Length - s2Length;
        }
    }
}
