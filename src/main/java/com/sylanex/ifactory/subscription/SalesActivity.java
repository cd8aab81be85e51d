/*
 * Collects a sales enquiry made of a name, a country code plus contact number, an email and a
 * company. Once every field passes validation, it submits the enquiry two ways: sendMail sends a
 * Volley POST to the sales alert endpoint, and a background AsyncTask inserts a JrsDemoSetup row
 * into the mobile service table. A progress dialog is shown while the insert runs. On success the
 * fields are cleared and a thank-you dialog appears; on failure the exception text is shown in a
 * toast. The screen also offers an email link and a live chat button, and the Volley queue it
 * creates on first send is stopped in onDestroy.
 */
package com.sylanex.ifactory.subscription;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.AzureClient;
import com.sylanex.ifactory.helps_support.JrsDemoSetup;
import com.sylanex.ifactory.util.BaseActivity;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.zoho.livechat.android.ZohoLiveChat;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class SalesActivity extends BaseActivity {

    private EditText etcontact, etCompany;
    private Button btsend;
    private EditText etname;
    private EditText etEmail;
    private MaterialAlertDialogBuilder dialogBuilder;
    /**
     * Table client from AzureClient; it stays null if building it throws MalformedURLException.
     * The insert task then fails inside its try block, and the error is shown as a toast.
     */
    private MobileServiceClient mClient;
    /**
     * Built once in progressStuff and not cancelable, so the user cannot dismiss it while the
     * insert is running.
     */
    private ProgressDialog progress;
    /**
     * Holds the selected country code; it stays null until the spinner reports a selection.
     */
    private String selectedCountryCode;
    TextView email,web1,web2;
    private TextInputLayout ilname,ilcontat,ilemail,ilCompany;
    private ArrayAdapter<String> countryCodeAdapter;
    private Spinner countrycode;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        etcontact = findViewById(R.id.etcontact);
        btsend = findViewById(R.id.btsend);
        etname = findViewById(R.id.etname);
        etEmail = findViewById(R.id.etEmail);
        etCompany = findViewById(R.id.etCompany);
        email=findViewById(R.id.email);
        web1=findViewById(R.id.web1);
        web2=findViewById(R.id.web2);

        // Opens a chooser of email apps addressed to the contact address, with the app name as
        // subject. ACTION_SENDTO with a mailto URI limits the choice to mail handlers.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@company.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(email, getString(R.string.ChooseEmail)));
            }
        });

        Button btnChat = findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the live chat window and makes the conversation visible.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });

        ilcontat = findViewById(R.id.ilcontat);
        ilemail = findViewById(R.id.ilemail);
        ilCompany = findViewById(R.id.ilCompany);
        ilname = findViewById(R.id.ilname);
        countrycode = findViewById(R.id.countrycode);

        dialogBuilder = new MaterialAlertDialogBuilder(this);

        // A failure here is only printed; the screen still loads, and the problem surfaces later
        // as an error toast when a submit is attempted.
        try {
            mClient = new AzureClient(this).getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        progressStuff();

        // The spinner lists the countrycode string array; the toString of the selected entry is
        // what gets stored.
        String[] allcodes = getResources().getStringArray(R.array.countrycode);
        countryCodeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, allcodes);
        countryCodeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrycode.setAdapter(countryCodeAdapter);
        countrycode.setPrompt(getString(R.string.countryCode));
        // Until this listener reports a selection, selectedCountryCode is null, and the contact
        // built on send then starts with the text null.
        countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                selectedCountryCode = item.toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        btsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The master email is read at click time from the "ifactory" preferences and is
                // null when none is saved. The "" prefix used below turns that into the text
                // "null" on the row.
                SharedPreferences shrd=getSharedPreferences("ifactory",MODE_PRIVATE);
                final String master_email=shrd.getString("userEmail",null);


                final String name = etname.getText().toString();
                // Joins the selected code and the typed number with one space. For example, entry
                // "X" and number "123" give "X 123".
                final String contact = selectedCountryCode +" "+ etcontact.getText().toString();
                final String  email=etEmail.getText().toString();
                final String company=etCompany.getText().toString();

                // Checks run in field order and stop at the first empty one. Only that field gets
                // an error and focus; fields after it keep whatever error state they had before.
                if (!validatename(name)) {
                    return;
                }
                else if (!validateEmail(email)) {
                    return;
                }
                else if (!validateCompany(company)) {
                    return;
                }
                // The number field alone is checked; the country code prefix is never empty
                else if (!validatecontact(etcontact.getText().toString())) {
                    return;
                }

                final JrsDemoSetup item = new JrsDemoSetup();
                item.setUser_name(""+name);
                item.setUser_email(""+master_email);
                item.setUser_contact(""+contact);
                item.setApp_name("ifactory "+getString(R.string.app_version));
                item.setDate(""+email);
                item.setTime(""+contact);

                // The alert POST is queued before the insert starts and runs independently; its
                // result has no effect on the dialog or toast below.
                sendMail(master_email,name,email,contact,company);


                @SuppressLint("StaticFieldLeak")
                AsyncTask<Void, Void, Void> AddItemTask = new AsyncTask<Void, Void, Void>() {
                    // Set on the worker thread in doInBackground and read in onPostExecute, which
                    // AsyncTask runs on the main thread after the background work finishes.
                    private Exception error;

                    @Override
                    protected void onPreExecute() {
                        //noinspection ConstantConditions
                        if (progress != null)
                            progress.show();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        //noinspection ConstantConditions
                        if (progress != null) {
                            //noinspection ConstantConditions
                            progress.dismiss();
                            // On failure the entered values are kept so the user can submit again;
                            // only a successful insert clears the fields and shows the thank-you
                            // dialog.
                            if (error != null) {
                                Toast.makeText(SalesActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            etname.setText("");
                            etcontact.setText("");
                            etEmail.setText("");
                            etCompany.setText("");
                            dialogBuilder.setTitle(R.string.thankyou);
                            dialogBuilder.setMessage(R.string.getBackToYou);
                            // The builder is a field reused for every successful submit, so the
                            // title, message and button are set again each time before show.
                            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.show();
                        }
                    }

                    @Override
                    protected Void doInBackground(final Void... params) {
                        try {
                            // get() blocks this worker thread until the insert completes or
                            // throws. Any exception, including one caused by a null client, is
                            // kept in error for onPostExecute.
                            mClient.getTable(JrsDemoSetup.class).insert(item).get();
                            SalesActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (final Exception e) {
                            Log.e("Avd", "insert failed", e);
                            error = e;
                        }
                        return null;
                    }
                };

                // Uses the thread pool executor instead of the default serial one, so this insert
                // can run in parallel with other AsyncTasks.
                AddItemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });



    }


    /**
     * Posts the enquiry fields and the master email to the sales alert endpoint, with a 10 second
     * timeout and Volley's default retries. The response and any error message are only logged.
     */
    private void sendMail(final String userEmail, final String name, final String email, final String contact, final String company) {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://backend.example/notification/sales_alert.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Avd",""+response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Avd",""+error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("master_email",userEmail);
                map.put("name",name);
                map.put("email",email);
                map.put("contact",contact);
                map.put("company",company);
                return map;
            }
        };

        stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One request queue is created on the first send and reused afterwards.
        if (requestQueue == null)
            requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Each validator treats an all-whitespace value as empty. For an empty value it sets the
     * required error on its input layout, moves focus to the field and returns false; otherwise it
     * clears the error and returns true.
     */
    private boolean validatename(String etnam) {
        if (etnam.trim().isEmpty()) {
            ilname.setError(getString(R.string.required));
            etname.requestFocus();
            return false;
        } else {
            ilname.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail(String email) {
        if (email.trim().isEmpty()) {
            ilemail.setError(getString(R.string.required));
            etEmail.requestFocus();
            return false;
        } else {
            ilemail.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateCompany(String company) {
        if (company.trim().isEmpty()) {
            ilCompany.setError(getString(R.string.required));
            etCompany.requestFocus();
            return false;
        } else {
            ilCompany.setErrorEnabled(false);
        }

        return true;
    }



    private boolean validatecontact(String ettex) {
        if (ettex.trim().isEmpty() ) {
            ilcontat.setError(getString(R.string.required));
            etcontact.requestFocus();
            return false;
        }
        else {
            ilcontat.setErrorEnabled(false);
        }

        return true;
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue only if a send created it; once its dispatchers stop, requests still
        // queued are left unprocessed.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private void progressStuff() {
        // A spinner-style dialog with the progress message; it is shown and dismissed only by the
        // insert task.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.progress));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
