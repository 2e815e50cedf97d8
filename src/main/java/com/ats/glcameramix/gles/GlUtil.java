package com.ats.glcameramix.gles;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Logs a pending GL error together with the operation that raised it.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
