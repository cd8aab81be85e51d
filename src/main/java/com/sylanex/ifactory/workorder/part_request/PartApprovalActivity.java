/*
 * Shows part requests awaiting approval from WoPartsDB, newest first, with a search box that
 * filters the list through the adapter's filter. onCreate builds the list from local rows,
 * attaches the search watcher and then starts a cloud sync. When the sync's executor has
 * terminated, the progress dialog closes and the list is rebuilt. A row's popup either warns that
 * ApprovalHistoryDB already holds an approval for the row or opens PartRequestEntry in approve
 * mode. Any return from that screen rebuilds the list again.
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
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.database.wo_database.WoPartsDB;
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

public class PartApprovalActivity extends BaseActivity {

    LinearLayout btn_back;
    EditText search;
    SharedValue shared;
    private String account_id;
    private RecyclerView mListView;
    /**
     * Replaced on every setPartsDetail call. The search watcher reads this field at each
     * keystroke, so it always filters the most recently built adapter.
     */
    private PartRequestAdapter partRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The part_request layout is shared with the request and issue screens. This screen sets
        // its own title and hides the add button, so only row actions remain.
        setContentView(R.layout.part_request);

        TextView titleTv = findViewById(R.id.title);
        titleTv.setText("Part Approval");
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);
        mListView = findViewById(R.id.mListView);

        MaterialButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list is built before the search watcher is attached, so partRequestAdapter is set
        // before any text change uses it. Local rows are also on screen while the sync runs.
        setPartsDetail();

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // before and count are the lengths replaced and inserted, so count < before means
                // the text got shorter: "abc" to "ab" gives before 1 and count 0. Insertions skip
                // the reset and filter directly.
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

        // Started last. When it finishes, setPartsDetail runs again so the list shows the synced
        // rows.
        syncData();

    }

    /**
     * Re-reads the approval rows and installs a fresh layout manager, adapter and click listener
     * on each call, so it can run at start, after the sync and after the entry screen returns. The
     * previous adapter and its filter state are dropped.
     */
    private void setPartsDetail() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);

        List<Amrit_WO_Parts> dataList = new WoPartsDB(this).getPartsApproval();

        // Newest first, because the second row's date is compared against the first: a row created
        // at 10:00 AM sorts above one created at 09:30 AM the same day.
        Collections.sort(dataList, new Comparator<Amrit_WO_Parts>() {
            @Override
            public int compare(final Amrit_WO_Parts object1, final Amrit_WO_Parts object2) {

                String date_old_str = object1.getCreated_date();
                String date_new_str = object2.getCreated_date();

                try {
                    // The English locale keeps month abbreviations and the AM/PM marker parseable
                    // whatever the device language. hh is the 1 to 12 hour, so the marker decides
                    // morning or afternoon. A new formatter is built for each comparison.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date_old_value = parseOrNull(sdf, date_old_str);
                    Date date_new_value = parseOrNull(sdf, date_new_str);
                    // A null or unparseable date sorts after every valid date, and such rows
                    // compare as equal among themselves, so they keep their list order.
                    if (date_old_value == null || date_new_value == null) {
                        return date_old_value != null ? -1 : (date_new_value != null ? 1 : 0);
                    }
                    return date_new_value.compareTo(date_old_value);
                } catch (Exception e) {
                }

                // Any other failure makes the pair compare as equal.
                return 0;
            }

        });
        partRequestAdapter = new PartRequestAdapter(PartApprovalActivity.this, dataList);
        mListView.setAdapter(partRequestAdapter);

        partRequestAdapter.setClickListener(new PartRequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Amrit_WO_Parts partsReqModel = partRequestAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(PartApprovalActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.part_action_menu, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();

                // Only item2 is made visible here. The other entries keep the visibility the menu
                // resource gives them.
                MenuItem item2 = menu.findItem(R.id.item2);
                item2.setVisible(true);

                String row_id = partsReqModel.getmId();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item2) {

                        // Actions are chosen by the item's order value from the menu resource, not
                        // by its id. Order 2 leads to approval.
                        if (item2.getOrder() == 2) {

                            // Any approval history entry for this row blocks a second approval, so
                            // the entry screen is not opened.
                            List<?> approvedList = new ApprovalHistoryDB(PartApprovalActivity.this).getApproved(row_id);

                            if (approvedList.size() > 0) {
                                alertDialog("You have already approved this request");
                            } else {
                                // Passes the "approve" source and the row_id as extras. Request
                                // code 201 is not checked when the result returns.
                                Intent intent = new Intent(new Intent(PartApprovalActivity.this, PartRequestEntry.class));
                                intent.putExtra("source", "approve");
                                intent.putExtra("row_id", row_id);
                                startActivityForResult(intent, 201);
                            }
                        }

                        return true;
                    }
                });

                popupMenu.show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any request and result code, a cancelled entry screen included, so the list
        // matches the table after returning.
        setPartsDetail();

    }

    /**
     * Turns a null string or any parse failure into null, so the comparator can rank bad dates
     * instead of abandoning the comparison. parse(String) need not consume the whole text, so a
     * valid date followed by extra characters still parses.
     */
    private static Date parseOrNull(SimpleDateFormat sdf, String str) {
        if (str == null) {
            return null;
        }
        try {
            return sdf.parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With a network, shows a non-cancellable progress dialog, starts the approval sync and polls
     * it with a timer. Without one, only an alert is shown, and the list keeps the local rows
     * loaded in onCreate.
     */
    private void syncData() {

        //internet availability
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            //show ProgressBar
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait) + "",
                    getString(R.string.cloudsync), true
            );
            ringProgressDialog.setCancelable(false);//Does not close dialog when clicked outside
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            // Held in syncDialog, as the timer is held in syncTimer, so both can be reached
            // outside this method.
            syncDialog = ringProgressDialog;

            // The sync is only started here. The list is refreshed once it completes.
            final ExecutorService sync = new WoPartsDB(this).wo_partsApprovalSync();

            // The one-second ticks do nothing; only onFinish checks the executor. isTerminated
            // turns true only after the executor has been shut down and all its tasks have ended.
            // Until then start() reruns the same 2-second countdown.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer runs again every 2 seconds until the sync has finished. The dialog
                    // cannot be cancelled, so it is still showing unless it was dismissed
                    // elsewhere. The reload then happens exactly once.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {

                        ringProgressDialog.dismiss();

                        setPartsDetail();

                    }
                }
            }.start();


        } else {

            //show alertDialog
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            // Shown only when no network is found. No sync or retry is started.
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
     * after trimming, so "   " counts as empty. Otherwise clears the error and returns true. str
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
     * Shows msg under the alert title with a single OK button that only dismisses. Used here to
     * report an already approved request.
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
