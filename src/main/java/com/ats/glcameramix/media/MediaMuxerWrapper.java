/*
 * Wraps an MPEG-4 MediaMuxer shared by several writer threads. addTrack registers and counts each
 * track. start blocks each caller until the expected number of tracks is present, then starts the
 * muxer and wakes the waiters. Samples go in through getSourceBuffer followed by
 * consume(trackIndex), and stop counts the tracks back down so only the last caller stops and
 * releases the muxer.
 */
package com.ats.glcameramix.media;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class MediaMuxerWrapper extends Muxer {
    private static final boolean VERBOSE = false;
    private static final String TAG = "MediaMuxerWrapper";
    private MediaMuxer muxer;
    private ByteBufferWrapper[] bufferWrappers;
    private long lastTSUs = 0;
    private Map<Integer, String> tracksMimes;
    /**
     * Guards track registration and the wrapper array; start and stop lock on this object instead.
     */
    private final Object synObj = new Object();

    public MediaMuxerWrapper(String outFile, int tracksCount) throws IOException {
        this.tracksCount = tracksCount;
        muxer = new MediaMuxer(outFile,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        tracksMimes = new HashMap<>();
    }

    @Override
    public int addTrack(MediaFormat mediaFormat) {
        synchronized (synObj) {
            int trackIndex = muxer.addTrack(mediaFormat);
            // startedTracks counts registered tracks here and is counted down again in stop.
            ++startedTracks;
            // Recording each track's MIME type lets consume recognize the AVC video track.
            tracksMimes.put(trackIndex, mediaFormat.getString(MediaFormat.KEY_MIME));
            return trackIndex;
        }
    }

    private boolean isMuxerStarted() {
        return muxerStarted;
    }

    public synchronized void start() {
        Log.e("MediaMuxerWrapper","start()");
        // With tracksCount 2, a thread calling start after one addTrack sees startedTracks 1 and
        // waits. After the second addTrack, the next start call starts the muxer, and notifyAll
        // releases the first thread.
        if (!muxerStarted && tracksCount > 0 && startedTracks == tracksCount) {
            muxer.start();
            muxerStarted = true;
            synchronized (this) {
                notifyAll();
            }

        } else if (!muxerStarted) {

            synchronized (this) {
                try {
                    Log.e("MediaMuxerWrapper","wait()");
                    // wait releases this monitor, so another thread can enter start or stop and
                    // notify. stop also notifies, so waiters return even if the muxer never
                    // starts.
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Try start Interrupted Exception", e);
                }
            }

        }

    }

    public synchronized boolean stop() {
        Log.e("MediaMuxerWrapper","stop()");
        boolean lastStopped = false;
        // Each caller removes one track. With two tracks, the first stop only notifies, and the
        // second stops and releases the muxer and returns true.
        if (tracksCount > 0 && --startedTracks == 0) {
            try {
                muxer.stop();
            } catch (Exception e) {
                Log.e("MediaMuxerWrapper", "error stopping muxer", e);
            }
            muxerStarted = false;
            // release nulls the muxer, so no writer can use this wrapper after the last stop.
            release();
            lastStopped = true;
        }
        synchronized (this) {
            notifyAll();
            return lastStopped;
        }

    }

    public ByteBufferWrapper getSourceBuffer( int trackIndex) {
        synchronized (synObj) {
            // Created on first use, with one slot per expected track.
            if( bufferWrappers == null )
                bufferWrappers = new ByteBufferWrapper[tracksCount];
            ByteBufferWrapper byteBufferWrapper;
            if( trackIndex > -1 ) {
                // Each call replaces the slot with a fresh wrapper, and consume writes whatever
                // that slot then holds.
                bufferWrappers[trackIndex] = new ByteBufferWrapper();
                byteBufferWrapper = bufferWrappers[trackIndex];
            } else {
                // A negative index gets a wrapper that consume never sees.
                byteBufferWrapper = new ByteBufferWrapper();
            }
            return byteBufferWrapper;
        }
    }


    @Override
    public void consume() {
        // Writing needs a track index, so only consume(int) is supported.
        throw new UnsupportedOperationException("MediaMuxerWrapper.consume()");
    }

    public void consume(int trackIndex) {
        // keep video timestamps from going below lastTSUs
        if( MediaFormat.MIMETYPE_VIDEO_AVC.equals(tracksMimes.get(trackIndex))) {
            // Raises a video time below lastTSUs to lastTSUs; with lastTSUs 0, a time of -500 is
            // written as 0.
            if( bufferWrappers[trackIndex].info.presentationTimeUs < lastTSUs ) {
                 bufferWrappers[trackIndex].info.presentationTimeUs = lastTSUs;
            }
        }
        ByteBufferWrapper wrapper = bufferWrappers[trackIndex];
        if ( wrapper != null ) {
            Log.d(TAG, "consume: trackIndex = " + trackIndex + " pts = " + wrapper.info.presentationTimeUs);
            // The muxer must already be started when this write runs.
            muxer.writeSampleData(trackIndex, wrapper.buffer, wrapper.info);
        }
    }

    @Override
    public void release() {
        try {
            Log.e("MediaMuxerWrapper","release()");
            // Errors are logged, and the reference is dropped either way.
            muxer.release();
        } catch (Exception e) {
            Log.e("MediaMuxerWrapper", "error releasing muxer");
        }
        muxer = null;
    }
}
