/*
 * Displays the signed-in user's name and e-mail from AppState.currentUser, with an up button that
 * closes it.
 */
package com.lorvatro.production;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvatro.utils.AppState;

/**
 * Shows the signed-in user's name and e-mail.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.profile));
        // With no signed-in user, both fields keep the text from the layout.
        if (AppState.currentUser != null) {
            ((TextView) findViewById(R.id.tv_profile_name)).setText(AppState.currentUser.getName());
            ((TextView) findViewById(R.id.tv_profile_email)).setText(AppState.currentUser.getEmail());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
