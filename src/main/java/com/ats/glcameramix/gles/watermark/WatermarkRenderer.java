/*
 * Draws a single watermark model each frame with alpha blending on a GLSurfaceView.
 * onSurfaceCreated builds the shader programs and the shared quad vertex data before any draw, and
 * frames are skipped until setModel supplies a model. Unlike the animation renderer, there is no
 * draw flag and no frame cycling.
 */
package com.ats.glcameramix.gles.watermark;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ats.glcameramix.gles.OptimizationUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WatermarkRenderer implements GLSurfaceView.Renderer {

    private ShaderHolder shader;
    private Model model;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        shader = new ShaderHolder();
        OptimizationUtils.setupVertexBufferedData(Model.VERTICES, Model.COORDS_PER_VERTEX, Model.TEXCOORDS_PER_VERTEX);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (model == null) return;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        model.draw(shader);
    }

    public void setModel(Model model) {
        this.model = model;
    }

}
