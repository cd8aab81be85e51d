/*
 * Shows a screen offering custom work. Tapping the image button opens a form dialog, and tapping
 * the email text opens an email chooser with a preset subject. The form's send button calls
 * send(), which reads the fields and runs four validators in a fixed order, stopping at the first
 * failure. It then inserts one HVI_Customization record through the mobile service client on a
 * background thread. A non-cancelable progress spinner, built once in onCreate, shows during the
 * insert; on success the form is cleared, a thank-you toast appears and the dialog closes.
 */
package com.sylanex.ifactory.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.model.HVI_Customization;
import com.sylanex.ifactory.util.BaseActivity;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;

public class Customization extends BaseActivity implements View.OnClickListener {
    ImageButton customization;
    TextView email;
    Button btcustomizeSend;
    /**
     * These views belong to the form dialog, not the activity layout, so they stay null until
     * sendDialog has inflated the form; the validators and send() are reached only from that
     * form's button.
     */
    EditText etcustomizeName, etcustomizeEmail, etcustomizeContact, etcustomizeRequirment, etCountry;
    TextInputLayout tiletcustomizeName, tiletcustomizeEmail, tiletcustomizeContact, tiCountry;
    ProgressDialog progress;
    AlertDialog dialog;
    /**
     * Stays null if building the client throws MalformedURLException; the insert in send() then
     * throws inside its try block, which sets the failure flag and leads to the error toast.
     */
    private MobileServiceClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customization);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        customization = findViewById(R.id.customization);
        email = findViewById(R.id.email);
        customization.setOnClickListener(this);

        try {
            mClient = new AzureClient(this).getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Built once here so send() can show and hide the same spinner for every submission.
        progressStuff();
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@vendor.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.customizationsub));
                startActivity(Intent.createChooser(email, getString(R.string.ChooseEmail)));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customization) {
            sendDialog();
        }

    }

    /**
     * Inflates a fresh form on every call and rebinds each field reference to the new views, so
     * send() and the validators act on the form opened most recently.
     */
    public void sendDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cusomization_form, null);
        builder.setView(view);
        etcustomizeName = view.findViewById(R.id.etcustomizeName);
        etcustomizeEmail = view.findViewById(R.id.etcustomizeEmail);
        etcustomizeContact = view.findViewById(R.id.etcustomizeContact);
        etCountry = view.findViewById(R.id.etCountry);
        etcustomizeRequirment = view.findViewById(R.id.etcustomizeRequirment);
        tiletcustomizeName = view.findViewById(R.id.tiletcustomizeName);
        tiletcustomizeEmail = view.findViewById(R.id.tiletcustomizeEmail);
        tiletcustomizeContact = view.findViewById(R.id.tiletcustomizeContact);
        tiCountry = view.findViewById(R.id.tiCountry);
        btcustomizeSend = view.findViewById(R.id.btcustomizeSend);

        btcustomizeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        dialog = builder.create();
        // Requests the soft keyboard as the dialog opens so the user can start typing at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void progressStuff() {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.progress));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss the spinner while the insert runs;
        // onPostExecute is what hides it.
        progress.setCancelable(false);
    }

    /**
     * Each validator follows this pattern: a blank or whitespace-only value sets the layout's
     * error, moves focus to the field and returns false; otherwise the error is cleared. For
     * example "  " trims to empty and fails.
     */
    private boolean validateFirstName(String FirstName) {

        if (FirstName.trim().isEmpty()) {
            tiletcustomizeName.setError(getString(R.string.required));
            etcustomizeName.requestFocus();
            return false;
        } else {
            tiletcustomizeName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateCountry(String country) {
        if (country.trim().isEmpty()) {
            tiCountry.setError(getString(R.string.required));
            etCountry.requestFocus();
            return false;
        } else {
            tiCountry.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail(String email) {
        if (email.trim().isEmpty()) {
            tiletcustomizeEmail.setError(getString(R.string.required));
            etcustomizeEmail.requestFocus();
            return false;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tiletcustomizeEmail.setError(getString(R.string.invalidemail));
                etcustomizeEmail.requestFocus();
            }
            else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tiletcustomizeEmail.setErrorEnabled(false);
            }
        }
        // Returns the pattern result itself, so a non-empty but invalid address yields false after
        // the error has been set above.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validateContact(String contact) {
        if (contact.trim().isEmpty()) {
            tiletcustomizeContact.setError(getString(R.string.required));
            etcustomizeContact.requestFocus();
            return false;
        } else {
            // Android's PHONE pattern accepts digits with optional plus, spaces, dots, dashes and
            // parentheses. For example "+1 555-0100" matches, while "abc" or a single digit does
            // not.
            if (!Patterns.PHONE.matcher(contact).matches()) {
                tiletcustomizeContact.setError(getString(R.string.invalidcontact));
                etcustomizeContact.requestFocus();
            }
            else if (Patterns.PHONE.matcher(contact).matches()) {
                tiletcustomizeContact.setErrorEnabled(false);
            }
        }
        return Patterns.PHONE.matcher(contact).matches();
    }


    /**
     * Validation stops at the first failing field, so only that field shows an error and takes
     * focus; fields after it keep whatever error state they had. The requirement text is not
     * validated and may be empty.
     */
    private void send() {
        String name = etcustomizeName.getText().toString();
        String email = etcustomizeEmail.getText().toString();
        String contact = etcustomizeContact.getText().toString();
        String requirement = etcustomizeRequirment.getText().toString();
        String country = etCountry.getText().toString();

        if (!validateFirstName(name))
            return;
        if (!validateEmail(email))
            return;
        if (!validateContact(contact))
            return;
        if (!validateCountry(country))
            return;

        // Declared final so the anonymous task below can capture it.
        final HVI_Customization item = new HVI_Customization();
        item.setName(name);
        item.setEmail(email);
        item.setContact(contact);
        item.setCountry(country);
        item.setRequirement(requirement);
        // Runs on the thread pool executor rather than the default serial one, so this insert does
        // not queue behind other AsyncTasks using the serial executor.
        new AsyncTask<Void, Void, Void>() {
            // Set only in doInBackground and read in onPostExecute; AsyncTask guarantees the
            // background step finishes first, so the value is visible when it is read.
            private boolean failed;

            @Override
            protected void onPreExecute() {
                if (progress != null) {
                    progress.show();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This also runs when the insert threw, because doInBackground catches every
                // exception. On failure the form is kept and an error toast appears instead.
                if (progress != null) {
                    progress.dismiss();
                    if (failed) {
                        Toast.makeText(Customization.this, R.string.somthing_went_wrong, Toast.LENGTH_LONG).show();
                        return;
                    }
                    etcustomizeName.setText("");
                    etcustomizeEmail.setText("");
                    etcustomizeContact.setText("");
                    etcustomizeRequirment.setText("");
                    Toast.makeText(Customization.this, R.string.thankugetbacktoyou, Toast.LENGTH_LONG).show();
                    // Closing the dialog discards this form; the next tap on the image button
                    // inflates a new one.
                    dialog.cancel();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // get() blocks this worker thread until the service answers, so a remote
                    // failure surfaces as an exception in the catch block below.
                    mClient.getTable(HVI_Customization.class).insert(item).get();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
