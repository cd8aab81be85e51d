/*
 * Lists the spare parts stored in PartsDB, with a search box that narrows the list through the
 * adapter's filter. The screen works in one of two modes, set by the select extra. In select mode
 * a tap returns the part's row id to the caller. Otherwise a tap opens a popup menu to edit the
 * part in PartsEntry or to remove it after a confirmation. Every return from PartsEntry, and every
 * removal, rebuilds the list and the adapter from the database through initListView.
 */
package com.sylanex.ifactory.parts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.PartsDB;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.List;

/**
 * Spare parts inventory. With the extra select="select" it is a picker: a tapped part goes back
 * with result code 302 and its row id in "id". Otherwise a tapped part can be edited or removed.
 */
public class PartsList extends BaseActivity {

    /**
     * partsAdapter and mlist are replaced on every initListView call, so listeners must read
     * partsAdapter when they run rather than keep an earlier copy.
     */
    ListView mListView;
    TextView emptyText;
    PartsAdapter partsAdapter;
    List<Amrit_Parts> mlist;
    /**
     * Never null after onCreate; a missing extra becomes "", which is the normal edit mode.
     */
    String select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_list);
        setTitle(R.string.l3_f_parts);

        select = getIntent().getStringExtra("select");
        if (select == null) {
            select = "";
        }

        mListView = findViewById(R.id.list);
        emptyText = findViewById(R.id.empty);
        EditText search = findViewById(R.id.search);
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);

        // The add button opens PartsEntry in "add" mode with request code 201. onActivityResult
        // reloads the list whatever code comes back.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PartsList.this, PartsEntry.class);
                i.putExtra("update", "add");
                startActivityForResult(i, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter query starts again from the whole list.
                if (count < before) {
                    partsAdapter.resetData();
                }
                // partsAdapter is set by initListView at the end of onCreate, before the user can
                // type.
                partsAdapter.getFilter().filter(s.toString());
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
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row id is read from the adapter, not from mlist, so a filtered position
                // still maps to the right part.
                final String row_id = partsAdapter.getItem(position).getmId();
                // In select mode the tap ends the activity. Result code 302 with the row id in
                // "id" is what AddUpdateSchedule waits for.
                if (select.equals("select")) {
                    Intent output = new Intent();
                    output.putExtra("id", row_id);
                    setResult(302, output);
                    finish();
                    return;
                }

                // action_menu is matched by item order: order 1 edits and order 2 removes.
                PopupMenu popup = new PopupMenu(PartsList.this, view);
                popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
                // Employees may edit but not remove.
                if (new SharedValue(PartsList.this).getValue("admin", "").equalsIgnoreCase("employee")) {
                    // Hides item3, the remove entry, for employees. The role is compared ignoring
                    // case.
                    popup.getMenu().findItem(R.id.item3).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getOrder() == 1) {
                            Intent i = new Intent(PartsList.this, PartsEntry.class);
                            i.putExtra("update", "update");
                            i.putExtra("id", row_id);
                            // Edits run under request code 209, and the list is reloaded on
                            // return.
                            startActivityForResult(i, 209);
                        } else if (item.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(PartsList.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Deletes by row id and then rebuilds the list
                                            // straight away, since no activity result follows
                                            // here.
                                            new PartsDB(PartsList.this).delete(row_id);
                                            Toast.makeText(PartsList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                            initListView();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        initListView();
    }

    /**
     * Reads all parts from PartsDB again and makes a new adapter with the current select mode. The
     * empty text shows only when the database has no parts.
     */
    private void initListView() {
        mlist = new PartsDB(this).getPartsList();
        partsAdapter = new PartsAdapter(this, mlist, select);
        mListView.setAdapter(partsAdapter);
        emptyText.setVisibility(mlist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, including a cancelled add or edit.
        initListView();
    }
}
