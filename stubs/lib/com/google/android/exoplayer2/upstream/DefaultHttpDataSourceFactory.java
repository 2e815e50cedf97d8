// Stand-in for ExoPlayer 2 (the API this app calls is not served here): an HTTP data source factory that keeps its user agent and listener and opens nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public TransferListener<? super DataSource> getListener() {
        return listener;
    }
}
