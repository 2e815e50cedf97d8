// Device stand-in: a device's media framework reads a sound file on disk: MediaExtractor finds its
// AAC track and MediaMetadataRetriever its duration (Phone.mediaDurationMs); it decodes nothing.
package com.ats.device;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            if (new File(path).isFile()) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Phone.mediaDurationMs));
            }
            super.setDataSource(path);
        }
    }
}
