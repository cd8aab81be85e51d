/*
 * Shows the plan name and vehicle count from CurrentPlan and, after a Yes in a confirmation
 * dialog, posts a cancel request with Volley. A PayPal plan never reaches the network: it goes
 * straight to the failure dialog with its own message. The request sends subscriptionID and the
 * stored email. When the user presses OK, both the success dialog and the failure dialog close the
 * screen. The Volley queue is made on first use and stopped in onDestroy.
 */
package com.sylanex.ifactory.subscription;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.account.ContactUs;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the payments server to cancel the subscription held in the static CurrentPlan fields.
 * CurrentPlan fetches the resulting status again when this screen closes.
 */
public class CancelSubscription extends BaseActivity {

    /**
     * Built once in progressStuff; since it cannot be cancelled, only the two response listeners
     * hide it.
     */
    ProgressDialog progress_dialog;
    TextView current, current_count;
    Button btn_cancel;
    /**
     * Read with the default "null", so without a stored email the four-letter text "null" is
     * posted as the email.
     */
    String email;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_subscription);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Must run before any call to cancelSubscription, which shows progress_dialog without
        // checking it.
        progressStuff();
        email = new SharedValue(this).getValue("userEmail", "null");

        current = findViewById(R.id.current);
        current_count = findViewById(R.id.current_count);
        btn_cancel = findViewById(R.id.btn_cancel);

        // Both values are Strings, so setText shows them as text rather than looking them up as
        // resource ids.
        current.setText(CurrentPlan.plan_name);
        current_count.setText(CurrentPlan.vehicle_count);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                builder.setTitle(R.string.l3_cancel_subscription);
                builder.setMessage(R.string.lg_cancel_confirm);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // CurrentPlan.subsMethod must not be null here; the match ignores case, so
                        // "PAYPAL" and "paypal" both take this branch.
                        if (CurrentPlan.subsMethod.equalsIgnoreCase("Paypal")) {
                            onFailed(R.string.lg_cancel_paypal);
                        } else {
                            cancelSubscription();
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    private void cancelSubscription() {
        progress_dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://payments.example/stripe/examples/cancel.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before the result dialog appears; both listeners do this, so the
                        // progress dialog never stays up after an answer or an error.
                        progress_dialog.dismiss();
                        // The body is not read: any answer Volley counts as a success, that is a
                        // 2xx status, shows the same success text.
                        MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(CancelSubscription.this);
                        bulid.setTitle(R.string.success);
                        bulid.setIcon(R.drawable.ic_success_alert);
                        bulid.setMessage(R.string.lg_cancel_sent);
                        bulid.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        });
                        bulid.show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
                onFailed(R.string.lg_cancel_failed);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the form body, so subscriptionID and email are
                // taken at send time.
                Map<String, String> params = new HashMap<>();
                params.put("subscriptionID", CurrentPlan.subscriptionID);
                params.put("email", email);
                return params;
            }
        };
        // 10 s timeout with Volley's default retry count and backoff: with one retry and
        // multiplier 1, the second try waits 10000 + 10000 × 1 = 20000 ms, so the same form can be
        // posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Made once and reused by later taps; onDestroy clears it again.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * Failure dialog for both the PayPal case and a failed request; each of its buttons closes the
     * screen.
     */
    private void onFailed(int message) {
        MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(CancelSubscription.this);
        bulid.setMessage(message);
        bulid.setIcon(R.drawable.ic_failed_alert);
        bulid.setTitle(R.string.failed);
        bulid.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        bulid.setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // finish only marks the activity to close, so starting ContactUs right after it
                // still works from this context.
                finish();
                startActivity(new Intent(CancelSubscription.this, ContactUs.class));
            }
        });
        bulid.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.processing_request));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads and drops the reference before the activity goes
        // away.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen the same way as OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
