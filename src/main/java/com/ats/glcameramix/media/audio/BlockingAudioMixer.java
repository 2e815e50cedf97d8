/*
 * Decorator that forwards every call to another mixer but wraps each added channel in a
 * BlockingChannel. The wrapped mixer's reads then wait in steps of blockingTimeMillis until a
 * frame arrives or the channel dies, instead of getting null from a live, empty channel.
 */
package com.ats.glcameramix.media.audio;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class BlockingAudioMixer implements AudioMixer {
    private final AudioMixer origin;
    private final int blockingTimeMillis;

    public BlockingAudioMixer(AudioMixer origin, int blockingTimeMillis) {
        this.origin = origin;
        this.blockingTimeMillis = blockingTimeMillis;
    }

    @Override
    public void putChannel(int channelIndex, Channel<short[]> channel) {
        // The inner mixer stores the wrapper; removal is by index, so it never needs unwrapping.
        origin.putChannel(channelIndex, new BlockingChannel<>(channel, blockingTimeMillis));
    }

    @Override
    public void removeChannel(int channelIndex) {
        origin.removeChannel(channelIndex);
    }

    @Override
    public void volume(int channelIndex, float vol) {
        origin.volume(channelIndex, vol);
    }

    @Override
    public void mix() {
        origin.mix();
    }

    @Override
    public BlockingQueue<PoolableFrame<ByteBuffer>> mixedQ() {
        return origin.mixedQ();
    }
}
