/*
 * Lists inspection records from the local InspectionDB in a RecyclerView, with live text search,
 * three sort orders and a popup menu of actions for each row. initListView reloads the records,
 * builds a new InspectionAdapter, sorts the list and reattaches the row listeners. It runs at
 * start-up, after any child activity returns, and after a successful upload. When the launching
 * intent carries the "sync_data" extra, the screen shows only records that are not uploaded, and
 * most controls and menu items are hidden. Row actions either open other activities or change the
 * database directly, for example by deleting, archiving or clearing a stale work-order number.
 * Uploads and PDF downloads run through Retrofit callbacks and share one progress dialog.
 */
package com.sylanex.ifactory.inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.InspectionDB;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.inspection.corrective_action.CorrectiveActionActivity;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDashboard;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.MakeDirectory;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.ApiInterface;
import com.sylanex.ifactory.util.retrofit_class.RetrofitApiClient;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.Amrit_Workorder;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class Dashboard extends BaseActivity {


    /**
     * Records behind the current adapter. initListView replaces this list from the database, and
     * the three sort methods reorder it in place.
     */
    List<Amrit_Inspection> mlist;
    RecyclerView reportListView;
    /**
     * Replaced by every initListView call. Anything registered on the old adapter is lost, which
     * is why setListViewListener runs again after each reload.
     */
    InspectionAdapter inspectionAdapter;
    LinearLayout btn_back;
    ImageView imgFilter, imgSort, imgDraft;
    ExtendedFloatingActionButton fab;
    EditText search;
    SharedValue shared;
    TextView emptyText;
    AlertDialog filterDialog;
    /**
     * Shared by uploadReport and the corrective-action download. It must be created by
     * progressStuff before either of them can call show().
     */
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        shared = new SharedValue(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)builder.detectFileUriExposure();
        btn_back = findViewById(R.id.btn_back);
        imgDraft = findViewById(R.id.imgDraft);
        imgFilter = findViewById(R.id.imgFilter);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        reportListView = findViewById(R.id.reportListView);
        RecyclerView.LayoutManager reportListViewLayoutManager = new LinearLayoutManager(this);
        reportListView.setLayoutManager(reportListViewLayoutManager);
        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both results of this launch and of the draft screen go through onActivityResult,
                // which reloads the list whatever the result code is.
                Intent intent = new Intent(Dashboard.this, NewInspectionActivity.class);
                intent.putExtra("origin", "new");
                startActivityForResult(intent, 201);
            }
        });

        imgDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, DraftDashboard.class);
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });

        // add text change listener to search box
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count < before means the edit removed characters, for example deleting one
                // letter gives before=1 and count=0. The adapter's resetData runs first in that
                // case; additions go straight to the filter.
                if (count < before) {
                    inspectionAdapter.resetData();
                }
                inspectionAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Must come before initListView and before any menu action, because those paths call
        // show() on progress_dialog.
        progressStuff();
        initListView(1);
    }



    /**
     * Offers the sort choices from the sortingDashboard string array. Picking one reloads the list
     * from the database in that order; the negative button only closes the dialog.
     */
    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);

        final String[] sortingList = getResources().getStringArray(R.array.sortingDashboard);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, sortingList);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int sortIndex) {

                // Dialog index maps to the initListView mode: 0 gives 1 (date), 1 gives 2 (report
                // number), 2 gives 3 (serial number). Any other index reloads nothing but still
                // recolours the icon.
                if (sortIndex == 0) initListView(1);
                else if (sortIndex == 1) initListView(2);
                else if (sortIndex == 2) initListView(3);

                // The sort icon switches to its blue drawable after any pick and is not reset
                // here.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Keeps the soft keyboard hidden after the dialog closes, since the search box may
                // have focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * @param i 1, 2, 3
     *          1. list with default sort
     *          2. list with sorted by report no.
     *          3. list with sorted by serial no.
     */
    public void initListView(int i) {
        // The "sync_data" extra is checked on every reload. In that mode only not-uploaded records
        // load, and the new-inspection, draft and filter controls are hidden. Otherwise the full
        // inspection list loads.
        String isSyncDataClicked = getIntent().getStringExtra("sync_data");
        if (isSyncDataClicked != null && isSyncDataClicked.equals("sync_data")) {
            fab.setVisibility(View.GONE);
            imgDraft.setVisibility(View.GONE);
            imgFilter.setVisibility(View.GONE);
            mlist = new InspectionDB(this).getNotUploadedList();
        } else mlist = new InspectionDB(this).getInspectionList();

        // The third argument 1 is passed unchanged to InspectionAdapter.
        inspectionAdapter = new InspectionAdapter(this, mlist, 1);
        reportListView.setAdapter(inspectionAdapter);

        // The empty message depends on the unfiltered database result, before any search text is
        // applied.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // Mode 1 sorts newest date first, 2 sorts report number descending and 3 sorts vehicle
        // number ascending. Any other value keeps the order the database returned.
        if (i == 1) sortByDate();
        else if (i == 2) sortByReport();
        if (i == 3) sortBySerialNo();

        // Listeners have to be set on every newly built adapter; without this step rows in a
        // reloaded list would not respond to taps.
        setListViewListener();
    }


    private void setListViewListener() {
        // A status tap looks up the row's work-order number in WorkOrderDB. The first match's id
        // opens WorkOrderView in "update" mode. A null number or no match shows the
        // workorder_not_available alert instead.
        inspectionAdapter.setStatusClickListener(new InspectionAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int i) {
                String workOrder = inspectionAdapter.getItem(i).getWorkorder();
                if (workOrder != null) {
                    WorkOrderDB db = new WorkOrderDB(Dashboard.this);
                    List<Amrit_Workorder> list = db.getWorkorderListByNumber(workOrder);
                    if (list.size() > 0) {
                        String workOrderId = list.get(0).getmId();
                        Intent intent = new Intent(Dashboard.this, WorkOrderView.class);
                        intent.putExtra("update", "update");
                        intent.putExtra("wo_row_id", workOrderId);
                        startActivityForResult(intent, 209);
                    } else {
                        alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                    }
                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.workorder_not_available));
                }
            }
        });

        inspectionAdapter.setClickListener(new InspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int i) {

                // The role string under "admin" in SharedValue decides below whether employee
                // restrictions apply; it defaults to empty.
                String loginAs = new SharedValue(Dashboard.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(Dashboard.this, view);
                // Calls the menu's non-public setOptionalIconsVisible through reflection so icons
                // are drawn. If the method is missing or the call fails, the trace is printed and
                // the menu still shows without icons.
                try {
                    // show icons in the popup menu
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.inspection_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);
                MenuItem item5 = menu.findItem(R.id.item5);
                MenuItem item6 = menu.findItem(R.id.item6);
                MenuItem item7 = menu.findItem(R.id.item7);

                // In sync mode every listed item except item4 is hidden, leaving upload as the
                // only action.
                String isSyncDataClicked = getIntent().getStringExtra("sync_data");
                if (isSyncDataClicked != null && isSyncDataClicked.equals("sync_data")) {
                    item1.setVisible(false);
                    item2.setVisible(false);
                    item3.setVisible(false);
                    item5.setVisible(false);
                    item6.setVisible(false);
                    item7.setVisible(false);
                }

                // Employees never see item7. Because this block runs after the sync-mode block,
                // its result decides item3's visibility for employees.
                if (loginAs.equalsIgnoreCase("employee")) {
                    item7.setVisible(false);
                    try {
                        String strAccessArea = shared.getValue("access_area", "null");
                        // The access list is comma-separated. For example "Inspection,5" contains
                        // "5", so item3 is shown, while "Inspection" alone hides it. Exact matches
                        // are required, so " 5" with a space does not count.
                        List<String> itemsAccessArea = Arrays.asList(strAccessArea.split(","));
                        if (itemsAccessArea.contains("Workorder") || itemsAccessArea.contains("5")) {
                            item3.setVisible(true);
                        } else {
                            item3.setVisible(false);
                        }
                    } catch (Exception ignored) {
                    }

                }

                // A record already marked uploaded ("1") loses item4; "0" or null keep it.
                String uploadStatus = inspectionAdapter.getItem(i).getUploaded();
                if (uploadStatus != null) {
                    if (uploadStatus.equals("1")) {
                        item4.setVisible(false);
                    }

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        // Actions are chosen by each item's order value from the menu resource,
                        // not by id. Every branch returns true, so the click is always reported as
                        // handled.
                        if (item.getOrder() == 1) {


                            // View report: a local PDF is preferred. Otherwise pdf_url is opened
                            // as the cloud link in a Custom Tab.
                            String pdf_file_path = inspectionAdapter.getItem(i).getPdf_file_path();
                            String pdf_url = inspectionAdapter.getItem(i).getPdf_url();
                            if (pdf_file_path != null) {
                                File file = new File(pdf_file_path);
                                if (file.exists()) {
                                    showReport(pdf_file_path);
                                } else {
                                    // A pdf_url counts as usable only when it is longer than 12
                                    // characters; a shorter or null value falls through to the
                                    // pdf_not_available alert.
                                    if (pdf_url != null && pdf_url.length() > 12) {
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(ContextCompat.getColor(Dashboard.this, R.color.colorAccent));
                                        builder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(Dashboard.this, Uri.parse(pdf_url));
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }

                                }
                            } else {
                                if (pdf_url != null && pdf_url.length() > 12) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(Dashboard.this, R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(Dashboard.this, Uri.parse(pdf_url));
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }

                            }


                        } else if (item.getOrder() == 7) {
                            // Deletion needs confirmation. "No" closes the dialog without changes.
                            new MaterialAlertDialogBuilder(Dashboard.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The id is read before removeItem, because position i
                                            // may refer to another record once the adapter drops
                                            // this one.
                                            String mid = inspectionAdapter.getItem(i).getmId();
                                            inspectionAdapter.removeItem(i);
                                            InspectionDB db = new InspectionDB(Dashboard.this);
                                            db.delete(mid);
                                            Toast.makeText(Dashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();

                        } else if (item.getOrder() == 2) {
                            // Only "0" blocks sharing. Null or "1" shares pdf_url as the report
                            // link.
                            String uploadStatus = inspectionAdapter.getItem(i).getUploaded();
                            if (uploadStatus != null && uploadStatus.equals("0")) {
                                alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
                            } else {
                                String reportUrl = inspectionAdapter.getItem(i).getPdf_url();
                                String reportNo = inspectionAdapter.getItem(i).getReport_number();
                                String vSerial = inspectionAdapter.getItem(i).getVehicle_number();
                                String vName = inspectionAdapter.getItem(i).getVehicleName();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_hvi_report) + " - " + reportNo);
                                // The shared text holds three labelled lines: vehicle number,
                                // vehicle name and report link. A null field is added as the text
                                // "null".
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.vehicleNumber) + " - " + vSerial + "\n" + getString(R.string.vehicle_name) + " - " + vName + "\n" + getString(R.string.report_link) + " - " + reportUrl);
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.sharing_hvi_report)));
                            }

                        } else if (item.getOrder() == 3) {

                            String trId = inspectionAdapter.getItem(i).getmId();
                            String repair = inspectionAdapter.getItem(i).getRepair();
                            String replace = inspectionAdapter.getItem(i).getReplace();
                            String wo = inspectionAdapter.getItem(i).getWorkorder();

                            // A work order needs at least one defect. Both fields null stops here;
                            // the next check also covers empty strings, for example repair "" with
                            // replace null.
                            if (repair == null && replace == null) {
                                new MaterialAlertDialogBuilder(Dashboard.this)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                return true;
                            } else if ((repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())) {
                                new MaterialAlertDialogBuilder(Dashboard.this)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                return true;
                            }

                            // A non-empty work-order number that still exists in WorkOrderDB
                            // blocks a second work order and shows that number in the message.
                            if (wo != null && !wo.equals("")) {
                                WorkOrderDB db = new WorkOrderDB(Dashboard.this);
                                List<Amrit_Workorder> hvi_workorderList = db.getWorkorderListByNumber(wo);
                                if (hvi_workorderList.size() > 0) {
                                    new MaterialAlertDialogBuilder(Dashboard.this)
                                            .setIcon(R.drawable.ic_success_alert)
                                            .setTitle(R.string.information)
                                            .setMessage("#" + wo + " " + getString(R.string.workorder_already_created))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .show();
                                    return true;
                                } else {
                                    // The number points to a work order that is no longer in
                                    // WorkOrderDB, so it is cleared and saved before a new work
                                    // order is created.
                                    InspectionDB inspectionDB = new InspectionDB(Dashboard.this);
                                    Amrit_Inspection inspection = inspectionDB.getUpload(trId);
                                    inspection.setWorkorder("");
                                    inspectionDB.update(inspection);
                                }
                            }

                            // The inspection id is read from the adapter again here. On return,
                            // onActivityResult reloads the list.
                            Intent intent = new Intent(Dashboard.this, CreateWorkOrder.class);
                            intent.putExtra("inspection_id", inspectionAdapter.getItem(i).getmId());
                            intent.putExtra("source", "inspection");
                            startActivityForResult(intent, 201);

                        } else if (item.getOrder() == 4) {
                            String uploadStatus = inspectionAdapter.getItem(i).getUploaded();
                            // Only an explicit "0" can upload, and only on a fast connection. Null
                            // and "1" both give the report_already_uploaded alert.
                            if (uploadStatus != null && uploadStatus.equals("0")) {
                                NetworkCheck networkCheck = new NetworkCheck(Dashboard.this);
                                if (networkCheck.isConnectedFast()) {
                                    //upload report on the cloud
                                    uploadReport(i);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                                }


                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }
                        } else if (item.getOrder() == 5) {

                            String trId = inspectionAdapter.getItem(i).getmId();
                            String pdf_file_path = inspectionAdapter.getItem(i).getPdf_file_path();
                            String pdf_file_url = inspectionAdapter.getItem(i).getPdf_url();
                            String pdf_file_name = inspectionAdapter.getItem(i).getPdf_name();
                            String uploadStatus = inspectionAdapter.getItem(i).getUploaded();
                            String repair = inspectionAdapter.getItem(i).getRepair();
                            String replace = inspectionAdapter.getItem(i).getReplace();

                            // Corrective action uses the same defect checks as the work-order
                            // action above.
                            if (repair == null && replace == null) {
                                new MaterialAlertDialogBuilder(Dashboard.this)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                return true;
                            } else if ((repair == null || repair.isEmpty()) && (replace == null || replace.isEmpty())) {
                                new MaterialAlertDialogBuilder(Dashboard.this)
                                        .setIcon(R.drawable.ic_success_alert)
                                        .setTitle(R.string.information)
                                        .setMessage(getString(R.string.no_defective_item_in_inspection))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.back),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                return true;
                            }

                            // if local pdf needs to download
                            if (uploadStatus != null && uploadStatus.equals("1")) {
                                // check internet connection, if available, download, else show alert dialog
                                NetworkCheck networkCheck = new NetworkCheck(Dashboard.this);
                                // An uploaded record gets the cloud PDF downloaded first. The
                                // dialog message is switched to "loading" and stays that way until
                                // it is set again.
                                if (networkCheck.isConnectedFast()) {
                                    progress_dialog.setMessage(getString(R.string.loading) + "....");
                                    progress_dialog.show();
                                    downloadPDF(pdf_file_url, pdf_file_name, trId);
                                } else {
                                    alertDialog(getString(R.string.no_internet_connection), getString(R.string.internet_connection_info));
                                }
                                // if the pdf available in internal storage
                            } else {
                                // A null path becomes the empty path, which never exists here, so
                                // it goes to the report_not_on_cloud alert.
                                File file = new File(pdf_file_path != null ? pdf_file_path : "");
                                if (file.exists()) {
                                    Intent intent = new Intent(Dashboard.this, CorrectiveActionActivity.class);
                                    intent.putExtra("trId", trId);
                                    intent.putExtra("pdf_local_path", file.getAbsolutePath());
                                    startActivityForResult(intent, 201);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
                                }

                            }

                        } else if (item.getOrder() == 6) {

                            String trId = inspectionAdapter.getItem(i).getmId();
                            // Archiving asks for confirmation; only "Yes" calls archiveInspection
                            // with this row's id and position.
                            new MaterialAlertDialogBuilder(Dashboard.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_archive)
                                    .setIcon(R.drawable.ic_info_green)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {


                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    archiveInspection(trId, i);
                                                }
                                            })

                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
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



    /**
     * Loads the stored record by id, sets its archive flag to "1", saves it and drops the row from
     * the adapter. The list is not reloaded, so the other rows keep their positions.
     */
    private void archiveInspection(String trId, int postion) {

        InspectionDB db = new InspectionDB(Dashboard.this);
        Amrit_Inspection inspection = db.getUpload(trId);
        inspection.setArchive("1");
        db.update(inspection);
        inspectionAdapter.removeItem(postion);
        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sorts mlist newest first by inspection_date. Shorter stored forms are padded to the
     * "dd-MMM-yyyy hh:mm a" pattern before parsing.
     */
    private void sortByDate() {
        // data sorting by date and time
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            public int compare(Amrit_Inspection o1, Amrit_Inspection o2) {

                String date_time_1 = o1.getInspection_date();
                String date_time_2 = o2.getInspection_date();

                // Padding by length: an 11-character date such as "05-Mar-2021" gets " 01:00 PM",
                // a 17-character date with time such as "05-Mar-2021 10:30" gets " PM", and a
                // 10-character date such as "5-Mar-2021" gets a leading zero plus " 01:00 PM".
                // Other lengths are left unchanged. A null date throws on length().
                if (date_time_1.length() == 11) {
                    date_time_1 = date_time_1 + " 01:00 PM";
                } else if (date_time_1.length() == 17) {
                    date_time_1 = date_time_1 + " PM";
                } else if (date_time_1.length() == 10) {
                    date_time_1 = "0" + date_time_1 + " 01:00 PM";
                }

                if (date_time_2.length() == 11) {
                    date_time_2 = date_time_2 + " 01:00 PM";
                } else if (date_time_2.length() == 17) {
                    date_time_2 = date_time_2 + " PM";
                } else if (date_time_2.length() == 10) {
                    date_time_2 = "0" + date_time_2 + " 01:00 PM";
                }
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = sdf.parse(date_time_1);
                    Date d2 = sdf.parse(date_time_2);
                    // d2 is compared to d1, so later dates come first.
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    // fall back to plain string comparison
                }

                // If either string fails to parse, the padded strings are compared as text, also
                // in reverse order.
                return date_time_2.compareTo(date_time_1);
            }
        });
    }


    /**
     * Sorts mlist by report number with naturalCompare, with the arguments swapped to give
     * descending order.
     */
    private void sortByReport() {
        //data sorting by report no.
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            public int compare(Amrit_Inspection o1, Amrit_Inspection o2) {

                String name1 = o1.getReport_number();
                String name2 = o2.getReport_number();

                // descending order
                return Dashboard.naturalCompare(name2, name1, true);
            }
        });
    }

    /**
     * Sorts mlist by vehicle number with naturalCompare in ascending order.
     */
    private void sortBySerialNo() {
        //data sorting by serial no,
        Collections.sort(mlist, new Comparator<Amrit_Inspection>() {
            public int compare(Amrit_Inspection o1, Amrit_Inspection o2) {

                String name1 = o1.getVehicle_number();
                String name2 = o2.getVehicle_number();

                // ascending order
                return Dashboard.naturalCompare(name1, name2, true);
            }
        });
    }

    /**
     * Compares strings so that runs of digits are ordered by numeric value. Both arguments must be
     * non-null. Example: "a10" vs "a9" gives result -8 from '1'-'9', but 'a' still has a digit
     * where 'b' ends, so it returns 1 and "a10" sorts after "a9". For "a12" vs "a13", result stays
     * 0 until '2'-'3' and -1 is returned.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int length = Math.min(a.length(), b.length());
        boolean wasNumber = false;
        int result = 0;
        for (int i = 0; i < length; i++) {
            char charA = a.charAt(i);
            char charB = b.charAt(i);
            boolean isNumber = charA >= '0' && charA <= '9';
            boolean isNumber2 = charB >= '0' && charB <= '9';
            // Inside a digit run, the first differing digit is kept in result but not returned
            // yet. If only one side still has digits, that side's number is longer, so it is
            // larger.
            if (wasNumber) {
                if (isNumber && isNumber2) {
                    if (result == 0) {
                        result = charA - charB;
                    }
                } else if (isNumber) return 1;
                else if (isNumber2) return -1;
                else {
                    // The digit run ended on both sides at the same index, so the first digit
                    // difference decides. If the runs were equal, the following characters are
                    // compared as text.
                    if (result != 0) {
                        return result;
                    }
                    if (charA != charB) {
                        return charA - charB;
                    }

                    wasNumber = false;
                }
            } else {
                // A digit run starts only when both characters are digits. A digit against a
                // non-digit is compared by char code.
                if (isNumber && isNumber2) {
                    if (result == 0) {
                        result = charA - charB;
                    }
                    wasNumber = true;
                } else if (charA != charB) return charA - charB;
            }
        }

        // The loop ended inside a digit run. Extra digits on the longer string make it larger.
        // Otherwise the stored digit difference decides, for example "r5x" vs "r7" returns '5'-'7'
        // = -2, and then the length difference.
        if (wasNumber) {
            if (a.length() > b.length() && a.charAt(b.length()) >= '0' && a.charAt(b.length()) <= '9') {
                return 1;
            }
            if (b.length() > a.length() && b.charAt(a.length()) >= '0' && b.charAt(a.length()) <= '9') {
                return -1;
            }
            return result != 0 ? result : a.length() - b.length();
        }
        // All compared characters matched, so the shorter string sorts first.
        return a.length() - b.length();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity, whatever its request or result code, reloads the list in the
        // default date order; any sort picked earlier is replaced.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * start the upload process
     *
     * @param position clicked position
     */

    private void uploadReport(int position) {
        // Uploads the local PDF of one row as multipart form data, with the sanitized account id
        // and a generated name. The record is marked "1" on a successful HTTP response and "0" on
        // any failure.
        progress_dialog.show();
        String trId = inspectionAdapter.getItem(position).getmId();
        String pdfPath = inspectionAdapter.getItem(position).getPdf_file_path();
        String email = inspectionAdapter.getItem(position).getAccount_id();
        String report_no = inspectionAdapter.getItem(position).getReport_number();
        String time_stamp = Long.toString(System.currentTimeMillis() / 1000);
        // Keeps only letters, digits, '.' and ','. For example "RPT/12 #3" becomes "RPT123", so
        // the name becomes vehicle number + "-RPT123_" + Unix seconds.
        report_no = report_no.replaceAll("[^.,a-zA-Z0-9]", ""); // sanitize the special characters
        String pdf_name = inspectionAdapter.getItem(position).getVehicle_number() + "-" + report_no + "_" + time_stamp;
        // Removes every '@' and '.' from the account id before it is used as a path segment and
        // form field.
        email = email.replaceAll("[@.]", ""); // sanitize the special characters
        String pdfURL = "https://inspection-reports.example/upload/report/" + email + "/" + pdf_name + ".pdf";

        InspectionDB db = new InspectionDB(this);
        Amrit_Inspection inspection = db.getUpload(trId);
        // pdf_name holds the file name and pdf_url the link. Both are saved only inside the
        // callbacks, together with the upload status.
        inspection.setPdf_name(pdf_name);
        inspection.setPdf_url(pdfURL);

        // pdfPath must be non-null here, because new File(null) throws before any request is sent.
        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(pdfPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
        Call<String> call = apiInterface.inspectionPDFupload(MultipartBody.Part.createFormData("pdf", file.getName(), requestBody), RequestBody.create(MultipartBody.FORM, email), RequestBody.create(MultipartBody.FORM, pdf_name));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-2xx responses go to onFailure with the status code as the message, so the
                // record is saved as not uploaded and the failure alert is shown.
                if (!response.isSuccessful()) {
                    onFailure(call, new Exception(String.valueOf(response.code())));
                    return;
                }
                // Retrofit delivers this callback on the Android main thread, so reloading the
                // list and dismissing the dialog from here is allowed.
                inspection.setUploaded("1");
                InspectionDB db = new InspectionDB(Dashboard.this);
                db.update(inspection);
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure saves "0", and the record object also carries the pdf_name and pdf_url
                // set before the call.
                inspection.setUploaded("0");
                InspectionDB db = new InspectionDB(Dashboard.this);
                db.update(inspection);
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    // retrofit instance to download PDF
    public interface ServerAPI {
        public static final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://inspection-reports.example/upload/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        @GET
        Call<ResponseBody> downlload(@Url String fileUrl);
    }

    /**
     * Downloads the PDF at pdfURL into the "InspectionPDF" directory as pdf_name + ".pdf", then
     * opens CorrectiveActionActivity with that local path. The caller must already be showing
     * progress_dialog.
     */
    public void downloadPDF(String pdfURL, String pdf_name, String trId) {
        MakeDirectory makeDirectory = new MakeDirectory();
        String newPDFPath = makeDirectory.getDirectory(Dashboard.this, "InspectionPDF").toString() + pdf_name + ".pdf";

        ServerAPI service = ServerAPI.retrofit.create(ServerAPI.class);
        Call<ResponseBody> call = service.downlload(pdfURL);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    File file = new File(newPDFPath);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The whole body is read into memory and written in one call. An
                        // unsuccessful response has a null body, so the write throws and ends in
                        // the catch below.
                        fos.write(response.body().bytes());
                    }

                    Intent intent = new Intent(Dashboard.this, CorrectiveActionActivity.class);
                    intent.putExtra("trId", trId);
                    intent.putExtra("pdf_local_path", file.getAbsolutePath());
                    startActivityForResult(intent, 201);
                } catch (Exception e) {
                    // Any write or launch error gives the same pdf_not_available alert; the dialog
                    // is dismissed after this block in both cases.
                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                }
                progress_dialog.dismiss();
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                progress_dialog.dismiss();
            }
        });

    }

    /**
     * Builds the single non-cancelable progress dialog. Its default "uploading" message is
     * overwritten by the corrective-action download path.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    protected void showReport(String file_name) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.detectFileUriExposure();
        if (file_name != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The Uri is built straight from the path, without a content provider, which relies on
            // the VmPolicy installed just above.
            intent.setDataAndType(Uri.fromFile(new File(file_name)), "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The query result is not used. startActivity throws if no app can open PDFs, which is
            // caught below.
            getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }


    /**
     * Shared alert for every failure or notice on this screen: the given title and message, the
     * failure icon, and an OK button that only dismisses.
     */
    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(Dashboard.this)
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
}
