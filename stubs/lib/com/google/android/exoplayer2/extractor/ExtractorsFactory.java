// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of an extractors factory; the app only declares a field of it.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
