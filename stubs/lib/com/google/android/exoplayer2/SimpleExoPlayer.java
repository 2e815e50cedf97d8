// Stand-in for ExoPlayer 2 (the API this app calls is not served here): a plain player that keeps the prepared source, reports READY once prepared and IDLE once stopped, and plays nothing.
// It keeps playWhenReady and tells its listeners of each change on the main thread; it loads, decodes and draws nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    protected SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        update(playWhenReady, STATE_READY);
    }

    /** The source last passed to prepare, or null if none or after release. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Renders no video, so the listener is never called. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    @Override
    public void addListener(EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, playbackState);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** Nothing is ever loaded, so nothing is buffered. */
    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public void stop() {
        update(playWhenReady, STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        mediaSource = null;
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void update(boolean newPlayWhenReady, int newState) {
        if (released || (newPlayWhenReady == playWhenReady && newState == playbackState)) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        final boolean reportedPlayWhenReady = newPlayWhenReady;
        final int reportedState = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }
}
