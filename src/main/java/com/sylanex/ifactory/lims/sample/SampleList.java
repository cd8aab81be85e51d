/*
 * Activity that lists samples for one stage chosen by the "source" extra ("collection", "receive"
 * or "tested"), reading them from the local store through SampleDB. On create it starts a sync
 * when the network is available and shows local data at once. The list is rebuilt when that sync
 * ends and whenever a child activity returns. A search box filters the adapter, a status control
 * opens the linked sample, and each row's popup menu opens the edit, re-collection, receiving or
 * view screens, or deletes the row after confirmation.
 */
package com.sylanex.ifactory.lims.sample;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class SampleList extends BaseActivity {

    EditText search;
    RecyclerView mListView;
    TextView emptyText, title;
    SharedValue shared;
    /**
     * Rows currently shown; each initListView call replaces the list.
     */
    List<Amrit_Sample> mlist;
    SampleAdapter sampleAdapter;
    LinearLayout btn_back;
    ExtendedFloatingActionButton fab;
    /**
     * Must be present in the starting intent, because initListView calls equals on it.
     */
    String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_list);
        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        title = findViewById(R.id.title);

        source = getIntent().getStringExtra("source");

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mIntent = new Intent(SampleList.this, AddUpdateSample.class);
                mIntent.putExtra("source", "add");
                // Request code 201; onActivityResult reloads the list for any request or result
                // code.
                startActivityForResult(mIntent, 201);

            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // After a deletion the full data is restored before filtering again; the
                // adapter filter searches the full data either way.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    sampleAdapter.resetData();
                }

                // Runs on every change, including when the box is emptied, which passes an empty
                // string.
                sampleAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView sync = findViewById(R.id.sync);

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        // The list is shown from local data now and rebuilt once the sync has finished.
        syncData();


        initListView(1);
    }


    /**
     * Builds a new SampleDB and a new adapter for the current source on each call, and attaches
     * the status and item listeners to that new adapter.
     */
    public void initListView(int i) {


        SampleDB sampleDB = new SampleDB(this);

        if (source.equals("collection")) {
            title.setText("Collected Sample ");
            // Only the collection view makes the add button visible; the other views leave it as
            // the layout sets it.
            mlist = sampleDB.geCollectedtSampleList();
            fab.setVisibility(View.VISIBLE);
        } else if (source.equals("receive")) {
            title.setText("Received Sample");
            // The receive and tested views show non-fuel samples with status "3" and "4".
            mlist = sampleDB.getSampleList("3");
        } else if (source.equals("tested")) {
            title.setText("Tested Sample");
            mlist = sampleDB.getSampleList("4");
        }


        sampleAdapter = new SampleAdapter(this, mlist, "Sample");
        mListView.setAdapter(sampleAdapter);

        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Re-sorts mlist in place by the parsed date, after the query has already ordered it by
        // the stored created_date string.
        sortByDate();


        // Opens the sample whose sample_id equals this row's link_sample_id; if there is no link
        // or no matching row, an alert is shown instead.
        sampleAdapter.setStatusClickListener(new SampleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, final int position) {

                String link_sample_id = sampleAdapter.getItem(position).getLink_sample_id();

                if (link_sample_id != null) {

                    SampleDB sampleDB = new SampleDB(SampleList.this);
                    List<Amrit_Sample> rslist = sampleDB.getSampleListBySampleID(link_sample_id);
                    if (rslist.size() > 0) {
                        // If several rows share the sample_id, only the first match is opened.
                        String row_id = rslist.get(0).getmId();

                        Intent mIntent = new Intent(SampleList.this, Sample_View.class);
                        mIntent.putExtra("row_id", row_id);
                        mIntent.putExtra("source", "sample");
                        startActivityForResult(mIntent, 209);
                    } else {

                        alertDialog(getString(R.string.alert), "Sample not available");
                    }

                } else {
                    alertDialog(getString(R.string.alert), "Sample not available");
                }
            }
        });

        sampleAdapter.setClickListener(new SampleAdapter.ItemClickListener() {
            @Override
            public void onClick(final View view, final int position) {

                SharedValue shared = new SharedValue(SampleList.this);
                shared.getValue("admin", "");


                PopupMenu popupMenu = new PopupMenu(SampleList.this, view);

                // Force icons to show in the popup menu
                try {
                    // PopupMenu hides icons by default. Its menu's setOptionalIconsVisible method
                    // is called by reflection; if that call fails, the error is printed and the
                    // popup shows without icons.
                    Method setForceIcons = popupMenu.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);

                } catch (Exception e) {

                    e.printStackTrace();

                }


                popupMenu.getMenuInflater().inflate(R.menu.sample_action_menu, popupMenu.getMenu());


                // These two items are only switched to visible here, depending on the row, and
                // never hidden.
                Menu mi = popupMenu.getMenu();
                MenuItem item2 = mi.findItem(R.id.item2);
                MenuItem item3 = mi.findItem(R.id.item3);

                String status = sampleAdapter.getItem(position).getStatus();
                // link sample id
                String link_sample_id = sampleAdapter.getItem(position).getLink_sample_id();

                // item2 appears for tested rows (status "4") with no linked sample. For example,
                // status "4" with link_sample_id "" shows it, while the same row with a link does
                // not.
                if (link_sample_id == null || link_sample_id.isEmpty()) {
                    if (status.equals("4")) {
                        item2.setVisible(true);
                    }
                }


                // item3 appears for rows with status "2" or "5", the same statuses as the
                // collected list.
                if (status.equals("2") || status.equals("5")) {
                    item3.setVisible(true);
                }

              // The click listener attached right after show() still receives every click, because
              // clicks are handled later on the main thread.
              popupMenu.show();


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are told apart by their order in the menu resource, not by id. An
                        // item with any other order does nothing but is still reported as handled.
                        String row_id = sampleAdapter.getItem(position).getmId();
                        if (item.getOrder() == 1) {

                            Intent mIntent = new Intent(SampleList.this, AddUpdateSample.class);
                            mIntent.putExtra("source", "update");
                            mIntent.putExtra("row_id", row_id);
                            startActivityForResult(mIntent, 209);

                        } else if (item.getOrder() == 2) {

                            Intent mIntent = new Intent(SampleList.this, AddUpdateSample.class);
                            mIntent.putExtra("source", "re_collection");
                            mIntent.putExtra("row_id", row_id);
                            startActivityForResult(mIntent, 209);

                        } else if (item.getOrder() == 3) {

                            Intent mIntent = new Intent(SampleList.this, AddUpdateSample.class);
                            mIntent.putExtra("source", "receiving");
                            mIntent.putExtra("row_id", row_id);
                            startActivityForResult(mIntent, 209);

                        } else if (item.getOrder() == 4) {

                            Intent mIntent = new Intent(SampleList.this, Sample_View.class);

                            mIntent.putExtra("row_id", row_id);
                            mIntent.putExtra("source", "sample");
                            startActivityForResult(mIntent, 209);

                        } else if (item.getOrder() == 8) {


                            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(SampleList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)

                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The row leaves the adapter at once, then the local
                                            // delete and a background sync follow. position is the
                                            // one captured when the popup opened.
                                            sampleAdapter.removeItem(position);
                                            SampleDB sampleDB = new SampleDB(SampleList.this);
                                            sampleDB.delete(row_id);

                                            Toast.makeText(SampleList.this, R.string.deleted, Toast.LENGTH_SHORT).show();


                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                            materialAlertDialogBuilder.show();
                        }
                        return true;
                    }


                });



            }
        });


    }


    /**
     * Sorts mlist newest first by parsing created_date as "dd-MMM-yyyy hh:mm a" with English month
     * names. If either date fails to parse, the two raw strings are compared instead, still in
     * reverse order.
     */
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Sample>() {
            @Override
            public int compare(final Amrit_Sample object1, final Amrit_Sample object2) {
                String i_date = object1.getCreated_date();
                String o_date = object2.getCreated_date();
                try {
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

                    Date d1 = f.parse(i_date);
                    Date d2 = f.parse(o_date);

                    // Reversed arguments give descending order: when object1 is earlier, the
                    // result is positive and object1 moves after object2.
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    return o_date.compareTo(i_date);
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every return reloads the list, whatever the request or result code, so changes made in
        // child screens appear.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void alertDialog(String title, String message) {


        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)

                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                    }
                });

        materialAlertDialogBuilder.show();

    }


    /**
     * Shows a non-cancelable progress dialog while the background sync runs, then reloads once it
     * has finished, checking every two seconds.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            // Not cancelable, so only the timer's onFinish dismisses it.
            ringProgressDialog.setCancelable(false);
            final Drawable draw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(draw);
            // ProgressDialog.show already displays the dialog; this call repeats that after the
            // custom drawable is set.
            ringProgressDialog.show();
            SampleDB sampleDB = new SampleDB(this);
            // The returned executor is already shut down, so isTerminated becomes true once the
            // pull step ends.
            final ExecutorService sync = sampleDB.sampleSync();

            // The timer runs again every two seconds until the sync has finished, so the reload
            // shows the synced data.
            syncTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onFinish() {
                    // The reload happens only if the dialog is still showing when the sync is done.
                    if (!sync.isTerminated()) {
                        // Restarts the same two-second countdown. For example, a sync taking five
                        // seconds is checked at about 2, 4 and 6 seconds, and the list reloads at
                        // the third check.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }

                }

                @Override
                public void onTick(long arg0) {

                }
            }.start();

        } else {
            // Offline, no sync is attempted, and the list built in onCreate from local data stays
            // as it is.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface p1, int p2) {

                    p1.dismiss();


                }
            });

            builder.show();

        }
    }
}
