/*
 * Opens NewVideoRecordActivity on a 1024-byte file written into Dub_My_Selfi as its sound, with
 * the extras a sound list passes. It checks that recording for the media's duration leads to
 * ViewAndShareActivity with mix.mp4 and the same extras. It checks that the camera controller
 * picks the front camera and its fixed 30 fps range. It also checks that leaving the screen
 * releases the camera and returning opens a new one.
 */
package com.ats.voicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;

import com.ats.device.Phone;
import com.ats.device.ServerNames;
import com.ats.glcameramix.camera.AbstractCamera;
import com.ats.glcameramix.camera.CameraProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The record job: a downloaded sound is recorded over, and when it ends the dub is shown; the camera is let go while the screen is away. */
@RunWith(RobolectricTestRunner.class)
public class NewVideoRecordActivityTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ServerNames.install();
        phone = new Phone();
    }

    /**
     * Set when the test instance is built, before setUp runs; openRecorder creates the folder and
     * rewrites the file on each call.
     */
    private File dir = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi");
    private File sound = new File(dir, "s1_Song.m4a");

    private Activity openRecorder() throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[1024]);
        }
        return phone.open(new Intent(phone.app, NewVideoRecordActivity.class).putExtra("AUDIO_PATH", sound.getPath())
                .putExtra("AUDIO_ID", "s1").putExtra("AUDIO_NAME", "Song").putExtra("AUDIO_DURATION", 10f)
                .putExtra("SONG_CATEGORY", "Hindi").putExtra("SBSID", "b1"));
    }

    @Test
    public void recordingUntilTheSoundEndsOpensTheDubWithTheExtras() throws Exception {
        openRecorder();
        phone.tap("startRecord");
        assertTrue(NewVideoRecordActivity.animationRendererForCamera.isDraw); // the preview shows the overlay while recording
        // Waits Phone.mediaDurationMs, so recording ends on its own as the sound runs out.
        phone.waitFor(Phone.mediaDurationMs);

        assertTrue(phone.current() instanceof ViewAndShareActivity);
        Intent shown = phone.current().getIntent();
        // The dub is written as mix.mp4 in the same folder as the sound.
        assertEquals(new File(dir, "mix.mp4").getPath(), shown.getStringExtra("OUTPUT_VIDEO_PATH"));
        assertEquals(sound.getPath(), shown.getStringExtra("AUDIO_PATH"));
        assertEquals("s1", shown.getStringExtra("AUDIO_ID"));
        assertEquals(10f, shown.getFloatExtra("AUDIO_DURATION", 0), 0);
        assertEquals("b1", shown.getStringExtra("SBSID"));
    }

    @Test
    public void theScreensCameraPropertiesAreTheFrontCamerasWithItsFixed30FpsRange() throws Exception {
        Camera front = Camera.open(1); // the front camera lists its fixed 30 fps range second
        // Values are thousandths of a frame per second: (30000,30000) is a fixed 30 fps, chosen
        // over (10000,30000), which also reaches 30 but varies.
        front.getParameters().set("preview-fps-range-values", "(15000,15000),(30000,30000),(10000,30000)");
        front.release();
        // cameraController is read by reflection from the activity that openRecorder returns.
        AbstractCamera controller = ReflectionHelpers.getField(openRecorder(), "cameraController");

        CameraProperties properties = controller.getCurrentCameraProperties();
        assertEquals(1, properties.getCameraID());
        assertArrayEquals(new int[]{30000, 30000}, properties.getWorkingFps());
    }

    @Test
    public void leavingTheRecordScreenReleasesTheCameraAndComingBackOpensItAgain() throws Exception {
        AbstractCamera controller = ReflectionHelpers.getField(openRecorder(), "cameraController");
        controller.setPreviewTexture(new SurfaceTexture(0)); // as the GL thread does once its surface exists
        Camera first = ReflectionHelpers.getField(controller, "camera");

        // Opening another activity pauses the recorder, which must release the camera; back
        // resumes it.
        phone.open(new Intent(phone.app, PrivacyActivity.class));
        assertTrue(shadowOf(first).isReleased());
        phone.back();

        Camera again = ReflectionHelpers.getField(controller, "camera");
        // A new Camera object that is not released and is previewing shows the controller reopened
        // the camera and restarted preview on the texture set before.
        assertTrue(again != first && !shadowOf(again).isReleased() && shadowOf(again).isPreviewing());
    }
}
