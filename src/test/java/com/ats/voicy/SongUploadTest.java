package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.voicy.webservice.RequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The upload job: a picked sound goes through the editor and SongUpload to S3 and into the backend's latest sounds. */
@RunWith(RobolectricTestRunner.class)
public class SongUploadTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("LOGIN_STATUS", true)
                .putString("USER_NAME", "ann").putString("EMAIL", "ann@mail.example")
                .putString("COUNTRY", "India").putString("LANGUAGE", "[Hindi, Tamil]").commit();
    }

    @Test
    public void aPickedSoundIsStoredOnS3AndListedInItsLanguage() throws Exception {
        File song = new File(phone.app.getCacheDir(), "song.m4a");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write("picked sound".getBytes("UTF-8"));
        }
        phone.open(new Intent(phone.app, ChooseToUploadActivity.class));
        phone.tap("loadmusic");
        phone.pick(song.getPath());
        phone.tap("next");
        phone.type("txtTitle", "Vanakkam Chennai");
        phone.tapRow("spinnerItems", 2, false);
        phone.tap("btnUpload");
        for (int i = 0; i < 200 && !(phone.current() instanceof MainActivity); i++) {
            phone.waitFor(50);
        }

        assertTrue(phone.current() instanceof MainActivity);
        assertEquals("Successfully uploaded ", ShadowToast.getTextOfLatestToast());
        JSONObject sound = new JSONObject(new RequestService(phone.app).retriveLatestAudio(" Tamil", true, null, null, null, "Latest"))
                .getJSONArray("Sounds").getJSONObject(0);
        assertEquals("vanakkam chennai", sound.getString("SoundName"));
        assertEquals("ann", sound.getString("UploadedBy"));
        assertEquals("10.0", sound.getString("Duration"));
        assertEquals("picked sound", new Scanner(new URL(sound.getString("SongURL")).openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void aTitleUnderThreeLettersIsRefused() {
        phone.open(new Intent(phone.app, SongUpload.class).putExtra("AUDIO_DATA", new byte[]{1})
                .putExtra("AUDIO_DURATION", 1.0).putExtra("UPLOAD_TYPE", "audio"));
        phone.type("txtTitle", "ab");
        phone.tapRow("spinnerItems", 1, false);
        phone.tap("btnUpload");

        assertEquals("Title should contain minimum 3 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof SongUpload && phone.services.isEmpty());
    }
}
