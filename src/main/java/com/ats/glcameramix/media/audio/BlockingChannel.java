package com.ats.glcameramix.media.audio;

/**
 * Makes peekFrame and pollFrame wait until a frame arrives, polling every blockingTimeMs
 * milliseconds.
 */
public class BlockingChannel<T> implements Channel<T> {
    private final Channel<T> origin;
    private final int blockingTime;

    public BlockingChannel(Channel<T> origin, int blockingTimeMs) {
        this.origin = origin;
        this.blockingTime = blockingTimeMs;
    }

    @Override
    public boolean isAlive() {
        return origin.isAlive();
    }

    @Override
    public boolean isEmpty() {
        return origin.isEmpty();
    }

    @Override
    public PoolableFrame<T> peekFrame() {
        PoolableFrame<T> poll = null;
        while (true) {
            // The origin is asked before liveness, so a dead channel still drains its remaining
            // frames. Null comes back once the channel is dead and empty, or on an interrupt,
            // which stays set for the caller.
            poll = origin.peekFrame();
            if (poll != null) return poll;
            if (!isAlive()) return null;
            try {
                Thread.sleep(blockingTime);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    @Override
    public PoolableFrame<T> pollFrame() {
        PoolableFrame<T> poll = null;
        while (true) {
            poll = origin.pollFrame();
            if (poll != null) return poll;
            if (!isAlive()) return null;
            try {
                Thread.sleep(blockingTime);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    @Override
    public void close() {
        origin.close();
    }
}
