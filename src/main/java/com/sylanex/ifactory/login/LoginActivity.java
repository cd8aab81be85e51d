/*
 * Reads the account e-mail, user ID and password, checks they are present and that a network is
 * up, then asks the server through Retrofit for the matching team member. The reply's first row
 * decides the outcome: no row gives a credentials alert, a blocked member gets an alert whose OK
 * closes the app's screens, and anyone else has a session written to SharedValue before
 * MainActivity starts. accessArea turns the member's stored access positions into the names and
 * codes the session keeps.
 */
package com.sylanex.ifactory.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.team_managemant.Amrit_Team;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;
import com.sylanex.ifactory.util.retrofit_class.DotNetApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in of a team member with the user ID and password the admin shared, in the account of the
 * admin's e-mail; the admin signs in through the admin login form.
 */
public class LoginActivity extends BaseActivity {
    /**
     * til1 frames the e-mail, til2 the password and til3 the user ID.
     */
    TextInputLayout til1, til2, til3;
    TextInputEditText email, user_id, password;
    Button btn_login, btn_admin_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        email = findViewById(R.id.email);
        user_id = findViewById(R.id.user_id);
        password = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        btn_admin_login = findViewById(R.id.btn_admin_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeLogin();
            }
        });
        btn_admin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same SignupActivity that WelcomeActivity opens for sign-up is opened here,
                // with source "login".
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                intent.putExtra("source", "login");
                startActivity(intent);
            }
        });
    }

    private void employeeLogin() {
        // The lowercased account e-mail is sent to the server and later saved as both account_id
        // and userEmail.
        final String account = email.getText().toString().trim().toLowerCase();
        final String userId = user_id.getText().toString().trim();
        final String passwordValue = password.getText().toString().trim();
        // validation returns true for an empty value, so the first empty field in the order
        // e-mail, user ID, password gets the error, and the fields after it are neither checked
        // nor cleared.
        if (validation(account, email, til1) || validation(userId, user_id, til3) || validation(passwordValue, password, til2)) {
            return;
        }
        if (!new NetworkCheck(this).isNetworkAvailable()) {
            alertMessage(getString(R.string.network_toast));
            return;
        }

        DotNetApiClient.ApiInterfaceHVI api = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class);
        // The server gets user ID, account e-mail and password, and answers with a JSON array of
        // members.
        api.getEmployeeDetail(userId, account, passwordValue).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, final Response<JsonArray> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Handling is posted to the UI thread because every branch opens a dialog
                        // or starts an activity.
                        JsonArray rows = response.body();
                        // Only the first row is used; a missing body, such as from an error
                        // status, and an empty array both count as no member.
                        Amrit_Team team = rows == null || rows.size() == 0 ? null : new Gson().fromJson(rows.get(0), Amrit_Team.class);
                        // The server answers the member only for the right password.
                        if (team == null) {
                            alertMessage(getString(R.string.lg_wrong_credentials));
                        } else if ("Yes".equalsIgnoreCase(team.getUser_block())) {
                            // The flag is compared case-insensitively on the literal "Yes", so a
                            // null flag lets the member in.
                            blockAlert();
                        } else {
                            startSession(account, team);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures show the same message as having no network.
                        alertMessage(getString(R.string.network_toast));
                    }
                });
            }
        });
    }

    // The member works in the admin's account: pushes are matched on the account's e-mail and the
    // member's user ID, and the lists on the member's plant, vehicles and access areas.
    private void startSession(String account, Amrit_Team team) {
        SharedValue shared = new SharedValue(this);
        shared.setValue("account_id", account);
        shared.setValue("userEmail", account);
        shared.setValue("userID", team.getUser_id());
        shared.setValue("inspector", team.getName());
        shared.setValue("admin", "employee");
        shared.setValue("access_area", accessArea(team.getUser_access()));
        // A member without an assigned-vehicle value gets "1".
        shared.setValue("assign_vehicle", team.getAssign_vehicle() == null ? "1" : team.getAssign_vehicle());
        shared.setValue("plant_id", team.getPlant_id());
        shared.setValue("section_id", team.getSection_id());
        shared.setValue("department", team.getDepartment());
        shared.setBoolean("skipLogin", true);
        // Closing the login screen first, with CLEAR_TOP on the intent, keeps back navigation from
        // returning to it.
        finish();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("login", "employee");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // The team editor keeps a member's access as 1-based positions in the access_area array; the
    // screens look for the area names.
    private String accessArea(String user_access) {
        String[] areas = getResources().getStringArray(R.array.access_area);
        String names = "";
        String codes = "";
        if (user_access != null) {
            // A null access string yields an empty result.
            for (String position : user_access.split(",")) {
                try {
                    // A position of "0", one past the array's end or one that isn't a number
                    // throws and is logged and skipped, so neither its name nor its code is kept.
                    String name = areas[Integer.parseInt(position.trim()) - 1];
                    names = names.isEmpty() ? name : names + "," + name;
                    // codes always starts with a comma, so it joins the names cleanly: "1,3"
                    // against areas {"Store", "Lab", "Yard"} gives "Store,Yard" and ",1,3",
                    // returned as "Store,Yard,1,3".
                    codes = codes + "," + position.trim();
                } catch (Exception e) {
                    Log.i("LoginActivity", e + "");
                }
            }
        }
        // Screens test the names, and some the codes as well.
        return names + codes;
    }

    private boolean validation(String str, TextInputEditText editText, TextInputLayout til) {
        // No trimming here; employeeLogin trims before calling.
        if (str.isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }
        til.setErrorEnabled(false);
        return false;
    }

    private void blockAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.you_are_blocked_contact);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity and those below it in the task, so a blocked
                // member leaves the app instead of returning to another screen.
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void alertMessage(String str) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(str);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
