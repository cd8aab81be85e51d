/*
 * Shows the signed-in user's current subscription, fetched from a web service by POSTing the email
 * stored in SharedValue. onCreate resets the shared static plan fields, binds the views and
 * buttons, and builds the progress dialog before starting getCurrentPlan, which needs that dialog
 * to exist. The first JSON object of the response fills the static fields, writes count, status
 * and payload into SharedValue, and decides which buttons and labels appear. The pro, cancel and
 * update buttons each open another screen with request code 201, and any result coming back
 * triggers a fresh fetch.
 */
package com.sylanex.ifactory.subscription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.account.Account;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.SharedValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrentPlan extends BaseActivity {
    ProgressDialog progress_dialog;
    TextView canceled;

    Button btn_pro;
    Button btn_trial;
    Button btn_cancel;
    Button btn_update_plan;

    TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;

    /**
     * These statics are filled from the server response and, being public static, are readable
     * from any class and outlive this instance; onCreate resets most of them, but currency and
     * subsMethod keep the last fetched value.
     */
    public static String plan_name =  "null";
    public static String unit_amount =  "0.00";
    public static String paid_amount =  "0.00";
    public static String vehicle_count = "0";
    static String currency="USD";

    //Stripe Stuff
    public static String subsMethod="Stripe";
    public static String customerID="null";
    public static String subscriptionID ="null";
    public static String planID="null";

    /**
     * Created lazily on the first fetch and reused for every refetch; onDestroy stops it.
     */
    private RequestQueue rQueue;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_current);

        // Clears values left by an earlier instance so an empty or failed fetch doesn't leave old
        // plan data in these fields; vehicle_count becomes "null" here rather than its declared
        // "0".
        customerID="null";
        subscriptionID="null";
        planID="null";
        vehicle_count="null";
        plan_name="null";
        unit_amount="0.00";
        paid_amount="0.00";

        tv1=(TextView)findViewById(R.id.tv1);
        tv2=(TextView)findViewById(R.id.tv2);
        tv3=(TextView)findViewById(R.id.tv3);
        tv4=(TextView)findViewById(R.id.tv4);
        tv5=(TextView)findViewById(R.id.tv5);
        tv6=(TextView)findViewById(R.id.tv6);
        tv7=(TextView)findViewById(R.id.tv7);
        tv8=(TextView)findViewById(R.id.tv8);

        canceled=(TextView)findViewById(R.id.canceled);

        btn_pro=(Button)findViewById(R.id.btn_pro);
        btn_trial=(Button)findViewById(R.id.btn_trial);
        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        btn_update_plan=(Button)findViewById(R.id.btn_update_plan);

        // Enables the up arrow, whose click is routed through onOptionsItemSelected to
        // onBackPressed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        btn_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CurrentPlan.this, FlexiPlan.class);
                // Request code 201 is shared by all three launches; onActivityResult ignores it
                // and refetches anyway.
                startActivityForResult(intent,201);
            }
        });
        btn_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CurrentPlan.this, CancelSubscription.class);
                startActivityForResult(intent,201);
            }
        });
        btn_update_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CurrentPlan.this, UpdateSubscription.class);
                startActivityForResult(intent,201);
            }
        });

        // Order matters: getCurrentPlan calls progress_dialog.show(), so the dialog must be built
        // first, otherwise the try/catch there swallows the NullPointerException and no dialog
        // appears.
        progressStuff();
        getCurrentPlan();
    }

    private void getCurrentPlan(){
        // A failure to show the dialog is ignored so the request still goes out.
        try{progress_dialog.show();}catch (Exception ex){}
        // Falls back to the literal "null" when no email is stored, and that string is then posted
        // as the user.
        final String email= new SharedValue(this).getValue("userEmail","null");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://subscriptions-api.example/hvimv01_subscription.asmx/getSubscription",
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes even when the body isn't valid
                // JSON.
                try {progress_dialog.dismiss();}catch (Exception ex) {}
                JSONArray js=null;
                // A body that isn't a JSON array leaves js null, which goes to the same branch as
                // an empty array.
                try {
                    js=new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedValue sv= new SharedValue(CurrentPlan.this);
                // Only element 0 is read and any further elements are ignored. Each key below must
                // be present, because getString throws JSONException on a missing one and the
                // catch then skips all remaining UI updates.
                if (js!=null&&js.length()>0){
                    try {
                        // unit_count is kept twice: as an int for SharedValue's "vehiclecount" and
                        // as text in vehicle_count for display.
                        int count=Integer.parseInt(js.getJSONObject(0).getString("unit_count"));
                        plan_name=js.getJSONObject(0).getString("plan_name");
                        vehicle_count=js.getJSONObject(0).getString("unit_count");
                        unit_amount=js.getJSONObject(0).getString("unit_amount");
                        String paidAmount=js.getJSONObject(0).getString("paid_amount");
                        currency=js.getJSONObject(0).getString("currency");
                        String recurring=js.getJSONObject(0).getString("recurring");
                        String start_date=js.getJSONObject(0).getString("start_date");
                        String next_date=js.getJSONObject(0).getString("next_date");
                        customerID = js.getJSONObject(0).getString("customer_id");
                        subscriptionID = js.getJSONObject(0).getString("subs_id");
                        planID = js.getJSONObject(0).getString("plan_id");
                        subsMethod = js.getJSONObject(0).getString("subs_method");
                        String status = js.getJSONObject(0).getString("status");
                        String payload = js.getJSONObject(0).getString("payload");

                        // Persisted in SharedValue so the values outlive this activity; status is
                        // overwritten with "New" when no plan is returned.
                        sv.setInt("vehiclecount",count);
                        sv.setValue("status",status);
                        sv.setValue("payload",payload);

                        // Inactive and Cancelled are treated the same: no cancel or update
                        // actions, the canceled label shown, and status text in red. Any other
                        // status, including unexpected values, shows both actions and green text.
                        // Matching ignores case, so "CANCELLED" also matches.
                        if (status.equalsIgnoreCase("Inactive")){
                            btn_cancel.setVisibility(View.GONE);
                            btn_update_plan.setVisibility(View.GONE);
                            canceled.setVisibility(View.VISIBLE);
                            tv8.setTextColor(Color.RED);
                        }else if (status.equalsIgnoreCase("Cancelled")){
                            btn_cancel.setVisibility(View.GONE);
                            btn_update_plan.setVisibility(View.GONE);
                            canceled.setVisibility(View.VISIBLE);
                            tv8.setTextColor(Color.RED);
                        }else{
                            tv8.setTextColor(getResources().getColor(R.color.darkgreen));
                            btn_cancel.setVisibility(View.VISIBLE);
                            btn_update_plan.setVisibility(View.VISIBLE);
                            canceled.setVisibility(View.GONE);
                        }

                        // These lookups return the same views bound in onCreate; tv8 is not looked
                        // up again and keeps its onCreate binding.
                        tv1=(TextView)findViewById(R.id.tv1);
                        tv2=(TextView)findViewById(R.id.tv2);
                        tv3=(TextView)findViewById(R.id.tv3);
                        tv4=(TextView)findViewById(R.id.tv4);
                        tv5=(TextView)findViewById(R.id.tv5);
                        tv6=(TextView)findViewById(R.id.tv6);
                        tv7=(TextView)findViewById(R.id.tv7);

                        tv1.setText(plan_name);
                        tv2.setText(vehicle_count+" "+getString(R.string.units1));

                        // The per-unit price line appears only when currency is exactly "USD"
                        // (case-sensitive); otherwise tv3 is hidden and nothing in this class
                        // makes it visible again.
                        if(currency.equals("USD")) {
                            tv3.setText(unit_amount + " /"+ getString(R.string.units1)+ getString(R.string.per_month));
                        }else{
                            tv3.setVisibility(View.GONE);
                        }
                        // Only the exact value "Yearly" selects the yearly suffix; anything else,
                        // including "yearly", gets the monthly one.
                        if (recurring.equals("Yearly")){
                            tv4.setText(paidAmount+" "+getString(R.string.peryear));
                        }else{
                            tv4.setText(paidAmount+" "+getString(R.string.permonth));
                        }

                        // Dates arrive as Unix seconds; getDate shows "Nil" for any value it can't
                        // parse.
                        tv6.setText(getDate(start_date));
                        tv7.setText(getDate(next_date));

                        // A status outside these three leaves tv8's earlier text unchanged.
                        if (status.equalsIgnoreCase("Active")){
                            tv8.setText(R.string.active);
                        }else if (status.equalsIgnoreCase("Inactive")){
                            tv8.setText(R.string.inactive);
                        }else if (status.equalsIgnoreCase("Cancelled")){
                            tv8.setText(R.string.cancelled);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // No plan (empty array or unparsable body): hide both actions and the label,
                    // and record status "New".
                    btn_cancel.setVisibility(View.GONE);
                    btn_update_plan.setVisibility(View.GONE);
                    canceled.setVisibility(View.GONE);

                    sv.setValue("status","New");
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is closed; the screen keeps what it showed
                // and SharedValue is not updated.
                try {progress_dialog.dismiss();}catch (Exception ex) {}
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                // Sent as a form field named user.
                params.put("user",email);
                return params;
            }
        };
        // 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (rQueue == null) rQueue = Volley.newRequestQueue(this);
        rQueue.add(stringRequest);
    }
    @Override protected void onDestroy() {
        // Stops the queue's dispatch threads so no queued request is processed after the activity
        // is gone.
        if (rQueue != null) rQueue.stop();
        super.onDestroy();
    }
    /**
     * Converts a Unix-seconds string to dd-MMM-yyyy text. Surrounding spaces are trimmed, and
     * null, empty or non-numeric input lands in the catch and returns "Nil". Example: " 60 " trims
     * to 60, which becomes 60000 ms on the calendar.
     */
    private String getDate(String ts){
        String date="Nil";

        try{
            String timestamp="" + ts.trim();
            long timest=Long.parseLong(timestamp);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // Seconds to the milliseconds Calendar expects.
            cal.setTimeInMillis(timest * 1000L);
            date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        }catch (Exception ex){

        }
        return date;
    }
    /**
     * Runs for every returning child whatever the request or result code, so the plan is refetched
     * even when the user backed out without changes.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCurrentPlan();
    }
    /**
     * Instead of just popping the stack, finishes and opens Account with CLEAR_TOP, which clears
     * the activities above an Account instance already in the task.
     */
    @Override public void onBackPressed() {
        this.finish();
        Intent intent = new Intent(this, Account.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * The up arrow takes the same path as the back key.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) { switch (item.getItemId()) { case android.R.id.home: onBackPressed(); return true; } return super.onOptionsItemSelected(item); }

    /**
     * Must run before getCurrentPlan. It builds a non-cancelable dialog that blocks input until
     * the fetch returns or fails.
     */
    private void progressStuff(){
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.getting_plan));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }
}
