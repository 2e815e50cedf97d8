/*
 * Callback without arguments, fired from GLSurfaceViewRenderer when its surface is created.
 */
package com.ats.glcameramix.gles;

public interface OnAspectRatioChangedCallback {
    void onAspectRatioChanged();
}
