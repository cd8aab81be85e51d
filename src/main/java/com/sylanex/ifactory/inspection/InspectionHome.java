/*
 * Entry screen for inspections that routes to other screens. The faulty and good buttons open
 * InspectionActivity with a source extra and request code 101, and the draft button opens
 * DraftDashboard with code 201. The floating button opens NewInspectionActivity with origin "new"
 * and code 201, but only when NetworkCheck reports a fast connection; otherwise an alert is shown
 * instead.
 */
package com.sylanex.ifactory.inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.inspection.draft_inspection.DraftDashboard;
import com.sylanex.ifactory.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;

public class InspectionHome extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_home);

        MaterialButton btn_faulty = findViewById(R.id.btn_faulty);
        MaterialButton btn_good = findViewById(R.id.btn_good);
        MaterialButton btn_draft = findViewById(R.id.btn_draft);
        LinearLayout btn_back = findViewById(R.id.btn_back);

        // Both list buttons start the same activity and differ only in the source extra, "faulty"
        // or "good".
        btn_faulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionHome.this, InspectionActivity.class);
                intent.putExtra("source", "faulty");
                startActivityForResult(intent, 101);
            }
        });
        btn_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionHome.this, InspectionActivity.class);
                intent.putExtra("source", "good");
                startActivityForResult(intent, 101);
            }
        });
        // Drafts and new inspections both use request code 201, while the two list screens use
        // 101.
        btn_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InspectionHome.this, DraftDashboard.class);
                startActivityForResult(intent, 201);
            }
        });

        // The back layout acts like the system back button.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if internet is connected
                NetworkCheck networkCheck = new NetworkCheck(InspectionHome.this);
                // A new inspection starts only when isConnectedFast returns true; otherwise the
                // no-internet message is shown in an alert.
                if (networkCheck.isConnectedFast()) {
                    Intent intent = new Intent(InspectionHome.this, NewInspectionActivity.class);
                    intent.putExtra("origin", "new");
                    startActivityForResult(intent, 201);
                } else {
                    alertDialog(getString(R.string.no_internet_connection));
                }


            }
        });
    }

    /**
     * Builds and shows a one-button alert with the shared alert title and failure icon. Pressing
     * OK only dismisses it.
     */
    private void alertDialog(String message) {//show alert dialog
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });
        alertDialogBuilder.show();
    }
}
