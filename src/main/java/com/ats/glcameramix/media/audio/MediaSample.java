/*
 * Standalone Frame that owns a heap ByteBuffer of fixed capacity, big-endian by default, and an
 * empty BufferInfo. It holds no pool reference, so it is never returned to one.
 */
package com.ats.glcameramix.media.audio;

import java.nio.ByteBuffer;

public class MediaSample implements Frame<ByteBuffer> {
    private ByteBuffer byteBuffer;
    private BufferInfo bufferInfo;

    public MediaSample(int capacity) {
        byteBuffer = ByteBuffer.allocate(capacity);
        bufferInfo = new BufferInfo();
    }

    @Override
    public ByteBuffer buffer() {
        return byteBuffer;
    }

    @Override
    public BufferInfo info() {
        return bufferInfo;
    }

    @Override
    public String toString() {
        return "frame with ts = " + info().presentationTimeUs + (info().isEndOfStream() ? " with flag = EOS" : "");
    }
}
