/*
 * Shows the labor entries of the current work order in a list and lets the user add, edit or
 * remove them through dialogs, keeping the database, the time log and the order's total cost in
 * step. The work order id comes from the static CreateWorkOrder.wo_row_id, which the hosting
 * screen shares with this fragment, and the account id is read from SharedValue when the view is
 * created. Each save writes the labor row through LaborDB, changes the adapter in place, records
 * any change in worked minutes through setTimeLog, and then asks the host activity to recompute
 * the total. The source value decides whether the host is cast to CreateWorkOrder ("1") or
 * WorkOrderView (any other value).
 */
package com.sylanex.ifactory.workorder.labor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.TeamDB;
import com.sylanex.ifactory.database.wo_database.LaborDB;
import com.sylanex.ifactory.database.wo_database.TimeLogDB;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.team_managemant.TeamAdapter;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.wo_model.Amrit_WO_TimeLog;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LaborFragment extends Fragment {
    /**
     * "1" means the host activity is CreateWorkOrder and any other value means WorkOrderView; it
     * is compared with equals, so it must not be null when a cost is recalculated.
     */
    String source;
    private View rootView;
    private RecyclerView labor_RecyclerView;
    private LaborAdapter laborAdapter;
    private MaterialButton add_labor_btn;
    /**
     * Read once in onCreateView and stamped onto every labor row and time log entry saved from
     * this fragment; null is the default passed if the key is missing.
     */
    private String account_id;
    SharedValue shared;

    public LaborFragment(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.wo_labor_fragment, container, false);
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", null);

        labor_RecyclerView = rootView.findViewById(R.id.labor_RecyclerView);
        add_labor_btn = rootView.findViewById(R.id.add_labor_btn);

        // Must run after labor_RecyclerView is looked up, since it sets the layout manager and
        // adapter on it.
        setLaborDetail();

        add_labor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" means a new entry: the empty Amrit_WO_Labor is filled in on save, and
                // position 0 is not used on the add path.
                addLaborItem("1", new Amrit_WO_Labor(), 0);
            }
        });

        return rootView;
    }

    /**
     * Loads the current work order's labor rows, sorts them newest first, binds them to the
     * adapter and wires the per-row edit and delete popup.
     */
    private void setLaborDetail() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        labor_RecyclerView.setLayoutManager(layoutManager);

        LaborDB db = new LaborDB(getActivity());
        List<Amrit_WO_Labor> laborWOList = db.getLaborWOList(CreateWorkOrder.wo_row_id);

        //sort according to date laborWOList
        Collections.sort(laborWOList, new Comparator<Amrit_WO_Labor>() {
            // Parses both added dates and returns d2.compareTo(d1), so the later entry sorts
            // first; for example, 11:00 AM comes before 10:00 AM on the same day. If either string
            // fails to parse or is null, the pair is treated as equal.
            public int compare(Amrit_WO_Labor one, Amrit_WO_Labor other) {
                String date1 = one.getAdded_date();
                String date2 = other.getAdded_date();
                try {
                    // Locale.ENGLISH makes the month abbreviation and the AM/PM marker parse the
                    // same way whatever the device language is.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = sdf.parse(date1);
                    Date d2 = sdf.parse(date2);
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        laborAdapter = new LaborAdapter(getActivity(), laborWOList);
        labor_RecyclerView.setAdapter(laborAdapter);
        laborAdapter.setClickListener(new LaborAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The item and position are captured at click time and used later by the menu and
                // confirm-dialog listeners.
                final Amrit_WO_Labor oItem = laborAdapter.getItem(position);

                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Menu items are told apart by their order in action_menu: order 1 opens
                        // the edit dialog and order 2 asks to delete. Items with any other order
                        // do nothing.
                        if (menuItem.getOrder() == 1) {
                            addLaborItem("2", oItem, position);
                        } else if (menuItem.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row id is read from the item before it is
                                            // removed from the adapter, then used for the database
                                            // delete.
                                            String rowID = oItem.getmId();
                                            //----------delete-------------
                                            laborAdapter.removeItem(position);

                                            //DB manage
                                            LaborDB db = new LaborDB(getActivity());
                                            db.delete(rowID);

                                            //Set cost
                                            if (source.equals("1")) {
                                                ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                                            } else {
                                                ((WorkOrderView) getActivity()).calculateTotalCost("2");
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Returning true marks the click as handled for every item, including
                        // those that take no action.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows one dialog for both cases: addType "1" creates a new row from oItem, and "2" edits
     * oItem, which sits at position in the adapter.
     */
    private void addLaborItem(final String addType, final Amrit_WO_Labor oItem, final int position) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.wo_labor_entry_dialog, null);
        dialogBuilder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);

        final TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        final TextInputLayout til3 = dialogView.findViewById(R.id.til3);

        final TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        final TextInputEditText et3 = dialogView.findViewById(R.id.et3);
        final TextInputEditText et4 = dialogView.findViewById(R.id.et4);
        final TextInputEditText et5 = dialogView.findViewById(R.id.et5);
        final TextInputEditText et6 = dialogView.findViewById(R.id.et6);

        ImageButton select = dialogView.findViewById(R.id.select);

        // Minutes stored before the edit; it stays 0 for new entries and for edits whose
        // labor_time is null. It is the baseline for the time-log difference.
        int old_labor_time = 0;
        //Data Fetching
        if (addType.equalsIgnoreCase("2")) {
            dialogTitle.setText(R.string.update_labor);
            // On edit, the team picker button is hidden.
            select.setVisibility(View.GONE);

            et1.setText(oItem.getUser_id());
            et3.setText(oItem.getLabor_rate());

            if (oItem.getLabor_time() != null) {
                old_labor_time = Integer.parseInt(oItem.getLabor_time());
            }
            // Splits stored minutes into hours and minutes for the two fields; for example, 135
            // becomes 2 hours and 15 minutes.
            int hour = (old_labor_time) / 60;
            int mint = (old_labor_time) % 60;

            et4.setText("" + hour);
            et5.setText("" + mint);
            et6.setText(oItem.getLabor_note());
        }

        // A null listener here still creates the Save button. The real handler is attached after
        // show(), so a failed validation leaves the dialog open instead of closing it
        // automatically.
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                teamSelectDialog(et1);
            }
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // getButton returns the button only once the dialog has been shown, which is why this
        // comes after show().
        Button saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Copied into a final local so the anonymous click listener can read it.
        final int finalOld_labor_time = old_labor_time;

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_id = et1.getText().toString().trim();
                String labor_rate = et3.getText().toString().trim();
                String labor_hours = et4.getText().toString().trim();
                String labor_minutes = et5.getText().toString().trim();
                String labor_note = et6.getText().toString().trim();

                // The user id is checked first, then the rate; the first empty field gets the
                // error and the focus, and the save stops there.
                if (!validation(user_id, et1, til1)) {
                    return;
                } else if (!validation(labor_rate, et3, til3)) {
                    return;
                }

                // Blank hours or minutes count as 0, so an entry with only a rate saves with zero
                // time and zero cost.
                labor_hours = labor_hours.isEmpty() ? "0" : labor_hours;
                labor_minutes = labor_minutes.isEmpty() ? "0" : labor_minutes;

                // Total minutes drive the cost. For example, 1 hour 30 minutes at rate 20 gives
                // sumTime 90, and 90 / 60 × 20 gives "30.00". Locale.ENGLISH keeps the dot as the
                // decimal separator.
                int sumTime = Integer.parseInt(labor_hours) * 60 + Integer.parseInt(labor_minutes);
                String labor_cost = String.format(Locale.ENGLISH, "%.2f", (float) sumTime / (float) 60 * Float.parseFloat(labor_rate));

                // The display name is taken from the first team row matching the user id, and
                // stays empty if none match.
                List<Amrit_Team> teamList = new TeamDB(getActivity()).getTeamByUserID(user_id);
                String labor_name = "";
                if (teamList.size() > 0) {
                    labor_name = teamList.get(0).getName();
                }

                // The same object is filled for both add and edit. On edit it is the adapter's own
                // item, so its fields change before updateItem is called.
                oItem.setAccount_id(account_id);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setUser_id(user_id);
                oItem.setLabor_name(labor_name);
                oItem.setLabor_rate(labor_rate);
                oItem.setLabor_time("" + sumTime);
                oItem.setLabor_cost("" + labor_cost);
                oItem.setLabor_note(labor_note);

                //DB manage
                if (addType.equalsIgnoreCase("1")) {
                    // Added date and added-by are set only on insert, so edits keep the original
                    // values, which the list sort depends on.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());

                    LaborDB db = new LaborDB(getActivity());
                    // The id returned by insert becomes mId, which later deletes and updates use
                    // to find this row.
                    oItem.setmId(db.insert(oItem));

                    //Set insert item
                    laborAdapter.addItem(oItem);

                    // A new entry logs its full time as type "1", but only when more than zero
                    // minutes were entered.
                    if (sumTime > 0)
                        setTimeLog(user_id, labor_name, "1", sumTime);
                } else {
                    // Only the change in minutes is logged. For example, 90 changed to 120 logs
                    // +30 as type "1", 90 changed to 60 logs -30 as type "3", and no change logs
                    // nothing.
                    int diffTime = (sumTime - finalOld_labor_time);
                    if (diffTime > 0) {
                        setTimeLog(user_id, labor_name, "1", diffTime);
                    } else if (diffTime < 0) {
                        setTimeLog(user_id, labor_name, "3", diffTime);
                    }

                    LaborDB db = new LaborDB(getActivity());
                    db.update(oItem);

                    laborAdapter.updateItem(position, oItem);
                }

                // The dialog closes and the keyboard is hidden before the host recomputes the
                // total cost from the saved rows.
                alertDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                //Set cost
                if (source.equals("1")) {
                    ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                } else {
                    ((WorkOrderView) getActivity()).calculateTotalCost("2");
                }
            }
        });
    }

    /**
     * Writes one time log row for the current work order, stamped with the account id, the current
     * time and the current user. The duration is stored as a string and is negative for type "3"
     * reductions.
     */
    private void setTimeLog(String user_id, String user_name, String type, int duration) {
        Amrit_WO_TimeLog oTimeLogItem = new Amrit_WO_TimeLog();
        oTimeLogItem.setAccount_id(account_id);
        oTimeLogItem.setWo_id(CreateWorkOrder.wo_row_id);
        oTimeLogItem.setUser_id(user_id);
        oTimeLogItem.setUser_name(user_name);
        oTimeLogItem.setType(type);
        oTimeLogItem.setDuration("" + duration);
        oTimeLogItem.setAdded_date(shared.getDateTime());
        oTimeLogItem.setAdded_by(shared.getUserID());
        //DB
        TimeLogDB timeLogDB = new TimeLogDB(getActivity());
        timeLogDB.insert(oTimeLogItem);
    }

    //Team select dialog
    private void teamSelectDialog(TextInputEditText et1) {
        // Opens a searchable list of team members; tapping one writes that member's user id into
        // et1 and closes the list.
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TextView spinerTitle = dialogView.findViewById(R.id.spinerTitle);
        RecyclerView recyclerView = dialogView.findViewById(R.id.list);
        EditText searchBox = dialogView.findViewById(R.id.searchBox);

        spinerTitle.setText(R.string.assign_to);

        TeamDB oTeamDB = new TeamDB(getActivity());
        List<Amrit_Team> teamList = oTeamDB.getTeamList();

        //already select user removal
        LaborDB oLaborDB = new LaborDB(getActivity());
        // Reads the saved labor rows for this work order, so members already on it are left out of
        // the choices; rows not yet saved do not affect the filter.
        List<Amrit_WO_Labor> laborWOList = oLaborDB.getLaborWOList(CreateWorkOrder.wo_row_id);

        List<String> selectedIDList = new ArrayList<>();
        for (int i = 0; i < laborWOList.size(); i++) {
            selectedIDList.add(laborWOList.get(i).getUser_id());
        }

        List<Amrit_Team> newteamList = new ArrayList<>();
        for (int i = 0; i < teamList.size(); i++) {
            if (!selectedIDList.contains(teamList.get(i).getUser_id())) {
                newteamList.add(teamList.get(i));
            }
        }

        // The "single" mode argument is passed with the filtered list, so only the remaining
        // members are shown.
        final TeamAdapter teamAdapter = new TeamAdapter(getActivity(), newteamList, "single");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(teamAdapter);

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text gets shorter (count < before, e.g. one deleted character gives
                // before 1 and count 0), the adapter data is reset before filtering again.
                if (count < before) {
                    teamAdapter.resetData();
                }
                teamAdapter.getFilter().filter(s);
            }
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        // The listener is set after create() so it can dismiss this dialog once a member is
        // picked.
        teamAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Amrit_Team model = teamAdapter.getItem(position);
                // Only the user id goes into the field; the name is looked up again from TeamDB on
                // save.
                et1.setText(model.getUser_id());
                alertDialog.dismiss();
            }
        });

        // Resizing lets the result list shrink above the on-screen keyboard while the search box
        // is typed into.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
    }

    /**
     * Returns false and shows the "required" error, focusing the field, when the trimmed text is
     * empty; otherwise it turns the error display off and returns true.
     */
    private boolean validation(String text1, EditText editText, TextInputLayout textInputLayout) {
        if (text1.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }
}
