/*
 * Registration form that checks the fields locally, then posts a "user_register" request through
 * submit. submit shows a progress dialog, toasts the server's reply and closes the screen when the
 * reply's code is "1".
 */
package com.lorvatro.production;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callback.StatusCallback;
import app.task.ResultTask;

import com.lorvatro.utils.ApiHelper;

import okhttp3.RequestBody;

/**
 * Creates an account on the server ("user_register"); on success it returns to the login screen.
 */
public class RegisterActivity extends AppCompatActivity {
    EditText nameField, emailField, passwordField, phoneField;
    ApiHelper utils;
    ProgressDialog progressDialog;

    /**
     * Fields are checked from bottom to top and each failure overwrites focusView, so focus lands
     * on the topmost invalid field; e.g. empty phone and name mark both and focus name.
     */
    private void attemptRegister() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        View focusView = null;

        if (TextUtils.isEmpty(phoneField.getText().toString())) {
            phoneField.setError(getString(R.string.cannot_empty));
            focusView = phoneField;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.cannot_empty));
            focusView = passwordField;
        } else if (password.endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
        } else if (!email.contains("@") || email.contains(" ")) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        }
        if (TextUtils.isEmpty(nameField.getText().toString())) {
            nameField.setError(getString(R.string.cannot_empty));
            focusView = nameField;
        }

        // Any error stops here, so no request is sent until every field passes.
        if (focusView != null) {
            focusView.requestFocus();
        } else if (utils.isNetworkAvailable()) {
            // The name, phone, e-mail and password values go in fixed positions of buildRequest;
            // the other positions stay empty.
            submit(this, progressDialog, utils.buildRequest("user_register", 0, "", "", "", "", "", "", "",
                    nameField.getText().toString(), phoneField.getText().toString(), email, password, "", "", "", "", null));
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts body through ResultTask, toasts the server's message and closes activity on success;
     * SuggestionActivity sends the same way.
     */
    static void submit(final AppCompatActivity activity, final ProgressDialog progressDialog, RequestBody body) {
        new ResultTask(new StatusCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message) {
                progressDialog.dismiss();
                if (status.equals("1")) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    if (code.equals("1")) {
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, body).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar_register);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.register));
        // Created before the click listener can fire, since attemptRegister uses it for the
        // network check and the request.
        utils = new ApiHelper(this);
        utils.applyWindowStyle(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        nameField = findViewById(R.id.et_register_name);
        emailField = findViewById(R.id.et_register_email);
        passwordField = findViewById(R.id.et_register_password);
        phoneField = findViewById(R.id.et_register_phone);
        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
