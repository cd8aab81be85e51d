/*
 * Lets the user pick a plan type from a radio group and opens FlexiPlan with the chosen button's
 * tag as the "type" extra. If nothing is chosen, it shows an alert dialog instead. After a choice
 * it also posts a click event whose button label ends with the device's country code and display
 * name. That event uses a request queue built for the single request and stopped when the request
 * completes or fails.
 */
package com.sylanex.ifactory.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SubscriptionTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subsription_type);
        final RadioGroup radio =  findViewById(R.id.radio);

        Button btnCheckPlan = findViewById(R.id.btn_check_plan);
        btnCheckPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectId = radio.getCheckedRadioButtonId();
                // RadioGroup returns -1 when no button is checked.
                if (selectId == -1){
                    alertDialog("Select plan type");
                }else {
                    RadioButton btn = findViewById(selectId);
                    // The tag, not the visible text, is passed to FlexiPlan. Every radio button in
                    // the group needs a tag, or the toString call here throws.
                    String tag = btn.getTag().toString();
                    String text = btn.getText().toString();
                    // Finishing first removes this screen from the back stack before the plan
                    // screen starts.
                    finish();
                    Intent intent = new Intent(SubscriptionTypeActivity.this,FlexiPlan.class);
                    intent.putExtra("type",tag);
                    startActivity(intent);
                    // The visible label is reported here, not the tag, after navigation has
                    // already been started.
                    sendMail(text, "Subscription type screen");
                }
            }
        });
    }

    private void sendMail(String button, final String screen) {
        // The locale comes from the system configuration, not this app's resources, so it follows
        // the device setting. For example, country "GB" with display name "United Kingdom" gives
        // "GB-United Kingdom"; a locale with no country gives "-".
        LocaleListCompat localeList = ConfigurationCompat
                .getLocales(Resources.getSystem().getConfiguration());
        Locale locale = localeList.get(0);
        String countryCode = locale.getCountry();
        String name = locale.getDisplayCountry();
        final String country = countryCode+"-"+name;


        SharedPreferences shrd=getSharedPreferences("ifactory",MODE_PRIVATE);
        final String userEmail=shrd.getString("userEmail",null);

        // A new queue for each call. Both listeners stop it after the single request finishes, so
        // its dispatcher threads do not keep running.
        final RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/notification/check_click_event.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("avd2",""+error.getMessage());
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> map=new HashMap<>();
                map.put("master_email",userEmail);
                // For example, label "Monthly" and country "GB-United Kingdom" are sent as
                // "Monthly - GB-United Kingdom".
                map.put("button",button+" - "+country);
                map.put("screen",screen);
                return map;
            }
        };

        stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }


    /**
     * Shows an alert with the given message, the alert title and a failure icon; its OK button
     * only dismisses it.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder alertDialogBuilder= new MaterialAlertDialogBuilder(SubscriptionTypeActivity.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
}
