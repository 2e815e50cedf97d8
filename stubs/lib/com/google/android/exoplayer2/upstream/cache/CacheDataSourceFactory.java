// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the cache data source factory type; the app only declares a field of it.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
}
