// Stand-in for Facebook Audience Network 4 (the API this app calls is not served here): renders a native ad as an empty view of the given context.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeAdView {

    public enum Type {
        HEIGHT_400
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
