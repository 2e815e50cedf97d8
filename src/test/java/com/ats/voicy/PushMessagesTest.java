/*
 * Sends push data maps through phone.push while the app, first opened on MainActivity, sits in the
 * background, and checks the notification posted and the screen its tap opens. setUp saves India
 * with Hindi as the language preference and the StandIns.SETTING property, and tearDown restores
 * that property. The data keys decide the outcome. cmd makedub opens the recorder on the sound of
 * the given SBSID. cmd videoplay opens the video player, or broadcasts the video locally when
 * MainActivity is in front. A map with only default gives a text notification that opens the main
 * screen.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.firebasepushmessage.ObjectWrapperForBinder;
import com.ats.model.VideosModel;
import com.ats.server.StandIns;
import com.ats.voicy.webservice.RequestService;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages, delivered to the messaging service while the app is in the background (or the foreground), and the tap on their notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private Phone phone;
    private String sharedServers;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        sharedServers = System.getProperty(StandIns.SETTING);
        phone = new Phone();
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("COUNTRY", "India")
                .putString("LANGUAGE", "[Hindi]").putBoolean("LANGUAGE_PREFERENCE", true).commit();
        phone.open(new Intent(phone.app, MainActivity.class));
        phone.home();
    }

    @After
    public void tearDown() {
        System.setProperty(StandIns.SETTING, sharedServers);
    }

    /**
     * Reads arguments as key, value, key, value, so it expects an even count; a repeated key keeps
     * its last value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void aMakeDubPushOpensTheRecordScreenWithTheSoundOfItsSbsid() throws Exception {
        phone.push(data("cmd", "makedub", "SBSID", "SB1", "message", "Make a dub"));
        assertEquals("Make a dub", phone.posted.extras.get(Notification.EXTRA_TEXT).toString());
        Activity record = phone.tapNotification();

        assertTrue(record instanceof NewVideoRecordActivity);
        Intent extras = record.getIntent();
        assertEquals("SB1", extras.getStringExtra("SBSID"));
        // SB1 gives Mogambo khush hua at 3.5 s, and its file is downloaded before the recorder
        // opens, so it is not empty.
        assertEquals("Mogambo khush hua", extras.getStringExtra("AUDIO_NAME"));
        assertEquals(3.5f, extras.getFloatExtra("AUDIO_DURATION", 0), 0);
        assertTrue(new File(extras.getStringExtra("AUDIO_PATH")).length() > 0);
    }

    @Test
    public void aSoundWhoseFileTheCdnLacksOpensNoRecordScreenFromAMakeDubPushOrARedub() throws Exception {
        StandIns.start(0); // a store of this test's own: it gets a sound whose file never reached the CDN
        // uploadAudio registers a sound at lost.m4a, and its JSON reply gives the new SBSID used
        // by both pushes.
        String sbsid = new JSONObject(new RequestService(phone.app).uploadAudio("Hindi", "Lost sound", "https://cdn.example/lost.m4a",
                "Voicy", "team@voicy.example", 2.5, "Recorded")).getString("SBSID");
        phone.push(data("cmd", "makedub", "SBSID", sbsid, "message", "Make a dub"));
        // Without the sound's file, the tap stays on MainActivity instead of opening the recorder.
        assertTrue(phone.tapNotification() instanceof MainActivity);

        phone.home();
        phone.push(data("cmd", "videoplay", "videoUrl", "https://cdn.media.example/videos/seed_2.mp4", "videoID", "2",
                "uploadedBy", "Ravi", "hits", "31", "likes", "7", "category", "Hindi", "SBSID", sbsid,
                "notificationImageUrl", "https://cdn.media.example/videothumburl/seed_2.jpg", "message", "Watch this"));
        phone.tapNotification();
        // btn on the video player asks to redub; with the same missing sound the player stays in
        // front.
        phone.tap("btn"); // redub
        assertTrue(phone.current() instanceof PopularVideoActivity);
    }

    @Test
    public void aVideoPlayPushShowsItsPictureAndOpensThePlayerOnThatVideo() throws Exception {
        phone.push(data("cmd", "videoplay", "videoUrl", "https://cdn.media.example/videos/seed_2.mp4", "videoID", "2",
                "uploadedBy", "Ravi", "hits", "31", "likes", "7", "category", "Hindi", "SBSID", "SB2",
                "notificationImageUrl", "https://cdn.media.example/videothumburl/seed_2.jpg", "message", "Watch this"));
        // A notificationImageUrl makes the notification carry a picture.
        assertNotNull(phone.posted.extras.get(Notification.EXTRA_PICTURE));
        PopularVideoActivity player = (PopularVideoActivity) phone.tapNotification();

        // The player gets only the pushed video; its source is a looping HLS stream at the .m3u8
        // address, not the pushed .mp4 URL.
        assertEquals(1, player.videosList.size());
        assertEquals("https://cdn.media.example/streaming/seed_2.m3u8",
                ((HlsMediaSource) ((LoopingMediaSource) player.player.getMediaSource()).getChildSource()).getUri().toString());
    }

    @Test
    public void aVideoPlayPushInTheForegroundBroadcastsItsVideo() throws Exception {
        // Opening MainActivity again brings the app to the front, so the push arrives on the
        // pushNotification local broadcast.
        phone.open(new Intent(phone.app, MainActivity.class));
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("pushNotification"));
        phone.push(data("cmd", "videoplay", "videoUrl", "https://cdn.media.example/videos/seed_2.mp4", "videoID", "2",
                "uploadedBy", "Ravi", "hits", "31", "likes", "7", "category", "Hindi", "SBSID", "SB2",
                "notificationImageUrl", "", "message", "Watch this"));

        // The video comes in NOTIFICATION_DATA as a binder wrapper, and the model is read back
        // with getData.
        VideosModel video = (VideosModel) ((ObjectWrapperForBinder) received.get(0).getExtras().getBinder("NOTIFICATION_DATA")).getData();
        assertEquals("2 Hindi", video.getVideoId() + " " + video.getCategory());
    }

    @Test
    public void aPlainPushShowsItsTextAndOpensTheMainScreen() throws Exception {
        // A map holding only default gives both the notification text and the main screen's
        // NOTIFICATION_DATA extra.
        phone.push(data("default", "New sounds this week"));
        assertEquals("New sounds this week", phone.posted.extras.get(Notification.EXTRA_TEXT).toString());
        Activity main = phone.tapNotification();

        assertTrue(main instanceof MainActivity);
        assertEquals("New sounds this week", main.getIntent().getStringExtra("NOTIFICATION_DATA"));
    }
}
