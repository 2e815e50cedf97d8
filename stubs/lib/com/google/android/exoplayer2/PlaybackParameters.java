// Stand-in for ExoPlayer 2 (the API this app calls is not served here): playback parameters, as passed to Player.EventListener.onPlaybackParametersChanged; it holds nothing.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
