/*
 * First wizard step: edits a form template's title and description and saves them when the stepper
 * verifies the step. The intent extra origin picks the mode. update loads the stored template for
 * editing, library loads it read-only, and any other value starts a new template. verifyStep calls
 * validation, which rejects an empty title. Otherwise it inserts or updates the template through
 * ChecklistDB1, depending on the mode, and writes nothing in library mode.
 */
package com.sylanex.ifactory.form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.ChecklistDB1;
import com.sylanex.ifactory.inspection_form.Amrit_Checklist1;
import com.sylanex.ifactory.util.LineEdittext;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

public class TemplateStep1 extends Fragment implements Step{

    /**
     * Static, so the value is held per class, not per fragment. Every init call overwrites it, and
     * it is the id used when the template is saved.
     */
    public static String template_id;
    View rootView;
    String account_id;
    EditText et1;
    LineEdittext et2;

    private SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.form_add_update,container, false);
        shared= new SharedValue(getActivity());

        // Null when no account id has been stored.
        account_id = shared.getValue("account_id",null);

        init();
        return rootView;
    }

    private void init(){
        et1 = rootView.findViewById(R.id.et1);
        et2 = rootView.findViewById(R.id.et2);

        String origin = getActivity().getIntent().getStringExtra("origin");
        if(origin!=null && origin.equals("update")){
            template_id = getActivity().getIntent().getStringExtra("template_id");

            ChecklistDB1 checklistDB1 = new ChecklistDB1(getActivity());
            Amrit_Checklist1 checklist= checklistDB1.getTemplateModel(template_id);
            et1.setText(checklist.getGroup_name());
            et2.setText(checklist.getDescription());
        }else if(origin!=null && origin.equals("library")){
            template_id = getActivity().getIntent().getStringExtra("template_id");

            ChecklistDB1 checklistDB1 = new ChecklistDB1(getActivity());
            Amrit_Checklist1 checklist= checklistDB1.getTemplateModel(template_id);
            et1.setText(checklist.getGroup_name());
            et2.setText(checklist.getDescription());
            // A library template can be viewed here but not edited, since neither field can take
            // focus.
            et1.setFocusable(false);
            et2.setFocusable(false);
        }else{
            // A new template's id is the current epoch time in milliseconds, written as decimal
            // text.
            template_id = ""+System.currentTimeMillis();
        }



    }

    /**
     * Only a zero-length title is rejected; a title of spaces passes. Each successful call writes
     * to the database again, so verifying the step twice repeats the insert or update with the
     * same id.
     */
    public boolean validation(){
        String et1Value = et1.getText().toString();
        String et2Value = et2.getText().toString();

        if(et1Value.isEmpty()){
            alertDialog("Template title is empty");
            return false;
        }

        ChecklistDB1 checklistDB = null;
        Amrit_Checklist1 checklist1 = new Amrit_Checklist1();
        checklist1.setmId(""+template_id);
        checklist1.setAccount_id(""+account_id);
        checklist1.setGroup_name(""+et1Value);
        checklist1.setDescription(""+et2Value);

        checklistDB = new ChecklistDB1(getActivity());
        // The mode is read from the intent again rather than kept from init.
        String origin = getActivity().getIntent().getStringExtra("origin");
        if(origin!=null && origin.equals("update")){
            checklistDB.update(checklist1);
        }else if(origin!=null && origin.equals("library")){
        }else{
            checklistDB.insert(checklist1);
        }
        return true;
    }

    private void alertDialog(String message){

        MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public VerificationError verifyStep() {

        // An error with an empty message keeps the stepper on this step; returning null lets it
        // move on.
        VerificationError error = new VerificationError("");
        if (!validation()) {
            return error;
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    @Override
    public void onSelected() {
    }

}
