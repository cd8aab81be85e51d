/*
 * Shows the subscription plan cards, takes a vehicle count, prices the chosen plan and opens the
 * payment screen. On creation it reads the stored email, status and currency code, and sets the
 * currency symbols and starting prices. A toggle switches the static plan_type and rewrites the
 * price labels. A pay button first passes validation, then either opens a quote form in a custom
 * tab or opens a count dialog whose accepted value goes to setPlanPrice, which fills CurrentPlan's
 * static fields before starting PaymenyMethod. Back and the home arrow open a required feedback
 * dialog that posts a click event, saves the chosen lead to the profile and then finishes.
 */
package com.sylanex.ifactory.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.account.ContactUs;
import com.sylanex.ifactory.database.UserDB;
import com.sylanex.ifactory.userprofile.Amrit_UserProfile;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlexiPlan extends BaseActivity {

    Button btn_pay1,btn_pay2,btn_pay3,btn_pay4;
    TextView tv_price;
    /**
     * SubsStatus is read once in onCreate, so a status change saved later is not seen by
     * validation until the screen is created again.
     */
    String email,SubsStatus="";
    SharedValue shared;
    /**
     * Static field holding the monthly or annual choice. It is reset to "1" each time the screen
     * is created, and stays so until a toggle button is checked.
     */
    static String plan_type = "1";
    TextView currency1,currency2,currency4,price1,price2,price4;
    /**
     * "GBP" and "EURO" select the pound and euro branches everywhere in this class, and any other
     * value, including the default "USD", falls to the dollar branch.
     */
    String currency_code = "USD";
    TextView link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_flexi);
        // The field is static, so without this reset a value left by an earlier instance would
        // reach the annual branches of setPlanPrice.
        plan_type = "1";

        // This assumes the activity theme supplies an action bar, because getSupportActionBar
        // returns null otherwise and the next call would throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        btn_pay1 = findViewById(R.id.btn_pay1);
        btn_pay2 = findViewById(R.id.btn_pay2);
        btn_pay3 = findViewById(R.id.btn_pay3);
        btn_pay4 = findViewById(R.id.btn_pay4);

        CardView section1 = findViewById(R.id.section1);
        CardView section2 = findViewById(R.id.section2);
        CardView section3 = findViewById(R.id.section3);

        // The "type" extra picks one of the three cards to show; when it is missing or is not "1",
        // "2" or "3", all three keep the visibility set in the layout.
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            if (type.equals("1")) {
                section1.setVisibility(View.VISIBLE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.GONE);
            } else if (type.equals("2")) {
                section1.setVisibility(View.GONE);
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.GONE);
            } else if (type.equals("3")) {
                section1.setVisibility(View.GONE);
                section2.setVisibility(View.GONE);
                section3.setVisibility(View.VISIBLE);
            }
        }

        tv_price = findViewById(R.id.tv_price);

        // Defaults apply when nothing is stored: the text "null" for the email, "New" for the
        // status and "USD" for the currency.
        shared = new SharedValue(this);
        email = shared.getValue("userEmail","null");
        SubsStatus = shared.getValue("status","New");
        currency_code = shared.getValue("currency_code", "USD");

        currency1 = findViewById(R.id.currency1);
        currency2 = findViewById(R.id.currency2);
        currency4 = findViewById(R.id.currency4);
        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);
        price4 = findViewById(R.id.price4);

        // Pound and euro hide tv_price, while the dollar branch leaves it visible.
        if (currency_code.equals("GBP")){
            currency1.setText("£");
            currency2.setText("£");
            currency4.setText("£");
            tv_price.setVisibility(View.GONE);
        }else if (currency_code.equals("EURO")){
            currency1.setText("€");
            currency2.setText("€");
            currency4.setText("€");
            tv_price.setVisibility(View.GONE);
        }else {
            currency1.setText("$");
            currency2.setText("$");
            currency4.setText("$");
        }

        // For pound and euro the first two price labels are set to 200 and 500 at once, while
        // dollar keeps the layout's text until a toggle button is checked.
        if (currency_code.equals("GBP") || currency_code.equals("EURO")){
            price1.setText("200");
            price2.setText("500");
        }



        MaterialButtonToggleGroup group_toggle = findViewById(R.id.toggle_group);
        // On a switch the group fires once for the button being unchecked and once for the one
        // being checked, and only the checked call does anything.
        group_toggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked){
                    // A tag of "1" means monthly and any other tag means annual. price_1 is 500 in
                    // both branches, so only price4 changes: 9.99 for monthly and 7.49 for annual.
                    // The "##.###" pattern drops trailing zeros, so 200 shows as "200" and 7.49 as
                    // "7.49". The currency symbols are not touched here.
                    MaterialButton btn = group.findViewById(checkedId);
                    double price_1;
                    double price_2;
                    if (btn.getTag().equals("1")){
                        plan_type = "1";
                        price_1 = 500;
                        price_2 = 9.99;
                    }else {
                        plan_type = "2";
                        price_1 = 500;
                        price_2 = 7.49;
                    }
                    price1.setText(new DecimalFormat("##.###").format(200));
                    price2.setText(new DecimalFormat("##.###").format(price_1));
                    price4.setText(new DecimalFormat("##.###").format(price_2));
                }
            }
        });

        // Buttons 1, 2 and 4 open the count dialog with their own plan id, and button 3 opens a
        // web form in its place.
        btn_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validation()) {
                    vehicleEntryDialog(1);
                }
            }
        });
        btn_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validation()) {
                    vehicleEntryDialog(2);
                }

            }
        });
        btn_pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    // The custom tab gets the accent colour on its toolbar and a share menu item
                    // before it launches.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(FlexiPlan.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    String url = "https://forms.example/form/GetQuote/formperma/quote-form";
                    customTabsIntent.launchUrl(FlexiPlan.this, Uri.parse(url));
                }

            }
        });

        btn_pay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation())
                vehicleEntryDialog(4);

            }
        });

    }


    /**
     * Writes the plan name, plan ID, unit text, vehicle count and formatted total to CurrentPlan's
     * static fields, then starts PaymenyMethod. Only the dollar branches of ids 1 to 3 look at
     * plan_type; pound and euro always price monthly. Example: id 1, dollar, annual, count "3"
     * gives 3 × 200 × 12 = 7200, so "$7200.00"; monthly it gives "$600.00".
     */
    private void setPlanPrice(int id, String vehcile){

        // The count is stored as the text it came in as, and it is parsed again in each branch
        // below.
        CurrentPlan.vehicle_count = vehcile;
        if (id == 1){
            CurrentPlan.plan_name = getString(R.string.business_plan);
            if (currency_code.equals("GBP")){
                // Integer.parseInt throws NumberFormatException on text that is not a whole
                // number, or on values beyond int range. The count comes only from the dialog
                // field, which is checked to be a whole number above zero.
                Double price = Integer.parseInt(vehcile)*200.0;
                CurrentPlan.planID = "iFactory_Plan5";
                CurrentPlan.unit_amount = "£1.49";

                // Locale.ENGLISH keeps "." as the decimal separator on any device locale, and
                // "%.2f" always prints two decimals, so 400.0 becomes "£400.00".
                CurrentPlan.paid_amount ="£"+ String.format(Locale.ENGLISH,"%.2f",price);

            }
            else if (currency_code.equals("EURO")){
                Double price = Integer.parseInt(vehcile)*200.0;
                CurrentPlan.planID = "iFactory_Plan5";
                CurrentPlan.unit_amount = "€1.49";

                CurrentPlan.paid_amount ="€"+ String.format(Locale.ENGLISH,"%.2f",price);

            }else {
                Double price = Integer.parseInt(vehcile) * 200.0;
                CurrentPlan.planID = "iFactory_Plan5";
                CurrentPlan.unit_amount = "$200";
                // The annual override replaces the name, total, plan ID and unit text set just
                // above, and multiplies the monthly total by 12.
                if (plan_type.equals("2")){
                    CurrentPlan.plan_name = getString(R.string.inspection) + " Annually";
                    price = Integer.parseInt(vehcile) * 200.0 * 12;
                    CurrentPlan.planID = "HVI_USD_Plan_Annually1";
                    CurrentPlan.unit_amount = "$1.49";
                    //annually
                }

                CurrentPlan.paid_amount ="$"+ String.format(Locale.ENGLISH,"%.2f",price);


            }
        }

        else if (id == 2){
            // Follows the same pattern as id 1, with 500 per vehicle: for example, count "2"
            // monthly in dollars gives "$1000.00", and the annual figure is "$12000.00".
            CurrentPlan.plan_name = getString(R.string.enterprise_plan);
            if (currency_code.equals("GBP")){
                Double price = Integer.parseInt(vehcile)*500.0;
                CurrentPlan.planID = "iFactory_Plan6";
                CurrentPlan.unit_amount = "£2.99";

                CurrentPlan.paid_amount ="£"+ String.format(Locale.ENGLISH,"%.2f",price);

            }
            else if (currency_code.equals("EURO")){
                Double price = Integer.parseInt(vehcile)*500.0;
                CurrentPlan.planID = "iFactory_Plan6";
                CurrentPlan.unit_amount = "€2.99";

                CurrentPlan.paid_amount ="€"+ String.format(Locale.ENGLISH,"%.2f",price);

            }else {
                Double price = Integer.parseInt(vehcile)*500.0;
                CurrentPlan.planID = "iFactory_Plan6";
                CurrentPlan.unit_amount = "$500";
                if (plan_type.equals("2")){
                    CurrentPlan.plan_name = getString(R.string.maintenance) + " Annually";
                    price = Integer.parseInt(vehcile)*500.0*12;
                    CurrentPlan.planID = "HVI_USD_Plan_Annually2";
                    CurrentPlan.unit_amount = "$2.99";
                }
                CurrentPlan.paid_amount ="$"+ String.format(Locale.ENGLISH,"%.2f",price);


            }
        }

        else if (id == 3){ // Business
            // Pound and euro charge 4.99 per vehicle here, so count "2" gives "£9.98", while the
            // dollar branch uses 500 per vehicle with its own annual override.
            CurrentPlan.plan_name = getString(R.string.business);
            if (currency_code.equals("GBP")){
                Double price = Integer.parseInt(vehcile) * 4.99;
                CurrentPlan.planID = "HVI_GBP_Plan3";
                CurrentPlan.unit_amount = "£4.99";

                CurrentPlan.paid_amount = "£" + String.format(Locale.ENGLISH, "%.2f", price);

            }
            else if (currency_code.equals("EURO")){
                Double price = Integer.parseInt(vehcile) * 4.99;
                CurrentPlan.planID = "HVI_EURO_Plan3";
                CurrentPlan.unit_amount = "€4.99";

                CurrentPlan.paid_amount = "€" + String.format(Locale.ENGLISH, "%.2f", price);

            }else {
                Double price = Integer.parseInt(vehcile)*500.0;
                CurrentPlan.planID = "iFactory_Plan6";
                CurrentPlan.unit_amount = "$500";
                if (plan_type.equals("2")){
                    CurrentPlan.plan_name = getString(R.string.business) + " Annually";
                    price = Integer.parseInt(vehcile)*500.0*12;
                    CurrentPlan.planID = "HVI_USD_Plan_Annually3";
                    CurrentPlan.unit_amount = "$4.49";
                }
                CurrentPlan.paid_amount ="$"+ String.format(Locale.ENGLISH,"%.2f",price);


            }
        }


        else if (id == 4){
            // Id 4 has no annual branch, so plan_type does not affect it. In dollars, count "2"
            // gives 2 × 9.99, printed as "$19.98".
            CurrentPlan.plan_name = getString(R.string.enterprise);
            if (currency_code.equals("GBP")){
                Double price = Integer.parseInt(vehcile) * 6.99;
                CurrentPlan.planID = "HVI_GBP_Plan4";
                CurrentPlan.unit_amount = "£6.99";

                CurrentPlan.paid_amount = "£" + String.format(Locale.ENGLISH, "%.2f", price);

            }
            else if (currency_code.equals("EURO")){
                Double price = Integer.parseInt(vehcile) * 6.99;
                CurrentPlan.planID = "HVI_EURO_Plan4";
                CurrentPlan.unit_amount = "€6.99";

                CurrentPlan.paid_amount = "€" + String.format(Locale.ENGLISH, "%.2f", price);

            }else {
                Double price = Integer.parseInt(vehcile) * 9.99;
                CurrentPlan.planID = "HVI_USD_Plan4";
                CurrentPlan.unit_amount = "$9.99";

                CurrentPlan.paid_amount = "$" + String.format(Locale.ENGLISH, "%.2f", price);


            }
        }


        // For an id outside 1 to 4 only vehicle_count is written before this start, so the other
        // CurrentPlan fields keep whatever they held before.
        startActivity(new Intent(FlexiPlan.this, PaymenyMethod.class));

    }


    /**
     * Checks run in order, subscription status first and then network. Each failure shows its own
     * dialog and returns false, so the caller simply does nothing more.
     */
    private boolean validation(){
        if (SubsStatus.equalsIgnoreCase("Active")) {
            alredySubscription();
            return false;
        }
        else {
            boolean network = new NetworkCheck(this).isNetworkAvailable();
            if (!network) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setMessage(R.string.internet_connection_info);
                builder.setTitle(R.string.no_internet_connection);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int arg1) {
                        d.dismiss();
                    }
                });
                builder.show();
                return false;
            }
        }

        return true;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons. The positive
     * button gets a null listener, and its click handler is replaced after show(). This way an
     * invalid count leaves the dialog open instead of closing it on the click. getButton returns
     * null before show(), so the order of these steps matters.
     */
    private void vehicleEntryDialog(int id){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);

        LayoutInflater localInflater = getLayoutInflater();
        View view = localInflater.inflate(R.layout.payble_vehicle_dialog,null);
        builder.setView(view);

        Slider slider = view.findViewById(R.id.slider);
        EditText count = view.findViewById(R.id.count);
        TextView reach_us = view.findViewById(R.id.reach_us);

        reach_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FlexiPlan.this,ContactUs.class);
                startActivity(i);
            }
        });

        // The slider value is rounded to the nearest whole number, so 2.6 becomes "3". A rounded
        // value of 0 leaves the field as it is, and the cursor is moved to the end of the new
        // text.
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {

                try {
                    int cnt = Math.round(value);
                    if (cnt > 0) {
                        count.setText(cnt + "");
                        count.setSelection(count.getText().toString().length());
                    }
            }catch (Exception e){}

            }
        });


        builder.setPositiveButton(R.string.review_subscription, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the window to hide the soft keyboard so it does not stay on screen after
                // the dialog closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text may have been typed by hand or written by the slider listener, so it is
                // checked again here.
                String vehcileCount = count.getText().toString();

                // Empty text, text that is not a whole number in int range, and values below 1
                // are rejected here.
                if (!isValidCount(vehcileCount)){
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);
                    builder.setTitle(R.string.subscription);
                    builder.setMessage(R.string.minium_subscription);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog a = builder.create();
                    a.show();
                }
                else {
                    // setPlanPrice runs before dismiss, and it starts the payment screen itself.
                    setPlanPrice(id,vehcileCount);
                    alertDialog.dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }


            }
        });

    }

    /**
     * Parses the text as an int and accepts only values above zero. For example, "12" returns
     * true, while "0", "-3", "", "abc" and "3000000000", which is beyond int range, all return
     * false.
     */
    private boolean isValidCount(String value) {
        try {
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The neutral button opens ContactUs and closes the dialog, and the negative button only
     * closes it.
     */
    private void discountSubscription(int id) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.subscription);
        builder.setMessage(R.string.for_large_fleet_volume_discount);
        builder.setNeutralButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(FlexiPlan.this,ContactUs.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_i_want_to_proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog a = builder.create();
        a.show();

    }

    /**
     * Shown by validation when the status is "Active". Its single button opens ContactUs and
     * closes the dialog.
     */
    private void alredySubscription() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.subscription);
        builder.setMessage(R.string.subscription_already_active);
        builder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(FlexiPlan.this,ContactUs.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        AlertDialog a = builder.create();
        a.show();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The home arrow goes through onBackPressed, so both ways of leaving show the feedback
            // dialog.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        feedbackDialog();
    }


    /**
     * The dialog cannot be cancelled and has only a submit button, so leaving the screen requires
     * picking an option.
     */
    private void feedbackDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater localInflater = getLayoutInflater();
        View dialogView = localInflater.inflate(R.layout.feedback, null);
        builder.setView(dialogView);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputEditText contact = dialogView.findViewById(R.id.contact);
        RadioGroup radio = dialogView.findViewById(R.id.radio);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each radio button's tag identifies it, and tag "4" is the only one that shows
                // the contact field.
                RadioButton btn = dialogView.findViewById(i);
                String name = btn.getTag().toString();
                if (name.equals("4")){
                    til1.setVisibility(View.VISIBLE);

                }
                else {
                    til1.setVisibility(View.GONE);
                }
            }
        });
        // Uses the same null-listener pattern as the count dialog, so a failed check leaves the
        // dialog open.
        builder.setPositiveButton(R.string.submit, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selected = radio.getCheckedRadioButtonId();
                // -1 is the value RadioGroup returns when no button is checked.
                if (selected == -1){
                    alertDialog("Please give any feedback");
                }
                else {

                    RadioButton btn = dialogView.findViewById(selected);
                    String name =btn.getTag().toString();
                    String lead = btn.getText().toString();
                    String con = "";
                    // Only the option tagged "4" needs a contact number, and an empty field stops
                    // the submit with an alert.
                    if (name.equals("4")){
                        con = contact.getText().toString();

                        if (con.isEmpty()){
                            alertDialog("Please provide contact number");
                            return;
                        }
                        else {
                            // The sent text is the option's label, " - ", and then the contact.
                            // Other options send the label followed by " - " and an empty contact.
                            sendMail(lead + " - " + con, "feedback screen");

                        }

                    }
                    else {
                        con = "";
                        sendMail(lead + " - " + con, "feedback screen");
                    }

                    // The chosen option's label is saved as the lead on the profile model and
                    // written back through UserDB.
                    UserDB db = new UserDB(FlexiPlan.this);
                    Amrit_UserProfile model = db.getUserProfileModel();
                    model.setLead(lead);
                    db.update(model);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertDialog.dismiss();
                    // The screen finishes right away, without waiting for the network request to
                    // complete.
                    finish();
                }

            }
        });

    }


    /**
     * Fails when the text is empty after trimming: it sets the required error on the layout and
     * moves focus to the field. Otherwise it clears the error.
     */
    private boolean validation(String value, TextInputEditText view, TextInputLayout til) {

        boolean valid = true;
        if (value.trim().isEmpty()){
            til.setError(getString(R.string.required));
            view.requestFocus();
            valid = false;
        }
        else {
            til.setErrorEnabled(false);
        }
        return valid;
    }
    /**
     * Posts the feedback text, the screen name and the stored email as form fields. The country is
     * taken from the first system locale and written as code and name, for example "US-United
     * States", then added to the end of the button text. The response is ignored, and errors are
     * only logged.
     */
    private void sendMail(String btn, String screen) {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String country = locale.getCountry() + "-" + locale.getDisplayCountry();

        SharedPreferences shared2 = getSharedPreferences("ifactory", Context.MODE_PRIVATE);
        // The email is read straight from the "ifactory" preferences and is null when no value is
        // stored.
        String userEmail = (shared2.getString("userEmail", null));

        StringRequest request = new StringRequest(Request.Method.POST, "https://app-backend.example/notification/check_click_event.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("avd2", "" + error.getMessage());

            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {


                // Volley calls getParams when it builds the request body. The userEmail and btn
                // captured above are read at that point.
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("master_email", userEmail);
                parameters.put("button", btn + " - " +country);
                parameters.put("screen", screen);

                return parameters;
            }
        };

        // Sets a 10-second timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every call and stopped once its request finishes.
        RequestQueue rQueue = Volley.newRequestQueue(FlexiPlan.this);
        // The finished listener runs after success, error or cancellation, and stopping the queue
        // ends the threads that newRequestQueue started.
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                rQueue.stop();
            }
        });
        rQueue.add(request);
    }

    /**
     * Shows the given message under the alert title with a failure icon, and its OK button only
     * closes it. The feedback dialog uses it for its checks.
     */
    private void alertDialog(String value) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setMessage(value);

        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
