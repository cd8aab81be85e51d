/*
 * Shows a contact address. On a tap it hands a mailto intent, with the app name as subject, to a
 * chooser of e-mail apps.
 */
package com.sylanex.ifactory.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Shows the app's contact e-mail and opens an e-mail app for it.
 */
public class ContactUs extends BaseActivity {
    TextView email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        email = findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI is matched only by apps that send e-mail.
                // Inside this method the local Intent named email hides the TextView field of the
                // same name.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.l3_sales_email)));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The chooser asks every time instead of using a default app.
                startActivity(Intent.createChooser(email, getString(R.string.ChooseEmail)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
