/*
 * Holds an EGL window surface for EGLContextHolder. This class supplies the config, context and
 * surface attribute lists and creates the window surface for mSurface, which the base class setup
 * methods consume. One constructor only sets up a shared context, and createInputSurface attaches
 * a Surface later. The others require a Surface at once. swapBuffers publishes frames, and
 * setPresentationTime stamps them.
 */
package com.ats.glcameramix.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * Renderer to a window surface.
 */

public class WindowContextSurface extends EGLContextHolder {

    /**
     * EGL_RECORDABLE_ANDROID attribute, asking for a config whose surfaces can feed a recorder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Sets up only a context sharing shareEglContext; a window surface needs createInputSurface.
     */
    public WindowContextSurface(final EGLContext shareEglContext) {
        setupEglContext(shareEglContext);
    }

    public WindowContextSurface(Surface surface) {
        this(surface, EGL14.EGL_NO_CONTEXT);
    }

    public WindowContextSurface(Surface surface,
                                         EGLContext sharedEglContext) {
        // A null surface is rejected before any EGL setup happens.
        if (surface == null)
            throw new NullPointerException("surface must not be null");
        mSurface = surface;
        eglSetup(sharedEglContext);
    }

    /**
     * Calls {@code eglSwapBuffers}.  Use this to "publish" the current frame.
     */
    public boolean swapBuffers() {
        // Returns false when EGL fails to post the frame.
        return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setPresentationTime(long nsecs) {
        // Nanosecond timestamp attached to the frame published by the next swapBuffers.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);

    }

    public void clear(){
        // Clears the color buffer to opaque white.
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    @Override
    protected EGLSurface eglCreateSurface(EGLConfig[] configs, final int[] surfaceAttribList) {
        // Only the first config returned for the attribute list is used.
        EGLSurface surface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface,
                surfaceAttribList, 0);
        checkEglError("eglCreateWindowSurface");
        return surface;
    }

    @Override
    protected int[] getSurfaceAttribList() {
        return new int[]{EGL14.EGL_NONE};
    }

    @Override
    protected int[] getContextAttribList() {
        // Requests an OpenGL ES 2.0 context.
        return new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
    }

    @Override
    protected int[] getConfigAttridList() {
        // Asks for 8-bit RGB color, a 16-bit depth buffer and 4x multisampling (one sample buffer,
        // four samples).
        return new int[]{
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_SAMPLE_BUFFERS, 1,
                EGL14.EGL_SAMPLES, 4,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
    }

    public void createInputSurface(Surface surface) {
        if (surface == null)
            throw new NullPointerException("surface must not be null");
        // The context is made current before the new Surface is stored and its window surface is
        // created by setupEglSurface.
        makeCurrent();
        mSurface = surface;
        setupEglSurface();

    }
}
