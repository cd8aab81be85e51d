/*
 * Lists the stored tyre records in a RecyclerView and leads to adding, inspecting, editing and
 * deleting them. initListView rebuilds the adapter from TyreInventoryDB, sorts the shared list by
 * date or tyre number and re-applies the search text. The sort dialog, onActivityResult and the
 * end of a cloud sync all reload through it. Each row opens a popup menu whose items either start
 * TyreInspection or TyreAddUpdate with request code 201, or delete the record after a
 * confirmation. syncData runs the database sync in the background and polls it with a
 * CountDownTimer before reloading the list.
 */
package com.sylanex.ifactory.tyre;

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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import com.sylanex.ifactory.database.TyreInventoryDB;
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

public class TyreInventory extends BaseActivity {
    RecyclerView recyclerView;
    LinearLayout btn_back;
    /**
     * Replaced by every initListView call. The search and menu listeners act on whichever adapter
     * is current, and the positions they use refer to that adapter.
     */
    TyreAdapter TyreAdapter;
    ExtendedFloatingActionButton fab;
    EditText search;
    SharedValue shared;
    ImageView imgSort;
    /**
     * The same list instance is handed to the adapter and then sorted in place, so the sort shows
     * without building a new adapter.
     */
    List<Amrit_Tyre_Inventory> mlist;

    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyre_inventory);
        shared = new SharedValue(this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        recyclerView = findViewById(R.id.oListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);
        // The "source" extra set to "Add" is passed to TyreAddUpdate with request code 201; the
        // list reloads when it returns.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(TyreInventory.this, TyreAddUpdate.class);
                in.putExtra("source", "Add");
                startActivityForResult(in, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removed or replaced characters mean the query may match more. The adapter is
                // reset first so the new query is matched against the full list, not against
                // the earlier filtered result.
                if (before > 0) {
                    // We're deleting char so we need to reset the adapter data
                    TyreAdapter.resetData();
                }
                TyreAdapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                syncData();
            }
        });

        // syncData redraws the list itself once its sync has finished, but only when a network is
        // found; initListView(1) still shows the local data right away.
        syncData();
        initListView(1);
    }

    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TyreInventory.this);
        // Not cancelable, so the dialog closes only when a sort is picked or Close is pressed.
        builder.setCancelable(false);
        String[] arr = getResources().getStringArray(R.array.sortingTyre);

        builder.setAdapter(new ArrayAdapter<>(TyreInventory.this, android.R.layout.select_dialog_item, arr), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of the sortingTyre array reloads sorted by date and index 1 by tyre
                // number; the sort icon is then swapped to ic_sort_blue.
                if (which == 0) {
                    initListView(1);
                } else if (which == 1) {
                    initListView(2);
                }
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close also keeps the soft keyboard hidden for this window.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reloads every record, builds a new adapter and applies the query in the search box to it.
     * setType 1 sorts by date and 2 sorts by tyre number. The sort works on the same list the
     * adapter holds, after it has been attached.
     */
    public void initListView(int setType) {
        TyreInventoryDB dbHandler = new TyreInventoryDB(TyreInventory.this);
        mlist = dbHandler.getTireList();
        TyreAdapter = new TyreAdapter(this, mlist);
        recyclerView.setAdapter(TyreAdapter);
        // The empty message depends on the full record count, before the search filter is applied.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else
            emptyText.setVisibility(View.GONE);
        if (setType == 1) {
            sortByDate();
        } else if (setType == 2) {
            sortByItemNumber();
        }
        // Re-applying the current query keeps an active search in place after a reload or re-sort.
        TyreAdapter.getFilter().filter(search.getText().toString());
        setListViewListener();
    }

    private void setListViewListener() {
        TyreAdapter.setClickListener(new TyreAdapter.ItemClickListener() {
            public void onClick(View view, final int position) {
                // A new popup is built on every click, anchored to the tapped row; the position
                // passed at click time is the one used when an item is chosen.
                PopupMenu popup = new PopupMenu(TyreInventory.this, view);
                // setOptionalIconsVisible is not public, so it is reached by reflection; if the
                // lookup or the call fails, the error is only printed and the menu still opens
                // without icons.
                try {
                    // Reflection apis to enforce icon in menu popup
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.tyre_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem delete = menu.findItem(R.id.item3);
                // The role is read under the key "admin". When it equals "employee", ignoring
                // case, item3 is hidden; the default "" leaves it visible.
                String userRole = new SharedValue(TyreInventory.this).getValue("admin", "");
                if (userRole.equalsIgnoreCase("employee")) {
                    delete.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are told apart by their order value: 1 opens TyreInspection, 2
                        // opens TyreAddUpdate in update mode, and 3 asks before deleting. The
                        // first two pass the record id as "row_id" and use request code 201.
                        if (item.getOrder() == 1) {
                            String val = TyreAdapter.getItem(position).getmId();
                            Intent in = new Intent(new Intent(TyreInventory.this, TyreInspection.class));
                            in.putExtra("row_id", val);
                            startActivityForResult(in, 201);
                        } else if (item.getOrder() == 2) {
                            String val = TyreAdapter.getItem(position).getmId();
                            Intent in = new Intent(new Intent(TyreInventory.this, TyreAddUpdate.class));
                            in.putExtra("source", "update");
                            in.putExtra("row_id", val);
                            startActivityForResult(in, 201);
                        } else if (item.getOrder() == 3) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TyreInventory.this);

                            builder.setTitle(R.string.alert).setMessage(R.string.delete_confirm).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The id is read before removeItem, since after the
                                            // removal the same position may belong to another row.
                                            String row_id = TyreAdapter.getItem(position).getmId();
                                            // update to recyclerView
                                            TyreAdapter.removeItem(position);
                                            // update to database
                                            TyreInventoryDB dbHandler = new TyreInventoryDB(TyreInventory.this);
                                            dbHandler.delete(row_id);
                                            Toast.makeText(TyreInventory.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        // Returning true marks every menu click as handled, whatever its order
                        // value.
                        return true;
                    }
                });
            }
        });
    }

    private void sortByDate() {
        // Newest first: d2 is compared to d1. Dates must match the pattern dd-MMM-yyyy hh:mm a
        // with English month names.
        Collections.sort(mlist, new Comparator<Amrit_Tyre_Inventory>() {
            @Override
            public int compare(Amrit_Tyre_Inventory lhs, Amrit_Tyre_Inventory rhs) {
                String o1 = lhs.getCreated_date();
                String o2 = rhs.getCreated_date();
                try {
                    // A new formatter is built for every compared pair.
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", java.util.Locale.ENGLISH);
                    Date d1 = f.parse(o1);
                    Date d2 = f.parse(o2);
                    return d2.compareTo(d1);
                } catch (Exception e) {
                }
                // When either date fails to parse, that pair falls back to reverse order of the
                // raw strings.
                return o2.compareTo(o1);
            }
        });
    }

    private void sortByItemNumber() {
        Collections.sort(mlist, new Comparator<Amrit_Tyre_Inventory>() {
            @Override
            public int compare(Amrit_Tyre_Inventory o1, Amrit_Tyre_Inventory o2) {
                String s1 = o1.getTyre_number();
                String s2 = o2.getTyre_number();

                // The arguments are swapped, so tyre numbers sort in descending natural order:
                // "T10" comes before "T9".
                return naturalCompare(s2, s1, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning child activity makes the list reload sorted by date, whatever the
        // result, which drops a chosen sort.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void alertDialog(String s, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TyreInventory.this);

        builder.setTitle(s).setMessage(message).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Compares strings so that runs of digits count as numbers. The result is positive when a
     * sorts after b, negative when it sorts before, and 0 when they are equal. Characters are
     * compared one by one over the common length. Inside a digit run, the run that goes on longer
     * wins; for runs of equal length, the first differing digit, kept in numberDiff, decides.
     * Leading zeros count toward length, so "007" sorts after "7".
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minLength = Math.min(aLength, bLength);
        boolean inNumber = false;
        int numberDiff = 0;
        for (int i = 0; i < minLength; i++) {
            char c1 = a.charAt(i);
            char c2 = b.charAt(i);
            boolean aIsDigit = c1 >= '0' && c1 <= '9';
            boolean bIsDigit = c2 >= '0' && c2 <= '9';

            if (inNumber) {
                if (aIsDigit && bIsDigit) {
                    // the first differing digit decides between numbers of equal length
                    if (numberDiff == 0) {
                        numberDiff = c1 - c2;
                    }
                } else {
                    // the longer number is the bigger one
                    if (aIsDigit) {
                        return 1;
                    }
                    if (bIsDigit) {
                        return -1;
                    }
                    // If both runs ended together, the first differing digit decides. For "a12b"
                    // against "a13b", numberDiff becomes '2'-'3' = -1 at index 2, and at index 3
                    // this line returns -1.
                    if (numberDiff != 0) {
                        return numberDiff;
                    }
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                    // The numbers and the following characters are equal, so scanning goes on
                    // outside a number.
                    inNumber = false;
                }
            } else if (aIsDigit && bIsDigit) {
                // both chunks start with number
                if (numberDiff == 0) {
                    // Starts a run; for example, "t10" against "t9" sets numberDiff to '1'-'9' =
                    // -8 at index 1.
                    numberDiff = c1 - c2;
                }
                inNumber = true;
            } else if (c1 != c2) {
                return c1 - c2;
            }
        }

        // The common length ended inside a digit run. Continuing "t10" against "t9": a still has a
        // digit at index 2, so its number is longer and 1 is returned despite numberDiff being -8.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            }
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            if (numberDiff != 0) {
                return numberDiff;
            }
        }
        // The strings are equal over the common length, so the shorter one sorts first: "ab"
        // against "abc" gives -1.
        return aLength - bLength;
    }

    private void syncData() {
        NetworkCheck net = new NetworkCheck(TyreInventory.this);
        // Without a network only an alert is shown, and the list from onCreate stays as loaded.
        if (net.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog
                    .show(TyreInventory.this,
                            getResources().getString(R.string.pleaseWait),
                            getString(R.string.cloudsync), true);
            // The dialog cannot be cancelled; it closes only when the timer finds the sync
            // finished.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            TyreInventoryDB dbHandler = new TyreInventoryDB(TyreInventory.this);
            // tyreInvSync returns the executor its work runs on. isTerminated turns true only once
            // that executor is shut down and all its tasks have ended, which is what the timer
            // waits for.
            final ExecutorService sync = dbHandler.tyreInvSync();
            // The progress dialog is shown in steps of 2 seconds until tyreInvSync finishes, so
            // the list reloads after the sync data has arrived.
            syncDialog = ringProgressDialog;
            syncTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // start() reruns the same 2-second countdown, so the check repeats about every
                    // 2 seconds with no upper limit.
                    if (!sync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();
        } else {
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
