// Stand-in for ExoPlayer 2 (the API this app calls is not served here): decoder counters, as passed to VideoRendererEventListener; they hold nothing.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
