package com.ats.voicy;

import com.ats.mobile.AWSMobileClient;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

/** The app's Application: sets up image loading, the Facebook SDK and the AWS clients once, and holds the analytics tracker. */
public class Application extends android.app.Application {

    public GoogleApiClient mGoogleApiClient;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AWSMobileClient.initialize(this);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
