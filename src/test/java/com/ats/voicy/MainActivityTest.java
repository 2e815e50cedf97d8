/*
 * Exercises the main screen under Robolectric: the bottom navigation, and a category list built
 * from the chosen languages, the country's rows and the day's soundboards. It also covers a
 * category's sound list with playing, paging, downloading and search, and a soundboard's own song
 * list. Each test starts from setUp, which resets the static player state shared through
 * AudioPlayListAdapter, stores India with Hindi and Tamil as preferences, and opens MainActivity.
 * Tests then walk the screens through Phone. They read results from toasts, static adapter flags,
 * intent extras handed to NewVideoRecordActivity and files written under external storage.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.ats.adapter.AudioPlayListAdapter;
import com.ats.adapter.SearchAdapter;
import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.model.AudioSound;
import com.ats.slidingtab.SlidingTabActivity;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The main tabs, the categories, a category's sounds and its search, and a soundboard, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt in setUp before each test; every step of a test goes through this one instance.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        // AudioPlayListAdapter keeps its player, isPlaying and previousIndex in static fields that
        // outlive a test, so they are reset here before MainActivity opens and one test's playback
        // cannot reach the next.
        AudioPlayListAdapter.stopMusicPlayer();
        AudioPlayListAdapter.isPlaying = false;
        AudioPlayListAdapter.previousIndex = -1;
        // Committed before MainActivity opens, so its list is built from these values: Hindi and
        // Tamil become the first two rows expected by the categories test.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("COUNTRY", "India")
                .putString("LANGUAGE", "[Hindi, Tamil]").putBoolean("LANGUAGE_PREFERENCE", true).commit();
        phone.open(new Intent(phone.app, MainActivity.class));
    }

    @Test
    public void theBottomItemsKeepFixedWidthsShowTheCategoriesAndOpenTheFeedAndTheAccount() {
        // The bottom navigation's first child holds the three item views; their widths are
        // compared allowing one pixel of difference.
        ViewGroup items = (ViewGroup) ((ViewGroup) phone.find("bottom_navigation")).getChildAt(0);
        assertEquals(3, items.getChildCount());
        assertEquals(items.getChildAt(0).getWidth(), items.getChildAt(1).getWidth(), 1);
        assertEquals(items.getChildAt(0).getWidth(), items.getChildAt(2).getWidth(), 1);
        // With no tab tapped yet, the main container already holds CategoriesFragment.
        assertTrue(((MainActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CategoriesFragment);

        // The action_music item opens AccountActivity; back returns to the main screen before the
        // feed item is tried.
        phone.tap("action_music");
        assertTrue(phone.current() instanceof AccountActivity);
        phone.back();
        phone.tap("action_feed");
        assertTrue(phone.current() instanceof SlidingTabActivity);
    }

    @Test
    public void theCategoriesListLanguagesCountryRowsAndTheDaysSoundboardsWithTheirIcons() throws Exception {
        // Seven rows: the two preferred languages, then General, two more rows, and the two
        // soundboards Bollywood classics and Kollywood punch at positions 5 and 6.
        ListView list = (ListView) phone.find("listview");
        String[] rows = {"Hindi", "Tamil", "General", "Funny sounds", "Indian Ads", "Bollywood classics", "Kollywood punch"};
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) row(list, i).findViewById(R.id.item)).getText().toString());
        }
        // Row 2's icon is a letter drawable holding G, the first letter of General, while
        // soundboard row 5 shows a bitmap.
        assertEquals("G", ((TextDrawable) ((ImageView) row(list, 2).findViewById(R.id.img)).getDrawable()).getText());
        assertTrue(((ImageView) row(list, 5).findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        // The soundboards are cached as soundboard.json in the app's files directory, and
        // CURRENT_DATE holds today as day, month and four-digit year with no separators.
        String cached = new String(Files.readAllBytes(new File(phone.app.getFilesDir(), "soundboard.json").toPath()));
        assertTrue(cached.contains("Kollywood punch"));
        assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()),
                PreferenceManager.getDefaultSharedPreferences(phone.app).getString("CURRENT_DATE", null));

        // The search button leaves the main screen for UniversalSearchActivity.
        phone.tap("btn_search");
        assertTrue(phone.current() instanceof UniversalSearchActivity);
    }

    @Test
    public void soundboardsThatFailedToDownloadAreFetchedAgainTheSameDay() throws Exception {
        // With CURRENT_DATE removed, the next open has no record of a fetch made today.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().remove("CURRENT_DATE").commit();
        // While the servers are down, the two soundboard rows cannot arrive: 7 - 2 = 5 rows
        // remain; closing the resource brings the servers back.
        try (Closeable down = ServerNames.down()) {
            phone.open(new Intent(phone.app, MainActivity.class));
        }
        assertEquals(5, ((ListView) phone.find("listview")).getCount());

        // Opening again the same day finds 5 + 2 = 7 rows, so the failed fetch was not counted as
        // today's download.
        phone.open(new Intent(phone.app, MainActivity.class));
        assertEquals(7, ((ListView) phone.find("listview")).getCount());
    }

    /**
     * Asks the adapter for a fresh view with nothing to recycle, so a row can be checked whether
     * or not the ListView has laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aCategorysSoundPlaysAndIsDownloadedForRecordingAndAFailedDownloadIsAnnounced() throws Exception {
        // Row 0 is the Hindi category; the false argument makes this a plain tap rather than a
        // long press, and the category's LatestFragment lists three sounds.
        phone.tapRow("listview", 0, false);
        LatestFragment latest = (LatestFragment) phone.current();
        assertEquals(3, latest.latestList.size());
        assertEquals("Rishte mein to hum", latest.latestList.get(0).getSoundName());

        // The first play button found is row 0's; its sound streams from its CDN URL through the
        // adapter's static player.
        phone.tap("play");
        assertTrue(AudioPlayListAdapter.isPlaying && latest.latestList.get(0).isPlayPause());
        assertEquals(DataSource.toDataSource("https://cdn.example/rishte.m4a"), shadowOf(AudioPlayListAdapter.player).getDataSource());

        File folder = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi");
        // A plain file stands at the download folder's path, so saving row 1's sound fails and the
        // dialog's text is shown; the file is deleted afterwards so the next download can create
        // the folder.
        folder.createNewFile(); // storage that cannot take the file
        phone.tapRow("latest_listview", 1, false);
        phone.find("Unable to fetch sound. Try again for another sound.");
        phone.tap("OK");
        folder.delete();

        // Tapping row 0 saves its sound in Dub_My_Selfi under the URL's file name, then opens the
        // recorder with the sound's details as extras.
        phone.tapRow("latest_listview", 0, false);
        Intent intent = phone.current().getIntent();
        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        assertEquals("stand-in sound Rishte mein to hum", new String(Files.readAllBytes(new File(folder, "rishte.m4a").toPath())));
        assertEquals(new File(folder, "rishte.m4a").getAbsolutePath(), intent.getStringExtra("AUDIO_PATH"));
        // The five string extras (id, name, uploader, category, soundboard id) are joined with
        // spaces and compared in one assertion.
        assertEquals("a1f0c6e2-0004 Rishte mein to hum Voicy Hindi SB4", intent.getStringExtra("AUDIO_ID") + " " + intent.getStringExtra("AUDIO_NAME") + " "
                + intent.getStringExtra("USER_NAME") + " " + intent.getStringExtra("SONG_CATEGORY") + " " + intent.getStringExtra("SBSID"));
        // The category's sound reports a 6.1-second duration to the recorder.
        assertEquals(6.1f, intent.getFloatExtra("AUDIO_DURATION", 0), 0);
    }

    @Test
    public void aCategorysSearchListsOnlyItsOwnSoundsAndAPickOpensTheRecorder() {
        phone.tapRow("listview", 0, false);
        phone.tap("search");
        TollywoodActivity search = (TollywoodActivity) phone.current();
        // A term with no match only shows the toast; the screen and its list stay as they were.
        phone.type("inputSearch", "qwerty");
        phone.pressAction("inputSearch");
        assertEquals("No results found for this search term", ShadowToast.getTextOfLatestToast());

        phone.type("inputSearch", "a"); // also in Tamil, Telugu and English sounds' names
        phone.pressAction("inputSearch");
        // Pressing the keyboard action runs the search; each of the three results must be one of
        // this category's Hindi sounds, checked by name.
        assertEquals(3, ((ListView) phone.find("search_listview")).getCount());
        for (AudioSound sound : search.searchList) {
            assertTrue(sound.getSoundName(), Arrays.asList("Mogambo khush hua", "Kitne aadmi the", "Pushpa I hate tears").contains(sound.getSoundName()));
        }

        phone.tapRow("search_listview", 2, false);
        Intent intent = phone.current().getIntent();
        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        // Here only the path given to the recorder is checked, with Mogambo khush hua at result
        // row 2; the file's content is not read back.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/mogambo.m4a").getAbsolutePath(), intent.getStringExtra("AUDIO_PATH"));
        assertEquals("a1f0c6e2-0001 Mogambo khush hua Voicy Hindi SB1", intent.getStringExtra("AUDIO_ID") + " " + intent.getStringExtra("AUDIO_NAME") + " "
                + intent.getStringExtra("USER_NAME") + " " + intent.getStringExtra("SONG_CATEGORY") + " " + intent.getStringExtra("SBSID"));
        assertEquals(3.5f, intent.getFloatExtra("AUDIO_DURATION", 0), 0);
    }

    /**
     * Row 0's stream takes 3 s to prepare and row 1's 5 s; row 1 is tapped while row 0 prepares and
     * 3.5 s pass: row 0's player is let go and only row 1 shows pause. Gives the players made.
     */
    private List<MediaPlayer> tapRowOneWhileRowZeroPrepares(String list, List<AudioSound> rows) {
        // MediaInfo takes the clip length and the preparation delay in milliseconds: 60-second
        // clips that prepare after 3 s and 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.get(0).getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.get(1).getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected in creation order, so players 0 and 1 are rows
        // 0 and 1's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (int row = 0; row < 2; row++) {
            ListView view = (ListView) phone.find(list);
            // The child index is the row's position minus the first visible position, because
            // ListView children only cover the visible rows.
            view.getChildAt(row - view.getFirstVisiblePosition()).findViewById(R.id.play).performClick();
            phone.settle();
        }
        // At 3.5 s row 0 would have prepared, yet its player must already be at END; row 1,
        // needing 5 s, is still preparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(!rows.get(0).isPlayPause() && rows.get(1).isPlayPause());
        return players;
    }

    @Test
    public void aSoundTappedWhileAnotherPreparesReplacesIt() {
        phone.tapRow("listview", 0, false);
        List<MediaPlayer> players = tapRowOneWhileRowZeroPrepares("latest_listview", ((LatestFragment) phone.current()).latestList);
        // Row 1 is still preparing, so nothing plays; 2 more seconds reach 5.5 s, past its 5 s
        // delay, and it starts.
        assertFalse(AudioPlayListAdapter.isPlaying);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(AudioPlayListAdapter.isPlaying && players.get(1).isPlaying());
    }

    @Test
    public void aFoundSoundTappedWhileAnotherPreparesReplacesIt() {
        phone.tapRow("listview", 0, false);
        phone.tap("search");
        phone.type("inputSearch", "a");
        phone.pressAction("inputSearch");
        List<MediaPlayer> players = tapRowOneWhileRowZeroPrepares("search_listview", ((TollywoodActivity) phone.current()).searchList);
        // The search list keeps its own static flag in SearchAdapter, apart from
        // AudioPlayListAdapter's.
        assertFalse(SearchAdapter.isPlaying);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(SearchAdapter.isPlaying && players.get(1).isPlaying());
    }

    @Test
    public void moreSoundsLoadsTheNextPageAndGoesAtTheLastOne() {
        phone.tapRow("listview", 0, false);
        LatestFragment latest = (LatestFragment) phone.current();
        ListView list = (ListView) phone.find("latest_listview");
        // The first page of the category carries one footer, the MORE SOUNDS button.
        assertEquals(1, list.getFooterViewsCount());

        // The next page adds one sound, 3 + 1 = 4; as it is the last page, the footer is removed.
        phone.tap("MORE SOUNDS");
        assertEquals(4, latest.latestList.size());
        assertEquals("Mogambo khush hua", latest.latestList.get(3).getSoundName());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aSoundboardsSoundPlaysAndIsDownloadedForRecording() throws Exception {
        // Row 5 is the Bollywood classics soundboard; it opens PlayListActivity with its name in
        // the text view and three songs.
        phone.tapRow("listview", 5, false);
        PlayListActivity board = (PlayListActivity) phone.current();
        assertEquals("Bollywood classics", ((TextView) phone.find("text")).getText().toString());
        assertEquals(3, board.songList.size());

        phone.tap("play");
        assertTrue(board.songList.get(0).isPlayPause());
        // The soundboard plays through the activity's own player field rather than the adapter's
        // static one.
        assertTrue(shadowOf(board.player).isReallyPlaying());

        // This list's id is listView with a capital V, unlike the category's latest_listview.
        phone.tapRow("listView", 1, false);
        Intent intent = phone.current().getIntent();
        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        File file = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/kitne_aadmi.m4a");
        assertEquals("stand-in sound Kitne aadmi the", new String(Files.readAllBytes(file.toPath())));
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("AUDIO_PATH"));
        assertEquals("a1f0c6e2-0002 Kitne aadmi the Voicy Hindi SB2", intent.getStringExtra("AUDIO_ID") + " " + intent.getStringExtra("AUDIO_NAME") + " "
                + intent.getStringExtra("USER_NAME") + " " + intent.getStringExtra("SONG_CATEGORY") + " " + intent.getStringExtra("SBSID"));
        // The default -1 is not returned, so the recorder does get a duration extra, and it is 0
        // for a soundboard's song.
        assertEquals(0f, intent.getFloatExtra("AUDIO_DURATION", -1), 0);
    }

    @Test
    public void aSoundboardShowsASongWithoutANameLetsASongStillPreparingGoAndAnnouncesAFailedDownload() {
        // A format for one song's JSON; the mylist extra carries two songs as JSON text, one with
        // an empty name and one at gone.m4a.
        String song = "{\"SongID\":\"s%d\",\"SongName\":\"%s\",\"UploadedBy\":\"Voicy\",\"SongURL\":\"https://cdn.example/%s\"}";
        phone.open(new Intent(phone.app, PlayListActivity.class).putExtra("SOUND_BOARD_NAME", "Mixed")
                .putExtra("mylist", "[" + String.format(song, 1, "", "rishte.m4a") + "," + String.format(song, 2, "Gone", "gone.m4a") + "]"));
        PlayListActivity board = (PlayListActivity) phone.current();
        ListView list = (ListView) phone.find("listView");
        // An empty song name is shown as empty text.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        View second = list.getChildAt(1).findViewById(R.id.play);
        list.getChildAt(0).findViewById(R.id.play).performClick();
        MediaPlayer first = board.player;
        second.performClick(); // before the first song has prepared
        phone.settle();
        // Tapping the second song while the first prepares ends the first player and clears the
        // first row's pause state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(board.songList.get(0).isPlayPause());

        // gone.m4a cannot be downloaded, so the toast appears and no recorder opens.
        phone.tapRow("listView", 1, false);
        assertTrue(phone.current() instanceof PlayListActivity);
        assertEquals("Unable to fetch sound. Try again for another sound.", ShadowToast.getTextOfLatestToast());

        // Tapping a row to record while its song is still preparing must also let that player go.
        list.getChildAt(0).findViewById(R.id.play).performClick();
        MediaPlayer preparing = board.player;
        phone.tapRow("listView", 0, false); // recording, before the song has prepared
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
    }
}
