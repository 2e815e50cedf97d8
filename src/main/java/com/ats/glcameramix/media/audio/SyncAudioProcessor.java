/*
 * Wraps another AudioProcessor and serializes its calls with two independent locks. consumerSync
 * guards adding and removing consumers, and channelSync guards putting, removing and switching
 * channels. A consumer call and a channel call can therefore run at the same time, but two calls
 * in the same group cannot. volume and close take neither lock.
 */
package com.ats.glcameramix.media.audio;

import java.io.IOException;

public class SyncAudioProcessor implements AudioProcessor {

    private final AudioProcessor origin;
    private final Object consumerSync, channelSync;

    public SyncAudioProcessor(AudioProcessor origin) {
        this.origin = origin;
        this.consumerSync = new Object();
        this.channelSync = new Object();
    }

    @Override
    public boolean addConsumer(AudioConsumer consumer) {
        synchronized (consumerSync) {
            return origin.addConsumer(consumer);
        }
    }

    @Override
    public boolean removeConsumer(AudioConsumer consumer) {
        synchronized (consumerSync) {
            return origin.removeConsumer(consumer);
        }
    }

    @Override
    public Channel<short[]> removeChannel(int channelId) {
        synchronized (channelSync) {
            return origin.removeChannel(channelId);
        }
    }

    @Override
    public void volume(int channelId, float volume) {
        // Holds no lock, so it can run while another thread is inside putChannel or removeChannel
        // on origin.
        origin.volume(channelId, volume);
    }

    @Override
    public void putChannel(int channelId, Channel<short[]> channel) {
        synchronized (channelSync) {
            origin.putChannel(channelId, channel);
        }
    }

    @Override
    public void turnOffChannel(int channelId) {
        synchronized (channelSync) {
            origin.turnOffChannel(channelId);
        }
    }

    @Override
    public void turnOnChannel(int channelId) {
        synchronized (channelSync) {
            origin.turnOnChannel(channelId);
        }
    }

    @Override
    public void close() throws IOException {
        // Also holds no lock, so it can overlap any consumer or channel call.
        origin.close();
    }
}
