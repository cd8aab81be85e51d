/*
 * Lets a worker read and add text remarks for the work order whose row id is held in
 * CreateWorkOrder.wo_row_id. On view creation it reads the account id from shared values, loads
 * that work order's remarks from RemarkDB, sorts them by parsed added date and shows them through
 * WorkerRemarkAdapter. The text field's end icon saves a new remark to the database and hands it
 * to the adapter, while its start icon launches speech recognition whose first result is appended
 * to the field in onActivityResult. initRemark must run after the views are looked up, since its
 * listeners and adapter setup use them.
 */
package com.sylanex.ifactory.workorder.worker_dashboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.wo_database.RemarkDB;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.workorder.CreateWorkOrder;
import com.sylanex.ifactory.workorder.remark.Amrit_WO_Remark;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemarkFragment extends Fragment {
    private View rootView;
    TextInputLayout remark_textInputLayout;
    TextInputEditText remark_textfield;
    String account_id;
    SharedValue shared;
    RecyclerView remark_RecyclerView;
    List<Amrit_WO_Remark> remarkList;
    WorkerRemarkAdapter remarkAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.worker_ui_remark_fragment, container, false);
        shared = new SharedValue(getActivity());
        // With a null default, account_id stays null when no account id was stored, and that null
        // is then written into each new remark.
        account_id = shared.getValue("account_id", null);

        remark_RecyclerView = rootView.findViewById(R.id.remark_RecyclerView);
        remark_textInputLayout = rootView.findViewById(R.id.remark_textInputLayout);
        remark_textfield = rootView.findViewById(R.id.remark_textfield);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        remark_RecyclerView.setLayoutManager(linearLayoutManager);

        // Called last, after every view field is assigned, because it attaches listeners to those
        // views and builds the adapter.
        initRemark();
        return rootView;
    }

    private void initRemark() {

        // The hint is shown only while the field is unfocused and empty; gaining focus or holding
        // any text clears it.
        remark_textfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String rmk = remark_textfield.getText().toString();
                if (!b && rmk.isEmpty()) {
                    remark_textInputLayout.setHint(getString(R.string.write_your_comment));
                } else {
                    remark_textInputLayout.setHint("");
                }
            }
        });

        remark_textInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets stored; a blank or whitespace-only entry saves
                // nothing and leaves the field as it is.
                String rmk = remark_textfield.getText().toString().trim();

                if (!rmk.isEmpty()) {
                    // Each new remark takes the current work order id, the signed-in user id and a
                    // timestamp from SharedValue.
                    Amrit_WO_Remark remark = new Amrit_WO_Remark();
                    remark.setAccount_id(account_id);
                    remark.setWo_id(CreateWorkOrder.wo_row_id);
                    remark.setRemark(rmk);
                    remark.setAdded_date(shared.getDateTime());
                    remark.setAdded_by(shared.getUserID());

                    // Written to the database first, then added to the adapter, so the stored and
                    // shown lists both get the remark without a reload.
                    RemarkDB remarkDB = new RemarkDB(getActivity());
                    remarkDB.insert(remark);

                    remarkAdapter.addItem(remark);
                    remark_textfield.setText("");

                }

            }
        });

        remark_textInputLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 111 is the value onActivityResult checks to recognise the speech
                // result.
                startSpeechToText(111);
            }
        });

        //RemarkList, newest first
        RemarkDB remarkDB = new RemarkDB(getActivity());
        // Loaded once here; later additions reach the screen only through the adapter.
        remarkList = remarkDB.getWoRemarkList(CreateWorkOrder.wo_row_id);
        // Newest first: the comparator swaps its operands, so later dates sort earlier. A date
        // that fails to parse, or a missing one, sorts after every valid date.
        Collections.sort(remarkList, new Comparator<Amrit_WO_Remark>() {
            @Override
            public int compare(Amrit_WO_Remark lhs, Amrit_WO_Remark rhs) {
                String date1 = lhs.getAdded_date();
                String date2 = rhs.getAdded_date();

                // The pattern needs day, short month name, year, 12-hour time and an AM/PM marker;
                // Locale.ENGLISH keeps month and marker parsing independent of the device
                // language.
                DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                Date result1 = null, result2 = null;
                // Parse failures are swallowed and leave the result null, which the null branch
                // below handles.
                try {
                    result1 = df.parse(date1);
                } catch (Exception e) {
                }
                try {
                    result2 = df.parse(date2);
                } catch (Exception e) {
                }
                if (result1 == null || result2 == null) {
                    // With only lhs valid, -1 puts lhs first; with only rhs valid, 1 puts rhs
                    // first; two invalid dates count as equal.
                    return result1 != null ? -1 : (result2 != null ? 1 : 0);
                }
                return result2.compareTo(result1);

            }
        });

        // The adapter is created only after sorting, so it receives the list already in sorted
        // order.
        remarkAdapter = new WorkerRemarkAdapter(getActivity(), remarkList);
        remark_RecyclerView.setAdapter(remarkAdapter);

    }



    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Also requires non-null data, since the recognizer returns its candidates as an extra on
        // that intent.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first candidate, which the recognizer lists as the most likely match.
            String voice_text = result.get(0);

            String exst_rmk = remark_textfield.getText().toString();
            // Appends rather than replaces, joined by a space; with an empty field the text starts
            // with a space, which the trim on save removes.
            remark_textfield.setText(exst_rmk + " " + voice_text);
            // Moves the cursor to the end so further typing continues after the spoken text.
            remark_textfield.setSelection(remark_textfield.length());
            // Cleared because the field now holds text, matching the rule in the focus listener.
            remark_textInputLayout.setHint("");
        }
    }

    /**
     * Shows a one-button alert with the given message, and its OK button only dismisses it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setMessage(msg);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void startSpeechToText(int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Requests recognition in the device's current language, given as a language tag, with the
        // free-form model for ordinary speech.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        // If no app handles speech recognition, startActivityForResult throws
        // ActivityNotFoundException and a short toast is shown instead.
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT);
            t.show();
        }
    }
}
