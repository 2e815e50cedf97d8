/*
 * Shows the page whose URL comes in the LOAD intent extra in a WebView and reports a screen view
 * to the analytics tracker on every resume.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PrivacyActivity extends Activity {
    String strPrivacy;
    WebView webPrivacy;
    AdView adViewBanner;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        // Lets the content lay out behind the status bar while the bar stays visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        // The URL comes only from the starting intent.
        final String url = getIntent().getStringExtra("LOAD");
        Log.d("URL>>>>", url);
        webPrivacy = (WebView) findViewById(R.id.web_privacy);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading ...");
        progress.setCancelable(false);
        progress.show();

        webPrivacy.loadUrl(url);

        // loadUrl returns before the page has loaded, so the progress dialog closes almost at
        // once.
        progress.dismiss();


    }



    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Privacy Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // This replaces the layout flags set in onCreate with fullscreen alone, each time the
        // activity resumes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
