/*
 * Drives AccountActivity through the Phone helper, which taps and types into views by id and
 * tracks the current activity and sent intents. Each test starts on the account screen with
 * servers installed and checks what sign-in with e-mail, Google or Facebook writes to the default
 * SharedPreferences, to the server store and to the cached profile picture. Sign-out must remove
 * those keys, the picture and the Facebook token. The last test follows each remaining button,
 * including the rate-app fallback to the web store.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs: sign-in with e-mail and password, with Google and with Facebook, sign-out, and the other buttons. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private Phone phone;
    private SharedPreferences prefs;
    private File picture;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        // Sign-in saves the profile picture to this cache file and sign-out deletes it, so its
        // existence shows which state the screen is in.
        picture = new File(phone.app.getCacheDir(), "profilepic.jpg");
        phone.open(new Intent(phone.app, AccountActivity.class));
    }

    /**
     * The login button shows the user's name, or LOGIN when signed out, and the avatar must hold a
     * bitmap exactly when someone is signed in.
     */
    private void assertAccountShows(String name) {
        assertTrue(phone.current() instanceof AccountActivity);
        assertEquals(name, ((Button) phone.find("login")).getText().toString());
        Drawable avatar = ((ImageView) phone.find("imageView")).getDrawable();
        assertEquals(!name.equals("LOGIN"), avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap() != null);
    }

    @Test
    public void aSeededUserSignsInWithEmailAndPassword() {
        // The first tap opens the sign-in form and the second submits it; both views use the id
        // login.
        phone.tap("login");
        phone.type("email", "asha@mail.example");
        phone.type("password", "asha123");
        phone.tap("login");

        assertAccountShows("Asha");
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertEquals("asha@mail.example", prefs.getString("EMAIL", null));
        assertEquals("asha123", prefs.getString("PASSWORD", null));
        assertEquals("https://cdn.example/avatars/asha.jpg", prefs.getString("PHOTO_URL", null));
        assertTrue(picture.exists());
    }

    @Test
    public void googleAndFacebookSignInsRegisterTheUserAtTheBackend() throws Exception {
        phone.tap("login");
        // One tap on google completes sign-in here, and the backend must record the user with
        // Loginwith set to google.
        phone.tap("google");

        assertAccountShows("Ravi Kumar");
        assertEquals("20001", prefs.getString("GOOGLE_ID", null));
        assertEquals("ravi@gmail.example", prefs.getString("EMAIL", null));
        JSONObject users = ServerNames.store().getJSONObject("users");
        assertEquals("google", users.getJSONObject("ravi@gmail.example").getString("Loginwith"));

        // Signs out first, so the Facebook sign-in starts from the signed-out screen.
        phone.tap("logout");
        phone.tap("login");
        phone.tap("facebook");

        assertAccountShows("Meera Nair");
        assertEquals("https://cdn.example/avatars/meera.jpg", prefs.getString("PHOTO_URL", null));
        JSONObject meera = ServerNames.store().getJSONObject("users").getJSONObject("meera@fb.example");
        assertEquals("facebook", meera.getString("Loginwith"));
        // The backend record of a Facebook user carries its ID as well as how it signed in.
        assertEquals("10002", meera.getString("ID"));
        assertTrue(picture.exists());
    }

    @Test
    public void signingOutForgetsTheUserAndSignsOutOfGoogleAndFacebook() {
        phone.tap("login");
        phone.tap("facebook");
        // Facebook sign-in leaves an SDK access token, which the sign-out must clear.
        assertNotNull(AccessToken.getCurrentAccessToken());

        phone.tap("logout");

        assertAccountShows("LOGIN");
        // Each key must be removed, not only emptied, since contains() is checked.
        for (String key : new String[]{"LOGIN_STATUS", "USER_NAME", "EMAIL", "PHOTO_URL", "PASSWORD"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertFalse(picture.exists());
        assertNull(AccessToken.getCurrentAccessToken());
        // The Application's GoogleApiClient keeps the sign-in API after sign-out.
        assertTrue(((Application) phone.app).mGoogleApiClient.hasApi(Auth.GOOGLE_SIGN_IN_API));
    }

    @Test
    public void theOtherButtonsOpenTheirScreensOrAskForSignIn() throws Exception {
        // Button id paired with the simple name of the activity it should open; uploadmusic leads
        // to LoginActivity because nobody is signed in.
        String[][] opens = {{"changelanguage", "LanguageListActivity"}, {"mysounds", "MySoundsActivity"},
                {"mydubs", "MyDubsActivity"}, {"uploadmusic", "LoginActivity"}};
        for (String[] button : opens) {
            phone.tap(button[0]);
            assertEquals(button[1], phone.current().getClass().getSimpleName());
            // Returns to the account screen before the next button is tapped.
            phone.back();
        }
        phone.tap("myvideos");
        // While signed out, myvideos shows a prompt in a dialog instead of opening a screen.
        assertTrue(phone.find("Please Login to manage your uploaded dub videos").isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        phone.back(); // the prompt has no button to close it with
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        phone.tap("rateapp");
        // Reads the data of the last intent sent, which must be the market link.
        assertEquals("market://details?id=com.ats.voicy", phone.sentIntents.get(phone.sentIntents.size() - 1).getDataString());

        // On a device with no market app but a browser, the Play store's web page opens instead.
        shadowOf(phone.app).checkActivities(true);
        // A browser activity with a VIEW, DEFAULT and http filter gives the web link something to
        // resolve to, while the market link still resolves to nothing.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The second tap must send the web store link instead.
        phone.tap("rateapp");
        assertEquals("http://play.google.com/store/apps/details?id=com.ats.voicy",
                phone.sentIntents.get(phone.sentIntents.size() - 1).getDataString());
    }
}
