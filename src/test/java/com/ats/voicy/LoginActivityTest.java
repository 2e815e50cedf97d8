/*
 * Drives the login screen, reached from the account screen, with a registered e-mail and a wrong
 * password. It checks that both login and sign-up are refused with their own toasts. It also
 * checks that none of the sign-in keys reach the default shared preferences.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.ats.device.Phone;
import com.ats.device.ServerNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aWrongPasswordIsRefusedAndWritesNothing() throws Exception {
        ServerNames.install();
        Phone phone = new Phone();
        phone.open(new Intent(phone.app, AccountActivity.class));
        // The first tap on login moves from AccountActivity to LoginActivity; the second, after
        // both fields are typed, submits the form.
        phone.tap("login");
        phone.type("email", "asha@mail.example");
        phone.type("password", "asha124");
        phone.tap("login");

        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        phone.tap("signup"); // signing up again with a registered e-mail needs that user's password
        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());
        // matches tests the whole key, so only these five exact keys fail the check; any other
        // preference the app writes is allowed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.app).getAll().keySet().stream()
                .noneMatch(key -> key.matches("LOGIN_STATUS|USER_NAME|EMAIL|PHOTO_URL|PASSWORD")));
    }
}
