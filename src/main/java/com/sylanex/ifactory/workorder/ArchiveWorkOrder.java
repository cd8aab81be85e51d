/*
 * Lists archived work orders, newest first, and lets the user delete a record, open its PDF report
 * or unarchive it. onCreate loads the list from WorkOrderDB.getArchiveWo, sorts it in place, wraps
 * it in a WorkorderAdapter and only then attaches the click listener. A tap opens a popup menu
 * whose chosen item either writes to WorkOrderDB and removes the row by its adapter position, or
 * opens a PDF from a URL or a local file. The search box filters the same adapter, so the adapter
 * is the state that every action shares. naturalCompare is a standalone static comparison for
 * strings with embedded numbers.
 */
package com.sylanex.ifactory.workorder;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.util.BaseActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArchiveWorkOrder extends BaseActivity {
    RecyclerView historyListView;
    TextView emptyText;
    ActionBar actionBar;
    WorkorderAdapter historyAdapter;
    List<Amrit_Workorder> mlist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_running_fragment);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        historyListView = findViewById(R.id.mhistoryView);
        emptyText=findViewById(R.id.empty);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(mLayoutManager);
        WorkOrderDB db=new WorkOrderDB(this);
        mlist=db.getArchiveWo();
        // Sorts mlist in place before it is handed to the adapter, so the first rows drawn are
        // already ordered.
        sortByDate();
        historyAdapter=new WorkorderAdapter(this,mlist,1);
        historyListView.setAdapter(historyAdapter);
          // Must run after historyAdapter is assigned, because it calls setClickListener on it and
          // would hit a null adapter if called earlier.
          setListViewListener();
    }
    private void setListViewListener(){
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The popup is anchored to the tapped row's view, and the position captured here
                // is reused by every action chosen from it.
                PopupMenu popup = new PopupMenu(ArchiveWorkOrder.this, view);
                try {
                    // Calls the menu's non-public setOptionalIconsVisible by reflection so item
                    // icons appear. If the call fails, the exception is printed and the menu still
                    // shows without icons.
                    @SuppressLint("DiscouragedPrivateApi") Method mMethod = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    mMethod.setAccessible(true);
                    mMethod.invoke(popup.getMenu(), true);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                final MenuItem viewBtn = menu.findItem(R.id.item0);
                final MenuItem editBtn = menu.findItem(R.id.item1);
                final MenuItem unarchiveBtn = menu.findItem(R.id.item3);
                final MenuItem uploadBtn = menu.findItem(R.id.item4);
                // The same menu resource is used as on other screens. The archive item is relabelled
                // as unarchive, and actions that make no sense for an archived order are hidden.
                unarchiveBtn.setTitle(R.string.unarchive);
                viewBtn.setVisible(false);
                editBtn.setVisible(false);
                uploadBtn.setVisible(false);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Branches on each item's order value from the menu resource, not on its
                        // id. Order 5 asks for confirmation and then deletes, order 2 opens the
                        // report, and order 3 unarchives.
                        if (item.getOrder() == 5) {
                            new MaterialAlertDialogBuilder(ArchiveWorkOrder.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read before removeItem, so it belongs to
                                            // the row the user tapped. The row then leaves the
                                            // list before the database delete runs.
                                            String id = historyAdapter.getItem(position).getmId();
                                            historyAdapter.removeItem(position);
                                            WorkOrderDB db = new WorkOrderDB(ArchiveWorkOrder.this);
                                            db.delete(id);
                                            Toast.makeText(ArchiveWorkOrder.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })

                                    .show();

                        } else if (item.getOrder() == 2) {
                            // Both values are read, but the URL wins when it passes the length
                            // check.
                            String path = historyAdapter.getItem(position).getAndroid_path();
                            String url = historyAdapter.getItem(position).getPdf_url();
                            // A null URL or one of 12 characters or fewer skips the custom tab.
                            // For example, a 10-character value falls through to the local path
                            // check.
                            if (url != null && url.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(ArchiveWorkOrder.this, R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(ArchiveWorkOrder.this, Uri.parse(url));
                            } else if (path != null) {
                                // The file must exist on disk before showReport is called;
                                // otherwise the same not-available alert as for a missing path is
                                // shown.
                                File check = new File(path);
                                if (check.exists()) {
                                    showReport(path);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }
                        } else if (item.getOrder() == 3) {
                            String id = historyAdapter.getItem(position).getmId();
                            unarchiveWo(id,position);
                        }

                        // Returns true for every item, marking the click handled even when no
                        // order matched.
                        return true;
                    }
                });
            }
        });
    }
    /**
     * Opens a local PDF through a content Uri. FileProvider.getUriForFile needs the authority
     * string to match a provider declared by the app, and it throws IllegalArgumentException for a
     * file outside that provider's configured paths.
     */
    private void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Callers in this class only pass a path after checking that the file exists, so the
        // pdfnotexist branch is reached only by a direct null call.
        if (path != null) {
            File file = new File(path);
            Uri pdfUri = FileProvider.getUriForFile(this, "com.sylanex.ifactory.provider", file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // ActivityNotFoundException means no installed app handles application/pdf, and it
                // is reported with the same alert as a missing file.
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Shows a message with OK and No buttons; neither button takes any action other than closing
     * the dialog.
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
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .show();
    }
    /**
     * Orders rows newest first by created_date, using a new SimpleDateFormat on every comparison.
     * The hh field is a 12-hour clock resolved by the AM/PM marker.
     */
    private void sortByDate(){
        Collections.sort(mlist, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder o1, Amrit_Workorder o2) {
                String date1 = o1.getCreated_date();
                String date2 = o2.getCreated_date();
                try {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date oDate1 = sdf.parse(date1);
                    Date oDate2 = sdf.parse(date2);
                    // The arguments are swapped (o2 against o1), which puts later dates first.
                    return oDate2.compareTo(oDate1);
                } catch (ParseException e) {
                    // If either date fails to parse, both raw strings are compared in reverse text
                    // order instead. Such a row can therefore land out of true date order.
                    return date2.compareTo(date1);
                }
            }
        });
    }
    /**
     * Reloads the full record by id so that the update writes back its other stored values
     * unchanged, with only archive set to "0".
     */
    private void unarchiveWo(String id,int pos){
        WorkOrderDB db=new WorkOrderDB(this);
        Amrit_Workorder model=db.getWoModelByID(id);
        model.setArchive("0");
        db.update(model);
        // The row is removed because the record no longer belongs in the archived list.
        historyAdapter.removeItem(pos);
        Toast.makeText(this,R.string.done,Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        searchMenu.setVisible(true);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.white));
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A smaller count than before means text was deleted. For example, erasing one
                // character gives before 1 and count 0, so the adapter data is reset and the
                // shorter query is applied to the full list again rather than to the already
                // narrowed rows.
                if (count < before) {
                    historyAdapter.resetData();
                }
                historyAdapter.getFilter().filter(s.toString());
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home arrow enabled in onCreate is handled like the back button.
        if (id==android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Compares strings so that digit runs order by numeric value without parsing, which avoids
     * overflow on long runs. A longer run wins; for runs of equal length, the first differing
     * digit decides. For example, "a2" against "a10" returns -1, while a plain text comparison
     * would put "a10" first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Lowercasing uses the default locale and applies to both strings before any character is
        // compared.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        //true while both strings are inside a run of digits
        boolean inNumber = false;

        // Holds the difference of the first unequal digit pair in the current run; later digits in
        // the same run do not overwrite it.
        int result = 0;
        for (int i = 0; i < minSize; i++) {

            char ac = a.charAt(i);
            char bc = b.charAt(i);

            boolean isDigitAc = false;   //checking if current char is number
            boolean isDigitBc = false;
            if (ac >= '0' && ac <= '9') {
                isDigitAc = true;
            }
            if (bc >= '0' && bc <= '9') {
                isDigitBc = true;
            }

            if (inNumber) {
                if (isDigitAc && isDigitBc) {
                    if (result == 0) {
                        result = ac - bc;
                    }
                } else {
                    // One run ends while the other continues, so the longer run is the larger
                    // number whatever the earlier digits were.
                    if (isDigitAc) {
                        return 1;
                    }
                    if (isDigitBc) {
                        return -1;
                    }
                    // Both runs ended at the same length, so the first differing digit decides.
                    if (result != 0) {
                        return result;
                    }
                    if (ac != bc) {
                        return (ac - bc);
                    }
                    // Both runs ended equal and the non-digit characters match, so comparison
                    // continues as plain text.
                    inNumber = false;
                }
            } else if (isDigitAc && isDigitBc) {
                // Both characters start a digit run. Their difference is recorded, but it counts
                // only if the runs turn out to be the same length.
                if (result == 0) {
                    result = ac - bc;
                }
                inNumber = true;
            } else if (ac != bc) {
                // Outside digit runs, the first differing character decides by its char code.
                return (ac - bc);
            }
        }

        // The shorter string ended inside a digit run. If the longer string's next character is
        // still a digit, its number is longer and therefore larger, as in the "a2" against "a10"
        // trace where b.charAt(2) is '0'.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            }
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            if (result != 0) {
                return result;
            }
        }
        // Without any earlier decision, the shorter string sorts first, and equal strings give 0.
        return aLength - bLength;
    }
}
