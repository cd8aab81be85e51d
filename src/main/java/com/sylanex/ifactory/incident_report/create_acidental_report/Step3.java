/*
 * Third page of the stepper form: three multi-line fields that can be typed or dictated, plus a
 * reporter name filled in from the stored "inspector" value. Each mic button starts speech
 * recognition with its own request code, 111 to 113, and onActivityResult appends the top result
 * to the matching field. When the stepper calls verifyStep, validation requires a reporter name
 * and copies the four texts into the public static step3Array. It then shows a non-cancelable
 * progress dialog and builds an AcidentalPDF on a background thread, passing 2 when the network
 * check reports a fast connection and 1 otherwise.
 */
package com.sylanex.ifactory.incident_report.create_acidental_report;

import static android.app.Activity.RESULT_OK;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.incident_report.AcidentalPDF;
import com.sylanex.ifactory.util.LineEdittext;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Locale;

public class Step3 extends Fragment implements Step {

    ImageView mic1,mic2,mic3;
    LineEdittext et1,et2,et3;
    EditText et4;
    View rootView;
    ProgressDialog progress_dialog;
   /**
    * Four trimmed texts in field order et1, et2, et3, et4; rebuilt on each validation that passes
    * the name check.
    */
   public static ArrayList step3Array;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.acidental_step3, container, false);
        mic1=rootView.findViewById(R.id.mic1);
        mic2=rootView.findViewById(R.id.mic2);
        mic3=rootView.findViewById(R.id.mic3);
        et1=rootView.findViewById(R.id.et1);
        et2=rootView.findViewById(R.id.et2);
        et3=rootView.findViewById(R.id.et3);
        et4=rootView.findViewById(R.id.et4);
        // Request codes 111, 112 and 113 tie each mic to et1, et2 and et3 in onActivityResult.
        mic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(111);
            }
        });
        mic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(112);
            }
        });
        mic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(113);
            }
        });

        //creating progress dialog
        progressStuff();

        //get inspector name from shared preferences
        String reporter_name=new SharedValue(getActivity()).getValue("inspector","");
        // If the stored value is empty, the field starts blank and validation rejects it until a
        // name is entered.
        et4.setText(reporter_name);
        return rootView;
    }
    @Override
    public VerificationError verifyStep() {
        // Any non-null error stops the stepper; null lets it proceed.
        VerificationError error=new VerificationError("errrrr");
        if (validation()==false){
            return error;
        }
        return null;
    }

    //check all validation
    public boolean validation(){
        String a=et1.getText().toString().trim();
        String b=et2.getText().toString().trim();
        String c=et3.getText().toString().trim();
        String d=et4.getText().toString().trim();
        // Only the reporter name is required; the other three fields may be empty.
        if (d.isEmpty()){
            Toast.makeText(getActivity(), R.string.reporter_name_missing, Toast.LENGTH_SHORT).show();
            return false;}
        step3Array=new ArrayList();
                step3Array.add(""+a);
        step3Array.add(""+b);
        step3Array.add(""+c);
        step3Array.add(""+d);

        // validation returns true right after starting the thread, so the stepper moves on while
        // the report is still being built; the dialog stays up until the thread dismisses it.
        progress_dialog.show();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The connectivity check runs on the background thread, along with the report
                // constructor.
                boolean isConnected=new NetworkCheck(getActivity()).isConnectedFast();
                if (isConnected) {

                    new AcidentalPDF(getActivity(),2);

                }else {
                    new AcidentalPDF(getActivity(),1);

                }
                // Dismissal comes after the AcidentalPDF constructor returns, so the dialog covers
                // the whole build.
                progress_dialog.dismiss();
            }
        });
        thread.start();

        return true;
    }

    //creating dialog shown while the report is generated
    private void progressStuff(){
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        // Not cancelable, so back presses and outside taps cannot hide it while the report thread
        // runs.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    //to start voice to text intent
    private void startSpeechToText(int requestcode) {
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The recognition language follows the device's default locale, passed as a BCP 47 tag.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.Speak_somthing));
        try {
            startActivityForResult(speechRecognizerIntent, requestcode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
//to get result from voice intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent or a cancelled result leaves the field untouched.
        if (requestCode==111 &&  resultCode == RESULT_OK && null != intent) {

                ArrayList result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first, highest-ranked hypothesis is used, appended after a space: "left
            // door" plus "dented" gives "left door dented", and an empty field ends up starting
            // with a space.
            String speech=""+result.get(0);
            String old_text = et1.getText().toString();
            et1.setText(old_text + " " + speech);
            // Moving the cursor to the end lets further typing continue after the dictated text.
            et1.setSelection(et1.length());

        }
        if (requestCode==112 &&  resultCode == RESULT_OK && null != intent) {

            ArrayList result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speech=""+result.get(0);
            String old_text = et2.getText().toString();
            et2.setText(old_text + " " + speech);
            et2.setSelection(et2.length());

        }
        if (requestCode==113 &&  resultCode == RESULT_OK && null != intent) {

            ArrayList result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speech=""+result.get(0);
            String old_text = et3.getText().toString();
            et3.setText(old_text + " " + speech);
            et3.setSelection(et3.length());
        }
    }
    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
