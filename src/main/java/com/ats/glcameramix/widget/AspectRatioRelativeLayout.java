package com.ats.glcameramix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ats.glcameramix.camera.AbstractCamera;

/**
 * Container of the preview; it knows the camera controller that drives it.
 */
public class AspectRatioRelativeLayout extends RelativeLayout {

    private AbstractCamera cameraController;

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraController(AbstractCamera cameraController) {
        this.cameraController = cameraController;
    }
}
