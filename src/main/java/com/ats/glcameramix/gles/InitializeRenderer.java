/*
 * Wraps another renderer and forwards only surface creation and size changes. Its frame callback
 * draws nothing, so only the wrapped renderer's setup runs on the GL thread.
 */
package com.ats.glcameramix.gles;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class InitializeRenderer implements GLSurfaceView.Renderer {

    private final GLSurfaceView.Renderer origin;

    public InitializeRenderer(final GLSurfaceView.Renderer origin) {
        this.origin = origin;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        origin.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        origin.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // nothing to do
    }
}
