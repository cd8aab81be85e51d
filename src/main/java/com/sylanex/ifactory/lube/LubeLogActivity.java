/*
 * Lists lube logs stored locally through LubeLogDB in one of three modes chosen by the source
 * extra: request, approval or issue, each with its own DB query and title. On create it starts a
 * cloud sync and draws the list. initListView reads the list again on every resume, sort choice
 * and finished sync, each time building a new adapter and attaching the row listener again. The
 * search box filters through the adapter's filter. Tapping a row opens a popup whose actions
 * depend on the mode and the row's status and start Lube_View or LubeLogEntry.
 */
package com.sylanex.ifactory.lube;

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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class LubeLogActivity extends BaseActivity {

    TextView title;
    EditText search;
    ImageView sync, imgSort;
    RecyclerView oListView;
    ExtendedFloatingActionButton fab;
    LubeLogAdapter lubeLogAdapter;
    /**
     * Replaced by a fresh database read on each initListView call and reordered in place by the
     * sort methods; between reloads it is the list the current adapter was given.
     */
    List<Amrit_Lube_Log> lubeList;
    SharedValue shared;
    String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lube_log_activity);

        shared = new SharedValue(this);

        // Must be one of the three known values. A missing extra makes initListView throw on
        // source.equals, and any other value leaves lubeList unset.
        source = getIntent().getStringExtra("source");
        title = findViewById(R.id.title);
        search = findViewById(R.id.search);
        sync = findViewById(R.id.sync);
        imgSort = findViewById(R.id.imgSort);
        oListView = findViewById(R.id.mListView);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        oListView.setLayoutManager(mLinearLayoutManager);

        fab = findViewById(R.id.fab);

        // Opens LubeLogEntry to create a new log; initListView makes this button visible only in
        // request mode.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(LubeLogActivity.this, LubeLogEntry.class));
                intent.putExtra("source", "insert");
                // When the entry screen closes, onResume reloads the list and so picks up whatever
                // that screen saved.
                startActivityForResult(intent, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both lengths are passed on so searchList can tell a deletion from an insertion.
                searchList(s, count, before);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog();
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // syncData only starts the sync and returns. The list is drawn immediately from local data
        // here, then drawn again once the sync has finished.
        syncData();
        initListView(1);

    }

    /**
     * Filters the current adapter by the query. A deletion arrives with count below before, for
     * example one character removed gives count 0 and before 1, and resets the adapter first. It
     * does nothing until initListView has built an adapter.
     */
    public void searchList(CharSequence s, int count, int before) {
        if (lubeLogAdapter != null) {
            // text got shorter: refilter from the full list
            if (count < before) {
                lubeLogAdapter.resetData();
            }
            lubeLogAdapter.getFilter().filter(s);
        }
    }

    /**
     * Reloads from the database on every return to this screen, always sorted by date, so an
     * earlier sort choice is not kept; on first launch this runs right after the load in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        initListView(1);
    }

    /**
     * Reads the list for the current mode, wraps it in a new adapter and sorts it in place:
     * sortType 1 by created date, 2 by log number, 3 by asset number, 4 by quantity; any other
     * value keeps database order. The click listener is set again at the end because the adapter
     * has been replaced.
     */
    public void initListView(int sortType) {
        LubeLogDB db = new LubeLogDB(this);

        if (source.equals("request")) {
            title.setText("Lube Request");
            lubeList = db.getAllLubeList();
            fab.setVisibility(View.VISIBLE);
        } else if (source.equals("approval")) {
            title.setText("Lube Approval");
            lubeList = db.getOpenLubeList();
        } else if (source.equals("issue")) {
            title.setText("Lube Issue");
            lubeList = db.getIssuedLubeList();
        }
        lubeLogAdapter = new LubeLogAdapter(this, lubeList, 3);
        oListView.setAdapter(lubeLogAdapter);

        if (sortType == 1) {
            sortByDate();
        } else if (sortType == 2) {
            sortByRequest();
        }
        if (sortType == 3) {
            sortByVehicle();
        }
        if (sortType == 4) {
            sortByQuantity();
        }
        setListViewListener();

    }

    /**
     * Each tap builds a new PopupMenu anchored to the tapped row, enables the actions allowed for
     * this mode and status, and routes the chosen item to a screen.
     */
    private void setListViewListener() {
        lubeLogAdapter.setClickListener(new LubeLogAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                new SharedValue(LubeLogActivity.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(LubeLogActivity.this, view);
                // force menu icons to show
                try {
                    // If the hidden method cannot be found or called, the exception is only logged
                    // and the menu still shows, without icons.
                    Method setOptionalIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.lube_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                menu.findItem(R.id.item1);
                MenuItem itemB = menu.findItem(R.id.item2);
                MenuItem itemC = menu.findItem(R.id.item3);
                MenuItem itemD = menu.findItem(R.id.item4);


                // Visibility is only ever turned on here, so items not enabled below keep whatever
                // the menu resource gives them. In request mode status 1 or 3 enables item2, in
                // approval mode the same statuses enable item3, and in issue mode only status 2
                // enables item4.
                String status = lubeLogAdapter.getItem(position).getStatus();

                if (source.equals("request")) {
                    if (status.equals("1") || status.equals("3")) {
                        itemB.setVisible(true);
                    }
                }
                if (source.equals("approval")) {
                    if (status.equals("1") || status.equals("3")) {
                        itemC.setVisible(true);
                    }
                }
                if (source.equals("issue")) {
                    if (status.equals("2")) {
                        itemD.setVisible(true);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Read when the menu item is clicked, using the position captured at tap
                        // time, so that position must still point at the same row.
                        String row_id = lubeLogAdapter.getItem(position).getmId();
                        // Dispatch goes by item order, not id, so lube_action_menu must give its
                        // items orders 1 to 4: 1 opens Lube_View, and 2, 3 and 4 open LubeLogEntry
                        // in update, approve or issued mode, each with the row_id.
                        if (item.getOrder() == 1) {
                            Intent intent = new Intent(LubeLogActivity.this, Lube_View.class);
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 2) {
                            Intent intent = new Intent(new Intent(LubeLogActivity.this, LubeLogEntry.class));
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 3) {
                            Intent intent = new Intent(new Intent(LubeLogActivity.this, LubeLogEntry.class));
                            intent.putExtra("source", "approve");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 4) {
                            Intent intent = new Intent(new Intent(LubeLogActivity.this, LubeLogEntry.class));
                            intent.putExtra("source", "issued");
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 201);
                        }

                        return true;
                    }
                });
            }
        });
    }

    /**
     * Positions 0 to 3 of R.array.sortingLube map to sortType 1 to 4, so that array must list
     * date, log number, asset number and quantity in this order.
     */
    private void sortingDialog() {
        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(this);
        mBuilder.setCancelable(false);
        String[] items = getResources().getStringArray(R.array.sortingLube);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
        mBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    initListView(1);
                } else if (which == 1) {
                    initListView(2);
                } else if (which == 2) {
                    initListView(3);
                } else if (which == 3) {
                    initListView(4);
                }
                // The icon turns blue after any choice and stays blue, even after onResume has
                // returned the list to the date sort.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * Online, it starts LubeLogDB's sync and polls it behind a non-cancelable dialog, reloading
     * the list when the sync is done. Offline, it only shows a no-connection alert and keeps the
     * list as it was loaded.
     */
    private void syncData() {
        NetworkCheck checkNetwork = new NetworkCheck(this);
        if (checkNetwork.isNetworkAvailable()) {

            // The dialog is not cancelable. It closes only when the timer finishes after
            // lubeLogSync has completed its work.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            syncDialog = ringProgressDialog;
            ringProgressDialog.setCancelable(false);

            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            LubeLogDB db = new LubeLogDB(this);
            // lubeLogSync must shut this executor down: isTerminated stays false until shutdown
            // has been called and all tasks are done, so otherwise the timer keeps restarting and
            // the dialog never closes.
            final ExecutorService sync = db.lubeLogSync();

            // A 2000 ms wait with no per-tick work, run again until the sync is done. The list is
            // reloaded only if the dialog is still showing at that moment.
            syncTimer = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!sync.isTerminated()) {
                        // Restarts the same 2000 ms timer, so completion is noticed only at the
                        // next 2-second mark: a sync done after 4.5 s is seen at 6 s.
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();

        } else {
            MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(this);
            mBuilder.setMessage(R.string.internet_connection_info);
            mBuilder.setTitle(R.string.no_internet_connection);
            mBuilder.setIcon(R.drawable.ic_failed_alert);
            mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            mBuilder.show();
        }
    }

    /**
     * Orders newest first, since date2.compareTo(date1) reverses natural order. Locale.ENGLISH
     * keeps month abbreviations and AM/PM parseable whatever the device language. If either string
     * fails to parse, that pair falls back to reverse string order.
     */
    public void sortByDate() {
        Collections.sort(lubeList, new Comparator<Amrit_Lube_Log>() {
            public int compare(Amrit_Lube_Log p1, Amrit_Lube_Log p2) {
                String s1 = p1.getCreated_date();
                String s2 = p2.getCreated_date();
                try {
                    Date date1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).parse(s1);
                    Date date2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).parse(s2);

                    return date2.compareTo(date1);

                } catch (ParseException e) {
                    return s2.compareTo(s1);
                }
            }
        });
    }


    public void sortByRequest() {
        Collections.sort(lubeList, new Comparator<Amrit_Lube_Log>() {
            public int compare(Amrit_Lube_Log p1, Amrit_Lube_Log p2) {
                String s1 = p1.getLog_number();
                String s2 = p2.getLog_number();
                return naturalCompare(s1, s2, true);
            }

        });
    }


    public void sortByVehicle() {
        Collections.sort(lubeList, new Comparator<Amrit_Lube_Log>() {
            public int compare(Amrit_Lube_Log p1, Amrit_Lube_Log p2) {
                String s1 = p1.getAsset_number();
                String s2 = p2.getAsset_number();
                return naturalCompare(s1, s2, true);
            }

        });
    }

    /**
     * Quantities are compared as text: "2.5" comes before "10" because after '2' against '1' the
     * left side reaches '.' while the right side still has a digit.
     */
    public void sortByQuantity() {
        Collections.sort(lubeList, new Comparator<Amrit_Lube_Log>() {
            public int compare(Amrit_Lube_Log p1, Amrit_Lube_Log p2) {
                String s1 = p1.getQuantity();
                String s2 = p2.getQuantity();
                return naturalCompare(s1, s2, true);
            }

        });
    }

    /**
     * Orders digit runs by numeric value: a longer run is larger, and runs of equal length are
     * ordered by their first differing digit. Other characters compare by char code, and a string
     * equal to the start of a longer one comes first. The result is a signed difference, not only
     * -1, 0 or 1, and neither argument may be null.
     */
    public static int naturalCompare(String lhs, String rhs, boolean ignoreCase) {
        if (ignoreCase) {
            lhs = lhs.toLowerCase();
            rhs = rhs.toLowerCase();
        }

        int lhsLen = lhs.length();
        int rhsLen = rhs.length();
        int minLen = Math.min(lhsLen, rhsLen);
        int numberDiff = 0;
        boolean inNumber = false;

        char lhsChar, rhsChar;
        boolean lhsIsDigit, rhsIsDigit;
        for (int i = 0; i < minLen; i++) {
            lhsChar = lhs.charAt(i);
            rhsChar = rhs.charAt(i);

            lhsIsDigit = lhsChar >= '0' && lhsChar <= '9';
            rhsIsDigit = rhsChar >= '0' && rhsChar <= '9';

            // Inside a digit run it keeps only the first digit difference. A side whose run
            // continues wins. When both runs end together it returns the saved difference or goes
            // back to plain comparison.
            if (inNumber) {
                if (lhsIsDigit && rhsIsDigit) {
                    if (numberDiff == 0) {
                        numberDiff = lhsChar - rhsChar;
                    }
                } else if (lhsIsDigit) {
                    return 1;
                } else if (rhsIsDigit) {
                    return -1;
                } else if (numberDiff != 0) {
                    return numberDiff;
                } else if (lhsChar != rhsChar) {
                    return lhsChar - rhsChar;
                } else {
                    inNumber = false;
                }
            } else {
                if (lhsIsDigit && rhsIsDigit) {
                    if (numberDiff == 0) {
                        numberDiff = lhsChar - rhsChar;
                    }
                    inNumber = true;
                } else if (lhsChar != rhsChar) {
                    return lhsChar - rhsChar;
                }
            }
        }

        // For "a9" against "a10": the 'a' characters match, '9' and '1' open a run with numberDiff
        // 8, and the loop stops at length 2. rhs still has the digit '0', so the result is -1 and
        // a9 comes first.
        if (inNumber) {
            if (lhsLen > rhsLen && lhs.charAt(rhsLen) >= '0' && lhs.charAt(rhsLen) <= '9') {
                return 1;
            } else if (rhsLen > lhsLen && rhs.charAt(lhsLen) >= '0' && rhs.charAt(lhsLen) <= '9') {
                return -1;
            } else {
                // Both runs ended at the end of the text, so the first digit difference decides,
                // otherwise length: "a12" against "a13" gives -1.
                return numberDiff != 0 ? numberDiff : lhsLen - rhsLen;
            }
        } else {
            // No open digit run and an equal prefix, so the shorter string sorts first: "ab"
            // before "abc".
            return lhsLen - rhsLen;
        }
    }
}
