/*
 * Shows parts awaiting issue from WoPartsDB, newest first, with a search box that filters the
 * adapter. onCreate builds the list from local rows, attaches the search watcher, then starts the
 * issue sync and rebuilds the list once the sync's executor has terminated. Rows whose status is
 * "4" get item3 made visible in their popup. The menu action with order 3 opens PartRequestEntry
 * in issue mode, and any return from it rebuilds the list. Two helpers change a part's stock
 * quantity in PartsDB, one by adding a received quantity and one by subtracting a given quantity.
 */
package com.sylanex.ifactory.workorder.part_request;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
import com.sylanex.ifactory.parts.Amrit_Parts;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.wo_parts.Amrit_WO_Parts;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class PartIssueActivity extends BaseActivity {

    LinearLayout btn_back;
    EditText search;
    SharedValue shared;
    private String account_id;
    private RecyclerView mListView;
    /**
     * Replaced on every setPartsDetail call. The search watcher reads this field at each
     * keystroke, so it filters whichever adapter was built last.
     */
    private PartRequestAdapter partRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_request);

        TextView titleTv = findViewById(R.id.title);
        titleTv.setText("Part Issue");
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);
        mListView = findViewById(R.id.mListView);

        MaterialButton fab = findViewById(R.id.fab);
        // The add button is hidden, so this screen offers only the per-row issue action.
        fab.setVisibility(View.GONE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs before the watcher is attached, so the adapter exists before any text change
        // reaches it. Local rows also show while the sync runs.
        setPartsDetail();

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // count < before means more characters were removed than inserted; replacing "abc"
                // with "ab" gives before 1 and count 0. The adapter returns to its full data
                // before the shorter query is applied, and insertions filter without a reset.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    partRequestAdapter.resetData();
                }

                partRequestAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Started after the list is built. Completion of the sync rebuilds the list from the
        // table.
        syncData();
    }

    /**
     * Re-reads the issue rows and installs a new layout manager, adapter and click listener on
     * every call. This lets it run at start, after the sync and after the entry screen returns;
     * the old adapter and its filter state are discarded.
     */
    private void setPartsDetail() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);

        List<Amrit_WO_Parts> dataList = new WoPartsDB(this).getPartsIssue();

        // Newest first, since the second row's date is compared against the first. If either date
        // is null or fails to parse, the exception is caught and the pair compares as equal, so a
        // row with a null created_date ties with every row.
        Collections.sort(dataList, new Comparator<Amrit_WO_Parts>() {
            @Override
            public int compare(final Amrit_WO_Parts object1, final Amrit_WO_Parts object2) {

                String date_old_str = object1.getCreated_date();
                String date_new_str = object2.getCreated_date();

                try {
                    // The English locale makes month abbreviations and AM/PM parse the same on any
                    // device language. hh is the 1 to 12 hour, read together with the marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date_old_value = sdf.parse(date_old_str);
                    Date date_new_value = sdf.parse(date_new_str);
                    return date_new_value.compareTo(date_old_value);
                } catch (Exception e) {
                }

                return 0;
            }

        });
        partRequestAdapter = new PartRequestAdapter(PartIssueActivity.this, dataList);
        mListView.setAdapter(partRequestAdapter);

        partRequestAdapter.setClickListener(new PartRequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Amrit_WO_Parts partsReqModel = partRequestAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(PartIssueActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.part_action_menu, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();

                MenuItem item3 = menu.findItem(R.id.item3);

                // Captured when the popup opens, for use by the menu handler below.
                String row_id = partsReqModel.getmId();

                String status = partsReqModel.getStatus();

                // status must be non-null. Only "4" makes item3 visible; any other status leaves
                // it as the menu resource defines.
                if (status.equals("4")) {
                    item3.setVisible(true);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item3) {

                        // The action is chosen by the item's order value from the menu resource,
                        // not by id. Order 3 leads to issuing.
                        if (item3.getOrder() == 3) {

                            // Passes the "issue" source and row_id as extras. Request code 201 is
                            // not inspected on return.
                            Intent intent = new Intent(new Intent(PartIssueActivity.this, PartRequestEntry.class));
                            intent.putExtra("source", "issue");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 201);
                        }

                        // Every click is reported as handled, including items with no action here.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

    }

    /**
     * Adds the row's received_qty to the stored quantity of the part with the same SKU and saves
     * it with PartsDB.update. Nothing changes when no part has that SKU or when received_qty is
     * null or empty. For example, stored "10" and received "3" store "13".
     */
    private void partsPlus(Amrit_WO_Parts partsReqModel) {


        List<Amrit_Parts> partsList = new PartsDB(PartIssueActivity.this).getPartsListBySKUid(partsReqModel.getSku_id());

        if (partsList.size() > 0) {

            String sku_id = partsReqModel.getSku_id();
            String qty = partsReqModel.getReceived_qty();

            if (qty != null) {
                if (!qty.isEmpty()) {

                    Amrit_Parts partsModel = new PartsDB(PartIssueActivity.this).getPartModelBySKUid(sku_id);

                    int quantity = 0;
                    try {
                        // If either string is not an integer, quantity stays 0 and "0" is written
                        // over the stored value.
                        quantity = Integer.parseInt(partsModel.getQuantity()) + Integer.parseInt(qty);
                    } catch (Exception e) {
                    }

                    partsModel.setQuantity(quantity + "");
                    new PartsDB(PartIssueActivity.this).update(partsModel);
                }
            }
        }
    }

    /**
     * Subtracts qty from the stored quantity of the part with sku_id and saves it; stored "10"
     * minus "4" stores "6". The part is used directly, so a part with this SKU must exist.
     */
    private void partsMinus(String sku_id, String qty) {

        Amrit_Parts partsModel = new PartsDB(PartIssueActivity.this).getPartModelBySKUid(sku_id);

        int quantity = 0;
        try {
            // A value that is not an integer leaves quantity at 0, and "0" is stored.
            quantity = Integer.parseInt(partsModel.getQuantity()) - Integer.parseInt(qty);
        } catch (Exception e) {
        }

        partsModel.setQuantity(quantity + "");
        new PartsDB(PartIssueActivity.this).update(partsModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds the list for any request and result code, a cancelled entry screen included.
        setPartsDetail();

    }

    /**
     * With a network, shows a non-cancellable progress dialog, starts the issue sync and polls it.
     * Without one, only an alert appears and the local rows stay on screen.
     */
    private void syncData() {

        //internet availability
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            //show ProgressBar
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait) + "",
                    getString(R.string.cloudsync), true
            );
            // Held in syncDialog, as the timer is held in syncTimer, so both can be reached
            // outside this method.
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);//Does not close dialog when clicked outside
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // This uses the issue-specific sync. The list reloads once it has finished.
            final ExecutorService sync = new WoPartsDB(this).wo_partsIssueSync();

            // Ticks every second are empty; only onFinish checks the executor. isTerminated is
            // true only once the executor is shut down and all its tasks have ended, and start()
            // reruns the same countdown.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer runs again every 2 seconds until the sync has finished.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {

                        // Dismissing before the reload makes isShowing false, so a later onFinish
                        // cannot rebuild the list a second time.
                        ringProgressDialog.dismiss();

                        setPartsDetail();

                    }
                }
            }.start();


        } else {

            //show alertDialog
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);

            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }

    }

    /**
     * Returns false after showing the required error and focusing the field when str is blank
     * after trimming, so "  " counts as empty. Otherwise clears the error and returns true. str
     * must be non-null.
     */
    private boolean validation(String str, TextInputEditText editText, TextInputLayout textInputLayout) {

        if (str.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Shows msg under the alert title with a single OK button that only dismisses the dialog.
     */
    private void alertDialog(String msg) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
}
