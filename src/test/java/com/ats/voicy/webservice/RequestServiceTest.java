/*
 * Exercises RequestService's calls against the server that ServerNames.install sets up, parsing
 * each string reply as JSON and checking the fields the screens read. Before each test, setUp
 * installs the server names and builds a new service on the Robolectric application. Several tests
 * read a count or list, make a change, then read it again to compare. The last test checks the
 * failure strings only inside the try block opened by ServerNames.down().
 */
package com.ats.voicy.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ats.device.ServerNames;

import java.io.Closeable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend jobs the screens rely on, through RequestService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    private RequestService service;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        service = new RequestService(RuntimeEnvironment.getApplication());
    }

    /**
     * Every service call returns its reply as a String, so each check goes through this parse
     * first, and a reply that is not a JSON object fails the test with a JSONException.
     */
    private static JSONObject json(String reply) throws Exception {
        return new JSONObject(reply);
    }

    @Test
    public void installationIsRecordedThenUpdated() throws Exception {
        // The test expects Status "0" from an update sent before this device's installation is
        // recorded, and Status "1" from the installation itself.
        assertEquals("0", json(service.updateCountryAndLanguage("device-42", "India", "Hindi")).getString("Status"));
        assertEquals("1", json(service.installation("device-42", "India")).getString("Status"));
        JSONObject updated = json(service.updateCountryAndLanguage("device-42", "India", "Hindi,Tamil"));
        assertEquals("Hindi,Tamil", updated.getJSONObject("Installation").getString("Channels"));
        // The test expects the push endpoint ARN to come back in the Installation's acmsenderID
        // field.
        updated = json(service.updatePushEndpointARN("device-42", "arn:aws:sns:endpoint/1"));
        assertEquals("arn:aws:sns:endpoint/1", updated.getJSONObject("Installation").getString("acmsenderID"));
    }

    @Test
    public void latestSoundsPageThroughWithTheCursorAndEnd() throws Exception {
        Set<String> ids = new HashSet<String>();
        int pages = 0;
        // The first page is asked for with true and no cursor; each later page passes false plus
        // the SongID, SBSID and CreatedAt of the reply's first ExclusiveKey entry.
        String reply = service.retriveLatestAudio("Hindi", true, null, null, null, "Latest");
        while (true) {
            pages++;
            JSONArray sounds = json(reply).getJSONArray("Sounds");
            for (int i = 0; i < sounds.length(); i++) {
                assertEquals("Hindi", sounds.getJSONObject(i).getString("Lang"));
                // This only checks that Duration parses as a number: a NumberFormatException fails
                // the test.
                Float.parseFloat(sounds.getJSONObject(i).getString("Duration"));
                // Set.add returns false for a SongID already seen, so a sound repeated on two
                // pages fails here.
                assertTrue(ids.add(sounds.getJSONObject(i).getString("SongID")));
            }
            // The raw reply text is searched, so a page without the text ExclusiveKey anywhere is
            // taken as the last one.
            if (!reply.contains("ExclusiveKey")) {
                break;
            }
            JSONObject key = json(reply).getJSONArray("ExclusiveKey").getJSONObject(0);
            reply = service.retriveLatestAudio("Hindi", false, key.getString("SongID"), key.getString("SBSID"), key.getString("CreatedAt"), "Latest");
        }
        // The test expects at least two pages and at least four distinct sounds over them.
        assertTrue(pages > 1);
        assertTrue(ids.size() >= 4);
        // The test expects a language with no sounds to produce a reply containing a Message.
        assertTrue(service.retriveLatestAudio("Klingon", true, null, null, null, "Latest").contains("Message"));
    }

    @Test
    public void searchFindsASoundByNameAndFeedsTheTrends() throws Exception {
        // The upper-case query "VAZHI" is expected to match the mixed-case name "En vazhi thani
        // vazhi".
        JSONObject found = json(service.retriveSearchAudio("VAZHI", "", "1"));
        assertEquals("1", found.getString("Status"));
        assertEquals("En vazhi thani vazhi", found.getJSONArray("Sounds").getJSONObject(0).getString("SoundName"));
        assertEquals(0, json(service.retriveSearchAudio("no such sound", "", "1")).getJSONArray("Sounds").length());

        // FilteredJSON is itself JSON text, so the keyword is looked for with its quotes; the
        // search that found nothing is expected to stay out of the trends.
        JSONObject trends = json(service.getTrendings("https://trends-api.example/Dev/gettrendingsearchkeywords"));
        String keywords = trends.getJSONArray("Keywords").getJSONObject(0).getString("FilteredJSON");
        assertTrue(keywords.contains("\"vazhi\""));
        assertFalse(keywords.contains("no such sound"));
    }

    @Test
    public void anAddedSoundLeadsItsLanguagesLatestListAndIsFoundBySbsid() throws Exception {
        // The language is sent with spaces around it but looked up below as plain "Telugu", so the
        // test expects them trimmed.
        assertEquals("1", json(service.uploadAudio(" Telugu ", "my new dub", "https://cdn.example/7mynewdub.m4a",
                "Tester", "tester@mail.example", 4.25, "Recorded")).getString("Status"));
        // The newly added sound is expected first in its language's latest list.
        JSONObject first = json(service.retriveLatestAudio("Telugu", true, null, null, null, "Latest")).getJSONArray("Sounds").getJSONObject(0);
        assertEquals("my new dub", first.getString("SoundName"));
        // This reply holds the array under "Sound", not "Sounds".
        JSONObject bySbsid = json(service.getSongBySBSID(first.getString("SBSID"))).getJSONArray("Sound").getJSONObject(0);
        assertEquals("https://cdn.example/7mynewdub.m4a", bySbsid.getString("SongURL"));
    }

    @Test
    public void soundboardsOfTheChosenLanguagesComeWithTheirSoundsAndImages() throws Exception {
        // The languages go as one bracketed, comma-separated string; one board per language is
        // expected.
        JSONArray boards = json(service.retriveSoundBoards("[Hindi,Tamil]")).getJSONArray("SoundBoards");
        assertEquals(2, boards.length());
        JSONObject sound = boards.getJSONObject(0).getJSONArray("Sounds").getJSONObject(0);
        assertNotNull(sound.getString("SongName"));
        byte[] image = Base64.decode(boards.getJSONObject(0).getString("SoundboardImage"), Base64.DEFAULT);
        // decodeByteArray gives null when the bytes are not a picture it can read, so this checks
        // that the Base64 image decodes to a bitmap.
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void likesAndHitsChangeTheCounts() throws Exception {
        JSONObject video = json(service.getVideosByEmail("sam@mail.example", true)).getJSONArray("Videos").getJSONObject(0);
        service.incrementLikeCountForVideos("device-1", video.getString("Category"), video.getString("VideoID"));
        service.incrementHitCountForVideos("device-1", video.getString("Category"), video.getString("VideoID"));
        JSONObject after = json(service.getVideosByEmail("sam@mail.example", true)).getJSONArray("Videos").getJSONObject(0);
        // getInt also converts a numeric string, so the before value reads the same whether the
        // server sends it as a number or a string; for example, 7 likes before must be "8" after.
        assertEquals(video.getInt("Likes") + 1, Integer.parseInt(after.getString("Likes")));
        assertEquals(video.getInt("Hits") + 1, Integer.parseInt(after.getString("Hits")));

        String hits = json(service.getSongBySBSID("SB7")).getJSONArray("Sound").getJSONObject(0).getString("Hits");
        service.incrementHitCount("device-1", "SB7", "a1f0c6e2-0007");
        assertEquals(Integer.parseInt(hits) + 1, json(service.getSongBySBSID("SB7")).getJSONArray("Sound").getJSONObject(0).getInt("Hits"));
    }

    @Test
    public void aFlaggedVideoLeavesTheUploadersListAndTheFeed() throws Exception {
        // The test expects this uploader to have two videos, and one after VideoID "3" in Tamil is
        // flagged with 0.
        assertEquals(2, json(service.getVideosByEmail("asha@mail.example", true)).getJSONArray("Videos").length());
        service.updateVideoFlag("Tamil", "3", 0);
        assertEquals(1, json(service.getVideosByEmail("asha@mail.example", true)).getJSONArray("Videos").length());
        // The check is on raw text, so it depends on the reply writing "VideoID":"3" with no
        // spaces.
        assertFalse(service.getLatestVideosByCategory(null, "Tamil", null, true).contains("\"VideoID\":\"3\""));
        assertTrue(service.getVideosByEmail("nobody@mail.example", true).contains("End of table"));
    }

    @Test
    public void aServerThatIsDownGivesTheCallersFailureStrings() throws Exception {
        // try-with-resources closes the down state even when an assertion inside fails.
        try (Closeable down = ServerNames.down()) {
            // The test expects each call to fail in its own way: exception text starting with
            // java.net.ConnectException, a "Exception: " prefix, a null, and the four-letter
            // string "null".
            assertTrue(service.installation("device-42", "India").startsWith("java.net.ConnectException"));
            assertTrue(service.getSongBySBSID("SB1").startsWith("Exception: "));
            assertNull(service.retriveLatestAudio("Hindi", true, null, null, null, "Latest"));
            assertEquals("null", service.getTrendings("https://trends-api.example/Dev/gettrendingsearchkeywords"));
        }
    }
}
