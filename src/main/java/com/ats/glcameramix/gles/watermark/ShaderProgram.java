/*
 * Compiles a vertex and a fragment shader, links them into one GLES 2 program and wraps the calls
 * that use it. Every method issues GL calls, so each must run on a thread whose GL context is
 * current. A caller builds the program once, then calls begin, sets attributes and uniforms,
 * draws, and calls end. Compile and link failures are only logged, so the constructor returns an
 * object either way.
 */
package com.ats.glcameramix.gles.watermark;

import android.opengl.GLES20;
import android.renderscript.Matrix4f;
import android.util.Log;

/**
 * Linked GLES 2 program. attributes[i] is bound to location i before linking, so vertex data set
 * up for locations 0, 1, ... reaches the attributes in that order.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    private final int program;

    public ShaderProgram(String vertexShader, String fragmentShader, String[] attributes) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        for (int i = 0; i < attributes.length; i++) {
            // Bound locations take effect only at link time, so this loop has to run before
            // glLinkProgram.
            GLES20.glBindAttribLocation(program, i, attributes[i]);
        }
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        // GL writes the status into the first slot of the one-element array.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
    }

    /**
     * Returns the shader id even when compiling fails; the log names the numeric shader type.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * glUniform calls act on the program in use, so setUniformMatrix only reaches this program
     * between begin and end.
     */
    public void begin() {
        GLES20.glUseProgram(program);
    }

    public void end() {
        GLES20.glUseProgram(0);
    }

    public void enableVertexAttribute(String name) {
        // The location is looked up by name on every call.
        GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(program, name));
    }

    public void setUniformMatrix(String name, Matrix4f matrix) {
        // Uploads one 4x4 matrix from the start of the array, with no transpose.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, false, matrix.getArray(), 0);
    }
}
