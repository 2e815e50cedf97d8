/*
 * Tests SlidingTabActivity's two feed tabs and the PopularVideoActivity they open, on a fixed
 * 360×640 dp xhdpi screen. setUp clears DatabaseHelper's singleton, saves Telugu as the language
 * and opens the tab screen, so each test starts with the first Latest page loaded. The tests read
 * the static model lists on LatestFeedsAdapter and PopularFeedsAdapter directly. Helpers map a
 * video to its id, its JSON record in the server store, and the HLS URI the player loops. Paging
 * is driven by swiping videoList, and a server failure by the Closeable from ServerNames.down.
 */
package com.ats.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ats.adapter.LatestFeedsAdapter;
import com.ats.adapter.PopularFeedsAdapter;
import com.ats.database.DatabaseHelper;
import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.model.VideosModel;
import com.ats.slidingtab.SlidingTabActivity;
import com.facebook.ads.NativeAd;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The video feed (SlidingTabActivity's two tabs), a tap on a video, and the player it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoFeedsTest {

    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        // Clearing sInstance makes getInstance build a new helper on this test's application
        // instead of reusing the last test's one.
        DatabaseHelper.sInstance = null;
        phone = new Phone();
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        // The language is saved as a bracketed list string before the screen opens, so the first
        // load uses it.
        prefs.edit().putString("LANGUAGE", "[Telugu]").commit();
        phone.open(new Intent(phone.app, SlidingTabActivity.class));
    }

    @Test
    public void theLatestTabPagesTheSavedLanguagesVideosAndRetriesAfterAServerFailure() throws Exception {
        TabLayout tabs = (TabLayout) phone.find("tabs");
        assertEquals(2, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        // The first page holds ids 24, 23 and 22, newest first. Each swipe adds the next three.
        assertEquals(Arrays.asList("24", "23", "22"), ids(LatestFeedsAdapter.modelArrayList));
        RecyclerView grid = (RecyclerView) phone.find("videoList");
        // The like label of the second row reads "3  likes", with two spaces.
        assertEquals("3  likes", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.liketxt)).getText().toString());

        phone.swipe("videoList");
        assertEquals(Arrays.asList("24", "23", "22", "21", "20", "19"), ids(LatestFeedsAdapter.modelArrayList));

        // The swipe runs while the server is down; closing the Closeable at the end of the try
        // brings it back before the retry.
        try (Closeable down = ServerNames.down()) {
            phone.swipe("videoList");
        }
        assertEquals(View.VISIBLE, phone.find("layout_empty").getVisibility());
        phone.tap("retry");
        assertEquals(View.GONE, phone.find("layout_empty").getVisibility());
        // After retry, the page that failed is loaded: 6 + 3 = 9 videos.
        assertEquals(9, LatestFeedsAdapter.modelArrayList.size());
    }

    @Test
    public void tappingAVideoCountsAHitAndOpensThePlayerAtItWithTheListOfItsTab() throws Exception {
        opensAt(LatestFeedsAdapter.modelArrayList, 1);
        phone.back();
        phone.tap("Popular");
        opensAt(PopularFeedsAdapter.modelArrayList, 2);
    }

    /**
     * Reads the video's Hits from the server store, taps the row, and checks the count rose by
     * one. It then checks that the player got the tab's list, that its pager stands on the same
     * object, and that it streams that video's seed URL.
     */
    private void opensAt(List<VideosModel> tab, int row) throws Exception {
        VideosModel video = tab.get(row);
        int hits = stored(video).getInt("Hits");
        phone.tapRow("videoList", row, false);
        assertEquals(hits + 1, stored(video).getInt("Hits"));
        PopularVideoActivity player = (PopularVideoActivity) phone.current();
        assertEquals(tab, player.videosList);
        assertSame(video, player.videosList.get(player.viewPager.getCurrentItem()));
        assertEquals("https://cdn.media.example/streaming/seed_" + video.getVideoId() + ".m3u8", streamed(player));
    }

    @Test
    public void turningThePhoneOnThePlayerLetsTheOldScreensPlayerGo() throws Exception {
        phone.tapRow("videoList", 0, false);
        PopularVideoActivity player = (PopularVideoActivity) phone.current();
        // Recreating the top screen stands for turning the phone; the old screen's player must
        // have no media source afterwards.
        phone.stack.get(phone.stack.size() - 1).recreate();
        assertNull(player.player.getMediaSource()); // released, as Back releases it
    }

    @Test
    public void thePlayerSwipesPastAnEmptyAdPageAndLikesSharesAndRedubs() throws Exception {
        // Three more swipes load twelve videos, ids 24 down to 13.
        for (int i = 0; i < 3; i++) {
            phone.swipe("videoList");
        }
        VideosModel video = LatestFeedsAdapter.modelArrayList.get(10);
        phone.tapRow("videoList", 9, false);
        PopularVideoActivity player = (PopularVideoActivity) phone.current();
        // Row 9 opens the player. The first swipe lands on a NativeAd page and the second on feed
        // index 10, so the player's list has an ad between these two videos.
        phone.swipe("vViewPager");
        assertTrue(player.videosList.get(player.viewPager.getCurrentItem()) instanceof NativeAd);
        phone.swipe("vViewPager");
        assertSame(video, player.videosList.get(player.viewPager.getCurrentItem()));
        assertEquals("https://cdn.media.example/streaming/seed_" + video.getVideoId() + ".m3u8", streamed(player));

        int likes = stored(video).getInt("Likes");
        phone.tap("likelayout");
        assertEquals("Likes | " + (likes + 1), ((TextView) phone.find("likeText")).getText().toString());
        // isLikedByVideoId returns an array whose first element is 1 once the video is liked.
        assertEquals(1, DatabaseHelper.getInstance(phone.app).isLikedByVideoId(video.getVideoId())[0]);
        assertEquals(video.getVideoId(), prefs.getString("VIDEO_ID_PREF", null));
        assertEquals(likes + 1, stored(video).getInt("Likes"));

        phone.tap("share");
        // The share tap sends a chooser; the intent it wraps in EXTRA_INTENT carries the link
        // text.
        Intent shared = phone.sentIntents.get(phone.sentIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://vidmix.example/valid.php?vedioId=" + video.getVideoId(), shared.getStringExtra(Intent.EXTRA_TEXT));

        phone.back();
        // Reopening the same video shows the liked icon, read back from the local like record.
        phone.tapRow("videoList", 10, false);
        assertEquals(R.drawable.liked_ico, shadowOf(phone.find("likeImg").getBackground()).getCreatedFromResId());

        phone.tap("btn");
        Intent redub = phone.current().getIntent();
        assertTrue(phone.current() instanceof NewVideoRecordActivity);
        assertEquals("Redub", redub.getStringExtra("DUB_SOURCE"));
        assertTrue(new File(redub.getStringExtra("AUDIO_PATH")).exists());
    }

    @Test
    public void theFeedStopsAtItsLastPageAndItsLastVideoOpensAtItself() throws Exception {
        // Eight swipes would ask for more pages than exist, yet the list holds only ids 24 down to
        // 5 (twenty videos), so paging stops at the last page.
        for (int i = 0; i < 8; i++) {
            phone.swipe("videoList");
        }
        List<String> all = new ArrayList<>();
        for (int id = 24; id >= 5; id--) {
            all.add(String.valueOf(id));
        }
        assertEquals(all, ids(LatestFeedsAdapter.modelArrayList));

        phone.tapRow("videoList", 19, false);
        PopularVideoActivity player = (PopularVideoActivity) phone.current();
        assertSame(LatestFeedsAdapter.modelArrayList.get(19), player.videosList.get(player.viewPager.getCurrentItem()));
    }

    @Test
    public void turningThePhoneWhileTheFeedLoadsShowsTheNewScreensAnswer() throws Exception {
        prefs.edit().putString("LANGUAGE", "[Klingon]").commit(); // a language with no videos
        List<Runnable> loads = new ArrayList<>();
        // overrideExecutor collects the background tasks in loads instead of running them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the first pages are still loading...
        Robolectric.buildActivity(SlidingTabActivity.class).setup().recreate(); // ...when the phone turns
        // Each collected load runs on its own thread and is joined, then the main looper is idled
        // so results posted back reach the screens; the no-videos toast must appear.
        for (Runnable load : loads) {
            Thread thread = new Thread(load);
            thread.start();
            thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No dub videos available for selected language", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> ids(List<VideosModel> videos) {
        List<String> ids = new ArrayList<>();
        for (VideosModel video : videos) {
            ids.add(video.getVideoId());
        }
        return ids;
    }

    /**
     * Scans the server's videos array by VideoID. The loop has no bound and ends only by returning
     * the match or by getJSONObject throwing past the end.
     */
    private static JSONObject stored(VideosModel video) throws Exception {
        JSONArray videos = ServerNames.store().getJSONArray("videos");
        for (int i = 0; ; i++) {
            if (videos.getJSONObject(i).getString("VideoID").equals(video.getVideoId())) {
                return videos.getJSONObject(i);
            }
        }
    }

    /**
     * The player's source must be a LoopingMediaSource around an HlsMediaSource; any other kind
     * makes the casts throw ClassCastException.
     */
    private static String streamed(PopularVideoActivity player) {
        return ((HlsMediaSource) ((LoopingMediaSource) player.player.getMediaSource()).getChildSource()).getUri().toString();
    }
}
