// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the track selector type the player is made with.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
