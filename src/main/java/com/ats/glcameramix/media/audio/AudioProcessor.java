/*
 * Contract for an audio stage that owns indexed short[] channels, can switch each on or off and
 * set its volume. It delivers output buffers with their BufferInfo to every registered
 * AudioConsumer, and callers release it with close.
 */
package com.ats.glcameramix.media.audio;

import java.io.Closeable;
import java.nio.ByteBuffer;

public interface AudioProcessor extends Closeable {
    boolean addConsumer(AudioConsumer consumer);
    boolean removeConsumer(AudioConsumer consumer);
    void putChannel(int channelIndex, Channel<short[]> channel);
    Channel<short[]> removeChannel(int channelIndex) throws IllegalArgumentException;
    void turnOnChannel(int channelIndex) throws IllegalArgumentException;
    void turnOffChannel(int channelIndex) throws IllegalArgumentException;
    void volume(int channelIndex, float vol);

    interface AudioConsumer {
        void write(ByteBuffer buffer, BufferInfo bufferInfo);
    }
}
