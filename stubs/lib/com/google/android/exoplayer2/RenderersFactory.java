// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of what ExoPlayerFactory takes to make renderers.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
