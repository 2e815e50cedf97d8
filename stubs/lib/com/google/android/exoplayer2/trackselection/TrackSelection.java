// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the track selection type and its factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
