/*
 * Final sign-up screen for the email and Google flows: it checks the country and, for the United
 * States or Canada, a contact number, then posts the login to the server. Only after that request
 * returns a response does it store session values in SharedValue, open MainActivity and seed local
 * data. The seeded data is a sample asset, default settings (which also post zeroed counters to
 * the server) and a user profile built from the chips chosen earlier. For sources other than
 * email, a Firebase account is also created with a random six-digit password. Each network call
 * runs on its own Volley queue, which stops after its one request finishes.
 */
package com.sylanex.ifactory.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.database.SettingDB;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.database.VehicleDB;
import com.sylanex.ifactory.model.Amrit_Setting;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.vehicle.Amrit_Asset;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;

public class ContactNumber extends BaseActivity {
    /**
     * workemail is hidden for the Email and Google sources; et1 holds the contact number that is
     * checked on submit and later stored in the profile.
     */
    EditText workemail, et1;
    private SharedValue shared;
    CheckBox chk1, chk2, chk3, chk4, chk5;
    /**
     * looking_for is never changed in this class and is copied into the profile as it is;
     * signupEmail is the account id used for the login, the messaging topic, the settings and the
     * sample data.
     */
    String looking_for = "", signupEmail;
    private FirebaseAuth auth;
    /**
     * Source selects the flow; only "email" and "google", compared ignoring case, lead to a server
     * request.
     */
    String Source;
    Spinner sp_country;

    private ProgressDialog progress_dialog;
    NetworkCheck networkCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_number);
        networkCheck = new NetworkCheck(this);
        // The progress dialog must exist before the click handler can show or dismiss it, so it is
        // built before the listener is attached.
        progressStuff();
        shared = new SharedValue(this);

        Source = getIntent().getStringExtra("source");
        signupEmail = getIntent().getStringExtra("email");
        auth = FirebaseAuth.getInstance();

        Button btn2 = findViewById(R.id.btn2);
        workemail = findViewById(R.id.workemail);
        sp_country = findViewById(R.id.sp_country);
        et1 = findViewById(R.id.et1);
        chk1 = findViewById(R.id.chk1);
        chk2 = findViewById(R.id.chk2);
        chk3 = findViewById(R.id.chk3);
        chk4 = findViewById(R.id.chk4);
        chk5 = findViewById(R.id.chk5);
        // Email and Google sign-ups already have an address, so the work-email field is hidden and
        // the submit button is shown.
        if (Source.equalsIgnoreCase("Email") || Source.equalsIgnoreCase("Google")) {
            workemail.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
        }

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkCheck.isNetworkAvailable()) {
                    // Spinner position 0 is treated as a prompt rather than a country, so the user
                    // must change it before continuing.
                    if (sp_country.getSelectedItemPosition() == 0) {
                        alertDialog(getString(R.string.select) + " " + getString(R.string.country));
                    } else {
                        String country = sp_country.getSelectedItem().toString();
                        // Only these two exact country strings make the contact number mandatory;
                        // for other countries an empty or short number is accepted and stored as
                        // typed. With United States selected, "5551234" (7 characters) fails the
                        // length check, while "55512345" passes.
                        if (country.equals("United States") || country.equals("Canada")) {
                            String contact = et1.getText().toString();
                            if (contact.isEmpty()) {
                                alertDialog(getString(R.string.please_enter_contact_number));
                                return;
                            } else if (contact.length() < 8) {
                                alertDialog(getString(R.string.please_enter_valid_contact_number));
                                return;
                            }
                        }
                        // The dialog cannot be cancelled by the user; it is dismissed only by the
                        // response or error listener of the request started in insertLogin.
                        progress_dialog.show();
                        if (Source.equalsIgnoreCase("email")) {
                            insertLogin(signupEmail, "Email Android");

                        } else if (Source.equalsIgnoreCase("google")) {
                            insertLogin(signupEmail, "Google Android");
                        }
                    }
                } else {
                    alertDialog(getString(R.string.network_toast));
                    progress_dialog.dismiss();
                }
            }
        });
    }


    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);
        progress_dialog.setMessage(getString(R.string.signin));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    /**
     * Registers the account with the server and, for sources other than email, with Firebase Auth.
     * The local seeding waits for the server response. The Firebase call starts right after the
     * request is queued and does not wait for the response.
     */
    private void insertLogin(String id, String system_flag) {
        final String email = id;
        SharedValue shared = new SharedValue(this);
        // The USD default here matches the currency written into the settings row by
        // defaultSetting.
        shared.setValue("currency_code", "USD");//default USD dollar
        final String name = getIntent().getStringExtra("name");
        SecureRandom r = new SecureRandom();
        // nextInt(1000000) gives 0 to 999999, and %06d pads the value to six digits, so 4217
        // becomes "004217". Email sign-ups replace this with the password they entered, and s1
        // itself is what Firebase receives below.
        int m = r.nextInt(1000000);
        String s1 = String.format("%06d", m);


        String password = s1;
        if (Source.equalsIgnoreCase("email")) {
            password = getIntent().getStringExtra("password");
        }

        final String finalPassword = password;
        // The response body is never examined: any successful response runs the sign-in steps
        // below, and only a Volley error leaves the user on this screen.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/service_main.asmx/insertLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
                {
                    try {
                        String uid = email.replaceAll("[@.]", "");
                        //Subscribe to the user's topic
                        FirebaseMessaging.getInstance().subscribeToTopic("" + uid)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                    }
                                });
                    } catch (Exception e) {
                    }
                    // These SharedValue entries record the signed-in account and its flags before
                    // MainActivity starts, so that screen can read them.
                    shared.setValue("account_id", email);
                    shared.setValue("admin", "admin");
                    shared.setBoolean("skipLogin", true);
                    shared.setValue("admin_blocked", "No");
                    shared.setValue("logout", "logout");
                    // finish removes this screen before MainActivity starts, so going back from
                    // MainActivity does not return to it.
                    finish();
                    Intent intent = new Intent(ContactNumber.this, MainActivity.class);
                    intent.putExtra("inspector", name);
                    intent.putExtra("login", "sign_up");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    progress_dialog.dismiss();
                    // These writes run in the same callback after startActivity; insertUserProfile
                    // still reads this activity's spinner and contact field, which hold the
                    // submitted values.
                    insertSampleRecord(email);
                    defaultSetting(email);
                    insertUserProfile(email);
                }
            }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a timeout or HTTP failure nothing is stored locally, and the user stays on
                // this screen and can submit again.
                progress_dialog.dismiss();
                alertDialog(getString(R.string.network_toast));
            }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // id and account_id both carry the email, and vehicle_count matches the "NA" later
                // stored in the profile.
                params.put("id", email);
                params.put("password", finalPassword);
                params.put("vehicle_count", "NA");
                params.put("blocked", "No");
                params.put("account_id", email);
                return params;
            }
        };
        // Each attempt waits up to 10000 ms; Volley's default retry count and backoff multiplier
        // apply.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = newOneShotQueue();
        requestQueue.add(sr);

        // Email sign-ups are not created in Firebase here. Other sources get an account with the
        // random six-digit password, and the completion result is not checked.
        if (!Source.equalsIgnoreCase("email")) {

            try {
                auth.createUserWithEmailAndPassword(email, s1)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the local profile from the spinner, the contact field, the stored language (default
     * "en") and the name, role and industry extras forwarded from ChipsActivity; role goes to
     * custom2 and industry to custom1.
     */
    private void insertUserProfile(final String id) {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The network's ISO country code becomes the profile location.
        String countryCodeValue = tm.getNetworkCountryIso();

        String user_country = sp_country.getSelectedItem().toString();
        String user_contact = et1.getText().toString();

        String user_prefix = shared.getValue("language", "en");
        String name = getIntent().getStringExtra("name");
        String role = getIntent().getStringExtra("role");
        String industry = getIntent().getStringExtra("industry");

        Amrit_UserProfile profile = new Amrit_UserProfile();
        profile.setmId("" + id);
        profile.setPrefix(user_prefix);
        profile.setLocation(countryCodeValue);
        profile.setInspector_name(name);
        profile.setCompany_name("");
        profile.setCompany_address("");
        profile.setCountry(countryCodeValue);
        profile.setVehicle_count("NA");
        profile.setLooking_for(looking_for);
        profile.setDefault_type("1,2,3");
        profile.setBusiness_type("iFactoty");
        // This second setCountry call replaces the network code set above, so the stored country
        // is the spinner's text.
        profile.setCountry(user_country);
        profile.setCustom2("" + role);
        profile.setCustom1("" + industry);
        profile.setContact("" + user_contact);
        // java.time.Clock exists only from API 26, so on older devices the timezone is not set
        // here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            profile.setTimezone("" + Clock.systemDefaultZone().getZone());
        }

        UserDB userdb = new UserDB(this);
        userdb.insert(profile);
    }

    //insert default setting for first time users
    private void defaultSetting(String userid) {
        // Every new account gets the same numbering: report, work-order, schedule and
        // purchase-order numbers start at 1000 with fixed prefixes, tax is 10, and the
        // notification email is the account id.
        Amrit_Setting setting = new Amrit_Setting();
        setting.setmId(userid);
        setting.setReport_prefix("HVI");
        setting.setReport_start_no("1000");
        setting.setWo_prefix("WO");
        setting.setWo_start_no("1000");
        setting.setSc_prefix("SCH");
        setting.setSc_start_no("1000");
        setting.setNotification_email(userid);
        setting.setLogo("https://app.example/upload/logo/heavylogo.png");
        setting.setFuel_alert_flag("30");
        setting.setFuel_source_flag("1");
        setting.setCurrency("USD");
        setting.setLocation_flag("0");
        setting.setNote_flag("0");
        setting.setImage_flag("0");
        setting.setTax("10");
        setting.setTax_on_parts("0");
        setting.setTax_on_labor("0");
        setting.setTax_on_other("0");

        //Purchase Order
        setting.setPo_prefix("PO");
        setting.setPo_start_no("1000");
        setting.setPo_pre_approved_limit("0");

        //PDF Report Default Setting
        setting.setReport_header(getString(R.string.reportTitle));
        setting.setFooter_left(getString(R.string.jrs_innovation));
        setting.setFooter_right(getString(R.string.www_jrsinnovation_com));

        SettingDB settingdb = new SettingDB(this);
        settingdb.insert(setting);
        // The server counters are set up only after the local settings row has been written.
        setIndex(userid);
    }

    /**
     * Creates a fresh queue for each request. Its listener stops the queue once that request
     * finishes, whether it succeeded or failed, so each queue serves exactly one request and its
     * threads do not keep running.
     */
    private RequestQueue newOneShotQueue() {
        final RequestQueue queue = Volley.newRequestQueue(ContactNumber.this);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        return queue;
    }

    //set index after signup
    private void setIndex(String id) {
        final String userid = id;

        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/service_main.asmx/insert_index", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", userid);
                params.put("daily", "0");
                params.put("inspection", "0");
                params.put("workorder", "0");
                params.put("schedule", "0");
                params.put("po", "0");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = newOneShotQueue();
        requestQueue.add(sr);
    }

    /**
     * Inserts one placeholder asset owned by the new account. Its purchase and created dates are
     * both set to the current value from SharedValue.getDateTime, and the odometer unit comes from
     * the localized miles string.
     */
    public void insertSampleRecord(String id) {
        String dt = shared.getDateTime();
        String user_id = "" + id;
        Amrit_Asset asset = new Amrit_Asset();
        asset.setAccount_id(user_id);
        asset.setAsset_name("Sample Name");
        asset.setOdometer("1025");
        asset.setOdometer_unit(getString(R.string.miles));
        asset.setAsset_number("NO63850237");
        asset.setAsset_code("326F");
        asset.setStatus("1");
        asset.setAsset_value("150000");
        asset.setPurchase_date("" + dt);
        asset.setArchive("0");
        asset.setGps_inspection_flag("1");
        asset.setCreated_date("" + dt);
        asset.setCreated_by(user_id);
        VehicleDB vdb = new VehicleDB(this);
        vdb.insert(asset);

    }
}
