package com.ats.glcameramix.media;

import android.media.MediaFormat;

import java.io.IOException;

/**
 * Implementations may throw IOException when the format cannot be applied.
 */
public interface Configurable {
   /**
    @param format to configure a media codec or a media muxer.
    */
   void configure(MediaFormat format) throws IOException;
}
