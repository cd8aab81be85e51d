/*
 * Shows part requests from WoPartsDB, newest first, with a search box that filters through the
 * adapter, and lets requests be added, edited or removed. The add button opens PartRequestEntry in
 * insert mode. Rows with status "1" or "2" get item1 and item5 in their popup, whose actions,
 * chosen by menu order, open the entry screen in update mode or remove the row after a
 * confirmation. After onCreate shows the local rows it starts the request sync and rebuilds the
 * list once the sync's executor terminates. Any return from the entry screen rebuilds it too.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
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

public class PartRequestActivity extends BaseActivity {

    LinearLayout btn_back;
    EditText search;
    SharedValue shared;
    private String account_id;
    private RecyclerView mListView;
    /**
     * Replaced on every setPartsDetail call. The search watcher and the remove action read this
     * field when they run, so they use the adapter built last.
     */
    private PartRequestAdapter partRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_request);

        // This screen sets no title in code, so the title view keeps whatever the layout gives it.
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        shared = new SharedValue(this);
        account_id = shared.getValue("account_id", null);
        mListView = findViewById(R.id.mListView);


        MaterialButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No row_id is passed, unlike the update, approve and issue modes.
                Intent intent = new Intent(new Intent(PartRequestActivity.this, PartRequestEntry.class));
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built before the watcher is attached, so the adapter exists before any text change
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

                // count < before means the edit removed more than it inserted; replacing "abc"
                // with "ab" gives before 1 and count 0. The full data comes back before the
                // shorter query is applied, and insertions filter without a reset.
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

        // Started last. Its completion rebuilds the list from the table.
        syncData();
    }

    /**
     * Re-reads the request rows and installs a new layout manager, adapter and click listener each
     * time. This lets it run at start, after the sync and after the entry screen returns; the old
     * adapter and its filter state are discarded.
     */
    private void setPartsDetail() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);

        List<Amrit_WO_Parts> dataList = new WoPartsDB(this).getPartsRequest();

        Collections.sort(dataList, new Comparator<Amrit_WO_Parts>() {
            @Override
            public int compare(final Amrit_WO_Parts object1, final Amrit_WO_Parts object2) {

                String date_old_str = object1.getCreated_date();
                String date_new_str = object2.getCreated_date();

                try {
                    // The English locale keeps month abbreviations and AM/PM parseable whatever
                    // the device language. hh is the 1 to 12 hour, read with the marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date_old_value = null;
                    Date date_new_value = null;
                    // Each date is parsed in its own try, so one bad value does not discard the
                    // other; a failed parse just leaves that date null.
                    try {
                        date_old_value = sdf.parse(date_old_str);
                    } catch (Exception e) {
                    }
                    try {
                        date_new_value = sdf.parse(date_new_str);
                    } catch (Exception e) {
                    }
                    // The newest created_date sorts first. Unparseable or null dates sort last.
                    if (date_old_value == null) {
                        // If only the second date parses, 1 places the first row after it. Two
                        // unparseable dates tie.
                        return date_new_value == null ? 0 : 1;
                    }
                    if (date_new_value == null) {
                        return -1;
                    }
                    // Newer dates sort first: a row from 10:00 AM comes above one from 09:30 AM
                    // the same day.
                    return date_new_value.compareTo(date_old_value);
                } catch (Exception e) {
                }

                return 0;
            }

        });
        partRequestAdapter = new PartRequestAdapter(PartRequestActivity.this, dataList);
        mListView.setAdapter(partRequestAdapter);

        partRequestAdapter.setClickListener(new PartRequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Amrit_WO_Parts partsReqModel = partRequestAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(PartRequestActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.part_action_menu, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();

                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item5 = menu.findItem(R.id.item5);

                String status = partsReqModel.getStatus();

                // status must be non-null. Only "1" or "2" make both item1 and item5 visible;
                // other statuses leave them as the menu resource defines.
                if (status.equals("1") || status.equals("2")) {
                    item1.setVisible(true);
                    item5.setVisible(true);
                }

                String row_id = partsReqModel.getmId();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Dispatches on the item's order value from the menu resource, not its id.
                        // Order 1 edits and order 5 removes.
                        if (menuItem.getOrder() == 1) {

                            Intent intent = new Intent(new Intent(PartRequestActivity.this, PartRequestEntry.class));
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 201);

                        } else if (menuItem.getOrder() == 5) {
                            //remove this part request item

                            new MaterialAlertDialogBuilder(PartRequestActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // The row leaves the adapter before the database
                                            // delete. position and row_id are the values captured
                                            // when the popup opened.
                                            partRequestAdapter.removeItem(position);

                                            new WoPartsDB(PartRequestActivity.this).delete(row_id);

                                            Toast.makeText(PartRequestActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                // Choosing no closes the dialog and leaves both the adapter and
                                // the table unchanged.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();

                        }

                        // Every click is reported as handled, including items with no action here.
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

        // Rebuilds for any request and result code, so an insert, an update or a cancelled entry
        // screen all reload the table.
        setPartsDetail();

    }

    /**
     * With a network, shows a non-cancellable progress dialog, starts the request sync and polls
     * it. Without one, only an alert is shown and the local rows stay listed.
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

            // Starts the request sync; the list reloads once it has finished.
            final ExecutorService sync = new WoPartsDB(this).wo_partsSync();

            // Ticks every second do nothing; only onFinish checks the executor. isTerminated is
            // true only after the executor is shut down and all its tasks have ended, and start()
            // reruns the same 2-second countdown.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer runs again every 2 seconds until the sync has finished. The
                    // dialog is non-cancellable, so the list then reloads once per sync.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {

                        // Dismissing first makes isShowing false, so a later onFinish cannot
                        // rebuild the list twice.
                        ringProgressDialog.dismiss();

                        setPartsDetail();

                    }
                }
            }.start();


        } else {

            //show alertDialog
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            // Shown only when no network is found. No sync or retry is started from here.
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
}
