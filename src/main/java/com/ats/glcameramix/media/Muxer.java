/*
 * Base for sample sinks that merge several tracks, holding the counters and flags the recorder
 * threads share. running and isInterrupted are volatile because recording threads poll them while
 * other threads set them. timestampStrategy is passed on to the camera producer.
 */
package com.ats.glcameramix.media;

import android.media.MediaFormat;

public abstract class Muxer implements Consumer {
    protected final String TAG = getClass().getSimpleName();
    protected static final boolean VERBOSE = false;           // lots of logging

    // MediaMuxer need to start only after two tracks will be allocated
    protected boolean muxerStarted = false;
    protected int tracksCount = 0;
    protected int startedTracks = 0;

    public volatile boolean running = false;
    public volatile boolean isInterrupted = false;

    public long lastAudioTSBeforeStart = -1;

    public abstract int addTrack( MediaFormat mediaFormat );

    public abstract void start();

    public abstract boolean stop();
    public TimestampStrategy timestampStrategy;
}
