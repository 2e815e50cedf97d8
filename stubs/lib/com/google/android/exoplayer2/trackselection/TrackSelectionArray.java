// Stand-in for ExoPlayer 2 (the API this app calls is not served here): track selections, as passed to Player.EventListener.onTracksChanged; it holds nothing.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
