package com.ats.glcameramix.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {
    private static final int SIZE_OF_FLOAT = 4;

    /**
     * Direct buffer in native order, as GL reads it.
     */
    public static FloatBuffer newFloatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * SIZE_OF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
