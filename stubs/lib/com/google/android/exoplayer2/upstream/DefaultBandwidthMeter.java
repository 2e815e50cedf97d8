// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a bandwidth meter that measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
