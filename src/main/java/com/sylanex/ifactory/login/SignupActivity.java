/*
 * Runs both email sign-in and sign-up on one screen, chosen by the "source" intent extra, plus
 * Google sign-in through an activity result. Field checks run before any Firebase Authentication
 * call. Every successful sign-in goes through getLoginDetail, which looks up the account by email
 * with VolleyService. That lookup routes a new user to ChipsActivity, a known user to
 * MainActivity, and a blocked user to an alert. commonInit must run first, since it creates the
 * FirebaseAuth instance, the Google client and the one shared progress dialog. The dialog is shown
 * before each asynchronous call and dismissed in each branch of its callback.
 */
package com.sylanex.ifactory.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.NetworkCheck;
import com.sylanex.ifactory.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity {
    /**
     * Site key passed to verifyWithRecaptcha in commonInit.
     */
    String SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";
    /**
     * Sent as the "secret" form parameter by handleSiteVerify.
     */
    String SECRET_KEY = "YOUR_RECAPTCHA_SECRET_KEY";

    TextView title, other_way;
    private SharedValue shared;
    NetworkCheck networkCheck;
    ProgressDialog progress_dialog;
    Button btn_already;

    private TextInputEditText name, email, password;
    private TextInputLayout til0, til1, til2;

    LinearLayout already;
    Button btn_email_login, btn_email_signup, btn_reset;
    private FirebaseAuth auth;
    private GoogleSignInClient mGoogleSignInClient;
    MaterialButton btn_google;
    ImageView btn_back;
    /**
     * A new queue is created by each handleSiteVerify call and stopped by whichever of its
     * listeners fires.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_signup);

        networkCheck = new NetworkCheck(SignupActivity.this);
        shared = new SharedValue(SignupActivity.this);

        // Must come before the listeners below, because they use progress_dialog, auth and
        // mGoogleSignInClient, which commonInit creates.
        commonInit();

        title = findViewById(R.id.title);
        other_way = findViewById(R.id.other_way);

        til0 = findViewById(R.id.til0);
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        btn_reset = findViewById(R.id.btn_reset);
        btn_email_login = findViewById(R.id.btn_email_login);
        btn_email_signup = findViewById(R.id.btn_email_signup);

        btn_google = findViewById(R.id.btn_google);

        already = findViewById(R.id.already);
        btn_already = findViewById(R.id.btn_already);

        // Only the exact value "login" switches to the sign-in layout; any other value keeps the
        // sign-up layout with the name field and the "already have an account" row.
        String source = getIntent().getStringExtra("source");
        if (source.equals("login")) {
            btn_reset.setVisibility(View.VISIBLE);
            btn_email_login.setVisibility(View.VISIBLE);
            btn_email_signup.setVisibility(View.GONE);

            already.setVisibility(View.GONE);
            til0.setVisibility(View.GONE);
            title.setText(getString(R.string.admin_login));
            other_way.setText(R.string.other_ways_to_sign_in);

            // Password reset is offered only in login mode, since btn_reset is made visible only
            // there.
            btn_reset.setOnClickListener(view -> startActivity(new Intent(SignupActivity.this, ResetPasswordActivity.class)));

            btn_email_login.setOnClickListener(view -> {
                if (networkCheck()) {
                    emailSignUp("login");
                }
            });
        }

        // Reopens this flow in login mode through LoginActivity, passing "login" as the source.
        btn_already.setOnClickListener(view -> {
            Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
            intent.putExtra("source", "login");
            startActivity(intent);
        });

        // Attached in both modes, but in login mode the button is GONE, so it can only be pressed
        // during sign-up.
        btn_email_signup.setOnClickListener(view -> {
            if (networkCheck()) {
                emailSignUp("signup");
            }
        });
        // The dialog stays up while the Google account picker runs; onActivityResult dismisses it
        // when result code 9002 comes back.
        btn_google.setOnClickListener(v -> {
            if (networkCheck()) {
                progress_dialog.show();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 9002);
            }
        });
    }

    /**
     * source is "login" or "signup". The email is trimmed and lowercased and the password trimmed.
     * The name is kept as typed, though validation trims it when checking for emptiness.
     */
    private void emailSignUp(String source) {
        String emailValue = email.getText().toString().trim().toLowerCase();
        String passwordValue = password.getText().toString().trim();
        String nameValue = name.getText().toString();


        // The name is required only when signing up, because til0 is hidden in login mode.
        if (!source.equals("login")) if (validation(nameValue, name, til0)) return;
        // validation returns true when the field is empty, so true means stop here with the error
        // already shown.
        if (validation(emailValue, email, til1)) return;
        if (validation(passwordValue, password, til2)) return;

        // validateEmail shows its own dialog; this branch only swaps the start icon between its
        // red and normal forms.
        if (!validateEmail(emailValue)) {
            til1.setStartIconDrawable(R.drawable.ic_email_login_red);
            return;
        } else til1.setStartIconDrawable(R.drawable.ic_email_login);

        // Rejects passwords shorter than six characters, e.g. "abc12" (length 5) fails and
        // "abc123" passes.
        if (!validatePassword(passwordValue)) {
            til2.setStartIconDrawable(R.drawable.ic_psw_red);
            password.requestFocus();
            return;
        } else til2.setStartIconDrawable(R.drawable.ic_psw);

        // Shown only after every check passes; each branch of the callbacks below dismisses it.
        progress_dialog.show();

        if (source.equals("login"))
            auth.signInWithEmailAndPassword(emailValue, passwordValue).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Every failed sign-in shows the same message. On success the email goes to
                    // getLoginDetail with source "Email" and an empty name.
                    if (!task.isSuccessful()) {
                        progress_dialog.dismiss();
                        alertMessage(getString(R.string.please_check_youremail));
                    } else getLoginDetail(emailValue, "Email", "");
                }
            });
        else
            auth.createUserWithEmailAndPassword(emailValue, passwordValue).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Every unsuccessful result, whatever its cause, shows the same "Email already
                    // exist" message.
                    if (!task.isSuccessful()) {
                        progress_dialog.dismiss();
                        alertMessage("Email already exist");
                    } else {
                        // A newly created account carries its name, email and password on to
                        // ChipsActivity, tagged with source "Email".
                        Intent intent = new Intent(SignupActivity.this, ChipsActivity.class);
                        intent.putExtra("source", "Email");
                        intent.putExtra("name", nameValue);
                        intent.putExtra("email", emailValue);
                        intent.putExtra("password", passwordValue);
                        startActivity(intent);
                        progress_dialog.dismiss();
                    }
                }
            });

    }

    /**
     * Shared setup: the Google client, FirebaseAuth, the progress dialog, the back button and the
     * reCAPTCHA challenge.
     */
    private void commonInit() {
        // requestIdToken is needed because firebaseAuthWithGoogle builds its Firebase credential
        // from account.getIdToken().
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());

        auth = FirebaseAuth.getInstance();
        progressStuff();

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> finish());

        // Starts as soon as the screen is created; none of the sign-in or sign-up paths wait for
        // its outcome.
        SafetyNet.getClient(this).verifyWithRecaptcha(SITE_KEY).addOnSuccessListener(
                this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        // Indicates communication with reCAPTCHA service was
                        // successful.
                        String userResponseToken = response.getTokenResult();
                        // An empty token skips the server check.
                        if (!userResponseToken.isEmpty()) {
                            // Validate the user response token using the
                            // reCAPTCHA siteverify API.
                            handleSiteVerify(response.getTokenResult());
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Posts the token and secret as form parameters. Both listeners only stop the queue, so the
     * reply does not change what the screen shows.
     */
    protected void handleSiteVerify(final String responseToken) {
        //it is google recaptcha siteverify server
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.google.com/recaptcha/api/siteverify", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("secret", SECRET_KEY);
                param.put("response", responseToken);
                return param;
            }
        };
        // 50000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
        // at 50000 ms as well.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Assigned before add so that the listeners, which run later, find this same queue in the
        // field.
        queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by the Google button.
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Dismissed here because firebaseAuthWithGoogle shows the dialog again for its own
            // call.
            progress_dialog.dismiss();
            try {
                // getResult throws ApiException when Google sign-in did not succeed.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (Exception ex) {
                // A user cancel (SIGN_IN_CANCELLED) ends silently; every other exception shows the
                // failure alert.
                if (!(ex instanceof ApiException) || ((ApiException) ex).getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                    alertMessage("Google sign in failed, please try again");
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        progress_dialog.show();
        // Builds the Firebase credential from the Google ID token alone; the access token argument
        // is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // After a successful credential sign-in, the current user holds the Google
                    // email and display name.
                    FirebaseUser user = SignupActivity.this.auth.getCurrentUser();
                    String email = user.getEmail();
                    String name = user.getDisplayName();
                    getLoginDetail(email, "Google", name);
                } else {
                    progress_dialog.dismiss();
                    // When the network is down, networkCheck shows its own dialog instead, so only
                    // one alert appears.
                    if (networkCheck()) alertMessage("Google sign in failed, please try again");
                }
            }
        });
    }


    /**
     * Asks VolleyService for the account stored under this email. notifySuccess routes by the
     * reply; notifyError dismisses the dialog and, if the network is up, shows a generic alert.
     */
    private void getLoginDetail(final String email, final String source, final String name) {
        VolleyService mVolleyService = new VolleyService(new VolleyService.VollyResult() {
            @Override
            public void notifySuccess(JSONObject object) throws JSONException {
                // An empty JSON object means no account exists yet, so the user goes on to
                // ChipsActivity with the source and the name they signed in with.
                if (object.length() == 0) {
                    Intent intent = new Intent(SignupActivity.this, ChipsActivity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("email", email);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    progress_dialog.dismiss();
                } else if (!object.getString("blocked").equalsIgnoreCase("Yes")) {
                    // Stores the string "logout" under the key "logout" through SharedValue before
                    // leaving this screen.
                    shared.setValue("logout", "logout");
                    SignupActivity.this.finish();
                    Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                    intent.putExtra("login", "login");
                    // CLEAR_TOP removes activities above an existing MainActivity in the back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    progress_dialog.dismiss();
                } else {
                    progress_dialog.dismiss();
                    blockAlert();
                }
            }


            @Override
            public void notifyError(VolleyError error) {
                progress_dialog.dismiss();
                if (networkCheck()) alertMessage("Something went wrong, please try again");
            }
        }, SignupActivity.this);
        mVolleyService.getLoginDataVolley(email);
    }

    /**
     * Pressing OK calls finishAffinity, closing this activity and the ones below it in the task.
     */
    private void blockAlert() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
        builder.setMessage(R.string.you_are_blocked_contact);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Shared alert used for every sign-in and validation message; OK only dismisses it.
     */
    private void alertMessage(String str) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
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


    /**
     * The return value is inverted: true means the field is empty and an error was shown. For
     * example, "   " trims to empty and shows the "required" error; "a" clears the error and
     * returns false.
     */
    private boolean validation(String str, TextInputEditText editText, TextInputLayout til) {
        if (str.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            // Turning error display off also clears any earlier "required" message from the
            // layout.
            til.setErrorEnabled(false);
            return false;
        }
    }


    /**
     * Builds messages like "<field label> <required text>" from string resources.
     */
    private void validation(String message) {
        final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(SignupActivity.this);
        materialAlertDialogBuilder.setMessage(message + " " + getString(R.string.required));
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Builds a new NetworkCheck on each call. When there is no connection, it shows a dialog and
     * returns false, so callers only need to skip their action.
     */
    private boolean networkCheck() {
        networkCheck = new NetworkCheck(SignupActivity.this);
        if (networkCheck.isNetworkAvailable())
            return true;
        else {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
            builder.setMessage(R.string.network_toast);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setTitle(R.string.alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
    }

    /**
     * Empty input gets the field-required dialog; a value that does not match the pattern gets the
     * email_invalid alert. Both move focus back to the email field.
     */
    private boolean validateEmail(String value) {
        if (value.trim().isEmpty()) {
            validation(getString(R.string.email));
            email.requestFocus();
            return false;
        } else if (!checkEmail(value)) {
            alertMessage(getString(R.string.email_invalid));
            email.requestFocus();
            return false;
        }
        // Reached only when the pattern already matched, so this returns true.
        return checkEmail(value);
    }

    private boolean checkEmail(String email) {
        // Uses the Android platform's built-in email pattern and requires the whole string to
        // match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The length is checked on the value emailSignUp passes in, which has already been trimmed.
     */
    private boolean validatePassword(String str) {
        if (str.trim().isEmpty()) {
            validation(getString(R.string.password));
            password.requestFocus();
            return false;
        } else if (str.length() < 6) {
            alertMessage(getString(R.string.passwordval));
            password.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly, the same as the back arrow set up in commonInit.
        finish();
    }

    ///////////////////////////////////Progress Dialog///////////////////////////////////////

    private void progressStuff() {
        // Created once per activity and shared by every asynchronous call, so show and dismiss
        // must stay paired in each callback branch.
        progress_dialog = new ProgressDialog(SignupActivity.this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
