/*
 * Shows the fuel samples stored in the local SampleDB, sorted newest first by created date and
 * filtered by the search box. The "source" extra picks which query fills the list. onCreate starts
 * a sync and builds the list at once. initListView rebuilds the adapter from the database again
 * when the sync ends and after any started activity returns. Tapping a row opens a popup menu
 * whose items depend on the row's status and the user's role; each choice starts
 * AddUpdateFuelSample or Sample_View with a mode in the "source" extra, or deletes the row after
 * confirmation. Tapping a row's status opens its linked sample if the database has one.
 */
package com.sylanex.ifactory.lims.fuel_sample;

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
import com.sylanex.ifactory.lims.sample.Amrit_Sample;
import com.sylanex.ifactory.lims.sample.SampleDB;
import com.sylanex.ifactory.lims.sample.Sample_View;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class FuelSampleList extends BaseActivity {

    RecyclerView mListView;
    FuelSampleAdapter sampleAdapter;
    EditText search;
    TextView emptyText;
    /**
     * Set once from the launching intent; initListView compares it against "collection", "receive"
     * and "tested" to pick the title and query.
     */
    String source;
    ExtendedFloatingActionButton fab;
    TextView title;
    LinearLayout btn_back;
    /**
     * Replaced by a fresh database read on every initListView call and then sorted in place by
     * sortByDate.
     */
    List<Amrit_Sample> mlist;
    /**
     * Used by the row menu to read the comma-separated access_area list.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_list);
        shared = new SharedValue(this);

        title = findViewById(R.id.title);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        // Read before syncData and initListView run, since both end up in initListView, which
        // calls equals on it.
        source = getIntent().getStringExtra("source");

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                intent.putExtra("source", "add");
                // onActivityResult ignores the request code, so returning from the add screen
                // reloads the list like every other result.
                startActivityForResult(intent, 201);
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int before, int i2) {
                // Deleting or replacing characters narrows nothing, so the adapter is first reset
                // to its full data and the new query is applied to all rows again; typing only
                // filters the rows already shown.
                if (before > 0) {
                    sampleAdapter.resetData();
                }

                sampleAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        // The list is first built from whatever the database already holds, so rows show while the
        // sync runs; the sync timer rebuilds it again once the sync ends.
        syncData();
        initListView(1);
    }

    /**
     * Each call makes a new SampleDB query and a new adapter, and registers both click listeners
     * on that adapter again.
     */
    public void initListView(int flag) {
        SampleDB sampleDB = new SampleDB(this);

        if (source.equals("collection")) {
            title.setText("Collected Fuel Sample ");
            mlist = sampleDB.geCollectedtFuelSampleList();
            fab.setVisibility(View.VISIBLE);
        } else if (source.equals("receive")) {
            title.setText("Received Fuel Sample");
            // The receive and tested views use the same query with different code arguments; only
            // the collection branch makes the add button visible.
            mlist = sampleDB.getFuelSampleList("3");
        } else if (source.equals("tested")) {
            title.setText("Tested Fuel Sample");
            mlist = sampleDB.getFuelSampleList("4");
        }

        sampleAdapter = new FuelSampleAdapter(this, mlist, "Sample");
        mListView.setAdapter(sampleAdapter);
        // The empty label depends only on the row count, so calling it before sortByDate gives the
        // same result.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        sortByDate();

        sampleAdapter.setStatusClickListener(new FuelSampleAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A fuel row links to a general sample through link_sample_id; a null id and an id
                // with no matching row both end in the same alert.
                String sampleId = sampleAdapter.getItem(position).getLink_sample_id();
                if (sampleId != null) {
                    List<Amrit_Sample> listSample = new SampleDB(FuelSampleList.this).getSampleListBySampleID(sampleId);
                    if (listSample.size() > 0) {
                        Intent intent = new Intent(FuelSampleList.this, Sample_View.class);
                        // Only the first matching sample is opened, by its row id, in the same
                        // "fuel" view mode that the menu's view item uses.
                        intent.putExtra("row_id", listSample.get(0).getmId());
                        intent.putExtra("source", "fuel");
                        startActivityForResult(intent, 209);
                    } else {
                        alertDialog(getString(R.string.alert), "Sample not available");
                    }
                } else {
                    alertDialog(getString(R.string.alert), "Sample not available");
                }
            }
        });
        sampleAdapter.setClickListener(new FuelSampleAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // An admin value of "employee" limits the receive item to users whose access_area
                // lists fuel_sample_receive; any other value, including the empty default, shows
                // it for status "6".
                String admin = new SharedValue(FuelSampleList.this).getValue("admin", "");

                PopupMenu popup = new PopupMenu(FuelSampleList.this, view);
                // Force the popup menu to show item icons
                try {
                    // Calls the menu class's setOptionalIconsVisible method by reflection; if that
                    // method is absent or refuses the call, the exception is caught and the menu
                    // simply shows without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.sample_action_menu, popup.getMenu());

                Menu actionMenu = popup.getMenu();
                actionMenu.findItem(R.id.item1);
                MenuItem item2 = actionMenu.findItem(R.id.item2);
                MenuItem item3 = actionMenu.findItem(R.id.item3);
                actionMenu.findItem(R.id.item4);
                MenuItem item6 = actionMenu.findItem(R.id.item6);
                MenuItem item_decode = popup.getMenu().findItem(R.id.item_decode);
                // Item6 is made visible for every row; items that are not set visible here keep
                // whatever visibility the menu resource gives them.
                item6.setVisible(true);


                String status_code = sampleAdapter.getItem(position).getStatus();
                String link_sample_id = sampleAdapter.getItem(position).getLink_sample_id();

                // The re-collection item shows only for status "4" with no linked sample; a row
                // that already has a link keeps it hidden.
                if ((link_sample_id == null || link_sample_id.isEmpty()) && status_code.equals("4")) {
                    item2.setVisible(true);
                }

                if (status_code.equals("2") || status_code.equals("5")) {
                    item_decode.setVisible(true);
                }

                if (status_code.equals("6")) {
                    if (admin.equalsIgnoreCase("employee")) {
                        String access_area = shared.getValue("access_area", "null");
                        // For example, "x,fuel_sample_receive" splits into two entries and the
                        // second matches, while the default "null" matches nothing.
                        List<String> access = Arrays.asList(access_area.split(","));
                        if (access.contains("fuel_sample_receive")) {
                            item3.setVisible(true);
                        }
                    } else {
                        item3.setVisible(true);
                    }
                }

                // registering popup with OnMenuItemClickListener
                popup.show();
                // The listener is attached after show, which still works because menu clicks can
                // only arrive later on the same thread.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The position is the one captured when the menu opened, so the row id is
                        // read from the adapter at click time for that position.
                        String row_id = sampleAdapter.getItem(position).getmId();

                        // Items are told apart by their order value from the menu resource, not by
                        // id: 1 update, 6 weight, 2 re_collection, 5 decoding, 3 receiving, 4
                        // view, 8 delete.
                        if (menuItem.getOrder() == 1) {
                            Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 6) {
                            Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                            intent.putExtra("source", "weight");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 2) {
                            Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                            intent.putExtra("source", "re_collection");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 5) {
                            Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                            intent.putExtra("source", "decoding");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 3) {
                            Intent intent = new Intent(FuelSampleList.this, AddUpdateFuelSample.class);
                            intent.putExtra("source", "receiving");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 4) {

                            Intent intent = new Intent(FuelSampleList.this, Sample_View.class);
                            intent.putExtra("row_id", row_id);
                            intent.putExtra("source", "fuel");
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 8) {
                            new MaterialAlertDialogBuilder(FuelSampleList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter first, then the database
                                            // row with the same id is deleted, so the visible list
                                            // changes without a reload.
                                            sampleAdapter.removeItem(position);
                                            SampleDB sampleDB = new SampleDB(FuelSampleList.this);
                                            sampleDB.delete(row_id);

                                            Toast.makeText(FuelSampleList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });


    }

    /**
     * Sorts newest first; only dates that parse with parseCreatedDate's pattern are compared as
     * dates.
     */
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Sample>() {
            public int compare(Amrit_Sample o1, Amrit_Sample o2) {
                String x1 = o1.getCreated_date();
                String x2 = o2.getCreated_date();
                Date date1 = parseCreatedDate(x1);
                Date date2 = parseCreatedDate(x2);
                if (date1 != null && date2 != null) {
                    // Comparing date2 with date1 reverses the natural order, so the later date
                    // gets the smaller index.
                    return date2.compareTo(date1);
                }
                // Rows whose date fails to parse come after all dated rows; among themselves they
                // compare the raw strings in reverse, with a missing date last.
                if (date1 != null || date2 != null) {
                    // For example, a parsed date1 against an unparsable date2 returns -1, which
                    // keeps the dated row ahead.
                    return date1 != null ? -1 : 1;
                }
                if (x1 == null || x2 == null) {
                    // If x1 is null and x2 is not, this returns 1, so the null row goes after x2;
                    // if both are null they count as equal.
                    return x1 == null ? (x2 == null ? 0 : 1) : -1;
                }
                return x2.compareTo(x1);
            }
        });
    }

    /**
     * Parses the day-month abbreviation-year, 12-hour time and AM/PM pattern in English, so month
     * names and markers parse the same on any device locale. Every failure, including null text,
     * returns null instead of throwing.
     */
    private Date parseCreatedDate(String text) {
        try {
            DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            return sdf.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Rebuilds from the database for every request code and result, including a cancelled one,
        // before passing the result on.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, resultData);
    }


    /**
     * Shows a one-button alert with the failure icon; the OK button only dismisses it.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(msg)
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
     * With no network the method only shows an alert, and the list keeps the rows that onCreate
     * already loaded.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);

        if (networkCheck.isNetworkAvailable()) {

            final ProgressDialog ringProgressDialog = ProgressDialog
                    .show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            // The dialog cannot be cancelled by the user, so it stays until the timer sees the
            // sync end.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            SampleDB sampleDB = new SampleDB(this);

            // The timer below polls this executor's isTerminated, which turns true only after the
            // executor has been shut down and all its tasks have finished.
            final ExecutorService sync = sampleDB.sampleSync();

            // The timer runs again every two seconds until sampleSync is done; the list is then
            // rebuilt from the local database, only while the progress dialog is still showing.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // For example, a sync that takes five seconds fails the checks at two and four
                    // seconds and passes at six, and the list is rebuilt then.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }

            }.start();
        } else {
            // The no-network branch neither starts a sync nor rebuilds the list.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
