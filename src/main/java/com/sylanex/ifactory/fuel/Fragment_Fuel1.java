/*
 * Shows fuel request records from the local FuelDB in a RecyclerView, choosing the records by the
 * user's role and access areas and sorting them by date, request number or vehicle. Tapping a row
 * opens a popup menu whose visible actions depend on the record's approver and status, and whose
 * choices open edit, fill or view screens or delete the record. The approve choice first asks a
 * remote service whether fuel has already been logged, and only opens the approval screen when the
 * server's fuel_qty is empty. The list is rebuilt from the database on each resume, and searching
 * re-applies the adapter's filter to the full data.
 */
package com.sylanex.ifactory.fuel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * requestQueue is created on first use by the server check and stopped in onDestroy;
 * progress_dialog is built once in onCreateView and reused for every server check.
 */
public class Fragment_Fuel1 extends Fragment {
    private View rootView;
    RecyclerView oListView;
    FuelAdapter fuelAdapter;
    ProgressDialog progress_dialog;
    List<Amrit_Fuel_Log> fuelList;
    SharedValue shared;
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fuel_request_fragment, container, false);

        shared = new SharedValue(getActivity());
        oListView = rootView.findViewById(R.id.mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(layoutManager);

        ExtendedFloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "insert" source extra puts Fuel_Request_Approve in new-request mode; the
                // list picks up the new record on the next onResume.
                Intent iFuel = new Intent(new Intent(getActivity(), Fuel_Request_Approve.class));
                iFuel.putExtra("source", "insert");
                startActivityForResult(iFuel, 201);
            }
        });

        // The progress dialog must exist before any menu choice can show it, so it is built here,
        // before the list and its listeners.
        progressStuff();

        // Type 1 sorts newest first by created date.
        initListView(1);
        return rootView;
    }

    /**
     * The filter restarts from the full data every time, so each query refilters everything
     * rather than narrowing the current result.
     */
    public void searchList(CharSequence text, int count, int before){
        // The adapter is only built in initListView, so a search that arrives before that is
        // ignored rather than failing.
        if(fuelAdapter != null){
            fuelAdapter.resetData();
            // Adapter Filter
            fuelAdapter.getFilter().filter(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen returns, so edits made in the child screens show
        // up without waiting for a result callback. Any search text still in the box is applied
        // again to the new list.
        initListView(1);
        // The search box belongs to the host activity's layout, not to this fragment's rootView.
        EditText search = getActivity().findViewById(R.id.search);
        if (search.getText().length() > 0) {
            searchList(search.getText(), 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Setting the queue to null lets a later server check create a fresh one instead of
            // adding to a stopped queue.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * type 1 sorts by date, 2 by request number and 3 by vehicle; any other value keeps the order
     * the database returned.
     */
    public void initListView(int type){
        FuelDB fuelDB = new FuelDB(getActivity());

        // Only the admin value "employee" (in any case) is limited; every other value, including
        // the empty default, gets all records.
        String admin = (new SharedValue(getActivity())).getValue("admin", "");
        if(admin.equalsIgnoreCase("employee")){
            String access_area = shared.getValue("access_area", "null");
            // access_area is a comma list matched entry by entry with no trimming, so
            // "fuel_issue,store" gives all records, while " fuel_issue" with a leading space does
            // not match.
            List<String> items = Arrays.asList(access_area.split(","));
            if (items.contains("fuel_issue")){
                fuelList = fuelDB.getFuelListAll();
            }else{
                fuelList = fuelDB.getFuelListRequested();
            }
        }
        else{
            fuelList = fuelDB.getFuelListAll();
        }

        // A new adapter replaces the old one on every rebuild, so the click listener has to be
        // attached again each time.
        fuelAdapter = new FuelAdapter(getActivity(), fuelList, 1);
        oListView.setAdapter(fuelAdapter);

        if(type == 1){
            // The sort reorders fuelList in place after the list has been handed to the adapter.
            sortByDate();
        }
        else if (type == 2){
            sortByRequest();
        }
        if(type == 3){
            sortByVehicle();
        }
        setListViewListener();
    }

    private void setListViewListener() {
        fuelAdapter.setClickListener(new FuelAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                (new SharedValue(getActivity())).getValue("admin", "");

                //Creating the instance of PopupMenu
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                // show the icons of the popup menu items
                try {
                    // setOptionalIconsVisible is not public API and is reached by reflection; if
                    // it is missing the exception is only printed and the menu shows without
                    // icons.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.fuel_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                // The actions are later chosen by each item's order from 0 to 4, not by these ids,
                // so the menu XML must give item0 to item4 the orders 0 to 4.
                MenuItem oEdit = menu.findItem(R.id.item0);
                MenuItem oApprove = menu.findItem(R.id.item1);
                MenuItem oFill = menu.findItem(R.id.item2);
                menu.findItem(R.id.item3);
                MenuItem oDelete = menu.findItem(R.id.item4);

                // Approve is offered only to the user named as the request's approver.
                String approved_by = fuelAdapter.getItem(position).getApproved_by();
                // A null approver leaves the approve item in the state the menu XML gives it.
                if(approved_by != null){
                    if(approved_by.equals(shared.getUserID())){
                        oApprove.setVisible(true);
                    }
                }


                // The fill item is always hidden here, whatever the record's state.
                oFill.setVisible(false);
                // Edit and delete are shown only while status is "2".
                if (fuelAdapter.getItem(position).getStatus().equals("2")){
                    oEdit.setVisible(true);
                    oDelete.setVisible(true);

                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // position is the value captured when the popup opened, so it has to still
                        // point at the same adapter row when an item is chosen.
                        String row_id = fuelAdapter.getItem(position).getmId();
                        if(item.getOrder() == 0){
                            Intent iUpdate = new Intent(new Intent(getActivity(), Fuel_Request_Approve.class));
                            iUpdate.putExtra("source","update");
                            iUpdate.putExtra("fuel_row_id",row_id);
                            startActivityForResult(iUpdate, 209);
                        }else if(item.getOrder() == 1){
                            // A non-null local fuel_qty stops the approval at once with no network
                            // call; otherwise the server copy is checked too.
                            if(fuelAdapter.getItem(position).getFuel_qty() != null){
                                alertDialog("Fuel log already done");
                                return false;
                            }

                            // The dialog is not cancelable, so it stays up until one of the
                            // request callbacks dismisses it.
                            progress_dialog.show();
                            checkIfAlreadyFul(row_id);

                        }else if(item.getOrder() == 2){
                            Intent iUpdate = new Intent(new Intent(getActivity(), FuelEntry.class));
                            iUpdate.putExtra("source","update");
                            iUpdate.putExtra("fuel_row_id",row_id);
                            startActivityForResult(iUpdate, 209);
                        }
                        else if(item.getOrder() == 3){
                            Intent iView = new Intent(new Intent(getActivity(), Fuel_View.class));
                            iView.putExtra("row_id",row_id);
                            startActivityForResult(iView, 209);
                        }
                        else if(item.getOrder() == 4){
                            // Deletion waits for the user to confirm; the negative button does
                            // nothing and the dialog closes.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            String row_id = fuelAdapter.getItem(position).getmId();
                                            // The row is removed from the adapter first so the
                                            // list updates at once, and then deleted from the
                                            // database, which later reloads read.
                                            fuelAdapter.removeItem(position);

                                            FuelDB fuelDB = new FuelDB(getActivity());
                                            fuelDB.delete(row_id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }

                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Posts account_id and the record id to get_fuel_log and expects a JSON array. Example:
     * [{"fuel_qty":""}] opens the approval screen with source "approval"; [{"fuel_qty":"40"}] or
     * [] shows the "Fuel log already done" alert.
     */
    public void checkIfAlreadyFul(final String row_id) {
        final String account_id = shared.getValue("account_id", null);
        String url = "https://maintenance-api.example/main.asmx/get_fuel_log";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray obj= null;
                        try {
                            // A response that is not a JSON array leaves obj null, and then
                            // nothing opens and the done message shows.
                            obj = new JSONArray(response);
                        } catch (JSONException e) {

                        }

                        progress_dialog.dismiss();
                        if(obj == null || obj.length() == 0){
                            alertDialog("Fuel log already done");
                        }
                        // Only a non-empty array gets here; an empty one has already shown the
                        // alert above and skips this block.
                        if(obj != null){
                            if(obj.length() > 0){
                                try {

                                    // getString throws JSONException when the first object has no
                                    // fuel_qty key, and that case is caught below and shown as the
                                    // alert.
                                    String fuel_qty = obj.getJSONObject(0).getString("fuel_qty");
                                    progress_dialog.dismiss();
                                    if(fuel_qty.isEmpty()){
                                        Intent iFuel = new Intent(new Intent(getActivity(), Fuel_Request_Approve.class));
                                        iFuel.putExtra("source","approval");
                                        iFuel.putExtra("fuel_row_id",row_id);
                                        startActivityForResult(iFuel, 209);
                                    }else{
                                        alertDialog("Fuel log already done");
                                    }

                                } catch (JSONException e) {
                                    alertDialog("Fuel log already done");
                                }
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the dialog and shows no message,
                        // so the user is left on the list with nothing opened.
                        progress_dialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // account_id was read from shared values when the request was built and may be
                // null if it was never stored.
                params.put("account_id", account_id);
                params.put("id", row_id);

                return params;
            }
        };
        // Waits 10 seconds per attempt and allows one retry before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created once and reused for later checks until onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Sorts newest first by swapping the arguments to compareTo.
     */
    public void sortByDate() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log lhs, Amrit_Fuel_Log rhs) {

                String lhsDate = lhs.getCreated_date();
                String rhsDate = rhs.getCreated_date();
                Date date1 = null, date2= null;
                try{
                    String dateFormat = "dd-MMM-yyyy hh:mm a";
                    DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

                    // If either date fails to parse, both raw strings are compared in reverse
                    // instead, which only orders correctly when the text itself sorts that way.
                    date1 = formatter.parse(lhsDate);
                    date2 = formatter.parse(rhsDate);

                    return date2.compareTo(date1);

                }
                catch (ParseException parseException){
                    return rhsDate.compareTo(lhsDate);
                }

            }
        });
    }

    /**
     * Ascending, case-insensitive natural order, so "R9" comes before "R10".
     */
    public void sortByRequest() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log lhs, Amrit_Fuel_Log rhs) {
                String lhsName = lhs.getRequest_number();
                String rhsName = rhs.getRequest_number();
                return naturalCompare(lhsName, rhsName, true);
            }
        });
    }

    public void sortByVehicle() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log lhs, Amrit_Fuel_Log rhs) {
                String lhsName = lhs.getVehicle_number();
                String rhsName = rhs.getVehicle_number();
                return naturalCompare(lhsName, rhsName, true);
            }
        });
    }

    /**
     * Compares strings so that runs of digits are ordered by their numeric value and other
     * characters by char code. Example: "V2" against "V10" matches 'v', starts a number with bias
     * 1, then finds b still has a digit at index 2 and returns -1, so V2 sorts first. Leading
     * zeros count as length, so "007" sorts after "7". Both arguments must be non-null.
     */
    public static int naturalCompare(String a, String b, final boolean nocase) {
        boolean inNumber = false;
        int bias = 0;

        if (nocase) {
            // Lowercasing makes "V10" and "v10" compare as equal.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        final int enda = a.length();
        final int endb = b.length();
        final int minEnd = Math.min(enda, endb);

        for (int i = 0; i < minEnd; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            boolean aDigit = ca >= '0' && ca <= '9';
            boolean bDigit = cb >= '0' && cb <= '9';

            if (inNumber) {
                if (aDigit && bDigit) {
                    // first differing digit decides between numbers of equal length
                    if (bias == 0) {
                        // Only the first differing digit is kept, since in two digit runs of equal
                        // length that digit decides the larger number.
                        bias = ca - cb;
                    }
                } else {
                    // the longer digit sequence is the bigger number
                    if (aDigit) {
                        return 1;
                    }
                    if (bDigit) {
                        return -1;
                    }
                    if (bias != 0) {
                        return bias;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    // The numbers were equal and the next characters match, so comparing goes back
                    // to plain characters with bias still 0.
                    inNumber = false;
                }
            } else if (aDigit && bDigit) {
                if (bias == 0) {
                    bias = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }
        // The loop stopped inside a number, so a digit remaining in the longer string makes its
        // number bigger.
        if (inNumber) {
            if (enda > endb && a.charAt(endb) >= '0' && a.charAt(endb) <= '9') {
                return 1;
            }
            if (endb > enda && b.charAt(enda) >= '0' && b.charAt(enda) <= '9') {
                return -1;
            }
            if (bias != 0) {
                return bias;
            }
        }
        // Every compared character was equal, so the shorter string sorts first, for example "ab"
        // before "abc".
        return enda - endb;
    }

    /**
     * Shows msg with a single OK button that only closes the dialog.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });
        builder.show();
    }

    private void progressStuff() {

        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        // Not cancelable, so only the request callbacks or the server-check code can close it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
