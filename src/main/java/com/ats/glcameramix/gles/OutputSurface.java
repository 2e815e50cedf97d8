package com.ats.glcameramix.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.ats.glcameramix.utils.Size;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a SurfaceTexture and its Surface together with the TextureRender that draws
 * the received frames.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * mFrameAvailable counts frames signalled but not yet latched. It is incremented in
     * onFrameAvailable and decremented after each updateTexImage.
     */
    private final Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private volatile AtomicInteger mFrameAvailable = new AtomicInteger(0);
    /**
     * Set by prepareNewImage and cleared by isNewFrameReady.
     */
    private volatile AtomicBoolean mFrameReady = new AtomicBoolean(false);

    private TextureRender mTextureRender;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private volatile Handler glThreadHandler;

    public OutputSurface(int width, int height, int textureType) {
        init(width, height, textureType);
    }

    /**
     * Creates instance that notifies the given GL thread handler about new frames.
     *
     */
    public OutputSurface(final Handler thread) {
        // Each frame posts MESSAGE_UPDATE_TEXTURE, which TextureUpdater handles.
        glThreadHandler = thread;
        // 1x1 passes init's positive-size check.
        init(1, 1, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Shares the Surface and SurfaceTexture with copyFrom, so releasing either instance releases
     * the shared SurfaceTexture. Frame callbacks still reach copyFrom's counter, not this one.
     */
    public OutputSurface(Size screenSize, OutputSurface copyFrom) {
        mSurface = copyFrom.mSurface;
        mSurfaceTexture = copyFrom.mSurfaceTexture;
        mTextureRender = new TextureRender(screenSize, copyFrom.mTextureRender);
    }


    private void init(int width, int height, int textureType) {
        // Set before setup(), which reads it.
        this.textureType = textureType;

        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException();

        mTextureRender = new TextureRender(textureType, new Size(width, height));

        setup();
    }

    /**
     * Prepares the TextureRender and, for external textures, creates SurfaceTexture and Surface.
     */
    private void setup() {
        mTextureRender.surfaceCreated();

        // Other texture types get no SurfaceTexture or Surface, so their getters return null.
        if (textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {

            mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
            mSurfaceTexture.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTexture);
        }

    }

    /**
     * Releases the TextureRender and the SurfaceTexture.
     */
    public void release() {
        if (mTextureRender != null)
            mTextureRender.release();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mTextureRender = null;
        mSurfaceTexture = null;
    }

    /**
     * Returns the Surface backed by the SurfaceTexture.
     */
    public Surface getSurface() {
        return mSurface;
    }

    public void changeFragmentShader(String fragmentShader) {
        mTextureRender.changeFragmentShader(fragmentShader);
    }

    /**
     * Latches the next buffer into the texture.  Must be called from the thread that created
     * the OutputSurface object.  (More specifically, it must be called on the thread
     * with the EGLContext that contains the GL texture object used by SurfaceTexture.)
     */
    public boolean awaitNewImage() {
        // Returns false after 100 ms with no frame, or on interrupt. Each true result consumes one
        // counted frame.
        synchronized (mFrameSyncObject) {
            if (mFrameAvailable.get() == 0) {

                try {
                    mFrameSyncObject.wait(AWAIT_NEW_IMAGE_TIMEOUT);
                    if (mFrameAvailable.get() == 0) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    Log.w(TAG, "error updating text image");
                    return false;
                }
            }
        }
        // Latch the data.
        TextureRender.checkGlError("before updateTexImage");
        mSurfaceTexture.updateTexImage();
        mFrameAvailable.getAndDecrement();
        TextureRender.checkGlError("after updateTexImage");

        return true;
    }

    /**
     * Does not block and latches at most one frame per call. It must run where the texture's
     * context is current.
     */
    public void prepareNewImage() {
        if (mFrameAvailable.get() > 0) {
            mSurfaceTexture.updateTexImage();
            mFrameAvailable.getAndDecrement();
            mFrameReady.set(true);
        }
    }

    public boolean isNewFrameAvailable() {
        return mFrameAvailable.get() > 0;
    }

    /**
     * Read-and-clear: reports true at most once per latched frame.
     */
    public boolean isNewFrameReady() {
        synchronized (this) {
            return mFrameReady.getAndSet(false);
        }
    }

    public void drawImage() {
        mTextureRender.drawFrame(mSurfaceTexture);
    }


    // SurfaceTexture callback
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Runs on whatever thread SurfaceTexture delivers callbacks on.
        mFrameAvailable.incrementAndGet();
        // Wakes awaitNewImage.
        synchronized (mFrameSyncObject) {
            mFrameSyncObject.notifyAll();
        }
        if (glThreadHandler != null)
            glThreadHandler.sendMessage(glThreadHandler.obtainMessage(TextureUpdater.MESSAGE_UPDATE_TEXTURE, this));
    }

    /**
     * Milliseconds.
     */
    public static final int AWAIT_NEW_IMAGE_TIMEOUT = 100;
    private static final String TAG = "OutputSurface";
    private int textureType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    private static final boolean VERBOSE = false;

    public TextureRender getTextureRenderer() {
        return mTextureRender;
    }

    public void setRenderResources(TextureRender res){

        mTextureRender.setRenderResources(res);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mSurfaceTexture = surfaceTexture;
    }

    public void onSurfaceChanged(int width, int height) {
        mTextureRender.updateBufferSize(width, height);
    }
}
