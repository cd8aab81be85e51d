/*
 * Lists stored daily inspection reports from DailyDB and lets the user act on each one through a
 * popup menu. initListView loads one of two lists: the not-yet-uploaded reports, when the host
 * activity's intent carries sync_data, or else all submitted reports. It then builds a fresh
 * adapter, sorts the list and reattaches the click listener. From the popup the user can open
 * FinalReportSubmit, view the report PDF locally or from its remote blob path, delete the report,
 * or upload its PDF, and returning from an activity or finishing an upload reloads the list.
 * progressStuff must run before uploadReport, because the upload shows and dismisses the dialog it
 * creates.
 */
package com.sylanex.ifactory.daily_inspection;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.DailyDB;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.ApiInterface;
import com.sylanex.ifactory.util.retrofit_class.RetrofitApiClient;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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

public class FragmentSubmitted extends Fragment {
    /**
     * Backing list handed to the adapter; replaced on every initListView call and reordered in
     * place by the sortBy methods.
     */
    List<HVI_DailyInspection> mlist;
    public static String group_id = "";
    public static String group_name = "";

    DailyInspectionAdapter dailyAdapter;
    RecyclerView dailyListView;
    TextView emptyText;

    SharedValue shared;
    String userEmail;
    private View rootView;
    /**
     * Created once in progressStuff and reused for every upload; it cannot be cancelled by the
     * user, so only the upload callbacks close it.
     */
    private ProgressDialog progress_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_list, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        dailyListView = rootView.findViewById(R.id.recyclerView);
        emptyText = rootView.findViewById(R.id.empty);

        //initialize Recyclerview layout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        dailyListView.setLayoutManager(layoutManager);

        // Has to come before any upload, which calls show on this dialog.
        progressStuff();

        // The first load always sorts by date.
        initListView(1);

        return rootView;
    }


    /**
     * Rebuilds the list from the database on every call. sortMode picks the sort: 1 means date, 2
     * report number and 3 vehicle number, and any other value keeps the order DailyDB returned. A
     * new adapter is created each time, so the item click listener has to be attached again at the
     * end; without that, taps on the new list would do nothing.
     */
    public void initListView(int sortMode) {
        //check this value is not null then show only sync_data
        DailyDB db = new DailyDB(getActivity());
        String sync_data = getActivity().getIntent().getStringExtra("sync_data");
        // Only the exact extra value sync_data switches to the not-uploaded list; a missing extra
        // or any other text shows all submitted reports.
        if (sync_data != null && sync_data.equals("sync_data")) {
            mlist = db.getNotUploadedList();
        } else {
            mlist = db.getDailySubmittedReport();
        }
        dailyAdapter = new DailyInspectionAdapter(getActivity(), mlist);
        dailyListView.setAdapter(dailyAdapter);

        // The empty-state text is shown for a zero-length result and hidden otherwise, so every
        // reload keeps it in step with the list.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        if (sortMode == 1) { //sort date wise
            sortByDate();
        } else if (sortMode == 2) { //sort report no wise
            sortByReport();
        }
        if (sortMode == 3) { //sort vehicle no wise
            sortByVehicle();
        }

        setListViewListener();

    }

    /**
     * Attaches one listener to the current adapter. Each tap builds a new popup whose visible
     * items depend on the screen mode, the stored admin role and the tapped report's flags.
     */
    private void setListViewListener() {
        dailyAdapter.setClickListener(new DailyInspectionAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

                SharedValue shared_admin = new SharedValue(getActivity());
                String isAdmin = shared_admin.getValue("admin", "");
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                // Force icons to show in the popup menu
                try {
                    // Looks up the hidden setOptionalIconsVisible method on the menu's runtime
                    // class. If it is missing or cannot be called, the exception is only printed
                    // and the menu still opens without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.daily_action_menu, popup.getMenu());

                popup.show();

                Menu menu = popup.getMenu();
                final MenuItem item1 = menu.findItem(R.id.item1);
                final MenuItem item2 = menu.findItem(R.id.item2);
                final MenuItem item3 = menu.findItem(R.id.item3);
                final MenuItem item4 = menu.findItem(R.id.item4);

                //check this value is not null then show only sync_data
                String sync_data = getActivity().getIntent().getStringExtra("sync_data");
                // In sync mode only item3 can remain, and it too is hidden once the report is
                // uploaded.
                if (sync_data != null && sync_data.equals("sync_data")) {
                    item1.setVisible(false);
                    item2.setVisible(false);
                    item4.setVisible(false);
                }
                // A stored admin value of employee, in any letter case, hides item4; a missing
                // value defaults to an empty string and hides nothing.
                if (isAdmin.equalsIgnoreCase("employee")) {
                    item4.setVisible(false);
                }
                String submited = dailyAdapter.getItem(position).getSubmited();
                // Flags are stored as strings: only "1" counts as set, and null or any other value
                // leaves the item shown.
                if (submited != null && submited.equalsIgnoreCase("1")) {
                    item1.setVisible(false);
                }
                String uploaded = dailyAdapter.getItem(position).getUploaded();
                if (uploaded != null && uploaded.equals("1")) {
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        final String id = dailyAdapter.getItem(position).getmId();
                        // Actions are chosen by each item's order value from the menu resource,
                        // not by its id.
                        if (item.getOrder() == 1) {
                            Intent intent = new Intent(new Intent(getActivity(), FinalReportSubmit.class));
                            intent.putExtra("id", id);
                            // The request code is not checked on return: onActivityResult reloads
                            // the list for any activity that comes back.
                            startActivityForResult(intent, 201);
                        } else if (item.getOrder() == 2) {

                            String file_path = dailyAdapter.getItem(position).getFile_path();
                            String blob_path = dailyAdapter.getItem(position).getBlob_path();

                            // A local PDF is used when its file still exists. Otherwise a blob
                            // path longer than 12 characters opens in a Custom Tab, and anything
                            // else shows the not-available alert. A null file_path skips the local
                            // check and goes straight to the blob path test.
                            if (file_path != null) {
                                File file = new File(file_path);
                                if (file.exists()) {
                                    showReport(file_path);
                                } else if (blob_path != null && blob_path.length() > 12) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(getActivity(), Uri.parse(blob_path));
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else if (blob_path != null && blob_path.length() > 12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(blob_path));
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }

                        } else if (item.getOrder() == 4) {
                            // Nothing is removed until the user presses Yes; No just closes the
                            // dialog.
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder.setTitle(R.string.alert);
                            builder.setMessage(R.string.do_you_want_to_remove);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // Removes the row from the adapter by position and the stored
                                    // record by the id captured at tap time, so both the screen
                                    // and DailyDB lose it.
                                    dailyAdapter.removeItem(position);
                                    new DailyDB(getActivity()).delete(id);
                                    Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {

                                }
                            });
                            builder.show();
                        } else if (item.getOrder() == 3) {

                            String uploaded = dailyAdapter.getItem(position).getUploaded();
                            if (uploaded != null && uploaded.equals("0")) {
                                NetworkCheck nc = new NetworkCheck(getActivity());
                                if (nc.isConnectedFast()) {
                                    uploadReport(position);
                                } else {
                                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                                }
                            } else {
                                //show dialog
                                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                            }
                        }


                        // Returning true marks every tap as handled, even one whose order value
                        // matches no branch.
                        return true;

                    }
                });
            }
        });
    }

    /**
     * Passes search text to the adapter's filter. When count is less than before, resetData is
     * called first. With no adapter yet, because the view has not been created, nothing happens.
     */
    public void searchList(CharSequence cs, int count, int before) {
        if (dailyAdapter != null) {
            if (count < before) {
                dailyAdapter.resetData();
            }
            dailyAdapter.getFilter().filter(cs);
        }
    }

    /**
     * Sorts mlist newest first by created date, parsed with the given pattern in English. If
     * either date fails to parse, that pair falls back to a reversed plain string comparison.
     */
    public void sortByDate() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection criterion1, HVI_DailyInspection criterion2) {
                String d1 = criterion1.getCreated_date();
                String d2 = criterion2.getCreated_date();
                try {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date dt1 = sdf.parse(d1);
                    Date dt2 = sdf.parse(d2);

                    // The arguments are swapped, which gives descending order.
                    return dt2.compareTo(dt1);

                } catch (Exception pe) {
                    return d2.compareTo(d1);

                }
            }
        });
    }

    /**
     * Orders by report number with naturalCompare ignoring case, so embedded numbers compare by
     * value, e.g. r2 before r10. A null report number throws from toLowerCase inside
     * naturalCompare.
     */
    public void sortByReport() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection r1, HVI_DailyInspection r2) {
                String t1 = r1.getReport_number();
                String t2 = r2.getReport_number();
                return naturalCompare(t1, t2, true);
            }
        });
    }

    /**
     * Uses the same case-insensitive natural ordering, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mlist, new Comparator<HVI_DailyInspection>() {
            @Override
            public int compare(HVI_DailyInspection r1, HVI_DailyInspection r2) {
                String t1 = r1.getVehicle_number();
                String t2 = r2.getVehicle_number();
                return naturalCompare(t1, t2, true);
            }
        });
    }


    /**
     * Sends the tapped report's PDF as the multipart field pdf, together with a folder name
     * derived from the user email and a unique blob name. The DailyDB record is reloaded by id and
     * written back in both callbacks; only a successful response gives it the new blob name and
     * remote path and marks it uploaded.
     */
    private void uploadReport(int position) {
        progress_dialog.show();
        final String id, pdf_path, user_email, email, blob_name, store_path;
        id = dailyAdapter.getItem(position).getmId();
        pdf_path = dailyAdapter.getItem(position).getFile_path();
        user_email = dailyAdapter.getItem(position).getUser_email();
        // Report number followed by the current Unix seconds, e.g. report R7 at 1000 s gives
        // R71000, so uploads of the same report in different seconds get distinct names.
        blob_name = dailyAdapter.getItem(position).getReport_number() + Long.toString(System.currentTimeMillis() / 1000);
        // Strips every @ and . so the email becomes a single path segment; the same value is also
        // sent as a form field.
        email = user_email.replaceAll("[@.]", "");
        // Where the PDF is expected to be found after upload; it is stored as blob_path, and the
        // view action opens it when no local file exists.
        store_path = "https://uploads.example/upload/daily/" + email + "/" + blob_name + ".pdf";

        final HVI_DailyInspection dailyModel = new DailyDB(getActivity()).getDailyDataByIDModel(id);
        // The callbacks record the result through the application context, which outlives this
        // screen; when the fragment has left its activity by then, they skip the list and dialogs.
        final Context appContext = getActivity().getApplicationContext();

        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        // pdf_path has to point to a readable file, because the request body reads from it when
        // the request is written.
        File file = new File(pdf_path);
        RequestBody fileReqBody = RequestBody.create(MediaType.parse("image"), file);
        String filename = file.getName();
        MultipartBody.Part part = MultipartBody.Part.createFormData("pdf", filename, fileReqBody);

        Call<String> call = apiInterface.dailyPDFupload(part, RequestBody.create(MultipartBody.FORM, email), RequestBody.create(MultipartBody.FORM, blob_name));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status is handled as a failure. Otherwise the record is marked uploaded
                // and the list is reloaded by date, which also hides item3 for this report.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                dailyModel.setBlob_name(blob_name);
                dailyModel.setBlob_path(store_path);
                dailyModel.setUploaded("1");
                new DailyDB(appContext).update(dailyModel);
                if (!isAdded()) {
                    return;
                }
                initListView(1);
                progress_dialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Runs when no reply or an error status is obtained. The flag stays "0", so the
                // report stays in the not-uploaded list with its old blob name and path.
                dailyModel.setUploaded("0");
                new DailyDB(appContext).update(dailyModel);
                if (!isAdded()) {
                    return;
                }
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Opens a local PDF through an ACTION_VIEW intent with a file URI. A default VmPolicy is
     * installed first, replacing any VM policy already set, so StrictMode does not block the file
     * URI on API 24 and up. A null path shows the pdfnotexist alert instead.
     */
    protected void showReport(String save_path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        File pdfPath = null;

        if (save_path != null) {
            pdfPath = new File(save_path);
            Uri path = Uri.fromFile(pdfPath);
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(path, "application/pdf");
            objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getPackageManager().queryIntentActivities(objIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            try {
                startActivity(objIntent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            }
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads and re-sorts by date whenever any started activity returns, so edits made in
        // FinalReportSubmit show up in the list.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a one-button alert with the failure icon; this screen uses it for every failure and
     * missing-PDF message.
     */
    private void alertDialog(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Compares strings so that runs of digits are ordered by numeric value; both strings must be
     * non-null, and nocase lowercases them first. Trace for r2 against r10: the r characters
     * match, then 2 and 1 set bias to 1 and start a number. The loop ends, and b still has a digit
     * at index 2, so the result is -1 and r2 sorts first. Results are character differences, not
     * only -1, 0 or 1.
     */
    public static int naturalCompare(String a, String b, final boolean nocase) {
        if (nocase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        final int na = a.length();
        final int nb = b.length();
        final int n = Math.min(na, nb);

        // Numeric digit difference is sign of bias
        boolean inNumber = false;
        // Difference of the first unequal digit pair in the current run; it stays 0 while the
        // digits match.
        int bias = 0;

        for (int i = 0; i < n; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);

            boolean dca = ca >= '0' && ca <= '9';
            boolean dcb = cb >= '0' && cb <= '9';

            if (inNumber) {
                if (dca && dcb) {
                    if (bias == 0) {
                        bias = ca - cb;
                    }
                } else {
                    // The longer run of digits is the greater number
                    if (dca) {
                        return 1;
                    }

                    if (dcb) {
                        return -1;
                    }

                    // Both runs ended together at the same length, so the first differing digit
                    // decides: a13b against a12b returns 1 when the b is reached.
                    if (bias != 0) {
                        return bias;
                    }

                    if (ca != cb) {
                        return ca - cb;
                    }
                    // Equal numbers followed by the same character: leave the run and keep
                    // scanning, with bias still 0.
                    inNumber = false;
                }
            } else if (dca && dcb) {
                // A digit run starts on both sides; only the first difference inside it is kept.
                if (bias == 0) {
                    bias = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }

        // No difference yet in overlapping range
        // Compare number of trailing digits in unequal length strings
        // The longer number of digits is the greater value
        if (inNumber) {
            // One string ended inside a number. If the longer string continues with a digit, its
            // number has more digits and is larger.
            if (na > nb && a.charAt(nb) >= '0' && a.charAt(nb) <= '9') {
                return 1;
            }

            if (nb > na && b.charAt(na) >= '0' && b.charAt(na) <= '9') {
                return -1;
            }

            if (bias != 0) {
                return bias;
            }
        }

        // Difference in length is result, no difference found
        return (na - nb);
    }

}
