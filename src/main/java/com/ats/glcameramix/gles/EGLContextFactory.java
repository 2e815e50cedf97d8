/*
 * Creates the OpenGL ES 2 context for a GLSurfaceView as a sibling of shareContext, so textures
 * and programs made in either context can be used in the other. When destroying the context fails,
 * it logs the error instead of throwing.
 */
package com.ats.glcameramix.gles;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the GLSurfaceView's ES 2 context share textures and programs with shareContext.
 */
public class EGLContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final String TAG = "EGLContextFactory";
    /**
     * EGL10 declares no name for the client-version attribute, so the value is held here.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final EGLContext shareContext;

    public EGLContextFactory(EGLContext shareContext) {
        this.shareContext = shareContext;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attribList = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, shareContext, attribList);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // eglDestroyContext returns false on failure, and the error code is read right after so
        // that it belongs to this call.
        if (!egl.eglDestroyContext(display, context)) {
            Log.e(TAG, "eglDestroyContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }
}
