/*
 * Checks the account's three lists under Robolectric with native graphics: sounds and dubs saved
 * in Dub_My_Selfi folders on external storage, and videos listed by the backend. setUp opens
 * AccountActivity after saving the StandIns.SETTING system property, and tearDown writes it back
 * so each test ends with the value it began with. Files are placed with phone.putFile before a
 * list is opened. signIn writes the login preferences directly rather than going through
 * LoginActivity.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ats.adapter.MyVideosAdapter;
import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.server.StandIns;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The account's own lists: my sounds, my dubs (files on the phone) and my videos (at the backend). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScreensTest {

    private Phone phone;
    private String sharedServers;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        sharedServers = System.getProperty(StandIns.SETTING);
        phone = new Phone();
        phone.launch(AccountActivity.class);
    }

    @After
    public void tearDown() {
        System.setProperty(StandIns.SETTING, sharedServers);
    }

    @Test
    public void mySoundsListsTheUploadedSoundPlaysItAndRecordsOverIt() throws Exception {
        // The file name is a number, an underscore and the shown name, so the row shows hello,
        // with by: Me as uploader.
        File sound = phone.putFile("Dub_My_Selfi/LocalSounds/1712000000_hello.m4a");
        phone.tap("mysounds");
        MySoundsActivity screen = (MySoundsActivity) phone.current();
        View row = ((AdapterView<?>) phone.find("latest_listview")).getChildAt(0);
        assertEquals("hello", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("by: Me", ((TextView) row.findViewById(R.id.subtext)).getText().toString());

        // Playing a local sound sets the player's data source to the file's absolute path.
        row.findViewById(R.id.play).performClick();
        phone.settle();
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(screen.player).getDataSource());
        assertTrue(screen.player.isPlaying());

        phone.tapRow("latest_listview", 0, false);
        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        assertEquals(sound.getAbsolutePath(), phone.current().getIntent().getStringExtra("AUDIO_PATH"));
        assertEquals("hello", phone.current().getIntent().getStringExtra("AUDIO_NAME"));
    }

    @Test
    public void mySoundsNamesAFileWithoutADotAndOneWhoseNameEndsInAnUnderscore() throws Exception {
        // 1712000000_hello.m4a shows as hello, yet a name with no dot stays ringtone and take_.m4a
        // stays take_ rather than becoming empty.
        phone.putFile("Dub_My_Selfi/LocalSounds/ringtone");
        phone.putFile("Dub_My_Selfi/LocalSounds/take_.m4a");
        phone.tap("mysounds");
        // The names are compared as sets, so their order in the list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("ringtone", "take_")), new HashSet<>(((MySoundsActivity) phone.current()).list_local_audio_name));
    }

    @Test
    public void mySoundsLetsAClipStillPreparingGoWhenTappedAgainAndSaysWhenAFileCannotPlay() throws Exception {
        phone.putFile("Dub_My_Selfi/LocalSounds/1712000000_hello.m4a");
        File broken = phone.putFile("Dub_My_Selfi/LocalSounds/1712000100_broken.m4a");
        // Preparing this path now throws an IOException, as a file that cannot play would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unsupported"));
        phone.tap("mysounds");
        MySoundsActivity screen = (MySoundsActivity) phone.current();
        // Rows are found through each name's index in list_local_audio_name, since the order of
        // files read from the folder is not fixed.
        View hello = ((AdapterView<?>) phone.find("latest_listview")).getChildAt(screen.list_local_audio_name.indexOf("hello"));
        hello.findViewById(R.id.play).performClick();
        MediaPlayer first = screen.player;
        hello.findViewById(R.id.play).performClick(); // before the clip has prepared
        phone.settle();
        // A second tap on the same row while it prepares ends the player and sets screen.player to
        // null instead of starting again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNull(screen.player);

        ((AdapterView<?>) phone.find("latest_listview")).getChildAt(screen.list_local_audio_name.indexOf("broken")).findViewById(R.id.play).performClick();
        // The failed clip leaves no player behind.
        assertEquals("Unable to play this sound", ShadowToast.getTextOfLatestToast());
        assertNull(screen.player);
    }

    @Test
    public void myDubsShowsTheSavedDubsPlaysOneAndDeletesOneOnLongPress() throws Exception {
        phone.putFile("Dub_My_Selfi/MyDubs/1712000200000.mp4");
        phone.putFile("Dub_My_Selfi/MyDubs/1712000300000.mp4");
        phone.tap("mydubs");
        MyDubsActivity screen = (MyDubsActivity) phone.current();
        AdapterView<?> grid = (AdapterView<?>) phone.find("gridView");
        assertEquals(2, grid.getCount());
        SimpleDraweeView thumbnail = (SimpleDraweeView) grid.getChildAt(0).findViewById(R.id.grid_image);
        // Polls at most 100 times, 100 ms apart, so up to ten seconds, until the thumbnail has an
        // image.
        for (int waited = 0; waited < 100 && !thumbnail.getHierarchy().hasImage(); waited++) {
            phone.waitFor(100); // the image pipeline decodes the thumbnail on its own threads
        }
        assertTrue(thumbnail.getHierarchy().hasImage());

        String first = screen.dubsList.get(0);
        // A plain tap opens ViewAndShareActivity with the dub's path.
        phone.tapRow("gridView", 0, false);
        assertTrue(phone.current() instanceof ViewAndShareActivity);
        assertEquals(first, phone.current().getIntent().getStringExtra("PLAY_PATH"));
        phone.back();

        String second = screen.dubsList.get(1);
        // true makes this a long press: it asks first, and Yes deletes the file and removes its
        // cell.
        phone.tapRow("gridView", 1, true);
        phone.tap("Yes");
        assertFalse(new File(second).exists());
        assertEquals(1, grid.getCount());
    }

    @Test
    public void theMyDubsFragmentReadsTheFolderAgainOnReturnWithoutChangingTheShownGrid() throws Exception {
        phone.putFile("Dub_My_Selfi/MyDubs/1712000200000.mp4");
        // The fragment is hosted in a bare FragmentActivity so that pause().resume() drives its
        // resume directly.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MyDubsFragment dubs = new MyDubsFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, dubs).commitNow();
        phone.settle();
        assertEquals(1, dubs.gridView.getCount());

        phone.putFile("Dub_My_Selfi/MyDubs/1712000300000.mp4"); // a dub made on another screen
        List<Runnable> reads = new ArrayList<>();
        // Background tasks are captured rather than run, so the folder read started on resume runs
        // on the test's own thread.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        host.pause().resume();
        Thread read = new Thread(reads.get(0));
        read.start();
        read.join();
        assertEquals(1, dubs.gridView.getAdapter().getCount()); // the shown list, until the grid is told of the new one
        // Idling the main looper delivers the read's result, and the grid then shows both dubs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dubs.gridView.getCount());
    }

    @Test
    public void myVideosListsTheUsersVideosWithTotalsOpensThePlayerAndHidesOne() throws Exception {
        StandIns.start(0); // a store of this test's own: hiding a video changes it
        signIn("asha@mail.example");
        phone.tap("myvideos");
        MyVideosActivity screen = (MyVideosActivity) phone.current();
        // asha's two videos total 6 likes and 31 views.
        assertTotals("6", "31", "2");

        phone.tapRow("videoList", 0, false);
        assertTrue(phone.current() instanceof PopularVideoActivity);
        // The player screen gets the very same list object through the adapter's static field, not
        // a copy.
        assertSame(screen.videosModelArrayList, MyVideosAdapter.modelArrayList);
        phone.back();

        try (Closeable down = ServerNames.down()) {
            phone.tapRow("videoList", 1, true); // the server cannot hide it: the video stays
        }
        // After the failed hide, the list and the totals are unchanged.
        assertEquals(2, screen.videosModelArrayList.size());
        assertTotals("6", "31", "2");

        // With the servers back, a long press hides the second video: in the store its Flag
        // becomes 0 while the others keep 1. The totals drop to 2 likes, 11 views and 1 video, so
        // the hidden one had 6 - 2 = 4 likes and 31 - 11 = 20 views.
        String hidden = screen.videosModelArrayList.get(1).getVideoId();
        phone.tapRow("videoList", 1, true);
        JSONArray videos = ServerNames.store().getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            assertEquals(videos.getJSONObject(i).getString("VideoID").equals(hidden) ? "0" : "1", videos.getJSONObject(i).getString("Flag"));
        }
        assertEquals(1, screen.videosModelArrayList.size());
        assertTotals("2", "11", "1");
    }

    @Test
    public void myVideosWithNoUploadsShowsTheEmptyText() {
        signIn("new@mail.example");
        phone.tap("myvideos");
        // With no uploads, the empty text shows and the view holding the list is gone.
        assertEquals(View.VISIBLE, phone.find("empty").getVisibility());
        assertEquals(View.GONE, phone.find("view").getVisibility());
    }

    /** Signed in as LoginActivity leaves it. */
    private void signIn(String email) {
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("LOGIN_STATUS", true)
                .putString("EMAIL", email).putString("USER_NAME", email.split("@")[0]).commit();
    }

    /**
     * Compares the three totals as shown text, in the order likes, views, videos.
     */
    private void assertTotals(String likes, String views, String videos) {
        assertEquals(likes, ((TextView) phone.find("likesTV")).getText().toString());
        assertEquals(views, ((TextView) phone.find("viewsTV")).getText().toString());
        assertEquals(videos, ((TextView) phone.find("videosTV")).getText().toString());
    }
}
