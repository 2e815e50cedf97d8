/*
 * Runs the launch screen: it registers the device for push, sends an installation call when no
 * country is stored, and after a fixed delay opens either the main or the welcome screen. onCreate
 * reads the device's ANDROID_ID, starts push registration when push is not yet enabled, and either
 * starts ExecuteService or goes straight to showSplashScreen depending on the COUNTRY preference.
 * showSplashScreen routes on COUNTRY and LANGUAGE_PREFERENCE, and with no stored country it saves
 * the country looked up from the network operator's code in the mcc.json asset. After push
 * registration, UpdatePushEndpointARN sends the endpoint with the device id.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.ats.mobile.AWSMobileClient;
import com.ats.mobile.push.PushManager;
import com.ats.voicy.webservice.RequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    /**
     * Delay in milliseconds before showSplashScreen routes to the next screen.
     */
    private static int SPLASH_TIME_OUT = 1500;
    /**
     * Stays " " unless a stored COUNTRY is found, so a first-run installation call sends this
     * single space.
     */
    private String country = " ";
    /**
     * Read once in onCreate and never refreshed, so later writes to COUNTRY do not change the
     * branch showSplashScreen takes.
     */
    String country_pref;
    String device_id = null;
    SharedPreferences preferences;
    Tracker mTracker;
    BroadcastReceiver mRegistrationBroadcastReceiver;


    PushManager pushManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        // Layout flags let content draw behind the system bars, applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        System.out.println("Launcher Activity  called ");
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        new Utils(LauncherActivity.this);

        TextView textView=(TextView)findViewById(R.id.title);
        textView.setTypeface(Utils.typeface_karla_bold);
        // Read before registerforPush so the endpoint update sent after registration has a device
        // id.
        device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        pushManager = AWSMobileClient.defaultMobileClient().getPushManager();
        // Registration runs only when push is not already enabled; otherwise the existing endpoint
        // is just logged.
        if (!pushManager.isPushEnabled()) {
            registerforPush();
        } else {
            System.out.println("Push ARN > " + pushManager.getEndpointArn());
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        country_pref = preferences.getString("COUNTRY", null);
        // Worked case: on a first run online, ExecuteService stores COUNTRY " " and DEVICE_ID,
        // then showSplashScreen still sees country_pref as null and overwrites COUNTRY with the
        // name mapped from the operator code before opening the welcome screen. Offline, the same
        // branch is reached directly.
        if (country_pref == null) {
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                new ExecuteService().execute();
            } else {

                showSplashScreen();

            }
        } else {
            country = country_pref;
            showSplashScreen();
        }

        // Checked on every launch and independent of routing; it only shows toasts and, for
        // recoverable errors, a notification.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                Toast.makeText(getApplicationContext(),
                        "Google Play Service is not install/enabled in this device!",
                        Toast.LENGTH_LONG).show();

                GooglePlayServicesUtil.showErrorNotification(resultCode,
                        getApplicationContext());

            } else {

                Toast.makeText(getApplicationContext(),
                        "This device does not support for Google Play Service!",
                        Toast.LENGTH_LONG).show();
            }
        }


    }


    private void showSplashScreen() {
        // The Handler is created on the main thread, so the routing runs there after
        // SPLASH_TIME_OUT.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {

                // Defaults to false, so a user with no stored language preference goes to the
                // welcome screen.
                Boolean languagePrefrence = preferences.getBoolean("LANGUAGE_PREFERENCE", false);

                // The code-to-country map and the operator code are built on every run, though
                // only the branch with no stored country uses them.
                Map<String, String> map = getMCCCountryFromAsset();
                String mcc = getMCCCode();

                // "9999" is the same fallback getMCCCode gives when it finds no code.
                if (mcc.equals("nul") || mcc == null) {
                    mcc = "9999";
                }
                System.out.println("MCC .." + mcc);

                // With a stored country, LANGUAGE_PREFERENCE chooses between the main and welcome
                // screens; without one, the looked-up country is saved and the welcome screen
                // opens.
                if (country_pref != null) {

                    if (languagePrefrence) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // finish() after starting the next screen removes the launcher, so going
                        // back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    // The stored country is the name mcc.json gives for this operator code.
                    editor.putString("COUNTRY", map.get(mcc).toString());
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                finish();
            }

        }, SPLASH_TIME_OUT);

    }


    public static boolean isSimSupport(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return !(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
    }


    /**
     * Takes the first three characters of the network operator string, for example "12345" gives
     * "123"; a string of three characters or fewer, such as an empty one, gives "9999".
     */
    private String getMCCCode() {
        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        System.out.println("NETWORK OPERATOR >>>" + networkOperator);
        String mcc;
        if (networkOperator != null) {
            if (networkOperator.length() > 3) {
                mcc = networkOperator.substring(0, 3);
                mcc = mcc == null ? "9999" : mcc;
            } else {
                mcc = "9999";
            }
        } else {
            mcc = "9999";
        }
        System.out.println("NETWORK OPERATOR  MCC>>>" + mcc);
        if (mcc.equals("nul")) {
            mcc = "9999";
        }
        return mcc;
    }

    /**
     * Reads the whole mcc.json asset in one read sized by available() and decodes it as UTF-8; an
     * IOException yields null.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getApplicationContext().getAssets().open("mcc.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Builds a map from each entry's "mcc" to its "country"; a repeated code keeps the later
     * entry, and a JSON error returns the entries read so far.
     */
    private Map getMCCCountryFromAsset() {
        Map<String, String> map = new HashMap<String, String>();

        try {
            JSONArray jsar = new JSONArray(loadJSONFromAsset());
            for (int i = 0; i < jsar.length(); i++) {
                JSONObject jsobj = jsar.getJSONObject(i);
                String mcc = jsobj.getString("mcc");
                String countryName = jsobj.getString("country");
                System.out.println("MCC >>  " + mcc + "COUNTRY >>  .........." + countryName);
                map.put(mcc, countryName);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Runs the installation call off the main thread, then stores COUNTRY and DEVICE_ID and
     * continues to the splash delay.
     */
    private class ExecuteService extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            device_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            RequestService requestService = new RequestService(getApplicationContext());
            // country here is the field default " ", because this task runs only when no COUNTRY
            // was stored.
            return requestService.installation(device_id, country);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Response>>>>" + result);

            setContentView(R.layout.launcher_activity);

            SharedPreferences.Editor editor = preferences.edit();
            // Saved whatever the call returned, even null; the response is only logged.
            editor.putString("COUNTRY", country);
            editor.putString("DEVICE_ID", device_id);
            editor.commit();

            // The splash delay starts only after the installation call finishes, so online first
            // runs wait for the network plus 1500 ms.
            showSplashScreen();

        }
    }

    /**
     * Registration, enabling and topic subscription run in the background; onPostExecute, back on
     * the main thread, decides whether to send the endpoint.
     */
    private void registerforPush() {
        new AsyncTask<Void, Void, String>() {

            /*
             * Registers the device with AWS Mobile Push and subscribes it to the default topic.
             */
            @Override
            protected String doInBackground(Void... params) {
                pushManager.registerDevice();
                // Returns null on success and an error message otherwise, including when
                // subscribing throws AmazonClientException.
                if (pushManager.isRegistered()) {
                    try {
                        pushManager.setPushEnabled(true);
                        pushManager.subscribeToTopic(pushManager.getDefaultTopic());
                        return null;
                    } catch (AmazonClientException ace) {
                        System.out.println("AmazonClientException >>  " + ace.getMessage());
                    }
                }
                System.out.println("Push ARN " + pushManager.getEndpointArn());
                return "Failed to register for push notifications.";
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                System.out.println("otifications >>  " + errorMessage);
                // This checks the registration state rather than the returned message, so the
                // endpoint is sent whenever the device is registered with a non-empty ARN, even if
                // subscribing failed.
                if (pushManager.isRegistered() && pushManager.getEndpointArn().length() != 0) {
                    new UpdatePushEndpointARN().execute();


                }
            }
        }.execute();
    }


    /**
     * Sends the device id and current endpoint ARN to the server in the background; the result is
     * not used.
     */
    private class UpdatePushEndpointARN extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            RequestService requestService = new RequestService(getApplicationContext());
            requestService.updatePushEndpointARN(device_id, pushManager.getEndpointArn());
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a screen view on every resume and re-applies fullscreen.
        mTracker.setScreenName("LauncherActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
