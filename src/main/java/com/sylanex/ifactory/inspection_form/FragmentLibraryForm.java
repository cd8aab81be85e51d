/*
 * Lists every checklist form from ChecklistDB1, sorted by name and searchable, with no names left
 * out. Tapping a row opens TemplateBuilderActivity with origin "library" for that form's id. A
 * long press asks whether to archive the form. Archiving appends its name to the caret-separated
 * "hide" preference, the key FragmentCustomForm uses to drop names from its own list. This list
 * does not read "hide", so the row stays after setListView rebuilds it.
 */
package com.sylanex.ifactory.inspection_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.form.TemplateBuilderActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentLibraryForm extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mlistView;
    private List<Amrit_Checklist1> mlist;
    private View rootView;
    private FormAdapterLibrary formAdapterLibrary;
    private String account_id;
    private SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checklist_fragment2, container, false);
        //Session
        shared = new SharedValue(getActivity());
        account_id = shared.getValue("account_id", "null");

        //ListView
        mlistView = rootView.findViewById(R.id.librarylistView);
        mlistView.setOnItemClickListener(this);
        // Creates formAdapterLibrary, which the search listener below uses.
        setListView();

        //Search View
        EditText searchBox = rootView.findViewById(R.id.search);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fewer new characters (i2) than replaced ones (i1) means text was removed, so the
                // full data is restored before filtering. Going from "abc" to "ab" resets the
                // data, then filters on "ab".
                if (i2 < i1) {
                    formAdapterLibrary.resetData();
                }
                formAdapterLibrary.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return rootView;
    }

    public void setListView() {
        ChecklistDB1 checklistDB = new ChecklistDB1(getActivity());
        // Unlike the custom list, no name is filtered out by "hide".
        mlist = checklistDB.getChecklistGroup();
        Collections.sort(mlist, new Comparator<Amrit_Checklist1>() {
            @Override
            public int compare(Amrit_Checklist1 e1, Amrit_Checklist1 e2) {
                return e1.getGroup_name().compareToIgnoreCase(e2.getGroup_name());
            }
        });
        formAdapterLibrary = new FormAdapterLibrary(getActivity(), mlist);
        mlistView.setAdapter(formAdapterLibrary);
        // The long-press listener is set again on each rebuild and reads its row from the new
        // formAdapterLibrary.
        mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final String group_name = formAdapterLibrary.getItem(position).getGroup_name();
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.archive_forms);
                alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        SharedValue shared = new SharedValue(getActivity());
                        String value = shared.getValue("hide", "");
                        // An empty "hide" takes the bare name, and otherwise a caret joins it:
                        // "Audit" plus "Safety" gives "Audit^Safety".
                        if (value.isEmpty()) {
                            shared.setValue("hide", group_name);
                        } else {
                            shared.setValue("hide", value + "^" + group_name);
                        }
                        // Rebuilds this list; because archived names are not filtered here, the
                        // row remains.
                        setListView();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        String template_id = formAdapterLibrary.getItem(position).getmId();
        Intent intent = new Intent(getActivity(), TemplateBuilderActivity.class);
        intent.putExtra("origin", "library");
        intent.putExtra("template_id", template_id);
        // Uses the same request code 201 as the custom list, but this class has no
        // onActivityResult, so nothing here reloads the list on return.
        startActivityForResult(intent, 201);
    }
}
