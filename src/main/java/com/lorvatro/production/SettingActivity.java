/*
 * Displays the app's label and installed version name, read from the PackageManager.
 */
package com.lorvatro.production;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the app's name and version.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.settings));
        PackageManager packageManager = getPackageManager();
        ((TextView) findViewById(R.id.tv_setting_app_name)).setText(getApplicationInfo().loadLabel(packageManager));
        // Looking up this app's own package name; on failure the version text keeps its layout
        // value.
        try {
            ((TextView) findViewById(R.id.tv_setting_version)).setText(
                    packageManager.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
