package com.sylanex.ifactory.login;

/**
 * The login form: SignupActivity shows it for the extra source "login".
 */
public class LoginActivity extends SignupActivity {
}
