/*
 * Holds one textured quad and the matrices that place it. The projection and camera offset are
 * fixed, built from the constructor's viewport size and x, y. A replaceable ModelState holds
 * position, rotation, scale, visibility and chroma-key settings, and the setters write into it.
 * modelMatrix combines that state with the texture aspect ratio. draw sends the projection and
 * camera-times-model matrices to the plain 2D shader and draws from vertex data the renderer has
 * set up beforehand. clone gives the copy its own state but keeps the same texture name.
 */
package com.ats.glcameramix.gles.watermark;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Float3;
import android.renderscript.Matrix4f;

/**
 * Model used for drawing watermark
 */
public class Model implements Cloneable {

    private static final String TAG = "Model";

    private int textureId = 0;
    private float scaleXMinLimit = 0.1f;
    private float mTextureAspectRatio = 1f;

    private Matrix4f camera = new Matrix4f();
    private Matrix4f projection = new Matrix4f();
    private ModelState mState = new ModelState();
    private final int width;
    private final int height;
    private final float x;
    private final float y;
    final float CHROMA_ALPHA = 1.0f;

    /**
     * Creates a copy of this model with a cloned state.
     * @return model clone
     */
    @Override
    public Model clone() {
        // The copy gets a freshly built projection and camera from the same size and offset, and
        // reuses the texture name, so both models draw the same GL texture.
        Model cloneModel = new Model(textureId, mTextureAspectRatio, width, height, x, y);
        cloneModel.setState(mState.clone());
        cloneModel.setScaleXMinLimit(scaleXMinLimit);
        return cloneModel;
    }

    /**
     * Replaces the current state with the given one.
     * @param modelState previous state
     */
    public void restoreFromState(ModelState modelState) {
        // The given object is stored, not copied, so later setters on this model change that
        // object too.
        setState(modelState);
    }

    public ModelState getState() {
        return mState;
    }

    public void setState(ModelState state) {
        this.mState = state;
    }

    /**
     * @param aspect texture aspect ratio
     */
    public void setTextureAspectRatio(float aspect) {
        mTextureAspectRatio = aspect;
    }

    /**
     * @param position center of picture
     */
    public void setPosition(Float3 position) {
        // The Float3 reference is kept as is, so changing its components afterwards moves the
        // model without another call; setScale behaves the same way.
        mState.position = position;
    }

    /**
     * @param rotationZ rotation around z axis
     */
    public void setRotationZ(float rotationZ) {
        mState.rotationZ = rotationZ;
    }

    /**
     * Will resize texture
     * @param scale scaling vector x-width; y-height; z-not used
     */
    public void setScale(Float3 scale) {
        mState.scale = scale;
    }

    /**
     * Model Matrix
     * @return model matrix
     */
    protected Matrix4f modelMatrix() {
        Matrix4f modelMatrix = new Matrix4f();
        final Float3 position = getPosition();
        final Float3 scale = getScale();
        final float rotationZ = getRotationZ();

        // The calls compose translate, rotate, scale, so a vertex is scaled first, then rotated by
        // rotationZ degrees about z, then moved to position. With scale 0.2 and aspect ratio 2,
        // the quad's x half-extent of 1 becomes 0.4 and its y half-extent becomes 0.2.
        Matrix.translateM(modelMatrix.getArray(), 0, position.x, position.y, position.z);
        if (rotationZ != 0f) {
            Matrix.rotateM(modelMatrix.getArray(), 0, rotationZ, 0f, 0f, 1f);
        }
        Matrix.scaleM(modelMatrix.getArray(), 0, scale.x * mTextureAspectRatio, scale.y, 1f);

        return modelMatrix;
    }

    /**
     * @param textureName opengl texture name
     */
    public void setTexture(int textureName) {
        textureId = textureName;
    }

    public void draw(ShaderHolder shaderHolder) {
        ShaderProgram program = shaderHolder.getShader2D();
        program.begin();
        // These attribute names must match ShaderHolder's attribute constants, which are spliced
        // into the shader source.
        program.enableVertexAttribute("a_Position");
        program.enableVertexAttribute("a_Texture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound to unit 0. The u_Texture sampler is not set here, so it relies on
        // the sampler uniform's default value of 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.getTexture());
        program.setUniformMatrix("u_ProjectionMatrix", this.getProjection());
        program.setUniformMatrix("u_ModelViewMatrix", this.getModelView());
        // VERTEX_COUNT is 4, taken in VERTICES order from the vertex data set up by the renderer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        program.end();
    }

    public int getTexture() {
        return textureId;
    }

    public float getScaleXMinLimit() {
        return scaleXMinLimit;
    }

    public void setScaleXMinLimit(float scaleXMinLimit) {
        this.scaleXMinLimit = scaleXMinLimit;
    }

    public boolean isDraw(int stream) {
        // stream indexes displayTargets, which has six entries, so values outside 0 to 5 throw.
        return mState.isEnabled && mState.displayTargets[stream];
    }

    public void setEnabled(boolean isEnabled) {
        this.mState.isEnabled = isEnabled;
    }

    public Model(int textureID, float aspectRatio, int width, int height, float x, float y) {
        textureId = textureID;
        mTextureAspectRatio = aspectRatio;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;

        // ratio is width over height; 1920 by 1080 gives about 1.78, so the visible x range is
        // about -1.78 to 1.78 while y stays -1 to 1. This keeps the quad's proportions independent
        // of the viewport shape.
        float ratio = (float) width / height;
        float near = 1f;
        float far = -150f;
        Matrix.orthoM(projection.getArray(), 0, -ratio, ratio, -1.0f, 1.0f, near, far);
        camera.translate(x, y, -0f);
    }

    public Matrix4f getModelView() {
        // camera is copied before multiplying so the stored camera matrix stays unchanged between
        // frames.
        Matrix4f tmp = new Matrix4f(camera.getArray());
        tmp.multiply(modelMatrix());
        return tmp;
    }

    public Matrix4f getProjection() {
        return projection;
    }

    public Float3 getPosition() {
        return mState.position;
    }

    public float getRotationZ() {
        return mState.rotationZ;
    }

    public Float3 getScale() {
        return mState.scale;
    }

    public boolean isChromaKeyEnabled() {
        return mState.isChromaKeyEnabled;
    }

    public float getDelta() {
        return mState.delta;
    }

    public float getLowThreshold() {
        return mState.lowThreshold;
    }

    public float getHighThreshold() {
        return mState.highThreshold;
    }

    /**
     * Each vertex is five floats, x, y, z followed by u, v, matching COORDS_PER_VERTEX plus
     * TEXCOORDS_PER_VERTEX.
     */
    public static final float[] VERTICES = {
            // Vertex coordinates and texture coordinates
            -1.0f, -1.0f, 0.0f, 0f, 0f,
            1.0f, -1.0f, 0.0f, 1f, 0f,
            1.0f, 1.0f, 0.0f, 1f, 1f,
            -1.0f, 1.0f, 0.0f, 0f, 1f,
    };

    private static final int VERTEX_COUNT = VERTICES.length / 5;
    public static final int COORDS_PER_VERTEX = 3;
    public static final int TEXCOORDS_PER_VERTEX = 2;
}
