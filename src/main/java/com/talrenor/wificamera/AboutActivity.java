package com.talrenor.wificamera;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version. Back closes it with the same animation as the other pages
 * opened from the settings.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionLabel = findViewById(R.id.about_version_label);
        versionLabel.setText("Version " + BuildConfig.VERSION_NAME);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super so it replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
    }
}
