/*
 * Sets the title font, then wires continue to LanguageListActivity and the privacy link to
 * PrivacyActivity with the policy URL.
 */
package com.ats.voicy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * First-run screen: continue leads to the language choice; the privacy link opens the policy.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must run before the title's setTypeface below, which reads the static font field this
        // fills.
        new Utils(this);
        ((TextView) findViewById(R.id.title)).setTypeface(Utils.typeface_karla_bold);
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LanguageListActivity.class));
            }
        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                // PrivacyActivity gets the page to show through the LOAD extra.
                intent.putExtra("LOAD", getString(R.string.privacy_url));
                startActivity(intent);
            }
        });
    }
}
