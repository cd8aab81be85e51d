/*
 * Shows completed schedules read from ScheduleDB in a RecyclerView, with an empty-state text,
 * three sort orders and a tap action that opens the linked work order. ScheduleHome drives it
 * through initListView for loads and sorts and searchList for text filtering. Every load builds a
 * new ScheduleAdapter over a fresh list, and the sort methods then reorder that list in place. A
 * tap resolves the schedule's work order number through WorkOrderDB and opens WorkOrderView only
 * when the order needs no approval or is already approved; otherwise it shows an alert.
 */
package com.sylanex.ifactory.scheduler;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ScheduleDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Schedule_Completed extends Fragment
{
    private View rootView;
    String account_id;
    ScheduleAdapter scheduleAdapter;
    RecyclerView scheduleListView;
    List<Amrit_Schedule> mlist;
    SharedValue shared;
    TextView emptyText;

    public Schedule_Completed()
    {
        //Empty constructor.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.schedule_fragment, container, false);

        shared = new SharedValue(getActivity());
        // Falls back to the literal text null when no account id is stored.
        account_id = shared.getValue("account_id", "null");

        scheduleListView = rootView.findViewById(R.id.ScheduleListView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        scheduleListView.setLayoutManager(llm);
        emptyText = rootView.findViewById(R.id.empty);

        // The first load uses sort code 1, newest date first.
        initListView(1);

        return rootView;
    }

    /**
     * count and before come from the TextWatcher. When any characters were removed
     * or replaced, the adapter resets to its full data first, so filtering runs over every row
     * again instead of the already narrowed set.
     */
    public void searchList(CharSequence text, int count, int before)
    {
        // A search that arrives before the first load finds no adapter and is ignored.
        if(scheduleAdapter != null)
        {
            if(before > 0)
                scheduleAdapter.resetData();
            scheduleAdapter.getFilter().filter(text);
        }
    }

    /**
     * Reloads from the database on every call and replaces the adapter, so an active search text
     * is not reapplied and the click listener is attached again at the end. The empty text is
     * decided from the list before sorting. Codes 1, 2 and 3 pick date, schedule ID and vehicle
     * order; any other value keeps the order the database returned.
     */
    public void initListView(int sorting)
    {
        mlist = new ScheduleDB(getActivity()).getScheduleListCompleted();
        scheduleAdapter = new ScheduleAdapter(getActivity(), mlist, 2);
        scheduleListView.setAdapter(scheduleAdapter);

        if(mlist.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        else
            emptyText.setVisibility(View.GONE);

        if(sorting == 1)    //Date (Latest).
            sortByDate();
        else if(sorting == 2)   //Schedule ID.
            sortByScheduleID();
        if(sorting == 3)    //Vehicle.
            sortByVehicle();

        //Schedule item clicked.
        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // The tapped position is resolved through the adapter's getItem, and a null work
                // order number gets the not-available alert.
                String wo_number = scheduleAdapter.getItem(position).getWo_number();

                if(null != wo_number)
                {
                    // Only the first work order returned for this number decides what happens.
                    List<Amrit_Workorder> workorderList = new WorkOrderDB(getActivity()).getWorkorderListByNumber(wo_number);
                    if(workorderList.size() > 0)
                    {
                        //For without approval.
                        if(workorderList.get(0).getApproval_request().equals("0"))
                        {
                            String wo_row_id = workorderList.get(0).getmId();
                            Intent i = new Intent(getActivity(), WorkOrderView.class);
                            i.putExtra("update", "update");
                            i.putExtra("wo_row_id", wo_row_id);
                            // Request 209 comes back to this fragment's onActivityResult, which
                            // reloads the list.
                            startActivityForResult(i, 209);
                        }

                        //For with approval and approved WO.
                        else if(workorderList.get(0).getApproval_request().equals("1") && workorderList.get(0).getApproved().equals("1"))
                        {
                            String wo_row_id = workorderList.get(0).getmId();
                            Intent i = new Intent(getActivity(), WorkOrderView.class);
                            i.putExtra("update", "update");
                            i.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(i, 209);
                        }
                        else
                            alertDialog(getString(R.string.alert), "WO Pending for approval");
                    }
                    else
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
                else
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
            }
        });
    }

    /**
     * Orders newest first by parsing created_date with the dd-MMM-yyyy hh:mm a pattern in English.
     * If either value fails to parse, that pair falls back to reverse plain string order, which
     * puts the day before the month and year.
     */
    public void sortByDate()
    {
        Collections.sort(mlist, new Comparator<Amrit_Schedule>()
        {
            @Override
            public int compare(Amrit_Schedule object1, Amrit_Schedule object2)
            {
                String item1 = object1.getCreated_date();
                String item2 = object2.getCreated_date();

                try
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dateFormat.parse(item1);
                    Date date2 = dateFormat.parse(item2);
                    return date2.compareTo(date1);
                }
                catch(Exception e)
                {
                    return item2.compareTo(item1);
                }
            }
        });
    }

    public void sortByScheduleID()
    {
        // Ascending natural order ignoring case, so S2 comes before S10 rather than after it.
        Collections.sort(mlist, new Comparator<Amrit_Schedule>()
        {
            @Override
            public int compare(Amrit_Schedule object1, Amrit_Schedule object2)
            {
                return naturalCompare(object1.getSchedule_id(), object2.getSchedule_id(), true);
            }
        });
    }

    public void sortByVehicle()
    {
        // Same natural, case-insensitive order as the schedule ID sort, applied to vehicle
        // numbers.
        Collections.sort(mlist, new Comparator<Amrit_Schedule>()
        {
            @Override
            public int compare(Amrit_Schedule object1, Amrit_Schedule object2)
            {
                return naturalCompare(object1.getVehicle_number(), object2.getVehicle_number(), true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for any request or result code, including the 209 work order view, and resets the
        // order to sort code 1.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Natural order comparator.
     *
     * @param str1        The first string.
     * @param str2        The second string.
     * @param ignoreCase  Compare the lower case strings? true/false
     *
     * @return  Returns the relative ordering value.
     */
    public static int naturalCompare(String str1, String str2, boolean ignoreCase)
    {
        // Both arguments must be non-null. Lowering the case first makes A and a compare as equal.
        if(ignoreCase)
        {
            str1 = str1.toLowerCase();
            str2 = str2.toLowerCase();
        }

        //Get the length of both strings.
        int length1 = str1.length();
        int length2 = str2.length();
        int minLength = Math.min(length1, length2);

        boolean inNumber = false;   //Currently inside a run of digits in both strings.
        int numberDiff = 0;         //First digit difference seen in the numbers.

        // Walks both strings together up to the shorter length. Digit runs starting at the same
        // index are compared as numbers, keeping the first differing digit in numberDiff until the
        // run ends.
        for(int i = 0; i < minLength; i++)
        {
            char ca = str1.charAt(i);
            char cb = str2.charAt(i);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';

            if(inNumber)
            {
                // Inside a shared run, a digit facing a non-digit means that side's number has
                // more digits and is larger: a12b against a1b returns 1 at index 2. With equal
                // digit counts, numberDiff decides: a12b against a13b returns -1 at the final b.
                if(digitA && digitB)
                {
                    if(numberDiff == 0)
                        numberDiff = ca - cb;
                }
                else
                {
                    //The longer number is the greater one.
                    if(digitA)
                        return 1;
                    if(digitB)
                        return -1;
                    if(numberDiff != 0)
                        return numberDiff;
                    if(ca != cb)
                        return ca - cb;
                    // The run ended with equal numbers and the same next character, so plain
                    // character comparison resumes.
                    inNumber = false;
                }
            }
            else if(digitA && digitB)
            {
                if(numberDiff == 0)
                    numberDiff = ca - cb;
                inNumber = true;
            }
            else if(ca != cb)
                return ca - cb;
        }

        // A run still open at the end: a digit just past the shorter string means the longer
        // number is greater, so a10 against a9 returns 1. With equal digit counts numberDiff
        // decides, so a12 against a13 returns -1.
        if(inNumber)
        {
            if(length1 > length2 && str1.charAt(length2) >= '0' && str1.charAt(length2) <= '9')
                return 1;
            if(length2 > length1 && str2.charAt(length1) >= '0' && str2.charAt(length1) <= '9')
                return -1;
            if(numberDiff != 0)
                return numberDiff;
        }
        // Otherwise the shorter string sorts first, so ab against abc returns -1, and equal
        // strings give 0.
        return length1 - length2;
    }

    /**
     * Alert with the given title and one OK button, used for missing or unapproved work orders.
     */
    private void alertDialog(String title, String msg)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
