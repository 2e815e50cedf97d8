// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): a native ad that never loads and has no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {

    public enum MediaCacheFlag {
        ALL
    }

    /** An ad image; the stand-in never has one. */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
