/*
 * Lists completed fuel logs. initListView loads every row from FuelDB.getFuelList, wraps them in a
 * FuelAdapter built with the value 3, and sorts them by date, request number or vehicle number.
 * Search text filters the adapter, which resets its data first so each filter starts from the full
 * list. Tapping a row opens a popup menu, and the order number of the chosen item picks the
 * approve, edit or view screen, each started with request code 209. onResume reloads the list,
 * sorts it by date and reapplies any search text, so changes made in those screens show up on
 * return.
 */
package com.sylanex.ifactory.fuel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fuel_Completed extends BaseActivity {
    SharedValue shared;
    LinearLayout btn_back;
    EditText search ;
    RecyclerView oListView;
    FuelAdapter fuelAdapter;
    /**
     * The list the current adapter was built from; the sort methods reorder it in place with
     * Collections.sort.
     */
    List<Amrit_Fuel_Log> fuelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_completed);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        oListView = findViewById(R.id.mListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        oListView.setLayoutManager(layoutManager);
        // The adapter is built before the search watcher is attached, so fuelAdapter is not null
        // when onTextChanged first runs.
        initListView(1);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change resets the adapter data first, so the filter runs on the full list
                // again rather than on the last filtered result.
                fuelAdapter.resetData();
                fuelAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Calls made before initListView has created an adapter are ignored.
     */
    public void searchList( CharSequence s, int count, int before){
        if (fuelAdapter !=null){
            // Only a shrinking edit resets the data first, for example one character deleted
            // (before 1, count 0). A typed character filters without a reset.
            if (count < before) {
                fuelAdapter.resetData();
            }
            fuelAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database whenever the screen returns, including after the activities
        // started with request code 209. This reload resets any chosen sort back to date order.
        // Any search text still in the box is applied again to the new list.
        initListView(1);
        if (search.getText().length() > 0) {
            fuelAdapter.getFilter().filter(search.getText().toString());
        }


    }
    /**
     * Each call reads the database again and replaces the adapter, so sorting and the click
     * listener must be applied to the new one. Keys 1, 2 and 3 sort by date, request number and
     * vehicle number; any other key keeps the order getFuelList returned.
     */
    public void initListView(int sortKey) {
        FuelDB db = new FuelDB(this);
        fuelList = db.getFuelList();

        fuelAdapter = new FuelAdapter(this, fuelList, 3);
        oListView.setAdapter(fuelAdapter);
        if (sortKey == 1){
            sortByDate();
        } else if (sortKey == 2){
            sortByRequest();
        }
        if (sortKey == 3){
            sortByVehicle();
        }
        // This must follow the adapter's creation, because it registers on whatever fuelAdapter
        // holds at that moment.
        setListViewListener();
    }

    private void setListViewListener() {
        fuelAdapter.setClickListener(new FuelAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                new SharedValue(Fuel_Completed.this).getValue("admin","");
                PopupMenu popup = new PopupMenu(Fuel_Completed.this, view);

                try {
                    // setOptionalIconsVisible is looked up by reflection on the menu's runtime
                    // class so that item icons show in the popup. If the method is absent or the
                    // call fails, the exception is printed and the popup is still shown.
                    Method m = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater()
                        .inflate(R.menu.fuel_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                menu.findItem(R.id.item3);
                // item1 and item2 are hidden, leaving item3 and any other items in the menu
                // resource visible.
                item1.setVisible(false);
                item2.setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row id is read only when a menu item is picked, using the position
                        // captured when the row was tapped.
                        String row_id = fuelAdapter.getItem(position).getmId();

                        // Branches use the item's order value from the menu resource, not its id.
                        // Order 3 passes the id under "row_id", while the other two use
                        // "fuel_row_id". All three use request code 209, and onResume reloads the
                        // list when this screen returns.
                        if (item.getOrder() == 1) {
                            Intent intent = new Intent(Fuel_Completed.this, Fuel_Request_Approve.class);
                            intent.putExtra("source","approval");
                            intent.putExtra("fuel_row_id", row_id);
                            startActivityForResult(intent, 209);

                        } else if (item.getOrder() == 2) {
                            Intent intent = new Intent(Fuel_Completed.this, FuelEntry.class);
                            intent.putExtra("source","update");
                            intent.putExtra("fuel_row_id", row_id);
                            startActivityForResult(intent, 209);
                        }else if (item.getOrder() == 3) {
                            Intent intent = new Intent(Fuel_Completed.this, Fuel_View.class);
                            intent.putExtra("row_id", row_id);
                            startActivityForResult(intent, 209);
                        }
                        // Returns true for every item, marking the click as handled even when no
                        // branch matched.
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Sorts newest first, since d2 is compared to d1. Dates are parsed as day, English month
     * abbreviation and year with a 12-hour clock and AM/PM. If either string fails to parse, the
     * two raw strings are compared in reverse instead.
     */
    public void sortByDate() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log o1, Amrit_Fuel_Log o2) {
                String date1 = o1.getCreated_date();
                String date2 = o2.getCreated_date();
                try {
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = format.parse(date1);
                    Date d2 = format.parse(date2);
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    return date2.compareTo(date1);
                }

            }
        });
    }
    /**
     * Ascending by request number through naturalCompare with case ignored, so numbers embedded in
     * the text order by value.
     */
    public void sortByRequest() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log o1, Amrit_Fuel_Log o2) {
                String request1 = o1.getRequest_number();
                String request2 = o2.getRequest_number();
                return naturalCompare(request1, request2, true);

            }
        });
    }
    /**
     * Same ordering as sortByRequest, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(fuelList, new Comparator<Amrit_Fuel_Log>() {
            @Override
            public int compare(Amrit_Fuel_Log o1, Amrit_Fuel_Log o2) {
                String vehicle1 = o1.getVehicle_number();
                String vehicle2 = o2.getVehicle_number();
                return naturalCompare(vehicle1, vehicle2, true);

            }
        });
    }

    /**
     * Orders strings so that digit runs compare by numeric value. Inside matching digit runs, the
     * first differing digit is remembered; a run that goes on longer wins, and otherwise the
     * remembered difference decides at the run's end. Results are raw character differences, so
     * only the sign matters, and null arguments throw NullPointerException. Example: "a2" vs "a10"
     * stores '2' - '1' = 1 at index 1 and then the loop ends. b has a further digit at index 2, so
     * the result is -1 and "a2" sorts first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            // Lowercasing uses the default locale.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        final int aLength = a.length();
        final int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        boolean number = false;
        int lastNumberDiff = 0;
        for (int i = 0; i < minSize; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            boolean isDigitA = ca >= '0' && ca <= '9';
            boolean isDigitB = cb >= '0' && cb <= '9';
            if (number) {
                if (isDigitA && isDigitB) { // a and b are digits
                    if (lastNumberDiff == 0) {
                        lastNumberDiff = ca - cb; // save result, as it could be 0
                    }
                    continue;
                } else if (isDigitA) { // a's number is longer => a is bigger
                    return 1;
                } else if (isDigitB) { // b's number is longer => b is bigger
                    return -1;
                }
                // both not digit => end of number
                if (lastNumberDiff != 0) { // numbers are different
                    return lastNumberDiff;
                }
                number = false; // compare the current characters below
            } else if (isDigitA && isDigitB) { // it is a number now
                number = true;
                if (lastNumberDiff == 0) {
                    lastNumberDiff = ca - cb;
                }
                continue;
            }
            // Outside digit runs, characters compare by their char value.
            if (ca != cb) { // a and b are not equal outside of a number
                return ca - cb;
            }
        }

        // The loop ended inside a digit run. A further digit in the longer string makes its number
        // longer, so "a01" vs "a1" returns 1 because a still has '1' at index 2.
        if (number) { // still a number
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') { // but a was longer
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            if (lastNumberDiff != 0) {
                return lastNumberDiff;
            }
        }
        // When no difference is found, the shorter string sorts first and equal strings give 0.
        // For example, "a1" vs "a1b" gives 2 - 3 = -1.
        return aLength - bLength;
    }
}
