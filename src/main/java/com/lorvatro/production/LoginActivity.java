/*
 * Login screen that checks the email and password locally, then sends a "user_login" request
 * through a LoginTask. A successful login stores the user in AppState, marks the session as logged
 * in and saves or clears the remembered credentials in SessionStore. It then finishes, opening
 * MainActivity first unless it was started with the "from" extra set to "app". onCreate prefills
 * the fields from SessionStore when remember-me was saved, and wires the skip, sign-up,
 * forgot-password and remember-me row controls.
 */
package com.lorvatro.production;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.LoginStatusCallback;
import app.model.UserInfo;
import app.task.LoginTask;

import cn.refactor.library.SmoothCheckBox;

import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.SessionStore;

import support.context.base.wrap.ContextWrapperUtil;

public class LoginActivity extends AppCompatActivity {
    EditText passwordField;
    EditText emailField;
    Button loginButton;
    Button skipButton;
    ProgressDialog progressDialog;
    TextView signUpText;
    TextView forgotPasswordText;
    ApiHelper utils;
    SessionStore session;
    LinearLayout checkBoxLayout;
    SmoothCheckBox rememberCheckBox;
    /**
     * Replaced in onCreate by the "from" extra, which is null when the extra is absent. The only
     * reader uses "app".equals(source), so null is handled.
     */
    private String source = "";

    /**
     * Clears old errors, then runs the checks in a fixed order. Each failing check overwrites
     * focusView, so when both fields fail the email field, checked last, gets focus. Example:
     * empty email and empty password set both errors and focus goes to the email field.
     * performLogin runs only when no check failed.
     */
    private void attemptLogin() {
        emailField.setError(null);
        passwordField.setError(null);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // isPasswordValid only tests length > 0, so this condition is the same as the emptiness
        // test: any non-empty password passes it.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }

        // A trailing space fails even for a non-empty password. For example "abc " gets only this
        // error, because it passes the check above.
        if(passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }

        // The else-if keeps the email field to a single error: the emptiness message wins over the
        // format message.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }
    }

    /**
     * A loose format test: "a@b" passes, while "a b@c" (space) and "ab.c" (no @) fail. No domain
     * part is required.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * Sends the request only when a network is available; otherwise it shows a toast and does
     * nothing else. Both fields are read again here, after validation, to build the request.
     */
    private void performLogin() {
        if (utils.isNetworkAvailable()) {
            LoginTask loginTask = new LoginTask(
                    new LoginStatusCallback() {
                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }
                        @Override
                        public void onEnd(String status, String code, String message, String userId, String authToken) {
                            progressDialog.dismiss();
                            // status "1" means the server answered and code "1" means it accepted
                            // the login. Any other code shows the server's message and leaves the
                            // screen open for another try.
                            if (status.equals("1")) {
                                if (code.equals("1")) {
                                    // The email comes from the field rather than from the server
                                    // response, and the fourth argument is left empty.
                                    AppState.currentUser = new UserInfo(userId, authToken, emailField.getText().toString(), "");
                                    // When checked, the user, the checkbox state and the typed
                                    // password are saved so onCreate can prefill them next time.
                                    // When unchecked, only the remember flag is cleared, so the
                                    // next launch skips the prefill.
                                    if (rememberCheckBox.isChecked()) {
                                        session.saveLoginDetails(AppState.currentUser, rememberCheckBox.isChecked(), passwordField.getText().toString());
                                    } else {
                                        session.setRemember(false);
                                    }
                                    session.setLoggedIn(true);
                                    AppState.isLoggedIn = true;
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // When started from "app", finishing returns to the caller.
                                    // Otherwise MainActivity is started with CLEAR_TOP|SINGLE_TOP,
                                    // so an existing instance lower in the task is brought back
                                    // instead of a second one being stacked.
                                    if (!"app".equals(source)) {
                                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(mainIntent);
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    utils.buildRequest("user_login", 0,"","", "", "","", "","","","",emailField.getText().toString(), passwordField.getText().toString(),"","","","",null));
            loginTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens MainActivity without touching AppState or SessionStore, so the app continues in its
     * current, not-logged-in state.
     */
    private void skipToMain() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperUtil.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // getStringExtra returns null when the caller sent no "from" extra.
        source = getIntent().getStringExtra("from");
        session = new SessionStore(this);
        utils = new ApiHelper(this);
        utils.applyWindowStyle(getWindow());
        utils.applyWindowLayout(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the login task is running; only
        // onEnd closes it.
        progressDialog.setCancelable(false);
        checkBoxLayout = findViewById(R.id.ll_checkbox);
        rememberCheckBox = findViewById(R.id.cb_rememberme);
        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);
        skipButton = findViewById(R.id.button_skip);
        signUpText = findViewById(R.id.tv_login_signup);
        forgotPasswordText = findViewById(R.id.tv_forgotpass);

        loginButton.setBackground(utils.createBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(utils.createBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        TextView tv_login = findViewById(R.id.tv);
        tv_login.setTypeface(tv_login.getTypeface(), Typeface.BOLD);
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signUpText.setTypeface(signUpText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Restores the credentials saved by performLogin when remember-me was checked at the last
        // successful login.
        if (session.isRemember()) {
            emailField.setText(session.getEmail());
            passwordField.setText(session.getPassword());
            rememberCheckBox.setChecked(true);
        }

        // Tapping anywhere on the row toggles the checkbox, not only the box itself.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginActivity is not finished here, so it stays on the back stack beneath the
                // registration screen.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }
}
