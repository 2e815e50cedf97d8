/*
 * Receiver of samples: a producer fills the buffer from getSourceBuffer for a track, then calls
 * consume.
 */
package com.ats.glcameramix.media;

public interface Consumer extends Releasable {
    ByteBufferWrapper getSourceBuffer(int trackIndex);

    void consume();

    void consume(int trackIndex);
}
