/*
 * Shows the sections and items of the template in TemplateStep1.template_id as an expandable tree
 * inside a stepper step, and lets the user add sections. initListDataQuick loads everything from
 * ChecklistDB2 and ChecklistDB3 into a list and a map and hands them to a new TreeAdapter. Each
 * change seen here (a saved section, any activity result, refreshAdapter) reloads the whole tree
 * that way rather than patching the adapter. When the host intent's "origin" is "library", the add
 * button is hidden and the adapter hides its edit icons. Verifying the step closes the host
 * activity.
 */
package com.sylanex.ifactory.inspection_form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB2;
import com.sylanex.ifactory.database.ChecklistDB3;
import com.sylanex.ifactory.form.TemplateStep1;
import com.sylanex.ifactory.inspection.new_inspection.Step1;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TreeChecklist extends Fragment implements Step {
    View rootView;
    private ExpandableListView expandableListView;
    TreeAdapter expandableListViewAdapter;
    /**
     * Read from shared values on each onCreateView and copied into the sections saved here.
     */
    String account_id;


    public TreeChecklist() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tree_list_main, container, false);

        account_id = new SharedValue(getActivity()).getValue("account_id", null);

        expandableListView = rootView.findViewById(R.id.expandableListView);

        // Must come after expandableListView is found, since loading ends by setting the adapter
        // on it.
        initListDataQuick();

        MaterialButton fab = rootView.findViewById(R.id.fab);
        fab.setText(getString(R.string.add_section));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewSection();

            }
        });

        // A null origin keeps the add-section button visible.
        String origin = getActivity().getIntent().getStringExtra("origin");
        if (origin != null)
            if (origin.equals("library"))
                fab.setVisibility(View.GONE);

        return rootView;
    }



    // quick section manage code
    private void initListDataQuick() {
        // Sections in display order and a map from each section object to its items; the map is
        // keyed by object, so sorting the list later does not break lookups.
        List<Amrit_Checklist2> group_list = new ArrayList<>();
        HashMap<Amrit_Checklist2, List<Amrit_Checklist3>> tree_list = new HashMap<Amrit_Checklist2, List<Amrit_Checklist3>>();
        List<Amrit_Checklist2> checklist2 = new ChecklistDB2(getActivity()).getSubGroup(TemplateStep1.template_id);
        int q = 0;
        for (Amrit_Checklist2 obj : checklist2) {

            group_list.add(obj);

            List<Amrit_Checklist3> childList = new ChecklistDB3(getActivity()).getChecklist(TemplateStep1.template_id, obj.getmId());
            // An empty section gets one placeholder row, so the section still shows a last row
            // carrying the add button.
            if (childList.size()==0)
            {
                Amrit_Checklist3 obj1=new Amrit_Checklist3("sample",getString(R.string.click_on_button_to_add_item),TemplateStep1.template_id,obj.getmId(),obj.getAccount_id());
                childList.add(obj1);
            }

            Collections.sort(childList, new Comparator<Amrit_Checklist3>() {
                @Override
                public int compare(Amrit_Checklist3 p1, Amrit_Checklist3 p2) {
                    // Orders items by ascending sort order, e.g. orders 3, 1, 2 are shown as 1, 2,
                    // 3.
                    return p1.getSort_order() - p2.getSort_order(); // Ascending
                }
            });

            // q counts the sections added so far, so group_list.get(q) is the object obj just
            // added.
            tree_list.put(group_list.get(q), childList);
            q = q + 1;
        }

        // Sections are sorted by name ignoring case after the map is filled, e.g. "beta" follows
        // "Alpha".
        Collections.sort(group_list, new Comparator<Amrit_Checklist2>() {
            @Override
            public int compare(Amrit_Checklist2 p1, Amrit_Checklist2 p2) {
                return (p1.getSub_group().compareToIgnoreCase(p2.getSub_group()));
            }
        });

        String origin = getActivity().getIntent().getStringExtra("origin");

        // A new adapter is built on each reload, so listeners and positions held by the previous
        // one no longer apply.
        expandableListViewAdapter = new TreeAdapter(getActivity(), group_list, tree_list, Step1.INSPECTION_ID, origin);
        expandableListView.setAdapter(expandableListViewAdapter);

    }


    /**
     * Asks for a section name and saves it only when it is not blank.
     */
    private void addNewSection() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.section_name);
        final EditText input = new EditText(getActivity());
// Single-line text input with capitalized sentences
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

// Set up the buttons; the positive one gets its real listener after show() so the dialog stays open on empty input
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the activity's keyboard hidden after the dialog closes.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        // to hide keyboard display on start activity
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        dialog.show();
        // The button exists only after show(); replacing its listener removes the default close,
        // so a blank name keeps the dialog open with an error on the field.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String section_name = input.getText().toString().trim();
                if (section_name.trim().isEmpty()) {
                    input.requestFocus();
                    input.setError(getString(R.string.required));
                } else {

                    save(section_name);
                    dialog.dismiss();
                }
                // Runs for both valid and blank input.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        });
    }

    /**
     * Rebuilds the whole tree from the database.
     */
    public void refreshAdapter(int position) {
        initListDataQuick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request or result code, including a cancelled result.
        initListDataQuick();
    }

    /**
     * Inserts a section for the current template under the given name, then reloads so it appears
     * in name order with its placeholder row.
     */
    protected void save(String s) {
        Amrit_Checklist2 obj = new Amrit_Checklist2();
        obj.setAccount_id("" + account_id);
        obj.setGroup_id("" + TemplateStep1.template_id);
        obj.setSub_group("" + s);
        ChecklistDB2 checklistDB2 = new ChecklistDB2(getActivity());
        checklistDB2.insert(obj);
        initListDataQuick();

    }


    /**
     * Closes the host activity and always reports success.
     */
    public boolean validation() {
        getActivity().finish();
        return true;
    }


    @Override
    public VerificationError verifyStep() {

        // validation always returns true, so this method returns null, which tells the stepper the
        // step passed; the empty error is never returned.
        VerificationError verificationError = new VerificationError("");
        if (!validation()) {
            return verificationError;
        }
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
