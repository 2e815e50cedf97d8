/*
 * Gives read-only access to a MIME type, a path and a VideoPart.
 */
package com.ats.glcameramix.media.config;

import com.ats.glcameramix.media.VideoPart;

public interface ExtractorConfig {

    String getMimeType();
    String getPath();
    VideoPart getVideoPart();
}
