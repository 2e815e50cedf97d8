package com.ats.voicy.webservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.ats.device.ServerNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** A dub video goes to S3 through the transfer service, then into the backend's feeds, as VideoShareActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoToS3Test {

    @Test
    public void anUploadedVideoIsServedAndListedInItsCategoryAndForItsUploader() throws Exception {
        ServerNames.install();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("USER_NAME", "Tester").putString("EMAIL", "tester@mail.example").commit();
        File video = new File(app.getCacheDir(), "1500000000000.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write("dub video bytes".getBytes("UTF-8"));
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new UploadVideoToS3(app, activity).uploadVideo("my dub", "device_1500000000000.mp4", video.getPath(), "Hindi", "SB1");

        // Android would start the transfer service the upload asked for; Robolectric only records it.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class, intent).create();
        for (int startId = 1; intent != null; intent = shadowOf(app).getNextStartedService()) {
            service.withIntent(intent).startCommand(0, startId++);
        }
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Video uploaded successfully", ShadowToast.getTextOfLatestToast());

        InputStream served = new URL("https://cdn.media.example/videos/device_1500000000000.mp4").openStream();
        assertEquals("dub video bytes", new Scanner(served, "UTF-8").useDelimiter("\\A").next());
        RequestService requestService = new RequestService(app);
        JSONObject latest = new JSONObject(requestService.getLatestVideosByCategory(null, "Hindi", null, true))
                .getJSONArray("Videos").getJSONObject(0);
        assertEquals("device_1500000000000.mp4", latest.getString("VideoURL"));
        JSONArray mine = new JSONObject(requestService.getVideosByEmail("tester@mail.example", true)).getJSONArray("Videos");
        assertEquals(1, mine.length());
        assertEquals("SB1", mine.getJSONObject(0).getString("SoundID"));
    }
}
