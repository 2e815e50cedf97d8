/*
 * Pool of PoolableFrames, each over a heap ByteBuffer of fixed capacity and a chosen byte order.
 * Every constructor chains to the four-argument one, which passes poolInitSize to fillPool.
 * getNewE makes new frames, and clear resets a returned frame's buffer for reuse.
 */
package com.ats.glcameramix.media.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameByteBufferPool extends Pool<PoolableFrame<ByteBuffer>> {
    private final int bufferInitSize;
    private final ByteOrder order;
    public FrameByteBufferPool(boolean isThreadSafe, int bufferInitSize, ByteOrder order) {
        // Starts with a pool size of zero.
        this(0, isThreadSafe, bufferInitSize, order);
    }

    public FrameByteBufferPool(int poolInitSize, int bufferInitSize, ByteOrder order) {
        this(poolInitSize, true, bufferInitSize, order);
    }

    public FrameByteBufferPool(int poolInitSize, boolean isThreadSafe, int bufferInitSize, ByteOrder order) {
        super(isThreadSafe);
        this.bufferInitSize = bufferInitSize;
        this.order = order;
        fillPool(poolInitSize);
    }

    public FrameByteBufferPool(int poolInitSize, int bufferInitSize) {
        // Thread-safe and big-endian.
        this(poolInitSize, bufferInitSize, ByteOrder.BIG_ENDIAN);
    }

    @Override
    public PoolableFrame<ByteBuffer> getNewE() {
        return new PoolableFrame<ByteBuffer>(this, getCount(), bufferInitSize) {

            @Override
            protected ByteBuffer newBuffer(int bufferInitSize) {
                ByteBuffer bb = ByteBuffer.allocate(bufferInitSize);
                // FrameBBShortArrFiller's putShort calls write in the byte order set here.
                bb.order(FrameByteBufferPool.this.order);
                return bb;
            }
        };
    }

    @Override
    public PoolableFrame<ByteBuffer> clear(PoolableFrame<ByteBuffer> poolable) {
        ((Buffer) poolable.buffer()).clear();
        return poolable;
    }
}
