/*
 * Screen with one text field whose send button posts the text to the server as a suggestion.
 * onCreate sets up the toolbar, the ApiHelper and the progress dialog before wiring the button, so
 * sendSuggestion finds all of them set. Sending goes through RegisterActivity.submit with that
 * dialog.
 */
package com.lorvatro.production;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvatro.utils.ApiHelper;

/**
 * Sends the user's suggestion to the server ("user_suggest").
 */
public class SuggestionActivity extends AppCompatActivity {
    EditText suggestionField;
    ApiHelper utils;
    ProgressDialog progressDialog;

    private void sendSuggestion() {
        // Trimming first means a field of only spaces counts as empty and never reaches the
        // server.
        String message = suggestionField.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_suggestion), Toast.LENGTH_SHORT).show();
        } else if (!utils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        } else {
            // The text is passed as the "message" form value; every other value is empty, so
            // buildRequest leaves it out of the request.
            RegisterActivity.submit(this, progressDialog, utils.buildRequest("user_suggest", 0, "", "", "", "", "", "", "", "",
                    "", "", "", message, "", "", "", null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        Toolbar toolbar = findViewById(R.id.toolbar_suggestion);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.suggestion));
        utils = new ApiHelper(this);
        utils.applyWindowStyle(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        suggestionField = findViewById(R.id.et_suggestion);
        findViewById(R.id.button_suggestion_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestion();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes the screen; nothing typed is kept.
        finish();
        return true;
    }
}
