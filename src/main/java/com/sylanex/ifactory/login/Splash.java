/*
 * Shows the language picker that opens the app, or jumps to MainActivity when a login was saved.
 * Each of the ten language buttons stores its code under "language", passes it to LocaleHelper and
 * recreates the activity, so onCreate runs again, reads the new code and moves the marker icon to
 * that button. The continue button either prompts for a language or opens WelcomeActivity, based
 * on the value read at creation.
 */
package com.sylanex.ifactory.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.ifactory.MainActivity;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.sylanex.ifactory.util.LocaleHelper;
import com.sylanex.ifactory.util.SharedValue;

public class Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        SharedValue shared = new SharedValue(this);
        // Read once here and captured by the click handler below, which is why it is final;
        // recreate() is what picks up a newly saved code.
        final String lang = shared.getValue("language", "en");
        Boolean alreadyLogin = shared.getBoolean("skipLogin", false);
        // finish() does not end onCreate, so the layout and listeners below are still set up on
        // this activity before it closes.
        if (alreadyLogin) {
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("login", "App_start");
            startActivity(intent);
            finish();

        }

        Button btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The prompt shows only when the saved value is "refreshAdapter"; any other value,
                // the "en" default included, opens WelcomeActivity.
                if (lang.equals("refreshAdapter")) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(Splash.this);
                    dialogBuilder.setMessage(R.string.please_select_language);
                    dialogBuilder.setIcon(R.drawable.ic_failed_alert);
                    dialogBuilder.setTitle(R.string.select_languages);
                    // OK only dismisses the dialog, leaving the user on this screen to pick a
                    // language.
                    dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    Intent intent = new Intent(Splash.this, WelcomeActivity.class);
                    // Splash is not finished here, so pressing back in WelcomeActivity returns to
                    // this screen.
                    startActivity(intent);
                }


            }
        });

        // btn1 to btn10 pair in order with en, es, de, nl, fr, it, pl, pt, hi and ro, matching
        // both the marker chain and the listeners below.
        MaterialButton eng = findViewById(R.id.btn1);
        MaterialButton span = findViewById(R.id.btn2);
        MaterialButton ger = findViewById(R.id.btn3);
        MaterialButton nth = findViewById(R.id.btn4);
        MaterialButton fre = findViewById(R.id.btn5);
        MaterialButton itl = findViewById(R.id.btn6);
        MaterialButton pol = findViewById(R.id.btn7);
        MaterialButton ptgl = findViewById(R.id.btn8);
        MaterialButton hnd = findViewById(R.id.btn9);
        MaterialButton rom = findViewById(R.id.btn10);

        // Marks the saved language with a trailing round icon.
        if (lang.equals("en")) {
            // Arguments are left, top, right, bottom drawables, 0 meaning none: the flag stays on
            // the left and ic_round is added on the right.
            eng.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("es")) {
            span.setCompoundDrawablesWithIntrinsicBounds(R.drawable.spanish, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("de")) {
            ger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.german, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("nl")) {
            nth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dutch, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("fr")) {
            fre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.french, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("it")) {
            itl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itialian, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("pl")) {
            pol.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polish, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("pt")) {
            ptgl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.portuguese, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("hi")) {
            hnd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hindi, 0, R.drawable.ic_round, 0);
        } else if (lang.equals("ro")) {
            // A saved code outside these ten, such as "refreshAdapter", leaves every button
            // unmarked.
            rom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.romania, 0, R.drawable.ic_round, 0);
        }

        eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local lang shadows the captured one, so each handler uses only its own
                // fixed code.
                String lang = "en";
                LocaleHelper.setLocale(Splash.this, lang);
                // Saving before recreate() matters: the rebuilt activity reads "language" in
                // onCreate to mark this button and to decide what continue does.
                shared.setValue("language",lang);
                // Restarts the activity so the whole screen is rebuilt under the newly chosen
                // language.
                recreate();

            }
        });
        span.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "es";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        ger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "de";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        nth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "nl";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        fre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "fr";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        itl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "it";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        pol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "pl";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        ptgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "pt";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        hnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "hi";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
        // Same steps as the other handlers, with "ro"; another language would need a button, a
        // branch in the marker chain and a handler like this one.
        rom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = "ro";
                LocaleHelper.setLocale(Splash.this, lang);
                shared.setValue("language",lang);
                recreate();
            }
        });
    }
}
