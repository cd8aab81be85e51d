/*
 * Shows the locally stored work orders returned by WorkOrderDB.getApprovedWO in a searchable list,
 * newest first, and lets the user approve one or open its PDF. onCreate loads the local rows into
 * a fresh RequestAdapter. When online, it then starts three background syncs and checks them every
 * two seconds behind a blocking progress dialog, reloading the list once all three have finished.
 * Each reload, after the sync or on any activity result, builds a new adapter, so the popup-menu
 * listener is attached again every time. Typing in the search box drives the adapter's Filter, and
 * naturalCompare is a standalone static comparator for strings with embedded numbers.
 */
package com.sylanex.ifactory.workorder.request;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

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

public class ApprovedWorkOrder extends BaseActivity {
    LinearLayout btn_back;
    TextView title,emptyText;
    RecyclerView requestListView;
    EditText search;
    RequestAdapter requestAdapter;
    List<Amrit_Workorder> mlist;
    SharedValue sharedValue;


    /**
     * Order matters here: views are looked up only after setContentView, and initFunction must
     * create requestAdapter before the search listener can fire, because that listener calls the
     * adapter. The local rows are shown first; syncData later replaces them when the sync
     * completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_request_fragment);

        sharedValue = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        title = findViewById(R.id.title);
        title.setText("WO Approval");

        requestListView = findViewById(R.id.mListView);
        emptyText = findViewById(R.id.empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        requestListView.setLayoutManager(layoutManager);

        initFunction();
        setListViewListener();

        ExtendedFloatingActionButton mFab_option = findViewById(R.id.fab);
        mFab_option.setVisibility(View.GONE);


        syncData();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 is the count of replaced characters and i2 the count of new ones, so i2 < i1
                // means text was deleted. The filter searches only the rows currently shown, so
                // the full list is restored first. For example, after typing "AB" and deleting
                // back to "A", rows that match "A" but not "AB" must be searchable again.
                if(i2<i1){
                    requestAdapter.resetData();
                }

                // Filtering runs asynchronously through android.widget.Filter; an empty string
                // brings back the full list.
                requestAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
    /**
     * Reads the rows from the local database and puts them in a new adapter, replacing any earlier
     * one. The search listener reads the requestAdapter field on each keystroke, so it always uses
     * the newest adapter.
     */
    private void initFunction(){
        mlist =new WorkOrderDB(this).getApprovedWO();


        requestAdapter = new RequestAdapter(this, mlist,1);
        requestListView.setAdapter(requestAdapter);

        // mlist is the same list object the adapter holds, so sorting it in place also reorders
        // the adapter's rows.
        sortByDate();
        // A new adapter has no click listener yet; without this call a reloaded list would ignore
        // taps.
        setListViewListener();
    }
    private void setListViewListener(){

        // The adapter is built with source 1, so only a tap on a row's action icon reaches this
        // listener. A tap on the row itself goes to the status listener, which is not set on this
        // screen.
        requestAdapter.setClickListener(new RequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

                new SharedValue(ApprovedWorkOrder.this).getValue("admin","");

                final PopupMenu popup = new PopupMenu(ApprovedWorkOrder.this,view);

                // force icons to be shown in the popup menu
                try {
                    // setOptionalIconsVisible is called by reflection on the menu's implementation
                    // class. If the lookup or the call fails, the trace is printed and the menu
                    // shows without icons.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                final MenuItem approve = menu.findItem(R.id.item0);

                approve.setTitle("Approve");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // position was fixed when the popup opened; the row id is read from the
                        // adapter's displayed list when the menu item is clicked.
                        String rowId = requestAdapter.getItem(position).getmId();

                        // Items are told apart by their order value from the menu resource, not by
                        // id: 0 approves and 2 opens the PDF. Any other item does nothing, yet
                        // true is still returned, so the click counts as handled.
                        if(menuItem.getOrder()==0){
                            // If ApprovalHistoryDB already has an approval for this row, only a
                            // message is shown. Otherwise the approval form opens, and its return
                            // reaches onActivityResult, which reloads the list.
                            if(new ApprovalHistoryDB(ApprovedWorkOrder.this).getApproved(rowId).size()>0){
                                alertDialog("Approved","You have already approved this workorder");

                            }else{
                                Intent intent = new Intent(ApprovedWorkOrder.this, CreateWoRequest.class);
                                intent.putExtra("source","approve");
                                intent.putExtra("wo_row_id",rowId);
                                startActivityForResult(intent, 209);
                            }

                        }
                        else if(menuItem.getOrder()==2){

                            String pdf_path = requestAdapter.getItem(position).getAndroid_path();
                            String pdf_url = requestAdapter.getItem(position).getPdf_url();

                            // A remote URL is preferred and counts as present only above 12
                            // characters, so a value of 12 characters or fewer falls through to
                            // the local file. The URL opens in a Custom Tab tinted with the accent
                            // color and given a share item.
                            if(pdf_url!=null && pdf_url.length()>12){
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(ApprovedWorkOrder.this, R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(ApprovedWorkOrder.this, Uri.parse(pdf_url));
                            }
                            else if(pdf_path!=null){
                                File file = new File(pdf_path);
                                if(file.exists()){
                                    showReport(pdf_path);
                                }
                                else{
                                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                                }
                            }
                            else{
                                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                            }

                        }
                        return true;
                    }
                });
            }
        });
    }
    /**
     * Opens a local PDF in an external viewer through a content URI, or alerts when the path is
     * null or no viewer exists.
     */
    private void showReport(String file_path) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        if (file_path != null) {
            File targetPdf = new File(file_path);
            Uri uri = FileProvider.getUriForFile(ApprovedWorkOrder.this, "com.sylanex.ifactory.provider", targetPdf);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "application/pdf");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving viewer open this URI without any storage
            // permission of its own.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }
    /**
     * One-button information dialog used for the approval and PDF messages on this screen.
     */
    private void alertDialog(String title, String msg) {

        new MaterialAlertDialogBuilder(ApprovedWorkOrder.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sorts newest first by parsing "dd-MMM-yyyy hh:mm a" in English, e.g. "05-Mar-2021 02:30 PM".
     * A date that fails to parse, or a missing one, sorts after every valid date.
     */
    private void sortByDate(){
        Collections.sort(mlist, new Comparator<Amrit_Workorder>() {
            @Override
            public int compare(Amrit_Workorder r1, Amrit_Workorder r2) {

                String date1 = r1.getCreated_date();
                String date2 = r2.getCreated_date();

                String pattern = "dd-MMM-yyyy hh:mm a";
                DateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
                Date d1 = null, d2 = null;
                try {
                    d1 = formatter.parse(date1);
                }catch (Exception e){
                }
                try {
                    d2 = formatter.parse(date2);
                }catch (Exception e){
                }
                if (d1 == null || d2 == null) {
                    // Example: a valid r1 with an unparsable r2 returns -1, putting r1 first. Two
                    // unparsable dates compare equal and keep their relative order, since
                    // Collections.sort is stable.
                    return d1 != null ? -1 : (d2 != null ? 1 : 0);
                }
                // The reversed operands give newest first. Comparing r1 "04-Mar-2021 10:00 AM"
                // with r2 "05-Mar-2021 10:00 AM" yields a positive value, so r1 sorts after r2.
                return d2.compareTo(d1);
            }
        });
    }

    /**
     * Reloads from the database for every returning activity, whatever the request or result code,
     * so an approval made under request code 209 shows up at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        initFunction();
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }
    /**
     * Syncs only when NetworkCheck reports a connection. Offline, an alert is shown and the list
     * keeps the local rows that initFunction already loaded.
     */
    private void syncData(){

        NetworkCheck networkCheck = new NetworkCheck(this);
        if(networkCheck.isNetworkAvailable()){

            final ProgressDialog ringProgressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.pleaseWait),
                    getString(R.string.cloudsync),
                    true);
            // The dialog cannot be cancelled, so the screen stays blocked until all three syncs
            // finish.
            ringProgressDialog.setCancelable(false);
            Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(drawable);
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;

            // These sync calls return before the data is written; the 2 second timer below runs
            // again until they have finished, and only then reloads.
            final ExecutorService approvedSync = new WorkOrderDB(this).woApprovedSync();
            final ExecutorService taskSync = new TaskDB(this).taskSync();
            final ExecutorService attachmentSync = new AttachmentDB(this).attachmentSync();

            // onTick does nothing; only onFinish matters, so the timer works as a repeating
            // two-second poll.
            syncTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // isTerminated becomes true only after an executor has been shut down and its
                    // tasks have completed. Each sync method must therefore shut its executor
                    // down, or this poll repeats forever. start() runs the same timer for another
                    // two seconds.
                    if (!approvedSync.isTerminated() || !taskSync.isTerminated() || !attachmentSync.isTerminated()) {
                        start();
                    } else if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initFunction();
                    }

                }
            }.start();

        }
        else {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();

        }
    }
    /**
     * Orders runs of digits by numeric size: a longer digit run is larger, and runs of equal
     * length are decided by their first differing digit. The result is negative, zero or positive
     * and is not limited to -1 and 1; a null argument throws NullPointerException. Example:
     * "item9" against "item10" returns -1, because b still has a digit where a ends.
     */
    public static int naturalCompare(String a, String b, boolean caseInsensitive) {
        if (caseInsensitive) {
            // Lowercasing uses the default locale.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int lengthA = a.length();
        int lengthB = b.length();
        int minSize = Math.min(lengthA, lengthB);

        // previousDigits is true while both strings are inside a digit run at the same index.
        // firstDigitDifference keeps the first unequal digit pair of that run, e.g. '2' - '3' = -1
        // for "12" against "13", and it decides only if both runs end together.
        boolean previousDigits = false;
        int firstDigitDifference = 0;

        for (int i = 0; i < minSize; i++) {
            char chA = a.charAt(i);
            char chB = b.charAt(i);

            boolean digitsA = chA >= '0' && chA <= '9';
            boolean digitsB = chB >= '0' && chB <= '9';

            if (previousDigits) {
                if (digitsA && digitsB) {
                    if (firstDigitDifference == 0) {
                        firstDigitDifference = chA - chB;
                    }
                    continue;
                }
                // Only a still has a digit, so its number is longer and therefore larger: "a123b"
                // against "a45b" returns 1 at index 3.
                if (digitsA) return 1;
                if (digitsB) return -1;
                // Both runs ended at the same length, so the earlier digit difference decides.
                if (firstDigitDifference != 0) return firstDigitDifference;

                // The runs matched digit for digit, so comparison goes on with the following
                // characters.
                previousDigits = false;
            } else if (digitsA && digitsB) {
                if (firstDigitDifference == 0) {
                    firstDigitDifference = chA - chB;
                }
                previousDigits = true;
                continue;
            }
            // Outside digit runs, characters compare by char code, so 'B' (66) sorts before 'a'
            // (97) when case is kept.
            if (chA != chB) return chA - chB;
        }

        // The loop stopped inside a digit run because the shorter string ended. Leading zeros are
        // not skipped: "a01" against "a1" returns 1, since a still has a digit at index 2.
        if (previousDigits) {
            if (lengthA > lengthB) {
                char chA = a.charAt(lengthB);
                if (chA >= '0' && chA <= '9') return 1;
            } else if (lengthB > lengthA) {
                char chB = b.charAt(lengthA);
                if (chB >= '0' && chB <= '9') return -1;
            }
            if (firstDigitDifference != 0) return firstDigitDifference;
        }
        // With no other difference, the shorter string comes first: "abc" against "abcd" returns
        // -1.
        return lengthA - lengthB;
    }
}
