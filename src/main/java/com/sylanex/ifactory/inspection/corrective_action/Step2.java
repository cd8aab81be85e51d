/*
 * Final stepper page. The user picks one of two vehicle conditions, ticks an acknowledgement and
 * signs, and passing verification starts report generation. vehicleCondition ("1" or "2") and
 * signeBitmap1 are the state that validation checks. Both go, with the "trId" inspection id and the
 * user id from SharedValue, into a Corrective_Action_PDF built on a background thread. The
 * signature comes from CaptureSignature and returns through onActivityResult with request code
 * 101.
 */
package com.sylanex.ifactory.inspection.corrective_action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.CaptureSignature;
import com.sylanex.ifactory.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Step2 extends Fragment implements Step, View.OnClickListener {
    View rootView;
    CheckBox chk1, chk2, chkAck1;
    ProgressDialog progress_dialog;
    ImageView sign1;

    String vehicleCondition = "";
    Bitmap signeBitmap1;
    String absolutePath;
    /**
     * 1 until the first view is made. After that onCreateView returns the same rootView, so a
     * recreated page keeps its selections and signature.
     */
    int reload = 1;

    public Step2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.corrective_action_step2, container, false);
            reload = 2;
            progressStuff();
            init();
        }
        return rootView;
    }

    private void init() {

        chk1 = rootView.findViewById(R.id.chk1);
        chk2 = rootView.findViewById(R.id.chk2);

        sign1 = rootView.findViewById(R.id.sign1);

        chkAck1 = rootView.findViewById(R.id.chkAck1);
        chkAck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always leaves the box checked, so once ticked it cannot be unticked.
                chkAck1.setChecked(true);
            }
        });

        sign1.setOnClickListener(this);
        chk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chk1 and chk2 act as a radio pair; each click checks its own box, clears the
                // other and sets the matching condition code.
                chk1.setChecked(true);
                chk2.setChecked(false);
                vehicleCondition = "1";
            }
        });
        chk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk1.setChecked(false);
                chk2.setChecked(true);
                vehicleCondition = "2";
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sign1:
                // Request code 101 is the one onActivityResult handles.
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 101);
                break;
            case R.id.sign2:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 102);
                break;
            default:
                break;
        }
    }


    public boolean validation() {
        // The condition is checked before the signature, and only the first missing item is
        // reported.
        if (vehicleCondition.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle_condition));
            return false;
        } else if (signeBitmap1 == null) {
            alertDialog(getString(R.string.signMiss));
            return false;
        } else {
            // The progress dialog is shown before generation starts. true returns at once while
            // the background thread works, and that thread dismisses the dialog.
            progress_dialog.show();
            reportGenerate();

            return true;
        }
    }

    private void alertDialog(String msg) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError = new VerificationError("errrrr");
        if (!validation()) {
            return verificationError;
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    @Override
    public void onSelected() {

    }

    private void reportGenerate() {

        String inspectionId = getActivity().getIntent().getStringExtra("trId");
        SharedValue sv = new SharedValue(getActivity());
        // Report id and user id are read on the calling thread before the new thread starts and
        // are captured for it.
        String taken_by = sv.getUserID();

        new Thread(new Runnable() {
            @Override
            public void run() {
                new Corrective_Action_PDF(getActivity(), vehicleCondition, signeBitmap1, inspectionId, taken_by);
                // The dialog closes only after the Corrective_Action_PDF constructor returns.
                progress_dialog.dismiss();

            }
        }).start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {

            if (resultCode == getActivity().RESULT_OK) {

                Bundle b = data.getExtras();

                // Only a "done" status is accepted, in any case; the "image" extra is read as a
                // file path.
                if (b.getString("status").equalsIgnoreCase("done")) {
                    String uriPath = b.getString("image");
                    absolutePath = b.getString("image");

                    final File imgFile = new File(uriPath);

                    // If the file is missing, any earlier signature stays in place.
                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // This bitmap is the one validation requires and reportGenerate hands to
                        // the report.
                        this.signeBitmap1 = myBitmap;
                        sign1.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }

    private void progressStuff() {
        // Created once, with the first view, and reused for every generation.
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        // Not cancelable, so the user cannot dismiss it while the report is being built.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }
}
