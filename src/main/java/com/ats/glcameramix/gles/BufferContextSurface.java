package com.ats.glcameramix.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/**
 * Offscreen (pbuffer) ES 2 context, made current on the constructing thread.
 */
public class BufferContextSurface extends EGLContextHolder {
    private static final String TAG = "BufferContextSurface";

    private final int width;
    private final int height;
    private final javax.microedition.khronos.egl.EGLContext khronosContext;

    /**
     * textureType is not used by the context itself; BufferSurface draws with it.
     */
    public BufferContextSurface(int width, int height, EGLContext shareContext, int textureType) {
        this.width = width;
        this.height = height;
        eglSetup(shareContext);
        makeCurrent();
        khronosContext = currentKhronosContext();
    }

    public BufferContextSurface(EGLContext shareContext, int textureType) {
        this(1, 1, shareContext, textureType);
    }

    public javax.microedition.khronos.egl.EGLContext getKhronosContext() {
        return khronosContext;
    }

    /**
     * The context current now seen through EGL10, as GLSurfaceView's factories need it; null
     * where EGL10 has no native side (JVM tests), so no GLSurfaceView context can be made there
     * either.
     */
    private static javax.microedition.khronos.egl.EGLContext currentKhronosContext() {
        try {
            return ((EGL10) javax.microedition.khronos.egl.EGLContext.getEGL()).eglGetCurrentContext();
        } catch (LinkageError e) {
            Log.w(TAG, "no EGL10 on this platform", e);
            return null;
        }
    }

    @Override
    protected EGLSurface eglCreateSurface(EGLConfig[] configs, int[] surfaceAttribList) {
        EGLSurface surface = EGL14.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribList, 0);
        checkEglError("eglCreatePbufferSurface");
        return surface;
    }

    @Override
    protected int[] getSurfaceAttribList() {
        return new int[]{
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
    }

    @Override
    protected int[] getContextAttribList() {
        return new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
    }

    @Override
    protected int[] getConfigAttridList() {
        return new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
    }
}
