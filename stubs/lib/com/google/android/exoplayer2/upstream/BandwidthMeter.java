// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of a bandwidth meter.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
