// Stand-in for ExoPlayer 2 (the API this app calls is not served here): the type of a listener to data transfers of sources of type S; the stand-in never calls it.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
