/*
 * Lists four account options, starts the matching screen on a tap, and closes on the up arrow.
 */
package com.sylanex.ifactory.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.integration.Integration;
import com.sylanex.ifactory.subscription.CurrentPlan;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Account hub: opens the plan, customization, integration and contact screens.
 */
public class Account extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // All four rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.current_plan).setOnClickListener(this);
        findViewById(R.id.customization).setOnClickListener(this);
        findViewById(R.id.integration).setOnClickListener(this);
        findViewById(R.id.contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no branch is ignored. A new row needs both a listener above and a
        // branch here.
        if (v.getId() == R.id.current_plan) {
            startActivity(new Intent(this, CurrentPlan.class));
        } else if (v.getId() == R.id.customization) {
            startActivity(new Intent(this, Customization.class));
        } else if (v.getId() == R.id.integration) {
            startActivity(new Intent(this, Integration.class));
        } else if (v.getId() == R.id.contact_us) {
            startActivity(new Intent(this, ContactUs.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than navigating to a declared parent, so the user returns
        // to whatever screen started it. Other menu items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
