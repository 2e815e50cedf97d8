/*
 * Copies short[] samples into a ByteBuffer frame and copies their info across.
 */
package com.ats.glcameramix.media.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameBBShortArrFiller<F extends Frame<ByteBuffer>> implements FrameFiller<F, short[]> {

    @Override
    public F fill(F frame, short[] buffer, BufferInfo bi) {
        fillFrameBuffer(buffer, frame.buffer());
        fillInfo(frame, bi);
        return frame;
    }

    private void fillInfo(F frame, BufferInfo bi) {
        // Size doubles because each short takes two bytes: 1024 samples become 2048 bytes.
        frame.info().set(bi.offset, bi.size * 2, bi.presentationTimeUs, bi.flags);
    }

    /**
     * Writes from the buffer's current position in the buffer's own byte order, then rewinds to 0
     * for readers. A buffer with less than twice the array length remaining throws
     * BufferOverflowException.
     */
    private static void fillFrameBuffer(short[] srcBuff, ByteBuffer dstBB) {
        for (short element : srcBuff) {
            dstBB.putShort(element);
        }
        ((Buffer) dstBB).position(0);
    }
}
