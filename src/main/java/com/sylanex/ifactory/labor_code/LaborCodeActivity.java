/*
 * Shows the user's labor codes in a searchable list and lets them add, edit and remove entries
 * through dialogs. onCreate wires the views, then initListView loads rows through LaborCodeDB,
 * hands the same list object to LaborCodeAdapter, sorts it and attaches the row click handler.
 * Each change is written through LaborCodeDB and applied to the adapter in the same step, so the
 * list updates without a reload. Search text drives the adapter's filter.
 */
package com.sylanex.ifactory.labor_code;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaborCodeActivity extends BaseActivity {
    private LaborCodeAdapter laborCodeAdapter;
    RecyclerView recyclerView;
    EditText search;
    LinearLayout btn_back;
    TextView emptyText;
    List<HVI_Labor> mlist;
    SharedValue shared;
    ExtendedFloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labor_code_list);
        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        fab = findViewById(R.id.fab);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.reportListView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        emptyText = findViewById(R.id.empty);


        // Opens the entry dialog in add mode; the position argument is ignored when type is 1.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateLabor(1, 1);
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter filters only the rows it currently shows, so when characters are
                // deleted the full list is restored first. Going from "AB" to "A" gives before 1
                // and count 0, so resetData runs and "A" is searched over every row rather than
                // only the "AB" matches.
                if (count < before) {
                    laborCodeAdapter.resetData();
                }
                // Runs on every edit; an empty string makes the filter hand back the full list.
                laborCodeAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initListView();

    }

    /**
     * Rebuilds the adapter from a fresh database read, so calling it again drops any active
     * filter.
     */
    public void initListView() {
        mlist = new LaborCodeDB(LaborCodeActivity.this).getLaborCodeList();
        laborCodeAdapter = new LaborCodeAdapter(LaborCodeActivity.this,
                mlist);
        recyclerView.setAdapter(laborCodeAdapter);
        // Set once from the loaded row count; adds and deletes made later on this screen do not
        // change it.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // The adapter holds this same list object, so sorting it in place reorders the rows it
        // shows.
        sortByName();
        setListViewListener();
    }

    private void setListViewListener() {
        laborCodeAdapter.setClickListener(new LaborCodeAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Read on every click, so the role stored at that moment decides which menu items
                // appear.
                String admin = new SharedValue(LaborCodeActivity.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(LaborCodeActivity.this, view);

                // Show icons in the popup menu
                try {
                    // PopupMenu hides item icons by default; this calls the menu's non-public
                    // setOptionalIconsVisible by reflection, and if that fails the error is
                    // printed and the menu shows text only.
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.team_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);
                MenuItem item5 = menu.findItem(R.id.item5);
                // Items 2 to 4 are always hidden; item5 is hidden as well when the stored admin
                // value is "employee", compared ignoring case.
                item2.setVisible(false);
                item3.setVisible(false);
                item4.setVisible(false);
                if (admin.equalsIgnoreCase("employee")){
                    item5.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Taken when a menu item is chosen, so the later delete uses this id
                        // rather than looking the row up again after confirmation.
                        String row_id = laborCodeAdapter.getItem(position).getmId();

                        // Actions are chosen by each item's order value in the menu resource:
                        // order 1 opens the edit dialog and order 5 asks for confirmation before
                        // deleting; any other order does nothing but still reports the click as
                        // handled.
                        if (item.getOrder() == 1) {
                            addUpdateLabor(2, position);
                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(LaborCodeActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter first, then the database
                                            // delete runs with the id captured above.
                                            laborCodeAdapter.removeItem(position);
                                            new LaborCodeDB(LaborCodeActivity.this)
                                                    .delete(row_id);
                                            Toast.makeText(LaborCodeActivity.this,
                                                    R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    })
                                    .show();
                        }

                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows the labor entry dialog: type 1 adds a new row and type 2 edits the row at position,
     * with the code field disabled so only rate and description can change.
     */
    private void addUpdateLabor(int type, int position) {
        MaterialAlertDialogBuilder strdialogbuild =
                new MaterialAlertDialogBuilder(this);
        strdialogbuild.setCancelable(false);
        View dialogview = getLayoutInflater().inflate(R.layout.labor_code_entry_dialog, null);
        strdialogbuild.setView(dialogview);

        TextView dialog_title = dialogview.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogview.findViewById(R.id.til1);
        TextInputLayout til2 = dialogview.findViewById(R.id.til2);
        TextInputEditText et1 = dialogview.findViewById(R.id.et1);
        TextInputEditText et2 = dialogview.findViewById(R.id.et2);
        TextInputEditText et3 = dialogview.findViewById(R.id.et3);


        if (type == 2) {
            dialog_title.setText(R.string.update_labor_code);
            et1.setEnabled(false);
            et1.setText(laborCodeAdapter.getItem(position).getLabor_code());
            et2.setText(laborCodeAdapter.getItem(position).getLabor_rate());
            et3.setText(laborCodeAdapter.getItem(position).getDescription());
        }

        // The real save listener is attached after show; a button listener set through the builder
        // would always dismiss the dialog, even when validation fails.
        strdialogbuild.setPositiveButton(R.string.save, null);
        strdialogbuild.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


        final AlertDialog alertDialog = strdialogbuild.create();
        // show must come before getButton, which returns null until the dialog has been created
        // and shown.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode = et1.getText().toString().trim();
                String strRate = et2.getText().toString().trim();
                String strDesc = et3.getText().toString().trim();

                // Code and rate are required while description may be empty; checks stop at the
                // first blank field, so only that field gets the error and focus.
                if (!validation(strCode, et1, til1)) {
                    return;
                }
                if (!validation(strRate, et2, til2)) {
                    return;
                }

                String userEmail = new SharedValue(LaborCodeActivity.this).getValue("userEmail", null);
                HVI_Labor model = new HVI_Labor();
                model.setMaster_email(userEmail);
                model.setLabor_code(strCode);
                model.setLabor_rate(strRate);
                model.setDescription(strDesc);
                LaborCodeDB db = new LaborCodeDB(LaborCodeActivity.this);
                if (type == 1) {
                    db.insert(model);
                    laborCodeAdapter.addItem(model);
                } else {
                    // Carries over the existing id so the database update targets the same row
                    // instead of adding one.
                    model.setmId(laborCodeAdapter.getItem(position).getmId());
                    db.update(model);
                    laborCodeAdapter.updateItem(position, model);
                }
                alertDialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }


    /**
     * Returns false for a blank or whitespace-only value, showing the required error on the layout
     * and moving focus to the field; otherwise clears any earlier error by disabling it.
     */
    private boolean validation(String value, EditText et, TextInputLayout li) {

        if (value.trim().isEmpty()) {
            li.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            li.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sorts mlist in place by labor code, descending because s2 is compared to s1, ignoring case:
     * for "a10" and "B20", "B20" comes first.
     */
    private void sortByName() {
        Collections.sort(mlist, new Comparator<HVI_Labor>() {
            @Override
            public int compare(HVI_Labor item1, HVI_Labor item2) {
                String s1 = item1.getLabor_code();
                String s2 = item2.getLabor_code();
                return s2.compareToIgnoreCase(s1);
            }
        });
    }

}
