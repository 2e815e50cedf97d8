// Device stand-in: a device's media framework reads a sound file on disk: MediaExtractor finds its
// AAC track (its duration, Phone.mediaDurationMs, comes from ShadowVideoFrames); it decodes nothing.
package com.ats.device;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class ShadowSoundFile {

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (getTrackCount() == 0 && new File(path).isFile()) {
                MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
                aac.setLong(MediaFormat.KEY_DURATION, Phone.mediaDurationMs * 1000L);
                addTrack(DataSource.toDataSource(path), aac, new byte[1024]);
                super.setDataSource(path);
            }
        }
    }
}
