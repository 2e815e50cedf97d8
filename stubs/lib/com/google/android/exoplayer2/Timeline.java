// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a timeline, as passed to Player.EventListener.onTimelineChanged; it holds nothing.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
