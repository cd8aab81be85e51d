/*
 * Shows plan name, vehicle count and paid amount from CurrentPlan, and Pay runs pay(). pay()
 * checks the four card fields in turn, then the network, and only then sends a single POST with
 * the plan values and card data. The server's reply text becomes the message of a dialog whose OK
 * closes the screen. On a network or HTTP error a failure dialog leaves the screen open, so the
 * user can correct the input and tap Pay again.
 */
package com.sylanex.ifactory.subscription;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Card payment for the plan held in the static CurrentPlan fields. The card is sent to the
 * payments server and its answer is shown; the plan status only changes when CurrentPlan fetches
 * it from the server.
 */
public class CardPayActivity extends BaseActivity {

    /**
     * Set up in progressStuff; it is not cancellable, so only the response listeners dismiss it.
     */
    ProgressDialog progress_dialog;
    EditText card_number, exp_month, exp_year, cvc;
    Button btn_pay;
    /**
     * Read with the default "null", which is then posted as the email when none is stored.
     */
    String email;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_pay);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        progressStuff();
        email = new SharedValue(this).getValue("userEmail", "null");

        TextView tv1 = findViewById(R.id.tv1);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);
        card_number = findViewById(R.id.card_number);
        exp_month = findViewById(R.id.exp_month);
        exp_year = findViewById(R.id.exp_year);
        cvc = findViewById(R.id.cvc);
        btn_pay = findViewById(R.id.btn_pay);

        tv1.setText(CurrentPlan.plan_name);
        tv2.setText(CurrentPlan.vehicle_count);
        tv3.setText(CurrentPlan.paid_amount);

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * String.matches needs the whole trimmed text to fit the pattern; on a miss the field gets an
     * error mark and focus and false is returned. Inner spaces are kept, so "1234 5678 9012 3456"
     * fails \d{13,19} while the same sixteen digits without spaces pass.
     */
    private boolean check(EditText field, String pattern) {
        if (!field.getText().toString().trim().matches(pattern)) {
            field.setError(getString(R.string.lg_invalid_value));
            field.requestFocus();
            return false;
        }
        return true;
    }

    private void pay() {
        // The || chain stops at the first failing check, so only one field is marked per tap.
        // Month accepts "7", "07" or "12" but not "0" or "13"; year takes exactly two or four
        // digits, so "202" fails; cvc takes three or four digits.
        if (!check(card_number, "\\d{13,19}") || !check(exp_month, "0?[1-9]|1[0-2]")
                || !check(exp_year, "\\d{2}|\\d{4}") || !check(cvc, "\\d{3,4}")) {
            return;
        }
        // Checked after the fields so input errors show even when offline; nothing is sent when
        // this fails.
        if (!new NetworkCheck(this).isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        progress_dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://payments.example/stripe/examples/subscription.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_dialog.dismiss();
                        MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(CardPayActivity.this);
                        bulid.setTitle(R.string.l3_pay_by_card);
                        // The reply body is shown as it is; the app does not read it, so only the
                        // server's text tells whether the payment went through.
                        bulid.setMessage(response);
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
                MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(CardPayActivity.this);
                bulid.setMessage(R.string.lg_payment_failed);
                bulid.setIcon(R.drawable.ic_failed_alert);
                bulid.setTitle(R.string.failed);
                bulid.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only this dialog closes; the card screen stays for another try.
                        arg0.dismiss();
                    }
                });
                bulid.setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Opens ContactUs on top of this screen without closing it.
                        startActivity(new Intent(CardPayActivity.this, ContactUs.class));
                    }
                });
                bulid.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when the body is built, so the card fields are read, trimmed,
                // at send time.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("plan_id", CurrentPlan.planID);
                params.put("plan_name", CurrentPlan.plan_name);
                params.put("vehicle_count", CurrentPlan.vehicle_count);
                params.put("unit_amount", CurrentPlan.unit_amount);
                params.put("paid_amount", CurrentPlan.paid_amount);
                params.put("customerID", CurrentPlan.customerID);
                params.put("card_number", card_number.getText().toString().trim());
                params.put("exp_month", exp_month.getText().toString().trim());
                params.put("exp_year", exp_year.getText().toString().trim());
                params.put("cvc", cvc.getText().toString().trim());
                return params;
            }
        };
        // Zero retries: a request that passes the 10 s timeout goes to the error listener and is
        // not posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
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
        if (requestQueue != null) {
            // Stops the dispatch threads of the queue that pay made.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, the same as OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
