/*
 * Lets the user add units to an existing subscription and records the change through two chained
 * POST requests. A click on the update button either shows an instruction dialog, for the payment
 * method named in the click handler, or runs updateCount. updateCount validates the entered count,
 * computes the new total and price, and sends the first request. A successful reply carries two
 * dates that updateSubscriptionCount forwards with the totals in the second request. The progress
 * dialog, totalCount, paid_amount and the lazily built request queue are shared across both steps,
 * and the static fields of CurrentPlan supply the existing plan data.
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
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateSubscription extends BaseActivity {

    /**
     * Non-cancelable dialog shown before the first request and dismissed only by a request
     * callback, so it stays up through both chained calls.
     */
    ProgressDialog progress_dialog;
    TextView current,current_count;
    /**
     * Read from SharedValue at startup; the literal text "null" is the fallback when nothing is
     * stored under "userEmail".
     */
    String email;
    Button btn_update;
    EditText count;
    /**
     * Holds the computed price as two-decimal text and is overwritten by updateCount before any
     * request is sent.
     */
    String paid_amount="0.00";
    /**
     * Existing units plus the entered units; both requests' parameter maps read it at send time.
     */
    int totalCount=0;
    /**
     * Created on first use and shared by both requests, then stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_subscription);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Must run before any click, because updateCount and every callback use progress_dialog
        // without a null check.
        progressStuff();
        SharedValue sh = new SharedValue(this);
        email = sh.getValue("userEmail", "null");

        current=findViewById(R.id.current);

        btn_update=findViewById(R.id.btn_update);
        count=findViewById(R.id.count);


        current_count=findViewById(R.id.current_count);
        // Places the cursor after any prefilled text in the count field.
        count.setSelection(count.getText().toString().length());


        // Fills the current count and plan name from CurrentPlan's static fields; vehicle_count is
        // later parsed as an int.
        current_count.setText(CurrentPlan.vehicle_count);
        current.setText(CurrentPlan.plan_name);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if payment method paypal
                if(CurrentPlan.subsMethod.equalsIgnoreCase("Paypal")){
                    MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(UpdateSubscription.this);
                    bulid.setMessage(R.string.please_mail_us_on);
                    bulid.setTitle(R.string.instruction);
                    bulid.setIcon(R.drawable.ic_success_alert);
                    bulid.setPositiveButton(UpdateSubscription.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });
                    bulid.show();
                }else {
                    UpdateSubscription.this.updateCount();
                }
            }
        });

    }


    /**
     * Rejects input in three ways (empty text, the exact text "0", or any parse failure) with a
     * toast and no network call; otherwise it starts the first request.
     */
    private void updateCount() {
        String c=count.getText().toString();
        if(c.isEmpty()){
            Toast.makeText(UpdateSubscription.this, R.string.please_check_unit_count, Toast.LENGTH_SHORT).show();
        }else if (c.equalsIgnoreCase("0")){
            Toast.makeText(UpdateSubscription.this, R.string.please_add_one_vehicle, Toast.LENGTH_SHORT).show();
        } else {
            // Worked example: an entry of "3", vehicle_count "5" and unit_amount "2.50" give
            // totalCount 8, s 20.0 and paid_amount "20.00".
            try {
                int y = Integer.parseInt(c);
                int z = Integer.parseInt(CurrentPlan.vehicle_count);
                totalCount = y + z;
                float s = totalCount * Float.parseFloat(CurrentPlan.unit_amount);
                // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale is.
                paid_amount = String.format(Locale.ENGLISH, "%.2f", s);
            }catch (Exception e){
                Toast.makeText(UpdateSubscription.this, R.string.please_check_unit_count, Toast.LENGTH_SHORT).show();
                return;
            }

            progress_dialog.show();
            String URL = "https://payments.example/stripe/examples/updatecount.php";
            StringRequest stringRequestHVI1 = new StringRequest(Request.Method.POST,
                    URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // response holds the start and next date separated by '-'
                                String[] a = response.split("\\-");
                                String start = a[0];
                                String next = a[1];
                                // The progress dialog is left showing here; the second request's
                                // callbacks dismiss it.
                                UpdateSubscription.this.updateSubscriptionCount(start , next);
                            } catch (Exception e) {
                                progress_dialog.dismiss();
                                UpdateSubscription.this.onFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error on this first call only dismisses the dialog and shows no
                    // message.
                    progress_dialog.dismiss();

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("subscriptionID", CurrentPlan.subscriptionID);
                    params.put("vehicle_count", totalCount+"");
                    return params;
                }
            };

            // Sets a 10-second timeout and keeps Volley's default retry count and backoff
            // multiplier.
            stringRequestHVI1.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequestHVI1);
        }

    }


    /**
     * Second step of the update, called only from the first request's success path. It recomputes
     * totalCount from the count field and keeps the previous value if parsing fails. It then posts
     * the totals and the two dates, and either callback dismisses the progress dialog.
     */
    public void updateSubscriptionCount(String startDate , String endDate){
        String c=count.getText().toString();
        try {
            int y = Integer.parseInt(c);
            int z = Integer.parseInt(CurrentPlan.vehicle_count);
            totalCount = y+z;

        }catch (Exception e){}


        StringRequest stringRequestHVI1 = new StringRequest(Request.Method.POST,
                "https://api.example/hvimv01_subscription.asmx/updateSubscriptionCount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_dialog.dismiss();
                        // The response body is not inspected; any successful reply shows the
                        // success dialog.
                        UpdateSubscription.this.onSuccess(getString(R.string.subscription_updated));

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
                UpdateSubscription.this.onFailed();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email );
                params.put("count", ""+totalCount);
                params.put("unit_amount", ""+CurrentPlan.unit_amount);
                // paid_amount is the value updateCount computed before sending the first request.
                params.put("paid_amount", ""+paid_amount);
                params.put("start_date", ""+startDate);
                params.put("next_date", ""+endDate);

                return params;
            }
        };

        stringRequestHVI1.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequestHVI1);
    }


    /**
     * Shows the given message. OK closes the screen.
     */
    private void onSuccess(String message) {
        MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(UpdateSubscription.this);
        bulid.setMessage(message);
        bulid.setIcon(R.drawable.ic_success_alert);

        bulid.setTitle(R.string.success);
        bulid.setPositiveButton(UpdateSubscription.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        bulid.show();
    }


    /**
     * Offers OK, which closes the screen, or a contact option that closes it and opens ContactUs.
     */
    private void onFailed() {
        MaterialAlertDialogBuilder bulid = new MaterialAlertDialogBuilder(UpdateSubscription.this);
        bulid.setMessage(R.string.subscription_not_updated);
        bulid.setIcon(R.drawable.ic_failed_alert);

        bulid.setTitle(R.string.failed);
        bulid.setPositiveButton(UpdateSubscription.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        bulid.setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
                // finish() only marks the activity to close, so the startActivity call that
                // follows still runs.
                startActivity(new Intent(UpdateSubscription.this , ContactUs.class));
            }
        });
        bulid.show();


    }


    /**
     * Builds the shared progress dialog once. setCancelable(false) keeps it from being dismissed
     * with the back button while a request is in flight.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.processing_request));
        progress_dialog.setCancelable(false);

        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The action bar's home arrow, enabled in onCreate, closes the screen.
            case android.R.id.home:
                finish();
                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was started; stopping it halts its dispatchers when
        // the screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }



}
