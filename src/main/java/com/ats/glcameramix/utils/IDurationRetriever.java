package com.ats.glcameramix.utils;

/**
 * DurationRetriever implements this with MediaMetadataRetriever.
 */
public interface IDurationRetriever {
    /** Reads the duration of the media file at the given path. */
    Timestamp fromPath(String path);
}
