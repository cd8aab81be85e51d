/*
 * Shows the account's checklist forms as a searchable list sorted by name, leaving out any name
 * stored in the caret-separated "hide" preference. setListView rebuilds the rows and a new
 * FormAdapterCustom from ChecklistDB1. It runs once at creation and again after an archive, a
 * confirmed delete, or any return from TemplateBuilderActivity. Tapping a row or the button opens
 * TemplateBuilderActivity to edit or create a form. A long press opens a context menu to archive
 * the form or, for admins, delete it. The search box filters through the adapter that setListView
 * creates.
 */
package com.sylanex.ifactory.inspection_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.form.TemplateBuilderActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentCustomForm extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mlistView;
    /**
     * Rows from the last setListView call, already filtered and sorted; the adapter is built over
     * this list.
     */
    private List<Amrit_Checklist1> mlist;
    private View rootView;
    private FormAdapterCustom formAdapterCustom;
    private String account_id;
    private SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checklist_fragment1, container, false);
        //Session
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", "null");

        //ListView
        mlistView = rootView.findViewById(R.id.mlistView);
        mlistView.setOnItemClickListener(this);
        ExtendedFloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TemplateBuilderActivity.class);
                intent.putExtra("origin", "new");
                // Request code 201 is shared with row taps, and onActivityResult reloads the list
                // whatever code comes back.
                startActivityForResult(intent, 201);
            }
        });
        //Visibility of FAB
        String admin = shared.getValue("admin", "null");
        // Only employees are checked against their access areas; for any other role the button
        // keeps the visibility set in the layout.
        if (admin.equalsIgnoreCase("employee")) {
            String access_area = shared.getValue("access_area", "null");
            // access_area is a comma list matched by exact entry: "2,4" gives ["2","4"] and shows
            // the button, while an entry of "14" does not match "4".
            List<String> items = Arrays.asList(access_area.split(","));
            if (items.contains("Checklist") || items.contains("4")) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
        // Creates formAdapterCustom, which the search listener below uses on every keystroke.
        setListView();

        //Search View
        EditText searchBox = rootView.findViewById(R.id.search);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 is the count of replaced characters and i2 the count of new ones, so i2 < i1
                // means text was removed and the adapter's full data is restored before filtering.
                // Deleting the b from "ab" gives i1 = 1 and i2 = 0, so resetData runs and then "a"
                // is filtered.
                if (i2 < i1) {
                    formAdapterCustom.resetData();
                }
                formAdapterCustom.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return rootView;
    }

    public void setListView() {
        ChecklistDB1 checklistDB = new ChecklistDB1(getActivity());
        // Read fresh from the database on each call, so every refresh shows stored inserts and
        // deletes.
        mlist = checklistDB.getChecklistGroup();
        // Archived forms, whose names are kept in "hide", are left out.
        List<String> hidden = Arrays.asList(shared.getValue("hide", "").split("\\^"));
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = mlist.size() - 1; i >= 0; i--) {
            if (hidden.contains(mlist.get(i).getGroup_name())) {
                mlist.remove(i);
            }
        }
        Collections.sort(mlist, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 e1, Amrit_Checklist1 e2) {
                // Case-insensitive, so "beta" sorts between "Alpha" and "Gamma".
                return e1.getGroup_name().compareToIgnoreCase(e2.getGroup_name());
            }
        });
        formAdapterCustom = new FormAdapterCustom(getActivity(), mlist);
        mlistView.setAdapter(formAdapterCustom);
        registerForContextMenu(mlistView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        String template_id = formAdapterCustom.getItem(position).getmId();
        Intent intent = new Intent(getActivity(), TemplateBuilderActivity.class);
        intent.putExtra("origin", "update");
        intent.putExtra("template_id", template_id);
        // Opens the builder in update mode for the tapped form's id; the list reloads on return
        // through onActivityResult.
        startActivityForResult(intent, 201);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.action));
        //Order of Display:0,1
        menu.add(Menu.NONE, v.getId(), 1, R.string.archive_forms);
        SharedValue shared = new SharedValue(getActivity());
        String role = shared.getValue("admin", "");
        // Delete is offered only when the stored role equals "admin", ignoring case.
        if (role.equalsIgnoreCase("admin")) {
            menu.add(Menu.NONE, v.getId(), 0, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        final String group_name = formAdapterCustom.getItem(position).getGroup_name();
        String account_id = formAdapterCustom.getItem(position).getAccount_id();
        // Order 0 is the delete item added for admins.
        if (item.getOrder() == 0) {
            //DELETE
            if (account_id.equalsIgnoreCase("2341990")) {
                return false;
            } else {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.delete);
                alertDialogBuilder.setMessage(R.string.delete_confirm);
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        ChecklistDB1 checklistDB = new ChecklistDB1(getActivity());
                        //Delete
                        checklistDB.delete(formAdapterCustom.getItem(position).getmId());
                        Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        setListView();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else if (item.getOrder() == 1) {
            SharedValue shared = new SharedValue(getActivity());
            String value = shared.getValue("hide", "");
            // An empty "hide" takes the bare name, and otherwise a caret joins it: "" becomes
            // "Audit", then "Audit^Safety". setListView then drops the name from view.
            if (value.isEmpty()) {
                shared.setValue("hide", group_name);
            } else {
                shared.setValue("hide", value + "^" + group_name);
            }
            setListView();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, including a cancelled builder, so new or
        // edited forms appear on return.
        setListView();
    }

}
