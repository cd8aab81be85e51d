/*
 * Lets the user ask for one of three kinds of integration by email. Each card opens the same
 * dialog, with its own title. Pressing Send checks both fields. It then marks the stored user
 * profile's integration flag as "Yes" through UserDB and gives a mailto intent to an email app.
 * The Send button's click handler is set only after the dialog is shown, so a failed check leaves
 * the dialog open with the error displayed.
 */
package com.sylanex.ifactory.integration;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;

public class Integration extends AppCompatActivity
{
    /**
     * Bound in onCreate. Each card passes its own title, which becomes the dialog heading and the
     * integration type in the email body.
     */
    CardView systemIntegrationCard, machineIntegrationCard, softwareIntegrationCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integration);

        // Up navigation turned on here reaches onOptionsItemSelected as the android.R.id.home
        // item, which then acts like the back button.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        systemIntegrationCard = findViewById(R.id.ll1);
        machineIntegrationCard = findViewById(R.id.ll2);
        softwareIntegrationCard = findViewById(R.id.ll3);

        systemIntegrationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Integrate with system");
            }
        });

        machineIntegrationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Integrate with machine");
            }
        });

        softwareIntegrationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Integrate with software");
            }
        });
    }

    /**
     * Builds and shows a new dialog on every call, so field contents never carry over from an
     * earlier dialog. The title is both shown and written into the email body.
     */
    private void showIntegrationDialog(String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.send_integration, null);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextInputEditText companyName = dialogView.findViewById(R.id.vehiclecount);
        TextInputEditText email = dialogView.findViewById(R.id.email);

        dialogTitle.setText(title);

        // A null listener stops the builder from handling Send. The real handler is attached to
        // the button after show().
        builder.setPositiveButton("Send", null);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        // getButton only returns the dialog's button once the dialog has been shown, so this must
        // run before the button lookup below.
        alertDialog.show();

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the button's own OnClickListener replaces the dialog's automatic dismiss. The
        // dialog closes only through the dismiss call at the end, after everything has passed.
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String strCompanyName = companyName.getText().toString().trim();
                String strEmail = email.getText().toString().trim();

                // Checks run in order and stop at the first failure, so only one field shows an
                // error and takes focus. For example, if both fields are empty, only til1 is
                // flagged.
                if (!validation(strCompanyName, companyName, til1))
                {
                    return;
                }

                if (!validation(strEmail, email, til2))
                {
                    return;
                }
                // An empty value was already caught just above, so here only the pattern check can
                // stop sending.
                if (isEmailInvalid(strEmail, email, til2))
                {
                    return;
                }

                // The flag is saved before the email app opens, so it is stored whether or not a
                // message is actually sent.
                UserDB userDB = new UserDB(Integration.this);
                Amrit_UserProfile model = userDB.getUserProfileModel();
                model.setIntegration("Yes");
                userDB.update(model);

                String receiverEmail = "contact@integration.example";
                // ACTION_SENDTO with a bare mailto: URI sends the request only to email apps. The
                // recipient, subject and body are passed as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        receiverEmail
                });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_integration_details));
                // The body holds the dialog title as the integration type, the entered email, and
                // the first field's text under the Company Name label.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Hello,\n\n" + getString(R.string.i_hope_this_message_finds_you_well_i_am_writing_to_request_the_following) + "\n\n" +
                                getString(R.string.type_of_integration) + " - " + title + "\n" +
                                "Business Email - " + strEmail + "\n" +
                                "Company Name - " + strCompanyName + "\n\n" +
                                getString(R.string.please_proceed_with_the_integration));
                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    // No app on the device handles mailto, so no message is opened.
                }

                alertDialog.dismiss();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true when the text is non-empty after trimming. On failure it sets the required
     * error and moves focus to the field. On success it turns the error off, which also removes
     * the error's space. For example, "   " gives false.
     */
    private boolean validation(String str, TextInputEditText edt, TextInputLayout til)
    {
        if (str.trim().isEmpty())
        {
            til.setError(getString(R.string.required));
            edt.requestFocus();
            return false;
        } else
        {
            til.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Uses the opposite sense to validation: true means the address was rejected. The last branch
     * is reached only after the pattern matched, so it always returns false. This method never
     * clears an error, so a stale error is removed only by validation running first on the same
     * layout.
     */
    private boolean isEmailInvalid(String str, TextInputEditText edt, TextInputLayout til)
    {
        if (str.trim().isEmpty())
        {
            til.setError(getString(R.string.required));
            edt.requestFocus();
            return true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(str).matches())
        {
            til.setError(getString(R.string.email_invalid));
            edt.requestFocus();
            return true;
        } else
        {
            return !Patterns.EMAIL_ADDRESS.matcher(str).matches();
        }
    }
}
