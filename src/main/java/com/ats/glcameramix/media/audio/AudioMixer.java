/*
 * Contract for mixers that hold short[] PCM channels by index, combine them into ByteBuffer frames
 * on mix, and expose the queue those frames land on.
 */
package com.ats.glcameramix.media.audio;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public interface AudioMixer {
    void putChannel(int channelIndex, Channel<short[]> channel) throws IllegalArgumentException;
    void removeChannel(int channelIndex) throws IllegalArgumentException;
    void volume(int channelIndex, float vol);
    void mix();
    BlockingQueue<PoolableFrame<ByteBuffer>> mixedQ();
}
