/*
 * Shows camera preview frames in a GLSurfaceView. When the GL surface is created, it takes the EGL
 * display, context and surfaces that are current on the GL thread. It then builds an OutputSurface
 * on an external OES texture, gives that texture to the camera callback and starts the preview.
 * Each camera frame calls requestRender, and onDrawFrame latches the frame, draws it, then runs
 * any decorator renderers. Other threads can block in getContext or getOutputSurface until the GL
 * thread has set these up. They can also wait on syncRec, which is notified after every drawn
 * frame.
 */
package com.ats.glcameramix.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLObjectHandle;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import java.nio.IntBuffer;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implementation for {@link GLSurfaceView.Renderer} using {@link GLSurfaceView} for rendering on view.
 * Also provide container {@link SurfaceTexture} for additional rendering.
 */

public class GLSurfaceViewRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "_GLViewRender";
    private static final boolean VERBOSE = true;

    /**
     * Called after the main work in each renderer callback, in array order; null means no
     * decorators.
     */
    private GLSurfaceView.Renderer[] decoratorRenderers;

    private CameraLaunchCallback cameraLaunchCallback;

    private GLSurfaceView glSurfaceView;

    private OnAspectRatioChangedCallback onAspectRatioChangedCallback;

    private Timer drawFrameTimer;

    /**
     * The four EGL handles are read from whatever is current on the GL thread in initEGLResources,
     * and release resets them to the EGL14 "no" values.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;

    private EGLContext displayContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglOutputSurface = EGL14.EGL_NO_SURFACE;

    private EGLSurface eglInputSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Notified once outputSurface exists, to wake callers blocked in getOutputSurface.
     */
    private final Object syncInitOS = new Object();
    private final Object syncInitContext = new Object();

    /**
     * Notified at the end of every onDrawFrame, so another thread can pace itself to drawn frames.
     */
    public final Object syncRec = new Object();

    private int width;
    private int height;

    private OutputSurface outputSurface;

    /**
     * Kept so the rotation can be applied to an OutputSurface that is created later in
     * onSurfaceCreated.
     */
    private int rotation = 0;

    public GLSurfaceViewRenderer(CameraLaunchCallback cameraLaunchCallback, GLSurfaceView glSurfaceView) {
        this.cameraLaunchCallback = cameraLaunchCallback;
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * Dereferences outputSurface, so call it only after onSurfaceCreated. Unlike setRotation, it
     * does not store the value, so a recreated surface goes back to the stored rotation.
     */
    public void rotateSurface(final int rotation) {
        outputSurface.getTextureRenderer().setRotation(rotation);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (onAspectRatioChangedCallback != null)
            onAspectRatioChangedCallback.onAspectRatioChanged();
        if (decoratorRenderers != null) {
            for (int i = 0; i < decoratorRenderers.length; i++) {
                decoratorRenderers[i].onSurfaceCreated(gl, config);
            }
        }
        // GL_VIEWPORT yields x, y, width, height, so a 1080x1920 viewport gives get(2)=1080 and
        // get(3)=1920.
        final IntBuffer intBuffer = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, intBuffer);
        width = intBuffer.get(2);
        height = intBuffer.get(3);
        Log.w(TAG, "surface created" + height);
        // Must run on the GL thread, where GLSurfaceView has made its context and surfaces
        // current.
        initEGLResources();
        outputSurface = new OutputSurface(width, height, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        outputSurface.getSurfaceTexture().setOnFrameAvailableListener(this);
        outputSurface.getTextureRenderer().setRotation(rotation);
        // Waiters in getOutputSurface are woken before the camera preview is started.
        synchronized (syncInitOS) {
            syncInitOS.notifyAll();
        }
        cameraLaunchCallback.setPreviewTexture(outputSurface.getSurfaceTexture());
        cameraLaunchCallback.startPreview();
        if (VERBOSE) logGPU();
    }

    private void initEGLResources() {
        // Each handle is captured only while it is unset, so later onSurfaceCreated calls keep the
        // first values until release clears them.
        if (displayContext == EGL14.EGL_NO_CONTEXT) {
            displayContext = EGL14.eglGetCurrentContext();
            Log.w(TAG, "display context handle " + getHandle(displayContext));
        }
        if (display == EGL14.EGL_NO_DISPLAY) {
            display = EGL14.eglGetCurrentDisplay();
            Log.w(TAG, "display context handle " + getHandle(display));
        }
        if (eglInputSurface == EGL14.EGL_NO_SURFACE) {
            eglInputSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            Log.w(TAG, "eglInputSurface handle " + getHandle(eglInputSurface));
        }
        if (eglOutputSurface == EGL14.EGL_NO_SURFACE) {
            eglOutputSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            Log.w(TAG, "eglOutputSurface handle " + getHandle(eglOutputSurface));
        }
        if (displayContext == EGL14.EGL_NO_CONTEXT)
            Log.e(TAG, "failed to get valid EGLContext");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        Log.w(TAG, "Surface changed: " + width + "x" + height);
        if (decoratorRenderers != null) {
            for (int i = 0; i < decoratorRenderers.length; i++) {
                decoratorRenderers[i].onSurfaceChanged(gl, width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (outputSurface != null) {
            // If some other context became current on this thread, such as one from a decorator,
            // the view's context is restored before drawing.
            if (!displayContext.equals(EGL14.eglGetCurrentContext())) {
                EGL14.eglMakeCurrent(display, eglOutputSurface, eglInputSurface, displayContext);
            }
            // Resets the viewport to the size last given by onSurfaceChanged, since decorators may
            // have changed it.
            GLES20.glViewport(0, 0, width, height);
            // Latches the newest camera frame into the OES texture; this works only on the thread
            // whose context owns that texture.
            outputSurface.getSurfaceTexture().updateTexImage();
            outputSurface.drawImage();
        }
        if (decoratorRenderers != null) {
            for (int i = 0; i < decoratorRenderers.length; i++) {
                decoratorRenderers[i].onDrawFrame(gl);
            }
        }
        // Wakes syncRec waiters, then waits up to 5 ms. The wait releases the lock, which gives
        // those waiters a chance to run before the next frame.
        synchronized (syncRec) {
            syncRec.notifyAll();
            try {
                syncRec.wait(5);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Invoked when the camera delivers a frame; requestRender schedules one onDrawFrame on the GL
     * thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glSurfaceView.requestRender();
    }

    public void requestRenderer(){
        glSurfaceView.requestRender();
    }

    /**
     * Releases the OutputSurface and clears the EGL handles so the next onSurfaceCreated captures
     * them again. The handles themselves are not destroyed here.
     */
    public void release() {
        Log.w(TAG, "releasing");
        if (drawFrameTimer != null) {
            drawFrameTimer.cancel();
            drawFrameTimer.purge();
        }
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        display = EGL14.EGL_NO_DISPLAY;
        displayContext = EGL14.EGL_NO_CONTEXT;
        eglOutputSurface = EGL14.EGL_NO_SURFACE;
        eglInputSurface = EGL14.EGL_NO_SURFACE;
    }

    public void onResume() {
        Log.d(TAG, "glSW: onResume");
        glSurfaceView.onResume();
    }

    public void onPause() {
        Log.d(TAG, "glSW: onPause");
        glSurfaceView.onPause();
    }

    private void logGPU() {
        Log.e("GL", "GL_RENDERER = " + GLES10.glGetString(GLES10.GL_RENDERER));
        Log.e("GL", "GL_VENDOR = " + GLES10.glGetString(GLES10.GL_VENDOR));
        Log.w("GL", "GL_VERSION = " + GLES10.glGetString(GLES10.GL_VERSION));
        Log.w("GL", "GL_EXTENSIONS = " + GLES10.glGetString(GLES10.GL_EXTENSIONS));
    }

    private long getHandle(EGLObjectHandle handle) {
        // getNativeHandle exists from API 21; older releases only have getHandle.
        return Build.VERSION.SDK_INT >= 21 ? handle.getNativeHandle() : handle.getHandle();
    }

    // surface texture receiving the camera preview frames
    public SurfaceTexture getSurfaceTexture() {
        // Fails before onSurfaceCreated, because outputSurface is still null; getOutputSurface
        // waits instead.
        return outputSurface.getSurfaceTexture();
    }

    public void setOnAspectRatioChangedCallback(OnAspectRatioChangedCallback onAspectRatioChangedCallback) {
        this.onAspectRatioChangedCallback = onAspectRatioChangedCallback;
    }

    public Object getSyncRec() {
        return syncRec;
    }

    /**
     * Polls in 500 ms steps until displayContext is set. An interrupt is logged and ends the wait
     * with an IllegalStateException.
     */
    public EGLContext getContext() {
        synchronized (syncInitContext) {
            while (displayContext == EGL14.EGL_NO_CONTEXT)
                try {
                    syncInitContext.wait(500);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "displayContext not initialized yet");
                    throw new IllegalStateException("interrupted while waiting for the EGL context");
                }
            return displayContext;
        }

    }

    /**
     * Never returns null. It returns when the notify in onSurfaceCreated arrives or a 500 ms poll
     * sees the surface; an interrupt ends the wait with an IllegalStateException.
     */
    public OutputSurface getOutputSurface() {
        synchronized (syncInitOS) {
            while (outputSurface == null)
                try {
                    syncInitOS.wait(500);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "outputSurface not initialized yet");
                    throw new IllegalStateException("interrupted while waiting for the output surface");
                }
            return outputSurface;
        }
    }

    /**
     * Stores the value for future surfaces and applies it at once if a surface already exists.
     */
    public void setRotation(final int rotation) {
        this.rotation = rotation;
        if (outputSurface != null)
            outputSurface.getTextureRenderer().setRotation(this.rotation);
    }

    /**
     * Replaces any previous decorators; calling with no arguments installs an empty array.
     */
    public void setDecoratorRenderers(GLSurfaceView.Renderer... decoratorRenderers){
        this.decoratorRenderers = decoratorRenderers;
    }
}
