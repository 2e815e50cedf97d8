/*
 * Runs three recording-engine pieces under Robolectric: refilling a ByteBufferWrapper with a
 * larger sample, VideoPart equality inside a HashSet, and the TextureUpdater's handler thread
 * surviving a frame that arrives for a released OutputSurface.
 */
package com.ats.glcameramix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.EGL14;

import com.ats.glcameramix.gles.OutputSurface;
import com.ats.glcameramix.gles.TextureUpdater;
import com.ats.glcameramix.media.ByteBufferWrapper;
import com.ats.glcameramix.media.VideoPart;
import com.ats.glcameramix.media.audio.BufferInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The recording engine's parts that the record screen cannot reach on this device (no GL, no encoder). */
@RunWith(RobolectricTestRunner.class)
public class RecordingEngineTest {

    @Test
    public void aWrapperOnTheSharedBufferTakesALargerSampleAfterASmallerOne() {
        ByteBufferWrapper wrapper = new ByteBufferWrapper();
        // Both fills go into the one buffer made by allocate(); the 8-byte fill must end with 8
        // bytes remaining, not be held to the 4-byte size of the first.
        wrapper.allocate();
        wrapper.fill(new byte[4], new BufferInfo().set(0, 4, 0, 0));
        wrapper.fill(new byte[8], new BufferInfo().set(0, 8, 1000, 0));

        assertEquals(8, wrapper.buffer.remaining());
    }

    @Test
    public void equalPartsAreOneInASet() {
        Set<VideoPart> parts = new HashSet<>();
        // Two parts built from the same arguments must be equal and hash alike, or the set would
        // hold two.
        parts.add(new VideoPart(0, 0, 2000000));
        parts.add(new VideoPart(0, 0, 2000000));

        assertEquals(1, parts.size());
    }

    @Test
    public void theTextureUpdaterOutlivesAFrameForASurfaceReleasedMeanwhile() throws Exception {
        TextureUpdater updater = new TextureUpdater(EGL14.EGL_NO_CONTEXT);
        OutputSurface surface = new OutputSurface(updater.getHandler());
        surface.release();
        // A frame callback arriving after release, with the null argument the updater's handler
        // receives.
        surface.onFrameAvailable(null);
        CountDownLatch next = new CountDownLatch(1);
        // This runnable runs only if the updater's looper thread survived handling that frame;
        // otherwise the two-second await returns false.
        updater.getHandler().post(next::countDown);

        assertTrue(next.await(2, TimeUnit.SECONDS));
        // Quits the looper so its thread does not outlive the test.
        updater.getHandler().getLooper().quit();
    }
}
