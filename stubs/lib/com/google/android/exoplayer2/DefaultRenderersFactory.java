// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a renderers factory that makes nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
