/*
 * Shows the approved fuel requests from the local FuelDB in a RecyclerView and lets the user act
 * on a row through a popup menu. initListView rebuilds both fuelList and fuelAdapter from the
 * database, and onCreateView and onResume each call it with date order. searchList and the menu
 * handlers then use whichever adapter is current. The fuel log action first asks a web service
 * whether the row already has a quantity. It opens the entry screen only when the returned
 * fuel_qty is empty, and it shows the shared progress_dialog until the reply or an error arrives.
 * naturalCompare orders request and vehicle numbers so that digit runs compare by length before
 * digits, which puts v9 before v12.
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
import org.json.JSONObject;

public class Fragment_Fuel2 extends Fragment {

    private View rootView;
    RecyclerView oListView;

    /**
     * Same list object that is handed to the adapter, so sorting it in place reorders the
     * adapter's rows; replaced on every initListView.
     */
    List<Amrit_Fuel_Log> fuelList;
    FuelAdapter fuelAdapter;

    ProgressDialog progress_dialog;
    SharedValue shared;
    /**
     * Created on the first server check, reused for later ones, and stopped and cleared in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragment_Fuel2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fuel_request_fragment, container, false);

        shared = new SharedValue(getActivity());
        oListView = rootView.findViewById(R.id.mListView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(mLayoutManager);

        // Must run before any menu action, because the log action and its server reply both use
        // progress_dialog.
        progressStuff();
        // Sort code 1 selects newest-first date order.
        initListView(1);

        return rootView;
    }


    /**
     * Resets to the full list before every filter, so each query runs against all rows.
     */
    public void searchList(CharSequence str, int count, int before) {
        // Filtering runs asynchronously through Filter, so the shown rows change only when the
        // filter publishes its results.
        if (fuelAdapter != null) {
            fuelAdapter.resetData();
            fuelAdapter.getFilter().filter(str);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any search text still in the box is applied again to the new list.
        initListView(1);
        // The search box is found in the host activity's layout, not in this fragment's view.
        EditText search = getActivity().findViewById(R.id.search);
        if (search.getText().length() > 0) {
            searchList(search.getText(), 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Sort codes: 1 is date, 2 is request number, 3 is vehicle number; any other value keeps the
     * order FuelDB returned.
     */
    public void initListView(int sort) {

        fuelList = new FuelDB(getActivity()).getFuelListApprove();

        fuelAdapter = new FuelAdapter(getActivity(), fuelList, 2);
        // The list is sorted after setAdapter, but the adapter holds the same list object, so it
        // reads the sorted order when it binds rows.
        oListView.setAdapter(fuelAdapter);

        if (sort == 1) {
            sortByDate();
        } else if (sort == 2) {
            sortByRequest();
        }
        if (sort == 3) {
            sortByVehicle();
        }

        // Each new adapter needs its own click listener, so this must follow every adapter
        // replacement.
        setListViewListener();


    }

    private void setListViewListener() {
        fuelAdapter.setClickListener(new FuelAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                PopupMenu popup = new PopupMenu(getActivity(), v);

                // Force the popup menu to show item icons
                try {
                    // Looks up a non-public method on the menu's class by reflection; if it is
                    // absent or fails, the stack trace is printed and the menu opens without
                    // icons.
                    Method setOptionalIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.fuel_action_menu, popup.getMenu());
                popup.show();


                Menu obj = popup.getMenu();

                MenuItem item1 = obj.findItem(R.id.item1);
                MenuItem item2 = obj.findItem(R.id.item2);

                // item1 is always hidden in this list.
                item1.setVisible(false);


                //Handle Invisible Items
                String admin = new SharedValue(getActivity()).getValue("admin", "");
                if (admin.equalsIgnoreCase("employee")) {
                    try {
                        // Employees see item2 only when the comma-separated access_area contains
                        // fuel_issue; an unset value defaults to null, which never matches, so the
                        // item stays hidden.
                        if (Arrays.asList(shared.getValue("access_area", "null").split(",")).contains("fuel_issue")) {
                            item2.setVisible(true);
                        } else {
                            item2.setVisible(false);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Any admin value other than employee always shows item2.
                    item2.setVisible(true);
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // position is the adapter position from the click, read against the
                        // adapter's current list, which may be a filtered copy.
                        String row_id = fuelAdapter.getItem(position).getmId();

                        // Items are told apart by the order attribute from the menu resource: 1
                        // approve, 2 log details, 3 view.
                        if (item.getOrder() == 1) {
                            //Approve
                            Intent in = new Intent(getActivity(), Fuel_Request_Approve.class);
                            in.putExtra("source", "approval");
                            in.putExtra("fuel_row_id", row_id);
                            startActivityForResult(in, 209);
                        } else if (item.getOrder() == 2) {

                            String fuel_qty = fuelAdapter.getItem(position).getFuel_qty();

                            // A row that already has a local fuel quantity gets the alert without
                            // any server call.
                            if (fuel_qty != null){
                                alertDialog("Fuel log already done") ;
                                return false;
                            }
                            //Log details

                            progress_dialog.show();
                            checkIfAlreadyFul(row_id);

                        } else if (item.getOrder() == 3) {
                            // Fuel View
                            Intent in = new Intent(getActivity(), Fuel_View.class);
                            in.putExtra("row_id", row_id);
                            startActivityForResult(in, 209);
                        }


                        return true;
                    }
                });
            }
        });
    }


    /**
     * Posts account_id and the row id as form fields, then reads fuel_qty from the first object of
     * the returned JSON array. An empty value opens FuelEntry in update mode, and any other value
     * shows the already-done alert. An unparsable reply, an empty array, a missing key or a
     * network error only dismisses the progress dialog.
     */
    public void checkIfAlreadyFul(final String row_id) {

        // Read once when the request is built; getParams captures this value.
        final String account_id = shared.getValue("account_id", null);

        String url = "https://fuelservice.example/service_main.asmx/get_fuel_log";


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONArray ar = null;
                try {
                    ar = new JSONArray(response.toString());
                } catch (JSONException e) {

                }

                // ar stays null when the reply is not a JSON array, and that case takes the else
                // branch.
                if (ar != null && ar.length() > 0) {
                    try {
                        JSONObject obj = ar.getJSONObject(0);

                        // getString throws JSONException when the key is absent, which the catch
                        // below handles by closing the dialog.
                        String fuel_qty = obj.getString("fuel_qty");

                        // Dismissed before either branch, so the dialog is gone before navigation
                        // or the alert.
                        progress_dialog.dismiss();
                        if (fuel_qty.isEmpty()) {
                            Intent in = new Intent(getActivity(), FuelEntry.class);
                            in.putExtra("source", "update");
                            in.putExtra("fuel_row_id", row_id);
                            startActivityForResult(in, 209);
                        } else {
                            alertDialog("Fuel log already done");
                        }
                    } catch (JSONException e) {
                        progress_dialog.dismiss();
                    }
                } else {
                    progress_dialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("account_id", account_id);
                params.put("id", row_id);



                return params;

            }
        };

        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            // Built on the application context and kept in the field so that later checks reuse
            // it.
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        requestQueue.add(request);

    }

    //Sorting Workflow
    public void sortByDate() {
        // Newest first: both values are parsed as dd-MMM-yyyy hh:mm a in English and compared in
        // reverse. If either value fails to parse, the raw strings are compared in reverse
        // instead.
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log lhs, Amrit_Fuel_Log rhs) {
                String date1 = lhs.getCreated_date() ;
                String date2 = rhs.getCreated_date();
                Date date_1;
                try {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    date_1 = df.parse(date1);//catch exception
                    Date date_2 = df.parse(date2);//catch exception
                    return date_2.compareTo(date_1);
                }
                catch(ParseException s) {
                    return date2.compareTo(date1);
                }
            }
        });
    }

    public void sortByRequest() {
        // Ascending natural order of request numbers, ignoring case.
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log obj1, Amrit_Fuel_Log obj2) {
                return naturalCompare(obj1.getRequest_number(), obj2.getRequest_number(), true);
            }
        });
    }

    public void sortByVehicle() {
        // Ascending natural order of vehicle numbers, ignoring case.
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log obj1, Amrit_Fuel_Log obj2) {
                return naturalCompare(obj1.getVehicle_number(), obj2.getVehicle_number(), true);
            }
        });
    }

    //Alert Dialog
    private void alertDialog(String msg) {
        // Shows msg under the alert title with a single OK button that only closes the dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Walks both strings in step up to the shorter length. Outside a digit run the first differing
     * character decides. Inside a run it stores the first digit difference and keeps scanning,
     * because a longer run wins even when its first digit is smaller. Example: v12 vs v9 stores
     * 1-9 = -8 at index 1. The loop stops at length 2, and a still has the digit 2 there, so it
     * returns 1. Neither argument may be null.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        // i and j always advance together, so they index the same position in both strings.
        int i = 0, j = 0;
        int result = 0;

        boolean numberFlag = false;
        while (i < minSize) {
            char charA = a.charAt(i);
            char charB = b.charAt(j);

            boolean digitA = (charA >= '0') && (charA <= '9');
            boolean digitB = (charB >= '0') && (charB <= '9');

            if (numberFlag) {
                if (digitA && digitB) {
                    // Only the first differing digit is kept; it matters only if both runs turn
                    // out the same length.
                    if (result == 0) result = charA - charB;
                } else {
                    // One run ended while the other continues, so the string still in digits has
                    // the longer, larger number.
                    if (digitA) {
                        return 1;
                    } else if (digitB) {
                        return -1;
                    } else if (result != 0) {
                        return result;
                    } else if (charA != charB) {
                        return charA - charB;
                    } else numberFlag = false;
                }
            } else if (digitA && digitB) {
                numberFlag = true;
                if (result == 0) result = charA - charB;
            } else {
                if (charA != charB) {
                    return charA - charB;
                }
            }

            i++;
            j++;
        }

        // If the shorter string ends mid-run and the longer one still has a digit at that spot,
        // the longer number wins. Otherwise the first differing digit decides, or the lengths if
        // the runs were equal.
        if (numberFlag) {

            if (aLength > bLength && ((a.charAt(bLength) >= '0') && (a.charAt(bLength) <= '9')))
                return 1;
            else if (bLength > aLength && ((b.charAt(aLength) >= '0') && (b.charAt(aLength) <= '9')))
                return -1;
            else return result != 0 ? result : aLength - bLength;
        } else return aLength - bLength;
    }

    /**
     * Builds the single non-cancelable progress dialog that the log action shows and
     * checkIfAlreadyFul dismisses.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
