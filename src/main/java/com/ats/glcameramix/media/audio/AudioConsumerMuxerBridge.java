/*
 * Writes every buffer an audio processor emits straight to the muxer's audio track, passing its
 * BufferInfo unchanged.
 */
package com.ats.glcameramix.media.audio;

import java.nio.ByteBuffer;

public class AudioConsumerMuxerBridge implements AudioProcessor.AudioConsumer {
    private final Muxer muxer;

    public AudioConsumerMuxerBridge(Muxer muxer) {
        this.muxer = muxer;
    }

    @Override
    public void write(ByteBuffer buffer, BufferInfo bi) {
        muxer.writeSampleData(Muxer.AUDIO_TRACK, buffer, bi);
    }
}
