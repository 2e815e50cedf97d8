/*
 * Gives read and write access to a single MediaFormat value.
 */
package com.ats.glcameramix.media.config;

import android.media.MediaFormat;

public interface CodecConfig {
    void setMediaFormat(MediaFormat format);
    MediaFormat getMediaFormat();
}
