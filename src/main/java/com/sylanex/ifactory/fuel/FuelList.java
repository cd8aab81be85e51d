/*
 * Shows the stored fuel log entries in a list that the user can sort, search and act on. On
 * creation it loads every entry from FuelDB into mlist, wraps it in a FuelAdapter and applies the
 * sort chosen in the spinner, with numbers inside text ordered by naturalCompare. Adding or
 * editing opens FuelEntry with request code 201, and any return for that code reloads the list
 * from the database and sorts it by date again. A tap either hands the chosen entry's id back to a
 * calling screen or opens the context menu, where admins get a confirmed delete. Typing in the
 * action bar search field filters the adapter through a text watcher that is wired up each time
 * the menu is built.
 */
package com.sylanex.ifactory.fuel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.FuelDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FuelList extends BaseActivity {

    /**
     * Entries loaded from FuelDB and passed to the adapter; onActivityResult replaces this list
     * and the adapter together.
     */
    List<HVI_Fuel_Log> mlist;
    ListView fuelListView;
    /**
     * Every listener reads this field when it runs, so after onActivityResult swaps in a new
     * adapter, sorting, tapping, deleting and searching all act on the new one.
     */
    FuelAdapter fuelAdapter;

    Spinner sp_sorting;

    /**
     * Text field inside the action bar SearchView; it stays null until onCreateOptionsMenu sets
     * it, which is why filter() is only called from there.
     */
    EditText search;
    String userEmail;
    private boolean mSearchCheck;
    /**
     * Both callbacks return false and do nothing, so the SearchView keeps its default handling;
     * the filtering itself comes from the TextWatcher that filter() attaches to the same text
     * field.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_list);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Get logged-in user email
        SharedPreferences sharedPreferences = getSharedPreferences("ifactory", MODE_PRIVATE);
        userEmail = sharedPreferences.getString("userEmail", null);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The "Add" value marks this launch as an add, as opposed to the "update" value
                // sent with an id from the context menu; request code 201 makes onActivityResult
                // reload the list afterwards.
                Intent intent = new Intent(new Intent(FuelList.this, FuelEntry.class));
                intent.putExtra("update", "Add");
                startActivityForResult(intent, 201);
            }
        });
        fuelListView = findViewById(R.id.fuelListView);

        FuelDB fuelDB = new FuelDB(this);
        mlist = fuelDB.getFuelList();

        // The empty-state text is shown only when nothing was loaded at creation; otherwise it is
        // hidden.
        if (mlist.size() == 0) {
            TextView emptyText = findViewById(R.id.empty);
            emptyText.setVisibility(View.VISIBLE);
            fuelListView.setEmptyView(emptyText);
        } else {
            TextView emptyText = findViewById(R.id.empty);
            emptyText.setVisibility(View.GONE);
        }

        fuelAdapter = new FuelAdapter(this, mlist);
        fuelListView.setAdapter(fuelAdapter);
        // Registering lets a long press open the menu built in onCreateContextMenu; plain taps
        // reach the same menu through openContextMenu below.
        registerForContextMenu(fuelListView);

        fuelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the screen was started with extra select set to "select", it works as a
                // picker: the tapped entry's id goes back in extra "id" with result code 302 and
                // the screen closes.
                String select = getIntent().getStringExtra("select");
                if (select != null && select.equals("select")) {
                    String log_id = fuelAdapter.getItem(position).getmId();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", log_id);
                    setResult(302, returnIntent);
                    finish();
                }

                else {
                    openContextMenu(view);
                }
            }
        });


        sp_sorting = findViewById(R.id.sp_sorting);


        SharedValue sharedValue = new SharedValue(this);
        // The saved choice is stored as a string under "sort8" and parsed here; the default "0"
        // selects the date sort.
        sp_sorting.setSelection(Integer.parseInt(sharedValue.getValue("sort8", "0")));

        sp_sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sorts by date (newest first), 1 by vehicle number, 2 by vehicle name,
                // 3 by quantity and 4 by cost; any other position leaves the order unchanged.
                if (position == 0) {
                    sortByDate();

                } else if (position == 1) {
                    sortByNumber();
                } else if (position == 2) {
                    sortByName();
                } else if (position == 3) {
                    sortByQuantity();
                } else if (position == 4) {
                    sortByCost();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sorts ascending by vehicle number, ignoring case, with digit runs compared as numbers, so
     * "V9" comes before "V12".
     */
    private void sortByNumber() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                String s1 = o1.getVehicle_number();
                String s2 = o2.getVehicle_number();
                return naturalCompare(s1, s2, true);
            }

        });
    }


    /**
     * Same natural ordering as sortByNumber, applied to the vehicle name.
     */
    private void sortByName() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log f1, HVI_Fuel_Log f2) {
                String name1 = f1.getVehicle_name();
                String name2 = f2.getVehicle_name();
                return naturalCompare(name1, name2, true);
            }
        });
    }

    /**
     * Quantities are strings, so natural ordering is what puts "9" before "12"; a plain string
     * compare would put "12" first because '1' is less than '9'.
     */
    private void sortByQuantity() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log f1, HVI_Fuel_Log f2) {
                String Qty1 = f1.getFuel_qty();
                String Qty2 = f2.getFuel_qty();
                return naturalCompare(Qty1, Qty2, true);
            }
        });
    }

    /**
     * Cost strings get the same digit-run ordering as quantities.
     */
    private void sortByCost() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log f1, HVI_Fuel_Log f2) {
                String cost1 = f1.getFuel_cost();
                String cost2 = f2.getFuel_cost();
                return naturalCompare(cost1, cost2, true);
            }
        });
    }

    /**
     * Orders entries newest first by parsing each fuel date; any exception thrown while sorting,
     * including one from the comparator, is caught here and ignored.
     */
    private void sortByDate() {

        try {
            fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
                @Override
                public int compare(HVI_Fuel_Log d1, HVI_Fuel_Log d2) {
                    // Lengths are matched against dd-MMM-yyyy hh:mm a: 11 is taken as the date
                    // alone and gets a fixed 01:00 PM, 17 as date and time without the marker and
                    // gets PM, and 10 as a one-digit day that gets a leading zero plus the time;
                    // any other length is left unchanged.
                    String date1 = d1.getFuel_date();
                    String date2 = d2.getFuel_date();

                    // Pad dates without a time (or without AM/PM) to the full pattern
                    if (date1.length() == 11) {
                        date1 = date1 + " 01:00 PM";
                    } else if (date1.length() == 17) {
                        date1 = date1 + " PM";

                    } else if (date1.length() == 10) {
                        date1 = "0" + date1 + " 01:00 PM";
                    }

                    // date2 is padded by the same rules, so both sides parse with one pattern.
                    if (date2.length() == 11) {
                        date2 = date2 + " 01:00 PM";
                    } else if (date2.length() == 17) {
                        date2 = date2 + " PM";
                    } else if (date2.length() == 10) {
                        date2 = "0" + date2 + " 01:00 PM";
                    }

                    try {
                        // Locale.ENGLISH makes the MMM month abbreviations parse the same on any
                        // device language; a new formatter is built for each comparison.
                        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date3 = format.parse(date1);
                        Date date4 = format.parse(date2);
                        // Newest first
                        return date4.compareTo(date3);
                    } catch (ParseException e) {

                        // If either value still does not parse, the padded strings are compared as
                        // text, again reversed so the order stays descending.
                        return date2.compareTo(date1);

                    }


                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Compares two strings character by character but treats runs of digits as numbers: a longer
     * digit run is larger, and for runs of equal length the first differing digit decides. The
     * result is a character difference, so callers should test only its sign. Example "v9" against
     * "v12": the v's match, 9 and 1 start a digit run and numberResult becomes 8, the loop stops
     * at the shorter length, and since "v12" continues with the digit 2 the method returns -1,
     * placing "v9" first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {

        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minLength = Math.min(aLength, bLength);
        // true while both strings are inside a run of digits
        boolean inNumber = false;
        // first character difference found inside the current digit run
        int numberResult = 0;
        for (int i = 0; i < minLength; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            boolean aDigit = ca >= '0' && ca <= '9';
            boolean bDigit = cb >= '0' && cb <= '9';
            if (inNumber) {
                if (aDigit && bDigit) {
                    if (numberResult == 0) {
                        // Only the first differing digit is kept, because it decides between runs
                        // of equal length; for 45 against 39 the result stays 4 - 3 = 1 even
                        // though 5 is less than 9.
                        numberResult = ca - cb;
                    }
                } else {
                    // the longer digit run is the larger number
                    if (aDigit) {
                        return 1;
                    }
                    if (bDigit) {
                        return -1;
                    }
                    if (numberResult != 0) {
                        return numberResult;
                    }
                    // Both runs ended together with equal digits, so the characters after them are
                    // compared like ordinary text.
                    if (ca != cb) {
                        return ca - cb;
                    }
                    inNumber = false;
                }
            } else if (aDigit && bDigit) {
                if (numberResult == 0) {
                    numberResult = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }
        // The shorter string ran out inside a digit run: if the longer one carries on with a
        // digit, its number has more digits and is larger; otherwise the recorded digit difference
        // decides.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            }
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            if (numberResult != 0) {
                return numberResult;
            }
        }
        // All compared characters matched outside any number, so the shorter string sorts first,
        // e.g. "ab" before "abc".
        return aLength - bLength;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);

        SharedValue sharedValue = new SharedValue(this);
        // The delete entry is offered only when the stored "admin" value equals "admin" ignoring
        // case; for other users the menu shows just its header.
        if (sharedValue.getValue("admin", "").equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // position is the list row the menu was opened for; it is final so the dialog's click
        // handler below can use it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        // The chosen action is recognized by its title rather than by an item id.
        if (item.getTitle().toString().equals(getString(R.string.update))) {

            String log_id = fuelAdapter.getItem(position).getmId();
            // Sends "update" with the entry's id; request code 201 makes onActivityResult reload
            // the list after editing.
            Intent intent = new Intent(new Intent(this, FuelEntry.class));
            intent.putExtra("update", "update");
            intent.putExtra("id", log_id);
            startActivityForResult(intent, 201);

            return true;
        } else if (item.getTitle().toString().equals(getString(R.string.delete))) {
            MaterialAlertDialogBuilder mAlertDialog = new MaterialAlertDialogBuilder(this);
            mAlertDialog.setTitle(R.string.delete);
            mAlertDialog.setMessage(R.string.delete_confirm);

            mAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    // The database row is deleted by the entry's id before the item is removed
                    // from the adapter, because after the removal the same position points to a
                    // different entry.
                    FuelDB fuelDB = new FuelDB(FuelList.this);
                    fuelDB.delete(fuelAdapter.getItem(position).getmId());

                    fuelAdapter.remove(fuelAdapter.getItem(position));
                    fuelAdapter.notifyDataSetChanged();
                    Toast.makeText(FuelList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            mAlertDialog.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();
                }
            });
            AlertDialog dialog = mAlertDialog.create();
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request 201 reloads every entry from the database, whatever the result
        // code, and a fresh adapter replaces the old one.
        if (requestCode == 201) {

            FuelDB fuelDB = new FuelDB(this);
            mlist = fuelDB.getFuelList();

            fuelAdapter = new FuelAdapter(this, mlist);
            fuelListView.setAdapter(fuelAdapter);
            fuelAdapter.notifyDataSetChanged();
            // Rebuilding the options menu runs onCreateOptionsMenu again, so the search field is
            // looked up and passed through filter() once more.
            supportInvalidateOptionsMenu();

            // The reloaded list is always sorted by date here, whatever the spinner shows.
            sortByDate();

        }
    }


    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Builds the menu with the search item visible, keeps the SearchView's inner text field in
     * search, colours its hint white and then calls filter(), which needs search to be set.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search));
        search = searchView.findViewById(R.id.search_src_text);
        EditText searchPlate = searchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        filter();
        mSearchCheck = false;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button closes the screen.
        if (id == android.R.id.home) {
            finish();

            onBackPressed();
            return true;
        } else if (id == R.id.menu_search) {
            // Records that the search item was chosen; onCreateOptionsMenu resets the flag to
            // false.
            mSearchCheck = true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the live search to the text field stored in search, so it must run after
     * onCreateOptionsMenu has set that field.
     */
    protected void filter() {
        registerForContextMenu(fuelListView);
        fuelListView.setTextFilterEnabled(true);

        search.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Every change restores the full list before filtering again, then runs the
                // adapter's filter with the whole current text.
                fuelAdapter.resetData();
                fuelAdapter.getFilter().filter(cs.toString());

            }

            public void afterTextChanged(Editable arg0) {

            }
        });

    }

}
