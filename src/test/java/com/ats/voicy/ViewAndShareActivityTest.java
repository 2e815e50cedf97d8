/*
 * Tests ViewAndShareActivity with Robolectric after a dub is recorded. setUp resets
 * DatabaseHelper, saves a user name and e-mail, and writes an empty mix.mp4 with a small sound
 * file beside it, as the record screen leaves them. openRecorded opens the screen with the record
 * screen's extras. savedDub and hits read back the moved dub file and the sound's hit count on the
 * server, and waitForToast polls for a toast. The tests follow a dub through saving, looping
 * playback, redo, sharing, the gallery, uploads from the share screen and from MyDubs, and a
 * refused upload.
 */
package com.ats.voicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.ats.database.DatabaseHelper;
import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.voicy.webservice.RequestService;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;

import java.io.Closeable;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A recorded dub is saved, counted and played, then shared, put in the gallery and uploaded to the feeds. */
@RunWith(RobolectricTestRunner.class)
public class ViewAndShareActivityTest {

    private Phone phone;
    private File mix;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        DatabaseHelper.sInstance = null;
        phone = new Phone();
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                .putString("USER_NAME", "Dubber").putString("EMAIL", "dubber@mail.example").commit();
        // The recorded video is expected at Dub_My_Selfi/mix.mp4 on external storage.
        mix = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/mix.mp4");
        mix.getParentFile().mkdirs();
        Files.write(mix.toPath(), new byte[0]); // as the record screen leaves it: this phone's codecs write no frames
        // The sound file's name matches the AUDIO_ID that openRecorded passes, and it holds five
        // bytes of text.
        Files.write(new File(mix.getParent(), "a1f0c6e2-0001.m4a").toPath(), "sound".getBytes("UTF-8"));
    }

    /** Opens the screen as the record screen does when a recording is done. */
    private ViewAndShareActivity openRecorded() {
        // The extras carry the mix path, the sound's id, name and path, the uploader, a 3.5 s
        // duration, the category and SBSID. The tests check these same values in the share, redo
        // and gallery steps.
        return (ViewAndShareActivity) phone.open(new Intent(phone.app, ViewAndShareActivity.class)
                .putExtra("OUTPUT_VIDEO_PATH", mix.getPath()).putExtra("AUDIO_ID", "a1f0c6e2-0001")
                .putExtra("AUDIO_NAME", "Mogambo khush hua").putExtra("AUDIO_PATH", mix.getParent() + "/a1f0c6e2-0001.m4a")
                .putExtra("USER_NAME", "Voicy").putExtra("AUDIO_DURATION", 3.5f)
                .putExtra("SONG_CATEGORY", "Hindi").putExtra("SBSID", "SB1"));
    }

    private File savedDub() {
        // Takes the first file in MyDubs. Callers expect exactly one there, since listFiles gives
        // no order.
        return new File(mix.getParent(), "MyDubs").listFiles()[0];
    }

    /**
     * Finds the test sound by SongID in the server store and returns its Hits. Like stored, the
     * loop ends only by returning or by getJSONObject throwing.
     */
    private int hits() throws Exception {
        JSONArray sounds = ServerNames.store().getJSONArray("sounds");
        for (int i = 0; ; i++) {
            if (sounds.getJSONObject(i).getString("SongID").equals("a1f0c6e2-0001")) {
                return sounds.getJSONObject(i).getInt("Hits");
            }
        }
    }

    /**
     * Polls up to 30 times at 100 ms for the latest toast to equal text. It then returns whatever
     * the latest toast is, so a failing assertEquals shows the actual text.
     */
    private String waitForToast(String text) {
        for (int i = 0; i < 30 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            phone.waitFor(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aRecordedDubIsSavedCountedAndLoopedAndRedoGoesBackToItsSound() throws Exception {
        int hits = hits();
        ViewAndShareActivity screen = openRecorded();

        File dub = savedDub();
        // The dub is named with digits and .mp4, and mix.mp4 is gone, so the screen moved the mix
        // into MyDubs under a numeric name.
        assertTrue(dub.getName().matches("\\d+\\.mp4"));
        assertFalse(mix.exists());
        // The database row for that file name holds the sound name, category and SBSID.
        assertArrayEquals(new String[]{"Mogambo khush hua", "Hindi", "SB1"},
                DatabaseHelper.getInstance(phone.app).isVideoPath(dub.getName()));
        assertEquals(hits + 1, hits());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoV));
        assertEquals(dub.getPath(), video.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // Passing a fresh MediaPlayer to the video view's prepared listener shows that the screen
        // turns looping on.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(Action.TYPE_VIEW, AppIndex.AppIndexApi.getCurrentAction().getType());

        phone.tap("share");
        Intent share = phone.current().getIntent();
        assertEquals(dub.getPath(), share.getStringExtra("OUTPUT_PATH"));
        assertEquals("Hindi", share.getStringExtra("SONG_CATEGORY"));
        assertEquals("SB1", share.getStringExtra("SBSID"));
        phone.back();
        // Back on the share screen returns to it, and its back tap opens the recorder again with
        // the original sound's extras.
        phone.tap("back");

        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        Intent redo = phone.current().getIntent();
        assertEquals(mix.getParent() + "/a1f0c6e2-0001.m4a", redo.getStringExtra("AUDIO_PATH"));
        assertEquals("a1f0c6e2-0001", redo.getStringExtra("AUDIO_ID"));
        assertEquals("SB1", redo.getStringExtra("SBSID"));
        assertEquals("Hindi", redo.getStringExtra("SONG_CATEGORY"));
    }

    @Test
    public void aDubIsSharedSavedToTheGalleryUploadedUnderItsFileNamesAndFromMyDubsWithItsSound() throws Exception {
        openRecorded();
        String dub = savedDub().getPath();
        phone.tap("share");
        // Six targets are tapped in order, but only five intents are sent: gallery adds a
        // MediaStore row instead.
        for (String target : new String[]{"whatsapp", "facebook", "instagram", "email", "share", "gallery"}) {
            phone.tap(target);
        }
        // The e-mail and generic share intents name no package.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null, null};
        assertEquals(packages.length, phone.sentIntents.size());
        for (int i = 0; i < packages.length; i++) {
            Intent send = phone.sentIntents.get(i).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(Uri.fromFile(new File(dub)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ContentValues row = phone.mediaStore.rows.get(0);
        assertEquals(dub, row.getAsString(MediaStore.Video.Media.DATA));
        // The gallery row's duration is the 3.5 s extra in milliseconds: 3500.
        assertEquals(3500f, row.getAsFloat(MediaStore.Video.Media.DURATION), 0);

        phone.tap("send_dubs");
        assertEquals("Video uploaded successfully", waitForToast("Video uploaded successfully"));
        RequestService backend = new RequestService(phone.app);
        JSONObject latest = new JSONObject(backend.getLatestVideosByCategory(null, "Hindi", null, true)).getJSONArray("Videos").getJSONObject(0);
        String video = latest.getString("VideoURL");
        // VideoURL must be a fixed prefix, an underscore, digits and .mp4; the message argument
        // shows the actual name on failure.
        assertTrue(video, video.matches("a1b2c3d4e5f60718_\\d+\\.mp4"));
        assertEquals(video.replace(".mp4", ".jpg"), latest.getString("VideoThumbURL"));
        // read() returns -1 because the uploaded video is the empty mix, while the thumbnail has
        // at least one byte.
        assertEquals(-1, new URL("https://cdn.media.example/videos/" + video).openStream().read());
        assertTrue(new URL("https://cdn.media.example/videothumburl/" + latest.getString("VideoThumbURL")).openStream().read() >= 0);

        phone.back();
        phone.back();
        int hits = hits();
        // Opening with PLAY_PATH plays an existing dub: no new file appears in MyDubs, and the hit
        // count is unchanged.
        ViewAndShareActivity screen = (ViewAndShareActivity) phone.open(
                new Intent(phone.app, ViewAndShareActivity.class).putExtra("PLAY_PATH", dub));
        assertEquals(dub, shadowOf((VideoView) screen.findViewById(R.id.videoV)).getVideoURIString());
        assertEquals(1, new File(mix.getParent(), "MyDubs").listFiles().length);
        assertEquals(hits, hits());
        // Clearing the toasts makes waitForToast wait for this upload's toast instead of finding
        // the earlier one.
        ShadowToast.reset();
        phone.tap("share");
        phone.tap("send_dubs");

        assertEquals("Video uploaded successfully", waitForToast("Video uploaded successfully"));
        JSONArray mine = new JSONObject(backend.getVideosByEmail("dubber@mail.example", true)).getJSONArray("Videos");
        // Both uploads, the share screen's and the MyDubs one, are listed for this e-mail with the
        // same title, category, sound id and uploader.
        assertEquals(2, mine.length());
        for (int i = 0; i < mine.length(); i++) {
            assertEquals("Mogambo khush hua", mine.getJSONObject(i).getString("VideoTitle"));
            assertEquals("Hindi", mine.getJSONObject(i).getString("Category"));
            assertEquals("SB1", mine.getJSONObject(i).getString("SoundID"));
            assertEquals("Dubber", mine.getJSONObject(i).getString("UploadedBy"));
        }
    }

    @Test
    public void anUploadTheStorageRefusesTellsTheUserAndAddsNothing() throws Exception {
        openRecorded();
        phone.tap("share");
        int videos = ServerNames.store().getJSONArray("videos").length();
        // The server is down only inside the try; the failure toast must appear before it comes
        // back.
        try (Closeable down = ServerNames.down()) {
            phone.tap("send_dubs");
            assertEquals("Upload failed...try Again", waitForToast("Upload failed...try Again"));
        }
        // After the failure the progress dialog is closed, and the store holds the same number of
        // videos as before.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(videos, ServerNames.store().getJSONArray("videos").length());
    }
}
