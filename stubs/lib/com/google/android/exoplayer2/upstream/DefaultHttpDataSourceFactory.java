// Stand-in for ExoPlayer 2 (the API this app calls is not served here): an HTTP data source factory that opens nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
    }
}
