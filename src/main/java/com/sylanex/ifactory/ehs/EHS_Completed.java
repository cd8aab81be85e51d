/*
 * Shows the completed EHS observations from ObservationDB in a RecyclerView with a search box that
 * filters the adapter's rows. Each resume reloads the list from the database, builds a fresh
 * EHSAdapter, sorts that list newest first and reattaches the status and row click listeners.
 * Tapping a row's status looks up its work order by number and opens WorkOrderView only when the
 * approval fields allow it; otherwise an alert is shown. Tapping the row opens a popup menu whose
 * entry with order 5 opens EHS_View. naturalCompare supplies the case-insensitive, digit-aware
 * ordering used by the log number and asset number sorts.
 */
package com.sylanex.ifactory.ehs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ObservationDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EHS_Completed extends BaseActivity {
    /**
     * Replaced by every initListView call; the search watcher and both click listeners read this
     * field when they run, so they act on the newest adapter.
     */
    EHSAdapter ehsAdapter;
    /**
     * The observations last loaded from ObservationDB; the sort methods reorder this list in
     * place.
     */
    List<Amrit_Observation> mList;
    LinearLayout btn_back;
    EditText search;
    SharedValue shared;
    RecyclerView oListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_completed);
        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        oListView = findViewById(R.id.mListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        oListView.setLayoutManager(layoutManager);

        initListView(1);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change filters again from the full list. Otherwise filtering would narrow
                // the already filtered data, and replaced or deleted characters could never bring
                // back rows.
                ehsAdapter.resetData();
                ehsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Filters the current adapter with the given text, and does nothing until an adapter exists.
     * Full data is restored first only when start < end, for example a range 0 to 3; an empty
     * range filters whatever rows the adapter holds now.
     */
    public void searchList(CharSequence charSequence, int start, int end) {
        if(ehsAdapter != null) {
            if(start < end) {
                ehsAdapter.resetData();
            }
            ehsAdapter.getFilter().filter(charSequence);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every resume, including the first one right
        // after onCreate. This picks up edits made in the screens launched with request code 209.
        // Any search text still in the box is applied again to the new list.
        initListView(1);
        if(search.getText().length() > 0) {
            ehsAdapter.getFilter().filter(search.getText().toString());
        }
    }

    /**
     * Mode 1 sorts by created date, 2 by log number and 3 by asset number; any other value leaves
     * database order. Listeners are set on the adapter object, so the new adapter needs them
     * registered again.
     */
    public void initListView(int mode) {
        ObservationDB db = new ObservationDB(EHS_Completed.this);
        mList = db.getObservationListCompleted();

        ehsAdapter = new EHSAdapter(this, mList);
        oListView.setAdapter(ehsAdapter);

        if(mode == 1) // 1= date
            sortByDate();
        else if(mode == 2) // 2= request
            sortByLogNumber();
        if(mode == 3) // 3= vehicle
            sortByVehicle();

        setListViewListener();
    }

    private void setListViewListener() {
        ehsAdapter.setStatusClickListener(new EHSAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String wo_number = ehsAdapter.getItem(position).getWorkorder();

                // A null work order number goes straight to the not-available alert.
                if(wo_number != null) {
                    WorkOrderDB workOrderDB = new WorkOrderDB(EHS_Completed.this);
                    List<Amrit_Workorder> workorderList = workOrderDB.getWorkorderListByNumber(wo_number);

                    // Only the first matching work order is checked. It opens when
                    // approval_request is "0", or when it is "1" and approved is "1". Every other
                    // pair shows the pending alert, and an empty lookup shows the not-available
                    // alert.
                    if(workorderList.size() > 0) {
                            if(workorderList.get(0).getApproval_request().equals("0")) {
                                String wo_id = workorderList.get(0).getmId();
                                Intent intent = new Intent(EHS_Completed.this, WorkOrderView.class);
                                intent.putExtra("update", "update");
                                intent.putExtra("wo_row_id", wo_id);
                                // Request code 209 is also used for EHS_View; on return, onResume
                                // reloads the list whatever the result.
                                startActivityForResult(intent, 209);
                            }
                            else if(workorderList.get(0).getApproval_request().equals("1") && workorderList.get(0).getApproved().equals("1")) {
                                String wo_id = workorderList.get(0).getmId();
                                Intent intent = new Intent(EHS_Completed.this, WorkOrderView.class);
                                intent.putExtra("update", "update");
                                intent.putExtra("wo_row_id", wo_id);
                                startActivityForResult(intent, 209);
                            }
                            else {
                                alertDialog(getString(R.string.alert), "WO Pending for approval");
                            }
                    }
                    else
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
                else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });

        ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The popup is anchored to the tapped row's view.
                PopupMenu popup = new PopupMenu(EHS_Completed.this, view);
                try {
                    // Force menu icons to show via the hidden MenuBuilder method
                    Method setOptionalIcons = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.ehs_action_menu, popup.getMenu());

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row id is read when an entry is chosen, using the position captured
                        // when the row was tapped.
                        String row_id = ehsAdapter.getItem(position).getmId();

                        // Only the entry with order 5 does anything. Other entries are still
                        // reported as handled because true is returned.
                        if(item.getOrder() == 5) {
                            Intent intent = new Intent(EHS_Completed.this, EHS_View.class);
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Sorts newest first. Each comparison parses both created dates with a day-month-year, 12-hour
     * English pattern. If either fails to parse, that pair falls back to comparing the raw strings
     * in reverse, so such rows are placed by text rather than time. Collections.sort is stable, so
     * equal dates keep database order.
     */
    public void sortByDate() {
        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            @Override
            public int compare(Amrit_Observation obs1, Amrit_Observation obs2) {

                String date1 = obs1.getCreated_date();
                String date2 = obs2.getCreated_date();

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = sdf.parse(date1);
                    Date d2 = sdf.parse(date2);
                    return d2.compareTo(d1); // For reverse order
                } catch (ParseException e) {
                    return date2.compareTo(date1);
                }
            }
        });
    }

    /**
     * Ascending natural order, ignoring case, so for example "LOG9" sorts before "log10".
     */
    public void sortByLogNumber() {
        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            @Override
            public int compare(Amrit_Observation obs1, Amrit_Observation obs2) {
                return naturalCompare(obs1.getLog_number(), obs2.getLog_number(), true);
            }
        });
    }

    /**
     * Same natural, case-insensitive ordering applied to asset numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mList, new Comparator<Amrit_Observation>() {
            @Override
            public int compare(Amrit_Observation obs1, Amrit_Observation obs2) {
                return naturalCompare(obs1.getAsset_number(), obs2.getAsset_number(), true);
            }
        });
    }

    /**
     * Shows a failure alert with a single OK button that only dismisses it; the caller continues
     * with nothing else done.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Digit runs order by numeric length and then by their first differing digit; all other
     * characters compare by code. Both arguments must be non-null, since they are dereferenced
     * before any check. Leading zeros count toward length, so "007" is greater than "7".
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        int i, j;
        char ai, bj;

        int result = 0;
        boolean digitMode = false;
        // i and j always advance together and hold the same value.
        for (i = 0, j = 0; i < minSize; i++, j++) {
            ai = a.charAt(i);
            bj = b.charAt(j);
            boolean aDigit = '0' <= ai && ai <= '9';
            boolean bDigit = '0' <= bj && bj <= '9';
            // Inside a digit run, result keeps the first differing digit. If the run ends on one
            // side only, that side's number is shorter and so smaller. If it ends on both sides,
            // the stored digit difference decides first, then the ending characters.
            if (digitMode) {
                if (!aDigit || !bDigit) {
                    if (aDigit)
                        return 1;
                    if (bDigit)
                        return -1;
                    if (result != 0)
                        return result;
                    if (ai != bj)
                        return ai - bj;
                    // result is 0 here, because a nonzero result has already returned, so the next
                    // digit run starts clean.
                    digitMode = false;
                } else {
                    if (result == 0)
                        result = ai - bj;
                }
                continue;
            }
            if (aDigit && bDigit) {
                if (result == 0)
                    result = ai - bj;
                digitMode = true;
            } else {
                if (ai != bj)
                    return ai - bj;
            }
        }
        // Example "log9" vs "log10": the loop stops after '9' vs '1' with result 8. b continues
        // with the digit '0', so b's number is longer and -1 is returned.
        if (digitMode) {
            if (i < aLength && '0' <= a.charAt(i) && a.charAt(i) <= '9')
                return 1;
            if (j < bLength && '0' <= b.charAt(j) && b.charAt(j) <= '9')
                return -1;
            if (result != 0)
                return result;
        }
        // When the strings match up to the shorter length with no pending digit difference, the
        // shorter string sorts first, e.g. "ab" before "abc".
        return aLength - bLength;
    }
}
