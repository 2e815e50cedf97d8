/*
 * Mutable record of a buffer's offset, size, timestamp and flags, with the same fields as
 * MediaCodec.BufferInfo and a constructor that copies from one.
 */
package com.ats.glcameramix.media.audio;

import android.media.MediaCodec;

//Use this BufferInfo class instead of android.media.MediaCodec.BufferInfo
//for short buffer
public class BufferInfo {
    public int flags;
    public long presentationTimeUs;
    public int offset;
    public int size;

    public BufferInfo() {
    }

    public BufferInfo(MediaCodec.BufferInfo info) {
        this.offset = info.offset;
        this.size = info.size;
        this.presentationTimeUs = info.presentationTimeUs;
        this.flags = info.flags;
    }

    /**
     * Returns this so calls can chain, as dup does.
     */
    public BufferInfo set(int newOffset, int newSize, long newTimeUs, int newFlags) {
        offset = newOffset;
        size = newSize;
        presentationTimeUs = newTimeUs;
        flags = newFlags;
        return this;
    }

    /**
     * The copy is independent, so later set calls on either object leave the other unchanged.
     */
    public BufferInfo dup() {
        BufferInfo copy = new BufferInfo();
        copy.set(offset, size, presentationTimeUs, flags);
        return copy;
    }

    /**
     * Reads end of stream from the MediaCodec flag bit, so flags stay compatible with codec
     * output.
     */
    public boolean isEndOfStream() {
        return (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    @Override
    public String toString() {
        return "buffer size = " + size + " ts = " + presentationTimeUs + (isEndOfStream() ? " flag = EOS" : "");
    }
}
