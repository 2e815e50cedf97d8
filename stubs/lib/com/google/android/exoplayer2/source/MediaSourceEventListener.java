// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of the listener HlsMediaSource takes; the stand-in never calls it.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
