/*
 * Shows the account's quality records in a list, switching between status 1 (open) and status 2
 * (completed) with a checkbox and filtering them by the search text. Data comes from QualityDB's
 * local store, is sorted by parsed creation date, and is reloaded after sync, after the add or
 * edit screen returns, and on checkbox changes. Tapping a row opens a menu to edit in
 * AddUpdateQuality or, for non-employee users, to delete the record and every task QualityTaskDB
 * links to it. Cloud sync for records and tasks is started on open and from the sync icon when the
 * network is up.
 */
package com.sylanex.ifactory.lims.quality;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.sylanex.ifactory.lims.quality.task.Amrit_Quality_Task;
import com.sylanex.ifactory.lims.quality.task.QualityTaskDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class QualityList extends BaseActivity {
    LinearLayout btn_back;
    EditText search;
    ExtendedFloatingActionButton fab;
    RecyclerView mListView;
    TextView emptyText;
    /**
     * Replaced by each initListView call and sorted in place by sortByDate, always holding the
     * list last handed to qualityAdapter.
     */
    List<Amrit_Quality> mlist;
    QualityAdapter qualityAdapter;
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_list);
        shared = new SharedValue(QualityList.this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QualityList.this,AddUpdateQuality.class);
                intent.putExtra("source","add");
                // Request code 201 is not checked: onActivityResult reloads the shown list for any
                // result.
                startActivityForResult(intent,201);
            }
        });
        CheckBox completedCB = findViewById(R.id.completedCB);
        completedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows completed records (status 2); unchecked returns to open ones
                // (status 1).
                if(isChecked)
                {
                    initListView(2);
                }
                else
                {
                    initListView(1);
                }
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
                // When characters were removed (count smaller than before), the adapter's
                // resetData runs before the filter is applied to the new text.
                if(count < before)
                {
                    qualityAdapter.resetData();
                }
                qualityAdapter.getFilter().filter(s.toString());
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
        // The list is drawn at once from the local store, then drawn again when syncData's
        // syncs have finished.
        syncData();
        initListView(1);
    }

    // Initialize List
    public void initListView(int status) {
        QualityDB qualityDB = new QualityDB(this);
        if(status == 1)
        {
            mlist = qualityDB.getQualityListOpen();
        }
        else
        {
            mlist = qualityDB.getQualityListCompleted();
        }
        qualityAdapter = new QualityAdapter(this,mlist);
        mListView.setAdapter(qualityAdapter);

        // The empty message follows the size of the fetched list and is not updated by later
        // search filtering.
        if(mlist.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyText.setVisibility(View.GONE);
        }
        // Sorts mlist, the same list object just passed to the adapter, in place.
        sortByDate();
        qualityAdapter.setClickListener(new QualityAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The role is read on every click, so a change of the "admin" value applies at the
                // next tap.
                String adminStatus = new SharedValue(QualityList.this).getValue("admin","");
                PopupMenu popupMenu = new PopupMenu(QualityList.this, view);
                // Force the popup menu to show item icons
                try {
                    Method setForceIcons = popupMenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.tool_action_menu, popupMenu.getMenu());
                popupMenu.show();


                Menu menu = popupMenu.getMenu();
                MenuItem return_item = menu.findItem(R.id.item1);
                menu.findItem(R.id.item2);
                MenuItem del_item = menu.findItem(R.id.item3);

                // item1 (Return) is always hidden; edits go through the item handled by order 2 below.
                return_item.setVisible(false);
                // Users whose "admin" value is "employee", in any letter case, cannot delete.
                if(adminStatus.equalsIgnoreCase("employee"))
                {
                    del_item.setVisible(false);
                }


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String row_id = qualityAdapter.getItem(position).getmId();
                        // Items are told apart by their order value from tool_action_menu rather
                        // than their id: order 2 opens the editor in update mode, order 3 asks to
                        // delete.
                        if(item.getOrder() == 2)
                        {
                            final Intent in = new Intent(QualityList.this, AddUpdateQuality.class);
                            in.putExtra("source","update");
                            in.putExtra("row_id", row_id);
                            startActivityForResult(in,209);
                        }
                        else if(item.getOrder() == 3)
                        {
                            new MaterialAlertDialogBuilder(QualityList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row leaves the adapter first so it disappears at
                                            // once; the delete call then changes the local store
                                            // and starts a background sync.
                                            qualityAdapter.removeItem(position);
                                            QualityDB qualityDB = new QualityDB(QualityList.this);
                                            qualityDB.delete(row_id);
                                            Toast.makeText(QualityList.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                            // Delete All Quality Task Related to this Quality ID
                                            QualityTaskDB taskDB = new QualityTaskDB(QualityList.this);
                                            // Tasks are fetched by the deleted record's id and
                                            // removed one by one, so none are left pointing at the
                                            // deleted record.
                                            List<Amrit_Quality_Task> taskList = taskDB.getQCTaskList(row_id);
                                            for(Amrit_Quality_Task task : taskList)
                                            {
                                                taskDB.delete(task.getmId());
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

                        return true;
                    }
                });
            }
        });
    }

    // Sort by Date
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Quality>() {
            @Override
            public int compare(Amrit_Quality lhs, Amrit_Quality rhs) {
                String date1 = lhs.getCreated_date();
                String date2 = rhs.getCreated_date();

                SimpleDateFormat dateformat;
                // The pattern expects a two-digit day, a short English month name, a
                // four-digit year and a 12-hour time with AM or PM; a new formatter is built
                // for every comparison.
                dateformat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date d1 = parseDate(dateformat, date1);
                Date d2 = parseDate(dateformat, date2);
                if (d1 != null && d2 != null) {
                    return d2.compareTo(d1); //descending order
                }
                // Parsable dates come before unparsable values; unparsable values are compared
                // as text, still descending: "b" sorts before "a".
                if (d1 != null) {
                    return -1;
                }
                if (d2 != null) {
                    return 1;
                }
                return date2.compareTo(date1); // descending order
            }
        });
    }


    private Date parseDate(SimpleDateFormat dateformat, String value) {
        try {
            return dateformat.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    private void reloadList() {
        CheckBox completedCB = findViewById(R.id.completedCB);
        initListView(completedCB.isChecked() ? 2 : 1);
        qualityAdapter.getFilter().filter(search.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reloadList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts background sync of quality records and their tasks when a network is available,
     * otherwise shows a message and does nothing else.
     */
    private void syncData() {

        NetworkCheck networkCheck = new NetworkCheck(this);
        if(networkCheck.isNetworkAvailable())
        {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(QualityList.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            QualityDB qualityDB = new QualityDB(this);
            // Both sync calls return immediately; their push and pull run on their own background
            // threads.
            final ExecutorService sync = qualityDB.qualitySync();

            QualityTaskDB taskDB = new QualityTaskDB(this);
            final ExecutorService taskSync = taskDB.qualityTaskSync();



            // The dialog is held in steps of 2000 ms, ticking every 1000 ms with no tick work,
            // until both syncs have completed, so the list is reloaded after the synced data has
            // arrived.
            syncTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The timer runs again until both syncs are done. The list is reloaded only if
                    // the dialog is still showing then.
                    if (!sync.isTerminated() || !taskSync.isTerminated()) {
                        start();
                    } else if(ringProgressDialog.isShowing())
                    {
                        ringProgressDialog.dismiss();
                        reloadList();
                    }

                }
            }.start();
        }
        else
        {
            // Without a network no sync is started; the dialog only informs the user and closes on
            // OK.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(QualityList.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.show();
        }

    }


}
