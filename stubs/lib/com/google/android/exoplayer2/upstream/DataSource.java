// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the data source type and its factory type; the stand-in reads no data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
