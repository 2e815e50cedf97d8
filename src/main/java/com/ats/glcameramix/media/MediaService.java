/*
 * Source of samples: configure returns the media format, then start, then poll repeatedly, and
 * release at the end.
 */
package com.ats.glcameramix.media;

import android.media.MediaFormat;

import com.ats.glcameramix.media.config.MediaServiceConfig;

public interface MediaService<S> extends Releasable {
    MediaFormat configure(MediaServiceConfig mediaServiceConfig);
    void start();
    S poll();
}
