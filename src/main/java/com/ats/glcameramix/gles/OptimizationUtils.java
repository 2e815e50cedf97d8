package com.ats.glcameramix.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import static android.opengl.GLES20.*;

/**
 * Class applicable for optimization {@link android.opengl.GLSurfaceView} renderers for work with OpenGLES.
 */

public class OptimizationUtils {

    /**
     * Bytes per GL_FLOAT. Buffer sizes, strides and offsets are all in bytes.
     */
    private static final int SIZE_OF_FLOAT = 4;

    /**
     * Method prepare buffer data for vertices drawing.
     * @param verticesData vertices data
     * @param coordinatesCount accepting data segments size
     */
    public static void setupVertexBufferedData(float[] verticesData, int... coordinatesCount) {
        FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(verticesData.length);
        vertexBuffer.put(verticesData);
        // Rewind so glBufferData reads from the first float.
        vertexBuffer.position(0);
        IntBuffer vbo = IntBuffer.allocate(1);
        glGenBuffers(1, vbo);
        int vboId = vbo.get(0);
        glBindBuffer(GL_ARRAY_BUFFER, vboId);
        // The size is in bytes, e.g. 20 floats give 80 bytes.
        glBufferData(GL_ARRAY_BUFFER, verticesData.length * SIZE_OF_FLOAT, vertexBuffer, GL_STATIC_DRAW);

        // Interleaved layout: each vertex holds coordinatesCount[i] floats for attribute i. For
        // counts 3,2 the stride is 20 bytes and the offsets are 0 and 12.
        int stride = 0;
        for (int i = 0; i < coordinatesCount.length; i++) stride += coordinatesCount[i];
        stride *= SIZE_OF_FLOAT;
        int currentPointerShift = 0;
        for (int i = 0; i < coordinatesCount.length; i++) {
            // The attribute index is the argument position, so shaders must use locations 0, 1, …
            // in the same order.
            glEnableVertexAttribArray(i);
            glVertexAttribPointer(i, coordinatesCount[i], GL_FLOAT, false, stride, currentPointerShift);
            currentPointerShift += coordinatesCount[i] * SIZE_OF_FLOAT;
        }
        // The attribute pointers keep referring to the VBO after unbinding. Its id is not
        // returned.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    /**
     * Method make frame buffer for OpenGLES.
     * @param width frame width
     * @param height frame height
     * @return true - if this initialization well success
     */
    public static boolean enableFrameBuffer(final int width, final int height) {
        // generate a frame buffer object and bind to it
        int[] fbo = new int[1];
        glGenFramebuffers(1, fbo, 0);
        int frameBuffer = fbo[0];
        // The framebuffer stays bound on return, so later draws go into the texture.
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GlUtil.checkGlError("glBindFramebuffer");

        // generate a texture and bind to it
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        glBindTexture(GL_TEXTURE_2D, textures[0]);
        // Null data allocates width×height RGBA storage without initializing it.
        glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtil.checkGlError("glTexStorage2D");

        // initialize filter mode
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtil.checkGlError("glTexParameterf");

        int texture = textures[0];

        // depth render buffer
        int[] renderBuffers = new int[1];
        glGenRenderbuffers(1, renderBuffers, 0);
        glBindRenderbuffer(GL_RENDERBUFFER, renderBuffers[0]);
        GlUtil.checkGlError("glBindRenderbuffer");
        // 16-bit depth buffer of the same size as the color texture.
        glRenderbufferStorage(GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GlUtil.checkGlError("glRenderbufferStorage");

        glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderBuffers[0]);
        GlUtil.checkGlError("glFramebufferRenderbuffer");

        // attach the texture to the FBO
        glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GlUtil.checkGlError("glFramebufferTexture2D");

        // On false, the created objects are left allocated and bound.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        return status == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

}
