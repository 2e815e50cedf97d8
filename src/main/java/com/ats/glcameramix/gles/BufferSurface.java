package com.ats.glcameramix.gles;

import android.opengl.EGLContext;

/**
 * Offscreen context holding a width x height texture (its OutputSurface) that frames are drawn
 * into and that drawImage draws out again.
 */
public class BufferSurface extends BufferContextSurface {

    private OutputSurface outputSurface;

    public BufferSurface(int width, int height, EGLContext shareContext, int textureType) {
        super(width, height, shareContext, textureType);
        // The context is current now, so the texture is made in it.
        outputSurface = new OutputSurface(width, height, textureType);
    }

    /**
     * Draws the texture into the surface current now.
     */
    public void drawImage() {
        outputSurface.drawImage();
    }

    public OutputSurface getOutputSurface() {
        return outputSurface;
    }

    @Override
    public void release() {
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        super.release();
    }
}
