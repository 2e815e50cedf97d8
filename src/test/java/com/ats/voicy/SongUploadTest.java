/*
 * Tests the sound-upload flow with Robolectric. Each test starts from the same server names and a
 * fresh Phone, with a logged-in user written to the default shared preferences, then drives
 * screens by view id names through Phone's tap, type, pick and tapRow. The main test builds a WAV
 * file byte by byte and picks it from ChooseToUploadActivity. It then reads the editor's waveform
 * graph by reflection, fills the title and language, and uploads. Finally it reads the sound back
 * through RequestService and fetches its stored bytes. The other tests check the editor's drawing,
 * the picker on an older SDK, and two refusals that start no service.
 */
package com.ats.voicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.voicy.webservice.RequestService;
import com.ats.waveformnew.AudioGraph;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The upload job: a picked sound goes through the editor (its waveform) and SongUpload to S3 and into the backend's latest sounds. */
@RunWith(RobolectricTestRunner.class)
public class SongUploadTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
        // The user is marked as logged in with a name, e-mail, country and a language list written
        // as a bracketed string. commit() writes synchronously, so these values are in place
        // before the first screen reads them.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("LOGIN_STATUS", true)
                .putString("USER_NAME", "ann").putString("EMAIL", "ann@mail.example")
                .putString("COUNTRY", "India").putString("LANGUAGE", "[Hindi, Tamil]").commit();
    }

    @Test
    public void aPickedSoundIsStoredOnS3AndListedInItsLanguage() throws Exception {
        // 8 kHz 16-bit mono WAV: 0.75 s of silence, then 0.75 s of a loud 1 kHz tone.
        ByteBuffer wav = ByteBuffer.allocate(44 + 24000).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields follow the WAV layout: the RIFF size is 36 plus the 24000 data bytes, then
        // a 16-byte format chunk with PCM format 1, one channel, 8000 samples per second, a byte
        // rate of 16000 (8000 × 2 bytes), block align 2 and 16 bits per sample, then the data
        // chunk length.
        wav.put("RIFF".getBytes()).putInt(36 + 24000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(24000);
        // 12000 two-byte samples fill the 24000 data bytes. The first 6000 (0.75 s at 8 kHz) are
        // zero. sin(πi/4) repeats every 8 samples, which at 8000 samples per second is 1 kHz, and
        // the factor 30000 stays under the 32767 limit of a short.
        for (int i = 0; i < 12000; i++) {
            wav.putShort((short) (i < 6000 ? 0 : 30000 * Math.sin(Math.PI * i / 4)));
        }
        File song = new File(phone.app.getCacheDir(), "song.wav");
        Files.write(song.toPath(), wav.array());
        phone.open(new Intent(phone.app, ChooseToUploadActivity.class));
        phone.tap("loadmusic");
        phone.pick(song.getPath());
        // The graph is not set at once, so the test polls up to 100 times at 50 ms (about 5 s),
        // reading the private m_Waveform field and then its m_Graph field until one appears.
        AudioGraph graph = null;
        for (int i = 0; i < 100 && graph == null; i++) {
            phone.waitFor(50);
            graph = ReflectionHelpers.getField(ReflectionHelpers.getField(phone.find("waveform"), "m_Waveform"), "m_Graph");
        }
        // The silent first half of the editor's graph is flat, the tone's half nearly full height.
        assertArrayEquals(new int[]{0, 91}, graph.getPeaks(2, 100, (int) graph.m_Duration, 0));
        phone.tap("next");
        phone.type("txtTitle", "Vanakkam Chennai");
        // Row 2 of the language spinner is chosen; the later query asks for Tamil sounds, so the
        // test relies on that row being Tamil.
        phone.tapRow("spinnerItems", 2, false);
        phone.tap("btnUpload");
        // Polls up to 200 times at 50 ms (about 10 s) for MainActivity to become the current
        // screen; the assert below fails if the upload has not finished by then.
        for (int i = 0; i < 200 && !(phone.current() instanceof MainActivity); i++) {
            phone.waitFor(50);
        }

        assertTrue(phone.current() instanceof MainActivity);
        assertEquals("Successfully uploaded ", ShadowToast.getTextOfLatestToast());
        // Asks the backend for the latest Tamil sounds and takes the first entry, expected to be
        // this upload; the title comes back lower-cased.
        JSONObject sound = new JSONObject(new RequestService(phone.app).retriveLatestAudio("Tamil", true, null, null, null, "Latest"))
                .getJSONArray("Sounds").getJSONObject(0);
        assertEquals("vanakkam chennai", sound.getString("SoundName"));
        assertEquals("ann", sound.getString("UploadedBy"));
        assertEquals("10.0", sound.getString("Duration"));
        // The bytes fetched from the stored SongURL must equal the built WAV exactly, so the
        // upload passes the picked file through unchanged.
        assertArrayEquals(wav.array(), ByteStreams.toByteArray(new URL(sound.getString("SongURL")).openStream()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEditorsWaveformFillsItsViewWhenItsHeightChanges() throws Exception {
        File song = new File(phone.app.getCacheDir(), "song.wav");
        // A 44-byte file with no sound data is enough for the editor to open at AUDIO_PATH.
        Files.write(song.toPath(), new byte[44]);
        phone.open(new Intent(phone.app, RingdroidEditActivityNew.class).putExtra("AUDIO_PATH", song.getPath()));
        View waveform = phone.find("waveform");
        int width = waveform.getWidth(), height = waveform.getHeight();
        // The view is drawn once at its laid-out size, then laid out at twice the height and drawn
        // again. The second drawing shows whether the view paints its whole new area after the
        // height change.
        waveform.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        waveform.layout(0, 0, width, 2 * height);
        Bitmap taller = Bitmap.createBitmap(width, 2 * height, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(taller));

        // The bottom-right pixel lies below the first drawing's height, so it only has the
        // background colour if the view repainted after growing.
        assertEquals(0xff80ffff, taller.getPixel(width - 1, 2 * height - 1)); // the background
    }

    @Test
    public void loadMusicOpensThePickerBeforeAndroid6Too() {
        phone.open(new Intent(phone.app, ChooseToUploadActivity.class));
        // Build.VERSION.SDK_INT is static, so the real value is kept and restored in finally;
        // otherwise the changed value would carry into later tests in the same process.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // a phone with Android 5.1
        try {
            phone.find("loadmusic").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // settle lets posted work run before the first sent intent is read.
        phone.settle();
        assertEquals(Intent.ACTION_PICK, phone.sentIntents.get(0).getAction());
    }

    @Test
    public void aTitleUnderThreeLettersIsRefused() {
        // SongUpload is opened directly with one byte of audio, a duration and an upload type,
        // skipping the picker and the editor.
        phone.open(new Intent(phone.app, SongUpload.class).putExtra("AUDIO_DATA", new byte[]{1})
                .putExtra("AUDIO_DURATION", 1.0).putExtra("UPLOAD_TYPE", "audio"));
        phone.tap("btnUpload"); // nothing typed yet, so no field has the focus
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());

        phone.type("txtTitle", "ab");
        phone.tapRow("spinnerItems", 1, false);
        phone.tap("btnUpload");

        assertEquals("Title should contain minimum 3 characters", ShadowToast.getTextOfLatestToast());
        // The screen stays on SongUpload and phone.services is empty, so no upload service was
        // started for the short title.
        assertTrue(phone.current() instanceof SongUpload && phone.services.isEmpty());
    }

    @Test
    public void aSoundThatCannotBeStoredOnThePhoneIsNotUploaded() throws Exception {
        // A plain file is created where the LocalSounds folder would go.
        File sounds = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/LocalSounds");
        sounds.getParentFile().mkdirs();
        sounds.createNewFile(); // storage that cannot take the folder
        phone.open(new Intent(phone.app, SongUpload.class).putExtra("AUDIO_DATA", new byte[]{1})
                .putExtra("AUDIO_DURATION", 1.0).putExtra("UPLOAD_TYPE", "audio"));
        phone.type("txtTitle", "hello");
        phone.tapRow("spinnerItems", 1, false);
        phone.tap("btnUpload");

        assertEquals("Unable to upload ", ShadowToast.getTextOfLatestToast());
        // The failed local save shows "Unable to upload " and starts no upload service.
        assertTrue(phone.current() instanceof SongUpload && phone.services.isEmpty());
    }
}
