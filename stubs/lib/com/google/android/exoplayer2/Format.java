// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a media format, as passed to VideoRendererEventListener.onVideoInputFormatChanged; it holds nothing.
package com.google.android.exoplayer2;

public final class Format {
}
