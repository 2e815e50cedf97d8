/*
 * Listener that receives a new rotation as a plain int value.
 */
package com.ats.glcameramix.gles;

public interface OnRotationChangedListener {
    void onRotationChanged(int rotation);
}
