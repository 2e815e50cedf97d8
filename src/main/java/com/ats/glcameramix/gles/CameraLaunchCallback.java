package com.ats.glcameramix.gles;

import android.graphics.SurfaceTexture;

/**
 * Called by GLSurfaceViewRenderer on the GL thread once the camera's SurfaceTexture exists.
 */
public interface CameraLaunchCallback {
    void setPreviewTexture(SurfaceTexture st);

    void startPreview();
}
