/*
 * Plays a list of models as a flip-book animation on a GLSurfaceView, drawing one model per frame
 * with alpha blending. Models, speed and the draw flag are set from outside. onSurfaceCreated
 * prepares the shader programs and the shared quad vertex data that Model.draw relies on. Nothing
 * is drawn until models are set and drawing is switched on.
 */
package com.ats.glcameramix.gles.animation;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ats.glcameramix.gles.OptimizationUtils;
import com.ats.glcameramix.gles.watermark.Model;
import com.ats.glcameramix.gles.watermark.ShaderHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnimationRenderer implements GLSurfaceView.Renderer {
    private ShaderHolder shader;
    private Model[] models;
    private int speed;

    private int count = 0;
    private int speedCount = 0;
    public boolean isDraw = false;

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
        if (models == null) return;
        if (!isDraw) return;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        models[getPosition()].draw(shader);
    }

    // Advances to the next frame every "speed" draw calls
    private int getPosition() {
        // speed must be non-zero before the first drawn frame, because the int modulo by zero
        // throws. With speed 3 and four models, draws pick models 0,0,1,1,1,2,2,2,3: the counter
        // is pre-incremented and first reaches 3 on the third call.
        if (++speedCount % speed == 0) count++;

        return count % models.length;
    }

    public void setModels(Model[] models) {
        this.models = models;
    }

    public void setDraw(boolean draw) {
        isDraw = draw;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
