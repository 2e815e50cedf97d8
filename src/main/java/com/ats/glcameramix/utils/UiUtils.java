package com.ats.glcameramix.utils;

import android.view.View;

public class UiUtils {

    /**
     * Hides the navigation bar. The sticky immersive flag lets touches reach the app while it is
     * hidden; the bar comes back over the content on a swipe from the edge.
     */
    public static int getHideBottomSystemUiFlag() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public static void setSystemUiFlagHideNavigation(View decorView) {
        decorView.setSystemUiVisibility(getHideBottomSystemUiFlag());
    }
}
