package com.ats.glcameramix.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLSurfaceView that shows the camera preview. Inflated from the record screen's layout.
 */
public class AspectRatioGlSurfaceView extends GLSurfaceView {

    public AspectRatioGlSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
