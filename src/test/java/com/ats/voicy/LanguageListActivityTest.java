/*
 * Follows the language flow: from a first launch through the welcome screen, two rows are picked
 * and Done sends them to the server, subscribes the push endpoint to each language's topic and
 * opens the main screen. Two more tests start from saved languages, add one, and leave by Back
 * followed by UPDATE, or by Done with no network; both must save the new list. Server state is
 * read from ServerNames.store(), where subscriptions map topic ARNs to arrays of endpoints.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.mobile.AWSMobileClient;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language job: from the welcome screen, pick languages, Done; later change them and go Back. */
@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest {

    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
    }

    @Test
    public void doneSendsTheLanguagesSubscribesTheirTopicsAndOpensTheMainScreen() throws Exception {
        phone.launch(LauncherActivity.class);
        phone.tap("continue");
        // Rows 4 and 9 are the ones the assertions below expect to be English and Hindi.
        phone.tapRow("listView", 4, false);
        phone.tapRow("listView", 9, false);
        // Counts taken before Done, so the new endpoint is expected at the index equal to each old
        // count, i.e. appended.
        int english = subscribers("English").length(), hindi = subscribers("Hindi").length();
        phone.tap("done");

        assertTrue(phone.current() instanceof MainActivity);
        // Saved in List.toString form, while the server gets the same names comma-joined without
        // spaces.
        assertEquals("[English, Hindi]", prefs.getString("LANGUAGE", null));
        assertTrue(prefs.getBoolean("LANGUAGE_PREFERENCE", false));
        String deviceId = prefs.getString("DEVICE_ID", null);
        // The installation record is keyed by the DEVICE_ID stored in preferences.
        assertEquals("English,Hindi", ServerNames.store().getJSONObject("installations").getJSONObject(deviceId).getString("Channels"));
        String arn = AWSMobileClient.defaultMobileClient().getPushManager().getEndpointArn();
        assertEquals(arn, subscribers("English").getString(english));
        assertEquals(arn, subscribers("Hindi").getString(hindi));
        // Once languages are chosen, launching again skips the welcome screen.
        assertTrue(phone.launch(LauncherActivity.class) instanceof MainActivity);
    }

    @Test
    public void backAfterAChangeAsksAndUpdateSaves() {
        // Seeds preferences as if languages had been chosen before, so the list opens in change
        // mode.
        prefs.edit().putString("COUNTRY", "India").putString("LANGUAGE", "[English, Hindi]").commit();
        phone.open(new Intent(phone.app, LanguageListActivity.class));
        // Row 6 adds German, which is saved after the languages already chosen.
        phone.tapRow("listView", 6, false);
        // Back with an unsaved change keeps the screen open and asks first; UPDATE then saves and
        // moves on.
        phone.back();

        assertTrue(phone.current() instanceof LanguageListActivity);
        phone.tap("UPDATE");
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals("[English, Hindi, German]", prefs.getString("LANGUAGE", null));
    }

    @Test
    public void doneWithoutANetworkSavesTheChangedLanguages() {
        prefs.edit().putString("COUNTRY", "India").putString("LANGUAGE", "[English, Hindi]").commit();
        phone.open(new Intent(phone.app, LanguageListActivity.class));
        phone.tapRow("listView", 6, false);
        // Clears the active network, so Done cannot reach the server but must still save the
        // languages locally.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.tap("done");

        assertTrue(phone.current() instanceof MainActivity);
        assertEquals("[English, Hindi, German]", prefs.getString("LANGUAGE", null));
        assertTrue(prefs.getBoolean("LANGUAGE_PREFERENCE", false));
    }

    /**
     * Returns the endpoints subscribed to a language's topic, or an empty array when nobody is
     * subscribed, so length() is 0 rather than failing.
     */
    private static JSONArray subscribers(String language) throws Exception {
        JSONArray endpoints = ServerNames.store().getJSONObject("subscriptions").optJSONArray("arn:aws:sns:us-east-1:000000000000:" + language);
        return endpoints == null ? new JSONArray() : endpoints;
    }
}
