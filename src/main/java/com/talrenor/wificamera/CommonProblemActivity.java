/*
 * Shows a help screen that puts the common problem text resource into one label; leaving it by
 * system back or backAction plays a fade-in with the right_out exit animation.
 */
package com.talrenor.wificamera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CommonProblemActivity extends BaseActivity {
    private TextView mTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_problem_layout);

        mTV = findViewById(R.id.common_problem_label);
        mTV.setText(getString(R.string.common_problem_desc));
    }

    public void backAction(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
    }
}
