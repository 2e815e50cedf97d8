package com.ats.glcameramix.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.ats.glcameramix.gles.watermark.ShaderHolder;
import com.ats.glcameramix.gles.watermark.ShaderProgram;
import com.ats.glcameramix.utils.Size;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Draws one texture, the camera's external texture or a 2D one, over the whole viewport.
 *
 * The quad goes to attribute locations 0 (position) and 1 (texture) and stays set after
 * drawFrame. The decorators drawn after the camera (Model.draw) set no vertex pointers of their
 * own, so they draw this same unit quad through their matrices. That is why the quad is in
 * triangle-strip order with t = 0 at the top, the way bitmaps are uploaded; drawFrame flips t back
 * for its own texture.
 */
public class TextureRender {

    private static final String[] ATTRIBUTES = {
            ShaderHolder.POSITION_ATTRIBUTE_NAME, ShaderHolder.TEXTURE_ATTRIBUTE_NAME};

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
                    "varying vec2 v_Texture;\n" +
                    "uniform sampler2D s_Texture;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = texture2D(s_Texture, v_Texture);\n" +
                    "}\n";

    private static final float[] POSITIONS = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f,
    };

    private static final float[] TEXTURE_COORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    private final int textureType;
    private int width;
    private int height;
    /**
     * Per instance, since each instance draws on its own thread.
     */
    private final FloatBuffer positions;
    private final FloatBuffer textureCoords;

    private ShaderProgram program;
    private int textureId;
    /**
     * False for a copy, which draws the program and texture of the renderer it was made from.
     */
    private boolean ownsResources = false;

    private int rotation;
    /**
     * Flips t to GL's convention and rotates about the centre; applied before the SurfaceTexture's
     * own transform.
     */
    private final float[] textureMatrix = new float[16];
    private final float[] stMatrix = new float[16];
    private final float[] transform = new float[16];

    /**
     * When set, drawFrame draws into this renderer's 2D texture instead of the current surface.
     */
    private TextureRender renderTarget;
    private int frameBuffer = 0;

    public TextureRender(int textureType, Size size) {
        this.textureType = textureType;
        this.width = size.getWidth();
        this.height = size.getHeight();
        positions = BufferUtils.newFloatBuffer(POSITIONS.length);
        ((Buffer) positions.put(POSITIONS)).position(0);
        textureCoords = BufferUtils.newFloatBuffer(TEXTURE_COORDS.length);
        ((Buffer) textureCoords.put(TEXTURE_COORDS)).position(0);
        setRotation(0);
    }

    /**
     * Draws copyFrom's texture with copyFrom's program and rotation. Needs no current context;
     * drawing needs one that shares copyFrom's.
     */
    public TextureRender(Size screenSize, TextureRender copyFrom) {
        this(copyFrom.textureType, screenSize);
        program = copyFrom.program;
        textureId = copyFrom.textureId;
        setRotation(copyFrom.rotation);
    }

    /**
     * Builds the program and the texture in the context current now. A 2D texture gets
     * width x height storage, so it can be drawn into.
     */
    public void surfaceCreated() {
        program = new ShaderProgram(ShaderHolder.SIMPLEST_VERTEX_SHADER_OES,
                textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? ShaderHolder.SIMPLEST_FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D,
                ATTRIBUTES);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(textureType, textureId);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (textureType == GLES20.GL_TEXTURE_2D) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        GLES20.glBindTexture(textureType, 0);
        ownsResources = true;
        checkGlError("surfaceCreated");
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * st may be null for a 2D texture, which then gets no extra transform.
     */
    public void drawFrame(SurfaceTexture st) {
        if (st != null) {
            st.getTransformMatrix(stMatrix);
        } else {
            Matrix.setIdentityM(stMatrix, 0);
        }
        Matrix.multiplyMM(transform, 0, stMatrix, 0, textureMatrix, 0);

        if (renderTarget != null) {
            if (frameBuffer == 0) {
                // Framebuffers are not shared between contexts, so it is made where it is drawn.
                int[] fbo = new int[1];
                GLES20.glGenFramebuffers(1, fbo, 0);
                frameBuffer = fbo[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, renderTarget.textureId, 0);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            }
            GLES20.glViewport(0, 0, renderTarget.width, renderTarget.height);
        }

        program.begin();
        // Client-side arrays, so no buffer object may be bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureType, textureId);
        program.setUniformMatrix("u_Transform", new Matrix4f(transform));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, POSITIONS.length / 3);
        GLES20.glBindTexture(textureType, 0);
        program.end();

        if (renderTarget != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        checkGlError("drawFrame");
    }

    /**
     * Turns the picture clockwise by degrees.
     */
    public void setRotation(int degrees) {
        rotation = degrees;
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(textureMatrix, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0f);
        // t' = 1 - t
        Matrix.translateM(textureMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(textureMatrix, 0, 1f, -1f, 1f);
    }

    /**
     * Needs a current context.
     */
    public void changeFragmentShader(String fragmentShader) {
        program = new ShaderProgram(ShaderHolder.SIMPLEST_VERTEX_SHADER_OES, fragmentShader, ATTRIBUTES);
    }

    /**
     * From now on drawFrame draws into target's 2D texture.
     */
    public void setRenderResources(TextureRender target) {
        renderTarget = target;
        frameBuffer = 0;
    }

    /**
     * A 2D texture owned by this renderer gets storage of the new size.
     */
    public void updateBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (ownsResources && textureType == GLES20.GL_TEXTURE_2D) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Deletes the texture only if this renderer made it; a copy leaves it to its origin.
     */
    public void release() {
        if (ownsResources && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            frameBuffer = 0;
        }
        textureId = 0;
    }

    public static void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }
}
