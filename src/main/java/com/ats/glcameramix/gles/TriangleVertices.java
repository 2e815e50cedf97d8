/*
 * Supplies a float array of vertex data for triangle drawing.
 */
package com.ats.glcameramix.gles;

public interface TriangleVertices {
    float[] data();
}
