// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the error type of Player.EventListener.onPlayerError; the stand-in never raises it.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
