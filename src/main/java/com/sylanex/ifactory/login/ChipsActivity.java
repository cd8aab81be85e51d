/*
 * Second sign-up step: the user picks one chip in each of two chip groups, a role and an industry.
 * Pressing the button either shows an alert naming the first missing choice or starts
 * ContactNumber. The chosen chip texts are sent as the role and industry extras, and the source,
 * name, email and password extras received from the previous screen are passed on as they are.
 */
package com.sylanex.ifactory.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

public class ChipsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chips_activity);
        // These values are read once here and captured by the click listener below, so they are
        // forwarded as they were when the activity was created; a missing extra is forwarded as
        // null.
        String source = getIntent().getStringExtra("source");
        String name = getIntent().getStringExtra("name");
        String email = getIntent().getStringExtra("email");
        String password = getIntent().getStringExtra("password");

        ChipGroup chip_grp2 = findViewById(R.id.chip_grp2);
        ChipGroup chip_grp3 = findViewById(R.id.chip_grp3);
        Button btn1 = findViewById(R.id.btn1);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedChipId returns View.NO_ID when no chip in the group is checked, so the
                // lookup yields null and is treated as an unmade choice; role is checked before
                // industry, so with neither selected only the role alert appears.
                Chip chip = chip_grp2.findViewById(chip_grp2.getCheckedChipId());
                Chip chip2 = chip_grp3.findViewById(chip_grp3.getCheckedChipId());
                if (chip == null) {
                    alertDialog(getString(R.string.please_select_role));
                } else if (chip2 == null) {
                    alertDialog(getString(R.string.please_select_industry));
                } else {
                    // The visible chip label, not its id, is what gets sent onward, so the value
                    // follows the text the layout gives the chip.
                    String role = chip.getText().toString();
                    String industry = chip2.getText().toString();
                    Intent next = new Intent(ChipsActivity.this, ContactNumber.class);
                    next.putExtra("role", role);
                    next.putExtra("industry", industry);
                    next.putExtra("source", source);
                    next.putExtra("name", name);
                    next.putExtra("email", email);
                    next.putExtra("password", password);
                    startActivity(next);
                }
            }
        });

    }

    /**
     * Shows an alert with the given message and a single OK button that only dismisses it; no
     * state changes, so the user can simply choose again.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
