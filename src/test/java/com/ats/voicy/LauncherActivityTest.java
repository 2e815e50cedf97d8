/*
 * Launches LauncherActivity on a fresh install and on one where languages were chosen. A first
 * launch must save the country, register for push, send an installation record carrying the
 * endpoint ARN to the server store and stop on the welcome screen; a later launch goes straight to
 * the main screen.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.mobile.AWSMobileClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch job: the splash, then the welcome screen on a first launch and the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
    }

    @Test
    public void firstLaunchRecordsTheInstallationRegistersForPushAndWelcomes() throws Exception {
        // No preferences are set, so this is the first-launch path.
        phone.launch(LauncherActivity.class);

        assertTrue(phone.current() instanceof WelcomeActivity);
        assertEquals("India", prefs.getString("COUNTRY", null));
        String deviceId = prefs.getString("DEVICE_ID", null);
        String arn = AWSMobileClient.defaultMobileClient().getPushManager().getEndpointArn();
        assertTrue(arn.startsWith("arn:aws:sns:"));
        // The installation is keyed by the stored DEVICE_ID, and its acmsenderID holds the push
        // endpoint ARN.
        JSONObject installation = ServerNames.store().getJSONObject("installations").getJSONObject(deviceId);
        assertEquals(arn, installation.getString("acmsenderID"));
        assertEquals("android", installation.getString("OSType"));
    }

    @Test
    public void aLaunchWithTheLanguagesChosenGoesToTheMainScreen() {
        // LANGUAGE_PREFERENCE set to true marks languages as chosen, which sends the launcher to
        // MainActivity instead of the welcome screen.
        prefs.edit().putString("COUNTRY", "India").putBoolean("LANGUAGE_PREFERENCE", true).commit();

        phone.launch(LauncherActivity.class);

        assertTrue(phone.current() instanceof MainActivity);
    }
}
