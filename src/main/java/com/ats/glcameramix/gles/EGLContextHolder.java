/*
 * Sets up an EGL14 display, config, context and surface for subclasses, which supply the attribute
 * lists and create the surface. eglSetup runs context setup before surface setup because the
 * surface is made from the config that the first step stores in mConfigs. A subclass then calls
 * makeCurrent on the thread that will draw. Every setup failure throws RuntimeException, and
 * release undoes the work and resets the fields, so a second call does no EGL work.
 */
package com.ats.glcameramix.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Owns an EGL context and one surface. Subclasses choose the config, context and surface through
 * the protected hooks.
 */
public abstract class EGLContextHolder {

    protected EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    protected EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    protected EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    protected Surface mSurface;

    /**
     * The config chosen by setupEglContext, kept for the surface.
     */
    private EGLConfig[] mConfigs;

    /**
     * Creates the context, sharing shareContext (or EGL14.EGL_NO_CONTEXT), and its surface.
     */
    void eglSetup(EGLContext shareContext) {
        setupEglContext(shareContext);
        setupEglSurface();
    }

    void setupEglContext(EGLContext shareContext) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Writes the EGL major and minor version into version[0] and version[1].
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        mConfigs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; a successful call that finds zero matches still
        // counts as a failure.
        if (!EGL14.eglChooseConfig(mEGLDisplay, getConfigAttridList(), 0, mConfigs, 0, 1, numConfigs, 0)
                || numConfigs[0] < 1) {
            throw new RuntimeException("unable to find a matching EGL config");
        }
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mConfigs[0], shareContext, getContextAttribList(), 0);
        // Throws on a pending EGL error before the null check below is reached.
        checkEglError("eglCreateContext");
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("null context");
        }
    }

    void setupEglSurface() {
        mEGLSurface = eglCreateSurface(mConfigs, getSurfaceAttribList());
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
    }

    public void makeCurrent() {
        // Binds the context and its surface for both drawing and reading, on the calling thread
        // only.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Leaves no context current on the calling thread, then destroys the surface and the context.
     * The display is not terminated, since other contexts of the process use it.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound first, since eglDestroyContext does not free a context right
            // away while it is still current on this thread.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEGLSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
        }
        // The Android Surface, if one is held, is released together with the EGL objects.
        if (mSurface != null) mSurface.release();
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mSurface = null;
    }

    void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // The code is reported as hex, e.g. 12291 becomes 0x3003.
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    protected abstract EGLSurface eglCreateSurface(EGLConfig[] configs, int[] surfaceAttribList);

    protected abstract int[] getSurfaceAttribList();

    protected abstract int[] getContextAttribList();

    protected abstract int[] getConfigAttridList();
}
