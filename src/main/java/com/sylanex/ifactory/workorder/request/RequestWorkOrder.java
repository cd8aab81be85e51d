/*
 * Lists work order requests read from the local WorkOrderDB, sorted by creation date, and lets the
 * user search, create, approve, edit, open the PDF of, or delete them. onCreate binds the list
 * through initFunction, which loads mlist, wraps it in a new RequestAdapter, sorts it and attaches
 * the row popup listener. syncData then runs the request, task and attachment syncs and calls
 * initFunction again once all three executors have terminated. Actions that open CreateWoRequest
 * return through onActivityResult, which also reloads the list. naturalCompare is a standalone
 * static helper that compares strings containing digit runs.
 */
package com.sylanex.ifactory.workorder.request;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.approval.ApprovalHistoryDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.database.wo_database.AttachmentDB;
import com.sylanex.ifactory.database.wo_database.TaskDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.Amrit_Workorder;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class RequestWorkOrder extends BaseActivity {

    EditText search;
    TextView emptyText;

    /**
     * Holds the rows read from WorkOrderDB; it is replaced on every initFunction call and sorted
     * in place by sortByDate.
     */
    List<Amrit_Workorder> mlist;
    /**
     * Recreated by each initFunction call; the row click listener and the search watcher read this
     * field, so they always act on the newest adapter instance.
     */
    RequestAdapter requestAdapter;
    /**
     * Supplies the current user ID, which decides whether the Edit item is made visible for a row.
     */
    SharedValue sharedValue;

    ActionBar actionBar;
    RecyclerView requestListView;
    LinearLayout btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_request_fragment);

        sharedValue = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        requestListView = findViewById(R.id.mListView);
        emptyText = findViewById(R.id.empty);

        //define layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        requestListView.setLayoutManager(layoutManager);
        // Loads and binds the list; it must run before setListViewListener and the search watcher,
        // because both dereference requestAdapter.
        initFunction();

        setListViewListener();
        ExtendedFloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                Intent intent = new Intent(in);
                intent.putExtra("source", "insert");
                // Request code 201 marks a new request, but onActivityResult ignores the code and
                // reloads the list for every result.
                startActivityForResult(intent, 201);
            }
        });

        // The local rows are already bound at this point; syncData reloads them once the syncs
        // finish.
        syncData();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // arg2 is the number of characters replaced and arg3 the number added. When an
                // edit removes characters, for example deleting one from "pum" to "pu" (2 = 1, 3 =
                // 0), resetData runs first so the shorter query is filtered from the adapter's
                // reset state; the filter is applied in either case.
                if (arg3 < arg2) {
                    requestAdapter.resetData();
                }
                requestAdapter.getFilter().filter(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    private void initFunction() {

        // Reads the requests fresh from the database on each call, so changes made by
        // CreateWoRequest or by the sync appear after a reload.
        mlist = new WorkOrderDB(this).getRequestWo();
        requestAdapter = new RequestAdapter(this, mlist, 1);

        requestListView.setAdapter(requestAdapter);
        sortByDate();
        // The new adapter has no click listener yet, so the listener is attached again on every
        // reload.
        setListViewListener();
    }

    private void setListViewListener() {
        requestAdapter.setClickListener(new RequestAdapter.ItemClickListener() {

            @Override
            public void onClick(final View view, final int position) {

                PopupMenu popup = new PopupMenu(RequestWorkOrder.this, view);
                try {
                    // show icons in the popup menu
                    @SuppressLint("DiscouragedPrivateApi")
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    // If the menu class lacks this method or access is refused, the stack trace is
                    // printed and the popup still shows, only without icons.
                    e.printStackTrace();
                }
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();
                Menu pMenu = popup.getMenu();
                // item0 is always hidden here. item1 is retitled Edit and made visible only when
                // the row's created_by equals the current user ID; otherwise it keeps the
                // visibility set in wo_action_menu. getCreated_by must not return null, because
                // equals is called on it.
                MenuItem a = pMenu.findItem(R.id.item0);
                MenuItem b = pMenu.findItem(R.id.item1);
                a.setVisible(false);
                b.setTitle("Edit");
                if (requestAdapter.getItem(position).getCreated_by().equals(sharedValue.getUserID())) {
                    b.setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The row ID is read at click time, using the adapter position captured
                        // when the popup opened.
                        String rowID = requestAdapter.getItem(position).getmId();

                        // Actions are chosen by each item's order value from wo_action_menu, not
                        // by its ID: 0 approves, 1 edits, 2 opens the PDF and 5 deletes. Any other
                        // order does nothing, but the click is still reported as handled.
                        if (item.getOrder() == 0) {
                            Intent in = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                            // A row that already has approval history entries is not sent for
                            // approval again; an alert is shown instead.
                            if ((new ApprovalHistoryDB(RequestWorkOrder.this).getApproved(rowID)).size() > 0) {
                                alertDialog("Approved", "You have already approved this workorder");
                            } else {
                                Intent intent = new Intent(in);
                                intent.putExtra("source", "approve");
                                intent.putExtra("wo_row_id", rowID);
                                startActivityForResult(intent, 209);
                            }

                        } else if (item.getOrder() == 1) {
                            Intent in = new Intent(RequestWorkOrder.this, CreateWoRequest.class);
                            Intent intent = new Intent(in);
                            intent.putExtra("source", "update");
                            intent.putExtra("wo_row_id", rowID);
                            // Approve and update both use request code 209 and differ only in the
                            // source extra.
                            startActivityForResult(intent, 209);

                        } else if (item.getOrder() == 2) {
                            String pathToFile = requestAdapter.getItem(position).getAndroid_path();
                            String pdf_url = requestAdapter.getItem(position).getPdf_url();
                            // A remote URL longer than 12 characters takes priority and opens in a
                            // Custom Tab tinted with colorAccent. Otherwise the stored local path
                            // is tried, and a null path or a missing file shows the
                            // pdf_not_available alert.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(RequestWorkOrder.this, R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                builder.build().launchUrl(RequestWorkOrder.this, Uri.parse(pdf_url));
                            } else if (pathToFile != null) {
                                File f = new File(pathToFile);
                                if (f.exists()) {
                                    showReport(pathToFile);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }
                        } else if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(RequestWorkOrder.this).setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The ID is read before removeItem because after
                                            // removal the same position may point at a different
                                            // row; the database delete follows the adapter change.
                                            String rowID = requestAdapter.getItem(position).getmId();
                                            requestAdapter.removeItem(position);

                                            new WorkOrderDB(RequestWorkOrder.this).delete(rowID);
                                            Toast.makeText(RequestWorkOrder.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    private void showReport(String path) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (path != null) {
            File f = new File(path);
            // The authority string must match a FileProvider declared for the app, and the file
            // must lie under a path that provider exposes, otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri pdfUri = FileProvider.getUriForFile(RequestWorkOrder.this, "com.sylanex.ifactory.provider", f);
            Intent target4 = new Intent(Intent.ACTION_VIEW);
            target4.setDataAndType(pdfUri, "application/pdf");
            target4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the external PDF viewer open the content URI, and NEW_TASK
            // starts the viewer in its own task.
            target4.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(target4);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles application/pdf.
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            // Reached only for a null path; the popup never passes null, since it checks
            // pathToFile first.
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    private void alertDialog(String title, String msg) {

        // Shared error alert used across this screen; both buttons only close the dialog, so the
        // user's choice changes nothing.
        new MaterialAlertDialogBuilder(this).setTitle(title)
                .setMessage(msg).setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                }).show();
    }

    private void sortByDate() {
        // newest first; a date that cannot be parsed, or a missing one, sorts last
        Collections.sort(mlist, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder d1, Amrit_Workorder d2) {
                String one = d1.getCreated_date();
                String two = d2.getCreated_date();
                // The ENGLISH locale keeps month abbreviations and the AM/PM marker parsing the
                // same in every device locale. A date in another shape, or a null one, throws
                // inside parse, is caught, and counts as missing.
                DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date date1 = null, date2 = null;
                try {
                    date1 = format.parse(one);
                } catch (Exception ex) {
                }
                try {
                    date2 = format.parse(two);
                } catch (Exception ex) {
                }
                // If only d1 parses, -1 puts d1 first; if only d2 parses, 1 puts d2 first; if
                // neither parses, 0 leaves them equal.
                if (date1 == null || date2 == null) {
                    return date1 != null ? -1 : (date2 != null ? 1 : 0);
                }
                // The reversed operands give descending order: when d1 is later than d2,
                // date2.compareTo(date1) is negative, so d1 sorts first.
                return date2.compareTo(date1);

            }
        });
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        // Reloads the list for every request code and result, including a cancelled
        // CreateWoRequest, before handing on to the base class.
        initFunction();
        super.onActivityResult(requestcode, resultcode, intent);
    }

    /**
     * Starts the request, task and attachment syncs and then shows a progress dialog in steps of
     * two seconds. The list reloads when the syncs have ended.
     */
    private void syncData() {
        NetworkCheck check = new NetworkCheck(this);
        if (check.isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // The dialog cannot be cancelled, so the list stays covered while the syncs run; the
            // dialog and the timer are also stored in the syncDialog and syncTimer fields.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;
            // Each call returns the ExecutorService that runs that sync. The timer only polls
            // isTerminated, which turns true only after an executor has been shut down and its
            // tasks have ended, so the dialog closes only once all three have been shut down.
            final ExecutorService requestSync = new WorkOrderDB(RequestWorkOrder.this).woRequestSync();
            final ExecutorService taskSync = new TaskDB(RequestWorkOrder.this).taskSync();
            final ExecutorService attachmentSync = new AttachmentDB(RequestWorkOrder.this).attachmentSync();

            // 2000 ms total with 1000 ms ticks, run again until the syncs are done; the ticks do
            // nothing and only onFinish matters.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // start() reuses the same timer, so this check repeats every 2000 ms until all
                    // three executors have terminated. For example, if the last sync ends after 5
                    // s, the third finish at about 6 s closes the dialog.
                    if (!requestSync.isTerminated() || !taskSync.isTerminated() || !attachmentSync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        RequestWorkOrder.this.initFunction();
                    }
                }
            }.start();
        } else {
            // With no network, no sync starts and only an information dialog is shown; the rows
            // loaded in onCreate stay as they are.
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(RequestWorkOrder.this);
            alertDialog.setMessage(R.string.internet_connection_info);
            alertDialog.setTitle(R.string.no_internet_connection);
            alertDialog.setIcon(R.drawable.ic_failed_alert);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Compares two strings so that digit runs are ordered by numeric length and value rather than
     * character by character, and returns a negative, zero or positive int in the manner of
     * Comparator. Neither argument may be null. With ignoreCase set, both strings are lowercased
     * first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int i = 0; // Index of current character in a
        // j always equals i, so both strings are read at the same position.
        int j = 0; // Index of current character in b

        boolean processNumbers = false;
        int numberDifference = 0;

        final int aLength = a.length();
        final int bLength = b.length();
        // The loop scans only the length the two strings share; any remaining tail is settled
        // after it.
        final int end = Math.min(aLength, bLength);

        while (i < end) {
            char ai = a.charAt(i);
            char bi = b.charAt(j);

            // Only ASCII 0 to 9 count as digits.
            boolean aNumber = ai >= '0' && ai <= '9';
            boolean bNumber = bi >= '0' && bi <= '9';

            // Inside a digit run, the first differing digit pair is kept in numberDifference, but
            // a longer run wins: if one string's run continues while the other's stops, that
            // string is larger whatever the earlier digit difference.
            if (processNumbers) {
                if (!aNumber || !bNumber) {
                    if (aNumber)
                        return 1;
                    else if (bNumber)
                        return -1;
                    else if (numberDifference != 0)
                        return numberDifference;
                    else if (ai != bi) {
                        return ai - bi;
                    } else {
                        // Both runs ended at the same length with equal digits and the same
                        // following character, so comparison carries on as plain text.
                        processNumbers = false;
                    }
                } else if (numberDifference == 0) {
                    numberDifference = ai - bi;
                }
            } else if (aNumber && bNumber) {
                // Example: comparing a2 with a10 starts a run at index 1 with numberDifference '2'
                // - '1' = 1, and the loop then stops at end = 2.
                processNumbers = true;
                if (numberDifference == 0)
                    numberDifference = ai - bi;
            } else if (ai != bi) {
                return ai - bi;
            }
            i++;
            j++;
        }
        // Continuing the example, b is longer and b.charAt(2) is '0', a digit, so b's number is
        // longer and -1 is returned: a2 sorts before a10. Outside a digit run, the shorter string,
        // being a prefix of the longer one, sorts first.
        if (processNumbers) {
            //finished processing numbers and only have numbers left
            if (aLength > bLength)
                if (a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') return 1;
                else return numberDifference != 0 ? numberDifference : aLength - bLength;
            else if (bLength > aLength)
                if (b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') return -1;
                else return numberDifference != 0 ? numberDifference : aLength - bLength;
            else return numberDifference != 0 ? numberDifference : aLength - bLength;
        } else return aLength - bLength;
    }
}
