/*
 * Reads a media file's duration with MediaMetadataRetriever and returns it as a nanosecond
 * Timestamp.
 */
package com.ats.glcameramix.utils;

import android.media.MediaMetadataRetriever;

public class DurationRetriever implements IDurationRetriever {
    @Override
    public Timestamp fromPath(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // If the duration key is absent, extractMetadata returns null and Long.valueOf throws
        // NumberFormatException.
        Long durationMS= Long.valueOf(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Converts milliseconds to nanoseconds, so 1500 ms becomes 1,500,000,000 ns.
        return new Timestamp(durationMS * 1000000, TimestampUnit.NANO);
    }
}
