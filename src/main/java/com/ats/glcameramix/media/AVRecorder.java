/*
 * Writes the renderer's video and an audio file's AAC track into one MP4 at outPath. The
 * constructor builds a two-track MediaMuxerWrapper and stores the renderer, resolution, frame rate
 * and bitrate that the base class's video thread reads. Only then does it start the video and
 * audio threads, so both see a fully set-up muxer.
 */
package com.ats.glcameramix.media;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.ats.glcameramix.gles.GLSurfaceViewRenderer;
import com.ats.glcameramix.utils.Size;

import java.io.IOException;
import java.security.InvalidParameterException;

public class AVRecorder extends MediaRecorder {

    private static final String TAG = "AVRecorder";

    /**
     * Static, so getVideoFileName returns the path of the most recently constructed recorder.
     */
    private static String outPath;
    private int bitrate;
    public AVRecorder( GLSurfaceViewRenderer renderer, GLSurfaceView.Renderer[] decoratorRenderers, Size resolution, int framerate, int bitrate, String outPath, String audioFile) {
        super(audioFile,decoratorRenderers);
        if( TextUtils.isEmpty(outPath)) throw new InvalidParameterException("Output path can not be empty");
        AVRecorder.outPath = outPath;
        try {
            // Two tracks are expected, video and audio, and the muxer's start waits until both are
            // added.
            muxer = new MediaMuxerWrapper(outPath, 2);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.renderer = renderer;
        this.resolution = resolution;
        this.framerate = framerate;
        this.bitrate = bitrate;
        // Set before the threads start because the camera producer is built from it.
        muxer.timestampStrategy = new RecordingTSStrategy();
        setupVideoThread();
        setupAudioThread();
    }


    @Override
    protected int getBitrate() {
        return bitrate;
    }

    public static String getVideoFileName() {
        return outPath;
    }

    @Override
    protected void waitForRun() {
        synchronized (this) {
            try {
                // A timed wait of 0 ms plus 40 ns, so the video loop re-checks its flags almost at
                // once instead of blocking until notified.
                wait(0, 40);
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted while waiting for record", e);
            }
        }
    }
}
