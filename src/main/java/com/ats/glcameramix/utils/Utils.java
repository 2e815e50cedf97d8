package com.ats.glcameramix.utils;

import android.view.Surface;

public class Utils {

    /**
     * Maps Surface.ROTATION_0..ROTATION_270 to 0..270 degrees. Unknown values count as 0.
     */
    public static int displayRotationToDegrees(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Monotonic clock in microseconds, for frame timestamps.
     */
    public static long getCurrentUsTime() {
        return System.nanoTime() / 1000;
    }
}
