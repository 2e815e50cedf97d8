/*
 * Runs a dedicated looper thread that latches frames for OutputSurfaces. The constructor starts
 * the thread. run creates a 1x1 BufferContextSurface sharing the given context, prepares the
 * looper and publishes a Handler, and getHandler blocks until that Handler exists. Each
 * MESSAGE_UPDATE_TEXTURE message carries an OutputSurface, whose prepareNewImage is called while
 * holding its SurfaceTexture's lock.
 */
package com.ats.glcameramix.gles;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TextureUpdater extends Thread implements Handler.Callback {

    /**
     * Sent by OutputSurface for each frame.
     */
    public static final int MESSAGE_UPDATE_TEXTURE = 117;
    private static final String TAG = "TextureUpdater";

    private volatile Handler mHandler;

    private EGLContext shareContext;

    public TextureUpdater(final EGLContext shareContext) {
        this.shareContext = shareContext;
        // The thread starts before the constructor returns, so mHandler may still be null; use
        // getHandler to wait for it.
        start();
    }

    @Override
    public void run() {
        // Publishing the handler under this lock with notifyAll pairs with the wait loop in
        // getHandler.
        synchronized (this) {
            new BufferContextSurface(1, 1, shareContext, GLES20.GL_TEXTURE_2D);
            Looper.prepare();
            mHandler = new Handler(this);
            notifyAll();
        }
        Looper.loop();
    }

    public Handler getHandler() {
        synchronized (this) {
            // The loop covers spurious wakeups; an interrupt is printed and the wait continues.
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return mHandler;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_TEXTURE:
                OutputSurface os = (OutputSurface) msg.obj;
                // A surface released while its message was queued has no frame to latch.
                if (os.getSurfaceTexture() == null) break;
                // Locking the SurfaceTexture serializes the latch with any other code that locks
                // the same texture.
                synchronized (os.getSurfaceTexture()) {
                    os.prepareNewImage();
                }
                break;
        }
        return true;
    }
}
