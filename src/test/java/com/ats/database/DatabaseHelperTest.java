/*
 * Checks DatabaseHelper's like and dub-video lookups on a fresh singleton for each test: the
 * latest like row per video wins, and the first dub row per path is kept.
 */
package com.ats.database;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // Clears the singleton so getInstance builds a new helper for this test's application
        // instead of reusing one from an earlier test.
        DatabaseHelper.sInstance = null;
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void likesKeepTheLatestStatePerVideoAndDefaultToNone() {
        assertArrayEquals(new int[]{0, 0}, db.isLikedByVideoId("7"));
        db.insertIntoTableVideoLikes(7, 12, 1);
        db.insertIntoTableVideoLikes(7, 99, 0);
        // The second insert for video 7 replaces the first: its third and second arguments come
        // back in that order, while an unknown video gives two zeros.
        assertArrayEquals(new int[]{0, 99}, db.isLikedByVideoId("7"));
        assertArrayEquals(new int[]{0, 0}, db.isLikedByVideoId("8"));
    }

    @Test
    public void dubVideosAreFoundByPathAndKeptOnce() {
        // An unknown path yields three nulls, not null or an empty array.
        assertArrayEquals(new String[3], db.isVideoPath("1.mp4"));
        db.insertIntoTableDubVideos("1.mp4", "s1", "/a.m4a", "Song", 12.5f, "Hindi", "B1", "me");
        db.insertIntoTableDubVideos("1.mp4", "s2", "/b.m4a", "Other", 1f, "Tamil", "B2", "me");
        // The second insert for the same path changes nothing; the first row's title, language and
        // seventh argument are returned.
        assertArrayEquals(new String[]{"Song", "Hindi", "B1"}, db.isVideoPath("1.mp4"));
        assertArrayEquals(new String[3], db.isVideoPath("2.mp4"));
    }
}
