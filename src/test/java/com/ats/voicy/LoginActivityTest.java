package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ats.device.ServerNames;
import com.ats.server.StandIns;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emailSignInWithTheServerDownIsRefusedAndWritesNothing() throws Exception {
        ServerNames.install();
        String servers = System.getProperty(StandIns.SETTING);
        ServerSocket socket = new ServerSocket(0);
        System.setProperty(StandIns.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        try {
            signInAndExpectNothingWritten();
        } finally {
            System.setProperty(StandIns.SETTING, servers);
        }
    }

    private void signInAndExpectNothingWritten() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.contains("LOGIN_STATUS") || prefs.contains("EMAIL") || prefs.contains("USER_NAME"));
    }
}
