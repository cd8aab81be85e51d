/*
 * Shows the tool history records stored in the local database as a searchable list ordered by
 * creation time, newest first. On start it begins a cloud sync when a network is available and
 * loads the local data at once; after the sync ends, and after any return from Check_in_Check_out,
 * it rebuilds the adapter from the database and re-applies the current search text. The floating
 * button opens a new check-out, and each row's action icon opens a popup menu for return, update
 * and delete, with delete hidden for the "employee" role. A delete removes the row from the
 * adapter and the record from ToolsHistoryDB.
 */
package com.sylanex.ifactory.tools;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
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
import com.sylanex.ifactory.database.ToolsHistoryDB;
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

public class ToolsHistoryList extends BaseActivity {

    private ProgressDialog progress_dialog;
    EditText search;
    SharedValue shared;
    LinearLayout btn_back;
    ExtendedFloatingActionButton fab;
    RecyclerView mListView;
    /**
     * Reloaded on each initListView call; the adapter is built over this same list object, so
     * sorting it reorders the rows shown.
     */
    List<Amrit_Tools_History> mlist;
    ToolsHistoryAdapter toolsHistoryAdapter;
    TextView emptyText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView =  findViewById(R.id.mListView);
        LinearLayoutManager cLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(cLayoutManager);
        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 201 marks a new check-out, but onActivityResult reloads the list
                // for any request code.
                Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                intent.putExtra("source", "check_out");
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each change of the search text re-runs the adapter filter with the full current text.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 is the count of characters replaced and i2 the count inserted; i1 > 0 means
                // text was removed or replaced, so filtering must start again from the full list.
                if (i1 > 0) {
                    toolsHistoryAdapter.resetData();
                }
                // The filter runs asynchronously, so the list updates shortly after the keystroke,
                // not inside this call.
                toolsHistoryAdapter.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ImageView syncData = findViewById(R.id.sync);
        syncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        // syncData reloads the list itself once its sync has finished, but initListView runs now
        // too so local data shows right away.
        syncData();
        initListView(1);
    }


    /**
     * Builds a new adapter each time from the database, which drops any active filter, so callers
     * that keep a search must call filter again afterwards.
     */
    public void initListView(int type_val) {
        ToolsHistoryDB historyDb = new ToolsHistoryDB(ToolsHistoryList.this);
        mlist = historyDb.getToolsHistoryList();
        toolsHistoryAdapter = new ToolsHistoryAdapter(this, mlist);
        mListView.setAdapter(toolsHistoryAdapter);
        // The empty message depends on the database list, so a search with no matches still shows
        // an empty list without the message.
        if(mlist.size()==0)
        {
            emptyText.setVisibility(View.VISIBLE);
        }
        else
            emptyText.setVisibility(View.GONE);

        // Sorts in place after setAdapter; the adapter holds the same list object, so its first
        // layout already shows the sorted order.
        sortByDate();
        toolsHistoryAdapter.setClickListener(new ToolsHistoryAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The role is read from SharedValue on each tap, so a change of role takes effect
                // for the next menu.
                String admin = new SharedValue(ToolsHistoryList.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(ToolsHistoryList.this, view);

                // Force the popup menu to show item icons
                try {
                    // The menu class's method is found by reflection; if it is absent or blocked,
                    // the exception is printed and the menu simply shows without icons.
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.tool_action_menu, popup.getMenu());
                popup.show();

                popup.getMenu().findItem(R.id.item1);
                popup.getMenu().findItem(R.id.item2);
                final MenuItem delete = popup.getMenu().findItem(R.id.item3);

                // Users whose "admin" value equals "employee", ignoring case, never see the delete
                // entry.
                if (admin.equalsIgnoreCase("employee")) {
                    delete.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The record is looked up when a menu entry is chosen, using the position
                        // captured when the icon was tapped.
                        Amrit_Tools_History history = toolsHistoryAdapter.getItem(position);
                        final String row_id = history.getmId();
                        // Entries are told apart by their order in R.menu.tool_action_menu, so
                        // those orders must stay 1, 2 and 3 for these branches to match.
                        if (menuItem.getOrder() == 1) {
                            Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                            intent.putExtra("source", "return");
                            intent.putExtra("row_id", row_id);
                            // Return and update both use request code 209; the reload on result
                            // does not depend on it.
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 2) {
                            Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (menuItem.getOrder() == 3) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ToolsHistoryList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The row is removed from the adapter before the
                                            // database, and both use values taken before the
                                            // dialog opened: the position and the record's id.
                                            toolsHistoryAdapter.removeItem(position);
                                            ToolsHistoryDB historyDb = new ToolsHistoryDB(ToolsHistoryList.this);
                                            historyDb.delete(row_id);

                                            Toast.makeText(ToolsHistoryList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });
                            builder.show();
                        }
                        return true;
                    }
                });
            }
        });


    }

    /**
     * Orders newest first: comparing the second date to the first gives a negative result when the
     * left record is later, so later records come first.
     */
    private void sortByDate() {
        Collections.sort(mlist, new Comparator<Amrit_Tools_History>() {
            @Override
            public int compare(Amrit_Tools_History lhs, Amrit_Tools_History rhs) {

                String frist_date = lhs.getCreated_date();
                String second_date = rhs.getCreated_date();
                try {
                    // The formatter is built for each comparison; Locale.ENGLISH lets month names
                    // and the AM/PM marker parse the same way whatever the device language.
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date m = f.parse(frist_date);
                    Date v = f.parse(second_date);
                    return v.compareTo(m);
                } catch (Exception e) {
                    // Used when either date fails to parse, giving a reverse string order, which
                    // does not match time order for this day-first pattern.
                    return second_date.compareTo(frist_date);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView(1);
        toolsHistoryAdapter.getFilter().filter(search.getText().toString());
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a network it shows a progress dialog and waits for the sync before reloading; without
     * one it shows an information dialog and leaves the list already loaded from local data.
     */
    private void syncData()
    {
        NetworkCheck network=new NetworkCheck(ToolsHistoryList.this);
        if (network.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(ToolsHistoryList.this,
                    getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync), true);
            // Not cancelable, so the user cannot use the list until the sync has finished and the
            // dialog is dismissed.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            ToolsHistoryDB entry = new ToolsHistoryDB(ToolsHistoryList.this);
            // toolsHistorySync is followed by a two-second wait that runs again until the sync
            // has finished, so the reload shows the synced data.
            final ExecutorService sync = entry.toolsHistorySync();

            // Runs for 2000 ms with ticks every 1000 ms; onTick does nothing, so only onFinish
            // matters.
            CountDownTimer myTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long arg0) {

                }
                @Override
                public void onFinish() {
                    // ExecutorService.isTerminated becomes true only after the executor has been
                    // shut down and its tasks have finished, so the polling ends only if
                    // toolsHistorySync shuts it down.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                        toolsHistoryAdapter.getFilter().filter(search.getText().toString());
                    }
                }
            };
            myTimer.start();
            syncTimer = myTimer;
            syncDialog = ringProgressDialog;
        }
        else
        {
            // The information dialog only explains the missing connection; the list still comes
            // from the local database loaded in onCreate.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ToolsHistoryList.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
