/*
 * Lets the user ask the server for a password reset by email. onCreate builds and styles the
 * views, the progress dialog and the ApiHelper; the send button checks for a network connection
 * and a non-blank email before calling sendResetRequest. That method sends a "forgot_pass" request
 * through a StatusTask, whose callback shows the dialog on start, dismisses it on end and reports
 * the outcome in a toast. The toolbar's up arrow goes back through onBackPressed.
 */
package com.lorvatro.production;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callback.StatusCallback;
import app.task.StatusTask;

import com.lorvatro.utils.ApiHelper;

import support.context.base.wrap.ContextWrapperUtil;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button sendButton;
    EditText emailField;
    ApiHelper utils;
    ProgressDialog progressDialog;

    /**
     * Builds the reset request from the email field as it reads at the moment of the call and
     * starts the task. The callback owns the progress dialog: it shows it in onStart and dismisses
     * it in onEnd before any toast appears.
     */
    private void sendResetRequest() {
        StatusTask resetPasswordTask = new StatusTask(new StatusCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String message) {
                progressDialog.dismiss();
                // Only status "1" counts as a usable server reply, and then the server's own
                // message is shown whatever the code is. Any other status shows the generic server
                // error instead.
                if (status.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, utils.buildRequest("forgot_pass", 0, "","", "","","", "","","","",emailField.getText().toString(), "", "", "","","", null));
        // The request is built in the constructor call above, so the email text is already
        // captured when execute runs.
        resetPasswordTask.execute();
    }

    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperUtil.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);
        // utils must exist before the click handler can run, because both the handler and
        // sendResetRequest call it.
        utils = new ApiHelper(this);
        utils.applyWindowStyle(getWindow());
        utils.applyWindowLayout(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created here, before any request can start, so onStart always has a dialog to show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        ImageView imageViewIcon = findViewById(R.id.iv);
        imageViewIcon.setColorFilter(Color.RED);
        TextView bigHeading = findViewById(R.id.tv);
        sendButton = findViewById(R.id.button_forgot_send);
        emailField = findViewById(R.id.et_forgot_email);
        bigHeading.setTypeface(bigHeading.getTypeface(), Typeface.BOLD);

        sendButton.setBackground(utils.createBackground(getResources().getColor(R.color.colorPrimary)));
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.isNetworkAvailable()) {
                    // The trimmed text is used only for this emptiness check. The request itself
                    // sends the untrimmed text, so "  a@b  " goes out with its spaces.
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        sendResetRequest();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled by setDisplayHomeAsUpEnabled(true) in
        // onCreate.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
