/*
 * Callback that receives the new MediaFormat when a codec's output format changes.
 */
package com.ats.glcameramix.media;

import android.media.MediaFormat;

public interface OutputFormatChangedListener {

    void outputFormatChanged(MediaFormat mediaFormat);

}
