/*
 * Shows the payment-method screen for the plan held in the static fields of CurrentPlan, and lets
 * the user pay by card or through a web checkout page. onCreate reads the stored email and
 * currency code and fills the plan summary. It hides the second option and its lty view when the
 * currency is GBP or EURO, or when FlexiPlan.plan_type is "2". Whether CurrentPlan.customerID is
 * the text "null" decides both the free-period wording on screen and which checkout page paypalPay
 * opens. Each button click also posts a click event through sendMail, which shares one static
 * Volley queue.
 */
package com.sylanex.ifactory.subscription;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.wallet.PaymentsClient;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

public class PaymenyMethod extends BaseActivity {

    private final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;
    /**
     * Static, so one queue outlives each instance of this screen; sendMail creates it lazily on
     * first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Stored email from SharedValue; it holds the literal text "null" when no value is saved, and
     * that text is then put as it is into the checkout URL.
     */
    String email;
    private PaymentsClient mPaymentsClient;
    LinearLayout pay1;
    LinearLayout pay2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        SharedValue sharedValue = new SharedValue(this);
        email = sharedValue.getValue("userEmail", "null");
        pay1 = findViewById(R.id.pay1);
        pay2 = findViewById(R.id.pay2);
        View lty = findViewById(R.id.lty);
        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card screen is started before the click event is queued; the request runs
                // asynchronously, so this order does not delay navigation.
                Intent intent = new Intent(PaymenyMethod.this, CardPayActivity.class);
                startActivity(intent);
                sendMail("Clicked card button","Payment method screen");
            }
        });

        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail("Clicked paypal button","Payment method screen");
                paypalPay();
            }
        });


        // Any code other than GBP or EURO, including the "EN" default when nothing is stored,
        // falls to the dollar branch and keeps the second option visible.
        String currencyCode = sharedValue.getValue("currency_code","EN");
        TextView tv_free = findViewById(R.id.tv_free);

        if(currencyCode.equals("GBP")){
            tv_free.setText("£0.00");
            pay2.setVisibility(View.GONE);
            lty.setVisibility(View.GONE);

        }else if(currencyCode.equals("EURO")){
            tv_free.setText("€0.00");
            pay2.setVisibility(View.GONE);
            lty.setVisibility(View.GONE);
        }else {
            tv_free.setText("$0.00");
            // Only pay2 is reset here; lty keeps whatever visibility the layout gives it.
            pay2.setVisibility(View.VISIBLE);
        }


        TextView tv1=findViewById(R.id.tv1);
        TextView tv2=findViewById(R.id.tv2);
        TextView tv3=findViewById(R.id.tv3);
        TextView tv4=findViewById(R.id.tv4);
        TextView tv5=findViewById(R.id.tv5);
        TextView txtBill=findViewById(R.id.bill);
        RelativeLayout free=findViewById(R.id.free);

        // Prefixing "" turns a null field into the text "null" instead of passing null to setText.
        tv1.setText(""+CurrentPlan.plan_name);
        tv2.setText(""+CurrentPlan.vehicle_count);
        tv3.setText(CurrentPlan.unit_amount+" "+getString(R.string.permonth));

        // Plan type "2" is shown as a yearly charge and hides the second option. Because this
        // check runs after the currency check, it hides the option even for a dollar currency that
        // showed it above.
        if(FlexiPlan.plan_type.equals("2")){
            tv4.setText(CurrentPlan.paid_amount+getString(R.string.peryear));
            pay2.setVisibility(View.GONE);
            lty.setVisibility(View.GONE);
        }else {
            tv4.setText(CurrentPlan.paid_amount+getString(R.string.permonth));
        }


        // A customerID equal to "null" (compared case-insensitively as text) shows the free-period
        // box and a note that the paid amount will be charged later, and strikes through the
        // regular amount. Any other ID changes the bill label and hides the free box and note
        // instead.
        if(CurrentPlan.customerID.equalsIgnoreCase("null")){
            tv5.setText(getString(R.string.billingamount_currently)+" "+CurrentPlan.paid_amount+getString(R.string.will_be_charged));
            free.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv4.setPaintFlags(tv4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            txtBill.setText(R.string.billing_amount);
            free.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a click-tracking event with the stored email, the button label and the screen name.
     * The response body is ignored and failures are only logged. The email is read from the
     * "ifactory" preferences file and is null when none is saved.
     */
    private void sendMail(String button, final String screen) {
        SharedPreferences shrd=getSharedPreferences("ifactory",MODE_PRIVATE);
        final String userEmail=shrd.getString("userEmail",null);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/notification/check_click_event.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("avd2",""+error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> map=new HashMap<>();
                map.put("master_email",userEmail);
                map.put("button",button);
                map.put("screen",screen);
                return map;
            }
        };

        // Gives each attempt a 10 second timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One queue, made on first use, is shared by all click events.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the checkout URL from the stored email and the CurrentPlan name, vehicle count and
     * paid amount, and opens it in a Custom Tab coloured with colorAccent and with a share menu
     * item.
     */
    private void paypalPay(){
        String plan_name=CurrentPlan.plan_name;
        String vehicle_count=CurrentPlan.vehicle_count;
        String paid_amount=CurrentPlan.paid_amount;
        String url;

        if(CurrentPlan.customerID.equalsIgnoreCase("null")){
            url="https://backend.example/paypal.html?email="+email+"&plan="+plan_name+"&count="+vehicle_count+"&amount="+paid_amount;
        }else {
            url="https://backend.example/hvi.html?email="+email+"&plan="+plan_name+"&count="+vehicle_count+"&amount="+paid_amount;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.addDefaultShareMenuItem();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up arrow is routed through onBackPressed, so both paths close the screen
        // the same way.
        if (id == android.R.id.home) {
            onBackPressed();
            return  true;
        }
        return super.onOptionsItemSelected(item);

    }
}
