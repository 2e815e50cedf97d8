// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of what the player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
