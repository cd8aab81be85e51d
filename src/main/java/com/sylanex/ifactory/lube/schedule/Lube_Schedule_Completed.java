/*
 * Lists completed lube schedules from LubeScheduleDB in a RecyclerView, loading them synchronously
 * when the view is created and whenever an activity result arrives. initListView builds a
 * LubeScheduleAdapter in mode 2 over mlist and toggles the empty-state text. It then reorders
 * mlist in place with one of three sorts chosen by sortType. searchList hands query text to the
 * adapter's filter, and naturalCompare orders schedule ids and vehicle numbers with digit runs
 * compared by numeric value.
 */
package com.sylanex.ifactory.lube.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.SharedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Lube_Schedule_Completed extends Fragment {

    private View rootView;
    SharedValue shared;
    List<Amrit_Lube_Schedule> mlist;
    LubeScheduleAdapter lubeScheduleAdapter;
    RecyclerView scheduleListView;
    String account_id;
    TextView emptyText;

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

        // Loads at once rather than after a delay, so the adapter exists by the time onCreateView
        // returns and searchList can filter straight away.
        initListView(1);

        return rootView;
    }

    /**
     * When count is below before, the adapter data is reset first so the filter runs over the full
     * set again.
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

        LubeScheduleDB scheduleDB = new LubeScheduleDB(getActivity());
        mlist = scheduleDB.getLubeScheduleListCompleted();

        // Mode 2 is passed here, while the upcoming-schedule fragment passes 1.
        lubeScheduleAdapter = new LubeScheduleAdapter(getActivity(), mlist, 2);
        scheduleListView.setAdapter(lubeScheduleAdapter);

        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // sortType 1 sorts by date, 2 by schedule id and 3 by vehicle. Other values keep the order
        // the database returned.
        if (sortType == 1) {
            sortByDate();
        } else if (sortType == 2) {
            sortByScheduleID();
        }

        if (sortType == 3) {
            sortByVehicle();
        }

    }

    /**
     * Newest first, because d2.compareTo(d1) reverses date order. Dates are parsed as "dd-MMM-yyyy
     * hh:mm a" in English, and when either fails to parse the raw strings are compared in reverse.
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
     * naturalCompare ignoring case, so "S9" sorts before "s10": after lowercasing, the second
     * number continues with a digit where the first ends.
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
     * Same ordering for vehicle numbers; "AB12" comes after "ab9" because its digit run is longer.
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
        // Reloads synchronously in date order for any request code or result.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same digit-run comparison as the upcoming list uses. Equal leading text comes first, then
     * numbers are compared by digit count and then by first differing digit, so "v7" comes before
     * "v12" and "v12" before "v13".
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
                        // One number ends while the other continues. For example, "r55" against
                        // "r5x" returns 1 at position 2, since the first number has more digits.
                        return 1;
                    }
                    if (digit2) {
                        return -1;
                    }
                    // if we have a difference, return it
                    if (difference != 0) {
                        // Same-length numbers that differ. For example, "k3m" against "k4m"
                        // returns '3'-'4', which is -1.
                        return difference;
                    }
                    // if not, reset the flag for detecting
                    // the first difference
                    firstNumber = false;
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
                return 1;
            }
            if (s2Length > s1Length && s2.charAt(s1Length) >= '0' && s2.charAt(s1Length) <= '9') {
                return -1;
            }
            // Numbers that end together at the end of the shorter string use the first digit
            // difference if there is one, and otherwise the length difference.
            return difference != 0 ? difference : s1Length - s2Length;
        } else {
            return s1Length - s2Length;
        }
    }
}
