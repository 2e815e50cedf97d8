package com.ats.glcameramix.media.audio;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface Muxer {

    /**
     * Fixed track indices; AudioConsumerMuxerBridge writes to AUDIO_TRACK directly.
     */
    int VIDEO_TRACK = 0;
    int AUDIO_TRACK = 1;

    //like MediaMuxer
    int addTrack(MediaFormat mediaFormat);
    void start(String file);
    void stop();

    //like MediaMuxer but takes a dedicated BufferInfo class
    void writeSampleData(int track, ByteBuffer byteBuffer, BufferInfo bufferInfo);
}
