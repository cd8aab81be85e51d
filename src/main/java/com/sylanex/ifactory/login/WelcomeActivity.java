/*
 * Entry screen with two buttons: one opens LoginActivity, the other opens SignupActivity, each
 * with a "source" extra naming the path chosen.
 */
package com.sylanex.ifactory.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Lets the user choose between logging in and signing up.
 */
public class WelcomeActivity extends BaseActivity {
    Button btn_login, btn_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        btn_login = findViewById(R.id.btn_login);
        btn_signup = findViewById(R.id.btn_signup);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra("source", "login");
                startActivity(intent);
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, SignupActivity.class);
                // SignupActivity is also reached from LoginActivity's admin button with source
                // "login"; here it gets "signup".
                intent.putExtra("source", "signup");
                startActivity(intent);
            }
        });
    }
}
