/*
 * Checks that the entered address is present and well formed, showing the error on its field
 * otherwise, then asks Firebase Authentication to send a reset e-mail to it. The reply decides the
 * dialog: success confirms the address and closes the screen when OK is pressed, while failure
 * keeps the screen open so the address can be corrected.
 */
package com.sylanex.ifactory.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Sends a password reset link to the e-mail of an account.
 */
public class ResetPasswordActivity extends BaseActivity {
    TextInputLayout til1;
    TextInputEditText email;
    Button btn_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        til1 = findViewById(R.id.til1);
        email = findViewById(R.id.email);
        btn_reset = findViewById(R.id.btn_reset);

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        // Trimmed and lowercased, and the same value is quoted back in the success message.
        final String emailValue = email.getText().toString().trim().toLowerCase();
        if (emailValue.isEmpty()) {
            til1.setError(getString(R.string.required));
            email.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailValue).matches()) {
            // An address that fails Android's EMAIL_ADDRESS pattern gets its own message, separate
            // from the empty-field one.
            til1.setError(getString(R.string.email_invalid));
            email.requestFocus();
            return;
        }
        // Reached only with a well-formed address; clears any earlier error.
        til1.setErrorEnabled(false);

        // Registering with this activity ties the listener to it, so the listener is removed when
        // the activity stops and no dialog is built for a screen that has gone away.
        FirebaseAuth.getInstance().sendPasswordResetEmail(emailValue).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ResetPasswordActivity.this);
                if (task.isSuccessful()) {
                    builder.setTitle(R.string.success);
                    builder.setIcon(R.drawable.ic_success_alert);
                    builder.setMessage(getString(R.string.lg_reset_link_sent, emailValue));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // Every failure, whatever its cause, gets the same check-your-address message.
                    builder.setTitle(R.string.alert);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setMessage(R.string.please_check_youremail);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the dialog closes here, so the user can edit the address and
                            // try again.
                            dialog.dismiss();
                        }
                    });
                }
                builder.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow returns without sending anything.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
