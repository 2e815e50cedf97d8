// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a load control that controls nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
