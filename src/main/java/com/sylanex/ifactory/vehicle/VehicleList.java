/*
 * Shows every asset read from VehicleDB in a filterable list. A search box narrows the list, a
 * long press opens edit and remove actions, and the button opens AddUpdateVehicle in add mode.
 * Whenever a launched screen returns or a row is removed, initListView reads the table again and
 * replaces the adapter, so the list is rebuilt from the database after each change made here. The
 * select extra is also passed to VehicleAdapter, and in select mode a tap returns the tapped asset
 * instead of doing nothing.
 */
package com.sylanex.ifactory.vehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.List;

/**
 * Asset list. With the extra select="select" it is a picker: a tapped asset goes back with result
 * code 301 and its row id in "id". Otherwise assets are added, edited and removed here.
 */
public class VehicleList extends BaseActivity {

    ListView mListView;
    TextView emptyText;
    VehicleAdapter vehicleAdapter;
    List<Amrit_Asset> mlist;
    String select;
    /**
     * Position of the row whose context menu was opened last. onCreateContextMenu stores it and
     * onContextItemSelected reads it.
     */
    int menuPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list);

        select = getIntent().getStringExtra("select");
        // An absent extra becomes an empty string, which keeps the equals checks below free of
        // null.
        if (select == null) {
            select = "";
        }
        setTitle(select.equals("select") ? getString(R.string.select_vehicle) : getString(R.string.util_assets));

        mListView = findViewById(R.id.list);
        emptyText = findViewById(R.id.empty);
        EditText search = findViewById(R.id.search);
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VehicleList.this, AddUpdateVehicle.class);
                i.putExtra("update", "add");
                // The request code is never checked, because onActivityResult reloads after any
                // returning screen.
                startActivityForResult(i, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter query starts again from the whole list.
                if (count < before) {
                    // Deleting text reports fewer new characters than replaced ones. Typing "ab"
                    // and then removing "b" gives before 1 and count 0, so the adapter is reset
                    // before the shorter query runs.
                    vehicleAdapter.resetData();
                }
                vehicleAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (select.equals("select")) {
                    Intent output = new Intent();
                    // The position refers to the adapter's current, possibly filtered, rows, so
                    // the id is taken from the adapter and not from mlist.
                    output.putExtra("id", vehicleAdapter.getItem(position).getmId());
                    setResult(301, output);
                    finish();
                }
            }
        });
        // The row's action icon opens this menu.
        registerForContextMenu(mListView);

        initListView();
    }

    private void initListView() {
        mlist = new VehicleDB(this).getVehicleList();
        vehicleAdapter = new VehicleAdapter(this, mlist, select);
        // A new adapter is built on every reload, so a filter from the search box no longer
        // applies until its text changes again.
        mListView.setAdapter(vehicleAdapter);
        emptyText.setVisibility(mlist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered on the ListView, whose menus carry an
        // AdapterContextMenuInfo.
        menuPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        getMenuInflater().inflate(R.menu.action_menu, menu);
        // Employees may edit but not remove.
        if (new SharedValue(this).getValue("admin", "").equalsIgnoreCase("employee")) {
            menu.findItem(R.id.item3).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final String row_id = vehicleAdapter.getItem(menuPosition).getmId();
        // Actions are told apart by their order in the menu: 1 edits and 2 asks before removing.
        // Any other item does nothing, yet it still counts as handled.
        if (item.getOrder() == 1) {
            Intent i = new Intent(VehicleList.this, AddUpdateVehicle.class);
            i.putExtra("update", "update");
            i.putExtra("id", row_id);
            startActivityForResult(i, 209);
        } else if (item.getOrder() == 2) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.do_you_want_to_remove)
                    .setIcon(R.drawable.ic_failed_alert)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new VehicleDB(VehicleList.this).delete(row_id);
                            Toast.makeText(VehicleList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                            // Reloading after the delete also updates the empty-list text.
                            initListView();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled screen, so each return
        // re-reads the table.
        initListView();
    }
}
