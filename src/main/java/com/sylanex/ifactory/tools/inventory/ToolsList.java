/*
 * Activity that lists tool records read from ToolsDB, narrows them with a search box, and opens
 * AddUpdateTools to add or edit a record. On creation it starts a server sync and builds the list.
 * initListView is called again whenever a child screen returns and when a sync finishes, so after
 * those events the adapter is rebuilt from the database. Rows are sorted newest first by created
 * date, and then the current search text is applied again. A row click opens a popup menu: the
 * edit item starts AddUpdateTools in update mode, and the remove item asks for confirmation, then
 * deletes from both the adapter and the database.
 */
package com.sylanex.ifactory.tools.inventory;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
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
import com.sylanex.ifactory.database.ToolsDB;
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

public class ToolsList extends BaseActivity {
    TextView title;
    EditText search;
    LinearLayout btn_back;
    /**
     * Rows last loaded from the database. initListView replaces this list, and sortByDate then
     * sorts it in place after it has been handed to the adapter.
     */
    List<Amrit_Tools> mlist;
    RecyclerView mListView;
    /**
     * This field has the same name as the ToolAdapter type. In expressions such as
     * ToolAdapter.getFilter() Java resolves the name to this field, while in a type position such
     * as new ToolAdapter.ItemClickListener() it still names the nested type.
     */
    ToolAdapter ToolAdapter;
    TextView emptyText;
    SharedValue shared;
    ExtendedFloatingActionButton fab;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);
        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        title = findViewById(R.id.title);
        title.setText("Tools Inventory");

        mListView = findViewById(R.id.mListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);
        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setText("Add Tool");
        fab.setIcon(getResources().getDrawable(R.drawable.add));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToolsList.this, AddUpdateTools.class);
                i.putExtra("source", "add");
                // Request code 201 is never checked. onActivityResult reloads the list for every
                // result, including a cancelled one.
                startActivityForResult(i, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsList.this.onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When before > 0, text was removed or replaced, so the query may match more. The
                // adapter goes back to its full data first, because filtering an already narrowed
                // list would drop matches the new query should show.
                if (before > 0) {
                    // We're deleting char so we need to reset the adapter data
                    ToolAdapter.resetData();
                }
                // Each change filters with the whole current text, not only the characters just
                // typed.
                ToolAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView syncBtn = findViewById(R.id.sync);
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
        // syncData returns without waiting for the sync, so the list built below shows what is
        // already stored. The timer in syncData rebuilds it again once the sync ends.
        syncData();
        initListView(1);
    }

    /**
     * Rebuilds the adapter from the database each time it is called, and applies the query in the
     * search box to it again. The position argument is not read.
     */
    public void initListView(int position) {
        // A new ToolsDB is opened and read on every call, so any rows written by AddUpdateTools or
        // by the sync are picked up.
        ToolsDB tdb = new ToolsDB(this);
        mlist = tdb.getToolsList();
        ToolAdapter = new ToolAdapter(this, mlist);
        mListView.setAdapter(ToolAdapter);

        // The empty message depends on the stored rows, not on the search result, so a query with
        // no matches still hides the message when rows exist.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        sortByDate();
        // Applying the search text again keeps the list narrowed after a reload, for example when
        // returning from the editor with a query still typed.
        ToolAdapter.getFilter().filter(search.getText().toString());

        ToolAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, final int pos) {
                // The login type is read on every click, so a change to the stored "admin" value
                // takes effect without reopening the screen.
                SharedValue shared = new SharedValue(ToolsList.this);
                String loginType = shared.getValue("admin", "");

                PopupMenu popup = new PopupMenu(ToolsList.this, v);

                // force the popup menu to show item icons
                try {
                    // PopupMenu hides item icons by default, so the menu's non-public
                    // setOptionalIconsVisible is called through reflection. If it is missing or
                    // blocked, the exception is printed and the menu still shows, without icons.
                    Method setOptionalIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.tool_action_menu, popup.getMenu());
                // The menu is shown before its items are hidden. item1 is hidden in every case,
                // and item3 is hidden when the login type is "employee" in any letter case.
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item3 = menu.findItem(R.id.item3);
                item1.setVisible(false);
                if (loginType.equalsIgnoreCase("employee")) {
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position was captured when the row was clicked, and the row is
                        // looked up only once a menu item is chosen.
                        String row_id = ToolAdapter.getItem(pos).getmId();

                        // Items are told apart by their order value from the menu resource, not by
                        // id. Order 2 opens the editor in update mode, and order 3 asks before
                        // removing.
                        if (item.getOrder() == 2) {
                            Intent i = new Intent(ToolsList.this, AddUpdateTools.class);
                            i.putExtra("source", "update");
                            i.putExtra("row_id", row_id);
                            // Request code 209 leads to the same full reload in onActivityResult
                            // as 201.
                            startActivityForResult(i, 209);
                        } else if (item.getOrder() == 3) {

                            final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(ToolsList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The row leaves the adapter first and then the
                                            // database. initListView is not called here, so the
                                            // list is not reloaded from the database.
                                            ToolAdapter.removeItem(pos);
                                            ToolsDB tdb = new ToolsDB(ToolsList.this);
                                            tdb.delete(row_id);
                                            Toast.makeText(ToolsList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    });
                            alert.show();
                        }
                        // Returning true marks the click as handled for every item, including one
                        // whose order is neither 2 nor 3.
                        return true;
                    }
                });

            }
        });
    }

    // sort list by date
    private void sortByDate() {
        // Sorts newest first, because date2 is compared with date1. A record created one day later
        // than another therefore sorts above it.
        Collections.sort(mlist, new Comparator<Amrit_Tools>() {
            @Override
            public int compare(Amrit_Tools tr1, Amrit_Tools tr2) {
                String createdDate1 = tr1.getCreated_date();
                String createdDate2 = tr2.getCreated_date();
                // hh is the 12-hour clock and a is the AM/PM marker. A stored value must contain
                // both for parsing to succeed.
                String pattern = "dd-MMM-yyyy hh:mm a";

                // A new formatter is built for each comparison rather than shared.
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
                try {
                    Date date1 = formatter.parse(createdDate1);
                    Date date2 = formatter.parse(createdDate2);
                    return date2.compareTo(date1);

                } catch (Exception e) {
                    // If either value fails to parse, the raw strings are compared in descending
                    // text order. In the dd-MMM-yyyy form, the day digits then decide first.
                    return (createdDate2.compareTo(createdDate1));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded before super is called, for every request code and result code.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // For server Sync
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // The dialog cannot be dismissed by the user, so it stays until the timer below closes
            // it.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            ToolsDB tdb = new ToolsDB(this);
            // toolsSync hands back an ExecutorService, and its termination is the only completion
            // signal the timer polls.
            final ExecutorService sync = tdb.toolsSync();

            // The timer runs again every 2000 ms until the sync has finished, and the dialog then
            // closes. The list is reloaded only if the dialog is still showing at that point.
            syncDialog = ringProgressDialog;
            // The timer runs for 2000 ms with a 1000 ms tick. onTick does nothing, so only
            // onFinish matters.
            syncTimer = new CountDownTimer((2000), 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!sync.isTerminated()) {
                        // Restarting the timer waits another 2000 ms before checking again.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();
        } else {
            // Offline: no sync is started, and the rows shown are only those that onCreate's
            // initListView loaded.
            MaterialAlertDialogBuilder infoAlert = new MaterialAlertDialogBuilder(ToolsList.this);

            infoAlert.setMessage(R.string.internet_connection_info);
            infoAlert.setTitle(R.string.no_internet_connection);
            infoAlert.setIcon(R.drawable.ic_failed_alert);
            infoAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            infoAlert.show();
        }
    }
}
