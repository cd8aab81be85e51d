/*
 * Shows stored work orders as a list that can be sorted and filtered, and offers actions on each
 * row through a popup menu. Each time the fragment is created or resumed, initListView reloads the
 * rows from WorkOrderDB, builds a new WorkorderAdapter, sorts the list and attaches the click
 * listeners. The actions look up the row at the clicked adapter position. Menu choices start other
 * screens with request code 209, open a report PDF in a Custom Tab or a local viewer, or show
 * problems through alertDialog. uploadReport sends a local PDF with Retrofit and writes the result
 * back to the database, and naturalCompare supplies the number-aware order used by two of the
 * sorts.
 */
package com.sylanex.ifactory.workorder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.WorkOrderDB;
import com.sylanex.ifactory.lube.LubeLogEntry;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.HVIApiClient;
import com.sylanex.ifactory.workorder.part_request.PartRequestEntry;
import com.sylanex.ifactory.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Open_Wo extends Fragment {

    RecyclerView historyListView;
    /**
     * Rows last loaded by initListView; the sort methods reorder this list in place.
     */
    List<Amrit_Workorder> mWoList;
    /**
     * Replaced by a new instance on every initListView call, so listeners and any applied filter
     * belong to the adapter currently set on the RecyclerView.
     */
    WorkorderAdapter historyAdapter;
    SharedValue shared;
    private View rootView;
    private ProgressDialog progress_dialog;

    /**
     * Read from shared preferences when the view is created; uploadReport declares its own local
     * account_id taken from the row instead.
     */
    String account_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lists the setup order: the progress dialog is built before any upload can show it, and
        // the layout manager is set before initListView attaches an adapter.
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);

        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", null);

        progressStuff();
        historyListView = rootView.findViewById(R.id.mhistoryView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(mLayoutManager);
        initListView(1);

        return rootView;
    }

    /**
     * A deletion in the search text (count < before) resets the adapter to its full data first.
     * This lets a shorter query widen the results again before the filter is applied.
     */
    public void searchList(CharSequence s, int count, int before) {
        if (historyAdapter != null) {
            if (count < before) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(s);
        }
    }

    /**
     * Picks the data source from the host activity's intent: a "sync_data" extra equal to
     * "sync_data" loads only rows not yet uploaded, otherwise open work orders. The action selects
     * the sort: 1 by created date, 2 by work order number, 3 by vehicle number; any other value
     * keeps the database order.
     */
    public void initListView(int action) {

        String action_activity = getActivity().getIntent().getStringExtra("sync_data");
        if (action_activity != null && action_activity.equals("sync_data")) {
            mWoList = new WorkOrderDB(getActivity()).getNotUploadedList();
        } else {
            mWoList = new WorkOrderDB(getActivity()).getOpenWorkorderList();
        }

        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 1);
        historyListView.setAdapter(historyAdapter);
        if (action == 1) {
            sortByDate();
        } else if (action == 2) {
            sortByWO();
        }
        if (action == 3) {
            sortByVehicle();
        }

        // Listeners must be attached to each new adapter, since the previous adapter and its
        // listeners are dropped.
        setListViewListener();
    }

    /**
     * All clicks resolve the row through historyAdapter.getItem(position), so positions refer to
     * the adapter's current, possibly filtered, contents.
     */
    private void setListViewListener() {
        // status click opens the work order view
        historyAdapter.setStatusClickListener(new WorkorderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String wo_row_id = historyAdapter.getItem(position).getmId();
                Intent woView = new Intent(getActivity(), WorkOrderView.class);
                woView.putExtra("update", "update");
                woView.putExtra("wo_row_id", wo_row_id);
                // Request code 209 is used for every screen started from this list; there is no
                // onActivityResult here, and the list is refreshed by onResume instead.
                startActivityForResult(woView, 209);
            }
        });

        // onItemCLick
        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Role string stored under the "admin" key; it is empty when the preference is
                // absent, which matches neither "admin" nor "employee".
                String loggedUserRole = new SharedValue(getActivity()).getValue("admin", "");


                PopupMenu popup = new PopupMenu(getActivity(), view);
                // force icons to show in the popup menu
                try {
                    // PopupMenu hides item icons by default; this calls the menu implementation's
                    // non-public setOptionalIconsVisible by reflection. If the method is missing
                    // or inaccessible, the exception is only printed and the menu still opens
                    // without icons.
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();

                Menu menu1 = popup.getMenu();

                MenuItem edit = menu1.findItem(R.id.item1);
                MenuItem part_request = menu1.findItem(R.id.item3);
                MenuItem lube_request = menu1.findItem(R.id.item4);

                // set visibility edit menu
                String created_by = historyAdapter.getItem(position).getCreated_by();
                // Edit is only ever switched on here: admins and the row's creator get it, and for
                // anyone else it keeps the visibility from the menu resource.
                if (loggedUserRole.equals("admin") || created_by.equals(shared.getUserID())) {
                    edit.setVisible(true);
                }

                // set part_requests menu
                if (loggedUserRole.equalsIgnoreCase("employee")) {
                    // access_area is a comma-separated list of granted areas, such as
                    // "part_request,lube_request". When the preference is absent the default
                    // "null" splits to a single "null" entry, so the item is hidden.
                    String access_area = shared.getValue("access_area", "null");
                    List<String> access_area_list = Arrays.asList(access_area.split(","));
                    part_request.setVisible(access_area_list.contains("part_request"));
                }

                // set lube_request menu
                if (loggedUserRole.equalsIgnoreCase("employee")) {
                    String access_area = shared.getValue("access_area", "null");
                    List<String> access_area_list = Arrays.asList(access_area.split(","));
                    lube_request.setVisible(access_area_list.contains("lube_request"));
                }

                // popupMenu click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are told apart by getOrder(), the orderInCategory from the menu
                        // resource: 0 views, 1 edits, 2 opens the report, 3 starts a part request
                        // and 4 starts a lube entry.
                        String wo_row_id = historyAdapter.getItem(position).getmId();

                        if (item.getOrder() == 0) {
                            Intent woView = new Intent(getActivity(), WorkOrderView.class);
                            woView.putExtra("update", "update");
                            woView.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(woView, 209);
                        } else if (item.getOrder() == 1) {
                            Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("wo_row_id", wo_row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 3) {
                            String wo_no = historyAdapter.getItem(position).getWo_number();
                            String wo_v_number = historyAdapter.getItem(position).getVehicle_number();
                            String wo_v_name = historyAdapter.getItem(position).getVehicle_name();

                            // Part and lube requests receive the row id plus work order and
                            // vehicle details so the entry screen can link back to this work
                            // order.
                            Intent intent = new Intent(new Intent(getActivity(), PartRequestEntry.class));
                            intent.putExtra("source", "WO");
                            intent.putExtra("wo_row_id", wo_row_id);
                            intent.putExtra("wo_number", wo_no);
                            intent.putExtra("v_number", wo_v_number);
                            intent.putExtra("v_name", wo_v_name);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 4) {
                            String wo_no = historyAdapter.getItem(position).getWo_number();
                            String wo_v_number = historyAdapter.getItem(position).getVehicle_number();
                            String wo_v_name = historyAdapter.getItem(position).getVehicle_name();

                            Intent intent = new Intent(new Intent(getActivity(), LubeLogEntry.class));
                            intent.putExtra("source", "workorder");
                            intent.putExtra("wo_row_id", wo_row_id);
                            intent.putExtra("wo_number", wo_no);
                            intent.putExtra("v_number", wo_v_number);
                            intent.putExtra("v_name", wo_v_name);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 2) {

                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();

                            // A server URL longer than 12 characters takes priority and opens in a
                            // Custom Tab with a share item. Otherwise the locally stored PDF is
                            // used if its file still exists, and every other case shows the
                            // not-available alert.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_url));
                            } else if (android_path != null) {
                                File pdf_file = new File(android_path);
                                if (pdf_file.exists()) {
                                    showReport(android_path);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Opens a local PDF in an external viewer through a FileProvider content URI. The authority
     * string must match a provider declared for the app, and getUriForFile throws
     * IllegalArgumentException for a file outside that provider's configured paths.
     */
    private void showReport(String report_path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        if (report_path != null) {
            File report_file = new File(report_path);

            Uri fileUri = FileProvider.getUriForFile(getActivity(),
                    "com.sylanex.ifactory.provider", report_file);

            final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(fileUri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving viewer read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles application/pdf.
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }

        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Reloads the row by id, flags it archived with "1" and saves it, then removes it from the
     * adapter without reloading. The position must still refer to the same row in the adapter.
     */
    private void archiveWo(String workorder_row_id, int position) {
        Amrit_Workorder workorder = new WorkOrderDB(getActivity()).getWoModelByID(workorder_row_id);
        workorder.setArchive("1");
        new WorkOrderDB(getActivity()).update(workorder);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the non-cancelable progress dialog for the whole request; both callbacks dismiss it.
     * Row fields are read at the given adapter position before the call, and the database record
     * from getUpload is updated when the callback runs.
     */
    private void uploadReport(int position) {
        progress_dialog.show();
        final String workorder_row_id = historyAdapter.getItem(position).getmId();
        String android_path = historyAdapter.getItem(position).getAndroid_path();
        String account_id = historyAdapter.getItem(position).getAccount_id();

        // generate file name
        String wo_number = historyAdapter.getItem(position).getWo_number();
        String unixTime = Long.toString(System.currentTimeMillis() / 1000L);
        // Keeps only letters, digits, dots and commas, so a work order number "WO-7/1" becomes
        // "WO71". With vehicle "AB12", the name becomes "AB12-WO71_" followed by the current Unix
        // time in seconds.
        String wo_number1 = wo_number.replaceAll("[^.,a-zA-Z0-9]", "");
        final String android_wo_name = historyAdapter.getItem(position).getVehicle_number() + "-" + wo_number1 + "_" + unixTime;
        String account_id_mod = account_id.replaceAll("[@.]", "");
        final String pdf_url_on_server = "https://files.example/upload/workorder/" + account_id_mod + "/" + android_wo_name + ".pdf";
        final Amrit_Workorder workorder_upload = new WorkOrderDB(getActivity()).getUpload(workorder_row_id);

        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);

        File file = new File(android_path);
        RequestBody filePart = RequestBody.create(MediaType.parse("image"), file);
        // Multipart body with the file under the form name "pdf", plus the account and the
        // generated PDF name as plain form parts.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("pdf", file.getName(), filePart);
        RequestBody email_part = RequestBody.create(MultipartBody.FORM, account_id_mod);
        RequestBody pdf_name = RequestBody.create(MultipartBody.FORM, android_wo_name);

        Call<String> call = apiService.workorderPDFupload(fileToUpload, email_part, pdf_name);
        // Retrofit on Android delivers these callbacks on the main thread, so the list and dialogs
        // can be updated directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful response marks the row uploaded with its server name and URL and
                // rebuilds the list. An error status is handled as a failure.
                if (!response.isSuccessful()) {
                    // Routes error statuses through the same failure path, so the Throwable can be
                    // null there.
                    onFailure(call, null);
                    return;
                }
                workorder_upload.setPdf_name(android_wo_name);
                workorder_upload.setPdf_url(pdf_url_on_server);
                workorder_upload.setUploaded("1");
                new WorkOrderDB(getActivity()).update(workorder_upload);
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any failure marks the record not uploaded, which keeps it in the "sync_data"
                // list.
                workorder_upload.setUploaded("0");
                new WorkOrderDB(getActivity()).update(workorder_upload);
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        // Reloads from the database on every resume, which also picks up changes made by screens
        // started with request code 209; the list returns to date order.
        initListView(1);
        super.onResume();
    }

    /**
     * Builds the upload dialog once per view; setCancelable(false) keeps it up until an upload
     * callback dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Newest first: d2.compareTo(d1) reverses the natural date order. Dates that do not parse as
     * "dd-MMM-yyyy hh:mm a" fall back to a reverse string comparison. Any other exception thrown
     * while sorting is caught and ignored, leaving the list in whatever order the sort left it.
     */
    public void sortByDate() {
        try {
            Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
                public int compare(Amrit_Workorder workOrder, Amrit_Workorder t1) {
                    String sd1 = workOrder.getCreated_date();
                    String sd2 = t1.getCreated_date();

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date d1 = sdf.parse(sd1);
                        Date d2 = sdf.parse(sd2);
                        return d2.compareTo(d1);
                    } catch (ParseException e) {
                        return sd2.compareTo(sd1);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Ascending, case-insensitive natural order, so "WO9" sorts before "WO10". A null number
     * throws inside naturalCompare, and nothing here catches it.
     */
    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder workOrder, Amrit_Workorder t1) {
                String number1 = workOrder.getWo_number();
                String number2 = t1.getWo_number();
                return naturalCompare(number1, number2, true);
            }
        });
    }

    /**
     * Same natural ordering as sortByWO, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<Amrit_Workorder>() {
            public int compare(Amrit_Workorder workOrder, Amrit_Workorder t1) {
                String vehicle1 = workOrder.getVehicle_number();
                String vehicle2 = t1.getVehicle_number();
                return naturalCompare(vehicle1, vehicle2, true);
            }
        });
    }

    /**
     * Both buttons close the dialog: the positive listener dismisses it explicitly, and the
     * negative button's empty listener relies on the dialog's default dismiss on click.
     */
    private void alertDialog(String alert_title, String alert_message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(alert_title)
                .setMessage(alert_message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();

    }

    // validation
    private boolean validation(String edittext_item, EditText edit_text, TextInputLayout edittext_layout) {
        if (edittext_item.trim().isEmpty()) {
            edittext_layout.setError(getString(R.string.required));
            edit_text.requestFocus();
            return false;
        } else {
            edittext_layout.setErrorEnabled(false);
        }
        return true;
    }

    // Natural-order comparison: digit runs are compared as numbers (longer run is bigger),
    // other characters are compared one by one
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int sizeA = a.length();
        int sizeB = b.length();
        int common = Math.min(sizeA, sizeB);

        boolean inNumber = false;
        // bias holds the first differing digit of the current run of digits and decides between
        // runs of equal length. Example "a12b" vs "a13b": '1' and '1' leave bias 0, '2' and '3'
        // set it to -1, and at 'b' both runs end, so -1 is returned.
        int bias = 0;

        for (int index = 0; index < common; index++) {
            char ca = a.charAt(index);
            char cb = b.charAt(index);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';

            if (inNumber) {
                if (digitA && digitB) {
                    if (bias == 0) {
                        bias = ca - cb;
                    }
                } else {
                    // the longer digit run is the bigger number
                    if (digitA) {
                        return 1;
                    }
                    if (digitB) {
                        return -1;
                    }
                    if (bias != 0) {
                        return bias;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    // Runs of equal value followed by the same character; bias is still 0 here, so
                    // the next run starts fresh.
                    inNumber = false;
                }
            } else if (digitA && digitB) {
                if (bias == 0) {
                    bias = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }

        // The scan stopped inside digits. Example "wo9" vs "wo10": bias becomes 8 at '9' vs '1',
        // but "wo10" has a further digit at index 3, so -1 is returned and "wo9" sorts first.
        if (inNumber) {
            if (sizeA > sizeB && a.charAt(sizeB) >= '0' && a.charAt(sizeB) <= '9') {
                return 1;
            }
            if (sizeB > sizeA && b.charAt(sizeA) >= '0' && b.charAt(sizeA) <= '9') {
                return -1;
            }
            if (bias != 0) {
                return bias;
            }
        }
        // Equal over the shared prefix, so the shorter string sorts first; equal strings return 0.
        return sizeA - sizeB;
    }

}
