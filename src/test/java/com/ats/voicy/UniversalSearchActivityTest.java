/*
 * Tests the search screen with Robolectric, each test on a fresh Phone after ServerNames.install.
 * openSearch opens UniversalSearchActivity directly, and rows reads a list view's entries as
 * strings. The tests cover a name search that opens the recorder with a downloaded sound, and two
 * play taps where the second replaces the first. They also cover trends fetched once and then read
 * from the day's cache in the DateAndTrendsCsv preferences, and a file already on disk being
 * reused. Two more cover a typed search after trend results, and a result missing a field from a
 * separate store.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ats.adapter.UniversalSearchAdapter;
import com.ats.device.Phone;
import com.ats.model.AudioSound;
import com.ats.device.ServerNames;
import com.ats.server.StandIns;
import com.ats.voicy.webservice.RequestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The search job: trending keywords, a search by name, and a picked sound opening the recorder. */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchActivityTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
    }

    private UniversalSearchActivity openSearch() {
        return (UniversalSearchActivity) phone.open(new Intent(phone.app, UniversalSearchActivity.class));
    }

    /**
     * Each adapter row is used as-is when it is a String, as in the trend list. Otherwise the
     * sound name at the same index of the current screen's searchList is used, so search rows must
     * line up with searchList index for index.
     */
    private List<String> rows(String list) {
        ListView view = (ListView) phone.find(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            rows.add(item instanceof String ? (String) item : ((UniversalSearchActivity) phone.current()).searchList.get(i).getSoundName());
        }
        return rows;
    }

    @Test
    public void aSoundFoundByNameOpensTheRecorderWithItsDownloadedFile() {
        // Only the country and the language-preference flag are set; this flow starts from
        // LauncherActivity and reaches search through btn_search.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                .putString("COUNTRY", "India").putBoolean("LANGUAGE_PREFERENCE", true).commit();
        phone.launch(LauncherActivity.class);
        phone.tap("btn_search");
        phone.type("inputSearch", "vazhi");
        // pressAction sends inputSearch's keyboard action, which runs the search; typing alone
        // does not.
        phone.pressAction("inputSearch");
        assertEquals(Arrays.asList("En vazhi thani vazhi"), rows("search_listview"));

        phone.tapRow("search_listview", 0, false);

        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        Intent intent = phone.current().getIntent();
        // The recorder gets the path of an existing file named vazhi.m4a, so the tap downloaded
        // the sound before opening NewVideoRecordActivity.
        File sound = new File(intent.getStringExtra("AUDIO_PATH"));
        assertEquals("vazhi.m4a", sound.getName());
        assertTrue(sound.exists());
        assertEquals("En vazhi thani vazhi", intent.getStringExtra("AUDIO_NAME"));
        assertEquals("Voicy", intent.getStringExtra("USER_NAME"));
        // The float duration is compared with zero tolerance, so the extra must be exactly the
        // float 2.9.
        assertEquals(2.9f, intent.getFloatExtra("AUDIO_DURATION", 0), 0);
        assertEquals("Tamil", intent.getStringExtra("SONG_CATEGORY"));
        assertEquals("SB6", intent.getStringExtra("SBSID"));
    }

    @Test
    public void aSoundTappedWhileAnotherPreparesReplacesIt() {
        openSearch();
        // A one-letter search is used so that at least two rows come back for the two play taps.
        phone.type("inputSearch", "a");
        phone.pressAction("inputSearch");
        List<AudioSound> rows = ((UniversalSearchActivity) phone.current()).searchList;
        // Each row's song URL gets media info of 60000 ms length with a preparation delay of 3000
        // ms for row 0 and 5000 ms for row 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.get(0).getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.get(1).getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        ListView list = (ListView) phone.find("search_listview");
        list.getChildAt(0).findViewById(R.id.play).performClick();
        // player is a static field on the adapter, so reading it right after the first tap
        // captures row 0's player before the second tap swaps it.
        MediaPlayer first = UniversalSearchAdapter.player;
        phone.settle();
        list.getChildAt(1).findViewById(R.id.play).performClick();
        phone.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // row 0's stream would be prepared
        // At 3.5 s, row 0's 3000 ms delay has passed, yet its player is in END, so the second tap
        // released it. isPlaying is still false, and only row 1 is marked as playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(!UniversalSearchAdapter.isPlaying && !rows.get(0).isPlayPause() && rows.get(1).isPlayPause());

        // Two more seconds bring the total to 5.5 s, past row 1's 5000 ms delay, so its player is
        // now prepared and playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(UniversalSearchAdapter.isPlaying && UniversalSearchAdapter.player.isPlaying());
        phone.home(); // the screen lets its player go, which is shared with the next test's screen
    }

    @Test
    public void trendsComeFromTheServerThenFromTheDaysCache() throws Exception {
        openSearch();
        List<String> fetched = rows("trending_listView");
        assertTrue(fetched.contains("mogambo"));
        SharedPreferences cache = phone.app.getSharedPreferences("DateAndTrendsCsv", 0);
        // prefDate holds today's date as yyyy-MM-dd, and trendPrefData holds the fetched trends
        // joined by commas in list order.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), cache.getString("prefDate", null));
        assertEquals(fetched, Arrays.asList(cache.getString("trendPrefData", null).split(",")));

        // Searching a new word records it among the server's searches. The reopened screen still
        // shows the old list, so on the same day it reads the cached trends instead of the server.
        new RequestService(phone.app).retriveSearchAudio("saitham", "", "1");
        assertTrue(ServerNames.store().getJSONObject("searches").has("saitham"));
        openSearch();

        assertEquals(fetched, rows("trending_listView"));
    }

    @Test
    public void aSoundAlreadyOnDiskIsUsedForRecording() throws Exception {
        File sound = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/pushpa.m4a");
        sound.getParentFile().mkdirs();
        // An empty file is written at Dub_My_Selfi/pushpa.m4a; the recorder must get this exact
        // absolute path.
        new FileOutputStream(sound).close();
        openSearch();
        phone.type("inputSearch", "pushpa");
        phone.pressAction("inputSearch");

        phone.tapRow("search_listview", 0, false);

        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        assertEquals(sound.getAbsolutePath(), phone.current().getIntent().getStringExtra("AUDIO_PATH"));
    }

    @Test
    public void aTypedSearchAfterLeavingTrendResultsShowsItsResults() {
        openSearch();
        // Tapping the first trend shows its results, and back leaves them; the search list must be
        // hidden afterwards.
        phone.tapRow("trending_listView", 0, false);
        phone.back();
        assertFalse(phone.find("search_listview").isShown());

        phone.type("inputSearch", "vazhi");
        phone.pressAction("inputSearch");

        assertTrue(phone.find("search_listview").isShown());
        assertEquals(Arrays.asList("En vazhi thani vazhi"), rows("search_listview"));
    }

    @Test
    public void aResultLackingAFieldLeavesNoHalfListForCancelToClear() throws Exception {
        // The current StandIns setting is kept and restored in finally, so later tests see the
        // shared store again.
        String shared = System.getProperty(StandIns.SETTING);
        StandIns.start(0); // a store of this test's own: two sounds are added
        try {
            RequestService service = new RequestService(phone.app); // both get its time, so they are found in this order
            service.uploadAudio("Tamil", "vazhi kaatu", "https://cdn.example/kaatu.m4a", "ann", "ann@mail.example", 2.0, "audio");
            service.uploadAudio("Tamil", "vazhi maari", "https://cdn.example/maari.m4a", "ann", null, 2.0, "audio"); // kept without an e-mail
            openSearch();
            phone.type("inputSearch", "vazhi");
            phone.pressAction("inputSearch");
            // After a search whose second sound lacks an e-mail, tapping close must leave the
            // button reading "Close".
            phone.tap("close");

            assertEquals("Close", ((TextView) phone.find("close")).getText().toString());
        } finally {
            System.setProperty(StandIns.SETTING, shared);
        }
    }
}
