/*
 * Pairs a ByteBuffer with a MediaCodec.BufferInfo as the unit passed from a producer to a
 * consumer. fill copies raw bytes and metadata in, and allocate points the buffer at one shared 1
 * MiB buffer. dequeuedBufferIndex records a codec slot, which isBufferAvailable tests.
 */
package com.ats.glcameramix.media;

import android.media.MediaCodec;

import com.ats.glcameramix.media.audio.BufferInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferWrapper {
    private static final String TAG = "ByteBufferWrapper";

    private static final boolean VERBOSE = false;           // lots of logging

    public volatile ByteBuffer buffer;
    public MediaCodec.BufferInfo info;
    /**
     * One buffer shared by every wrapper that calls allocate, so those wrappers see each other's
     * writes.
     */
    static public ByteBuffer staticBuffer = ByteBuffer.allocate( 1024*1024 );
    public int dequeuedBufferIndex;

    public ByteBufferWrapper (ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.buffer = buffer;
        this.info = info;
    }
    public ByteBufferWrapper () {
        info = new MediaCodec.BufferInfo();
    }

    public void allocate(){
        buffer = staticBuffer;
    }

    private ByteBuffer clone(ByteBuffer original) {
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        ((Buffer) original).rewind();//copy from the beginning
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();
        return clone;
    }


    private MediaCodec.BufferInfo clone(MediaCodec.BufferInfo bufferInfo) {
        MediaCodec.BufferInfo clone = new MediaCodec.BufferInfo();
        clone.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        return clone;
    }

    private MediaCodec.BufferInfo clone(BufferInfo bufferInfo) {
        MediaCodec.BufferInfo clone = new MediaCodec.BufferInfo();
        clone.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        return clone;
    }

    /**
     * With an existing buffer, data[0..info.size) is copied in and left readable from 0 to
     * info.size; size 400 into a 1 MiB buffer gives position 0, limit 400. Without one, the whole
     * array is wrapped without copying, so later changes to data show through.
     */
    public void fill(byte[] data, BufferInfo info) {
        if( buffer != null ) {
            ((Buffer) buffer).clear();
            buffer.put( data, 0, info.size );
            ((Buffer) buffer).limit(info.size);
            ((Buffer) buffer).position(0);
        } else {
            buffer = ByteBuffer.wrap( data );
        }
        // Stores a copy so the caller may reuse its info object.
        this.info = clone(info);
    }


    public boolean isBufferAvailable() {

        // A fresh wrapper has index 0 and so counts as available until a negative index is stored.
        return dequeuedBufferIndex >= 0;
    }

    @Override
    public String toString() {
        return  "offset = " + info.offset +
                ", presentationTimeUs = " + info.presentationTimeUs +
                ", size = " + info.size +
                ", flags  = " + info.flags;
    }
}
