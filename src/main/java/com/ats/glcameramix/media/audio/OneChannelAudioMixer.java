/*
 * Mixer with a single channel slot. Each mix call polls at most one short[] frame from the slot
 * and copies it into a ByteBuffer frame taken from the pool. It queues that frame on mixedQ and
 * returns the source frame to its own pool.
 */
package com.ats.glcameramix.media.audio;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class OneChannelAudioMixer implements AudioMixer {

    private final BlockingQueue<PoolableFrame<ByteBuffer>> mixedQ;
    /**
     * Has length 1, so any index other than 0 throws ArrayIndexOutOfBoundsException.
     */
    private Channel<short[]>[] channel;
    private final FrameBBShortArrFiller<PoolableFrame<ByteBuffer>> filler;
    private final IPool<PoolableFrame<ByteBuffer>> pool;

    private static final int CHANNEL_INDEX = 0;

    public  OneChannelAudioMixer(BlockingQueue<PoolableFrame<ByteBuffer>> mixedQ,
                                 IPool<PoolableFrame<ByteBuffer>> pool) {
        this.mixedQ = mixedQ;
        this.pool = pool;
        this.channel = new Channel[1];
        this.filler = new FrameBBShortArrFiller<>();
    }

    @Override
    public void putChannel(int channelIndex, Channel<short[]> channel) throws IllegalArgumentException {
        this.channel[channelIndex] = channel;
    }

    @Override
    public void removeChannel(int channelIndex) throws IllegalArgumentException {
        channel[channelIndex] = null;
    }

    @Override
    public void volume(int channelIndex, float vol) {
        // Volume is not supported; this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void mix() {
        // An empty slot or a null poll makes mix do nothing; with a BlockingChannel, the poll
        // waits instead.
        if (channel[CHANNEL_INDEX] != null) {
            PoolableFrame<short[]> sPoolable = channel[CHANNEL_INDEX].pollFrame();
            if (sPoolable != null) {
                // BlockingQueue.add throws IllegalStateException when a bounded queue is full.
                mixedQ.add(filler.fill(pool.poll(), sPoolable.buffer(), sPoolable.info()));
                // The samples have already been copied, so the source frame can be reused.
                sPoolable.returnToPool();
            }
        }
    }

    @Override
    public BlockingQueue<PoolableFrame<ByteBuffer>> mixedQ() {
        return mixedQ;
    }
}
