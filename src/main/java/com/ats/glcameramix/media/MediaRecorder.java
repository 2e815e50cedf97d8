/*
 * Drives recording with two threads that share one Muxer. The video thread builds a VideoEncoder
 * fed from the renderer's surface, plus a CameraProducer. It then loops: while muxer.running is
 * false it calls the subclass's waitForRun; while true it drains encoder output and stamps one
 * frame on each notify of renderer.syncRec. The audio thread registers the audio file's AAC track,
 * waits in muxer.start, and copies samples while the camera producer runs. start raises
 * muxer.running. stop sets isInterrupted and joins both threads, and each thread calls muxer.stop
 * once as it ends.
 */
package com.ats.glcameramix.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ats.glcameramix.gles.BufferContextSurface;
import com.ats.glcameramix.gles.EGLContextHolder;
import com.ats.glcameramix.gles.GLSurfaceViewRenderer;
import com.ats.glcameramix.gles.OutputSurface;
import com.ats.glcameramix.gles.watermark.WatermarkRenderer;
import com.ats.glcameramix.media.audio.MediaSample;
import com.ats.glcameramix.media.config.MediaServiceConfig;
import com.ats.glcameramix.utils.DurationRetriever;
import com.ats.glcameramix.utils.Size;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaRecorder {
    private static final String TAG = "MediaRecorder";
    private static final boolean VERBOSE = false;           // lots of logging

    /**
     * Held while the encoder is built and while its output is drained, so the two never overlap.
     */
    private final Object syncObj;
    private final String audioFile;
    private Extractor audioExtractor;
    private Thread audioThread;
    /**
     * Set on the video thread; the audio thread reads it to decide whether samples are written.
     */
    CameraProducer cameraProducer;

    private final GLSurfaceView.Renderer[] decoratorRenderers;
    protected Size resolution;
    protected Muxer muxer;
    protected int framerate;
    Thread videoThread;
    private VideoEncoder videoEncoder;
    protected GLSurfaceViewRenderer renderer;
    OutputFormatChangedListener formatChangedListener;
    WatermarkRenderer watermarkRenderer;


    public MediaRecorder( String audioFile, GLSurfaceView.Renderer[] decoratorRenderers) {
        this.audioFile = audioFile;
        this.decoratorRenderers = decoratorRenderers;
        syncObj = new Object();
    }


    /**
     * Subclasses must set muxer, renderer, resolution and framerate before calling this, since the
     * new thread reads them at once.
     */
    protected void setupVideoThread() {
        Log.e(TAG,"setupVideoThread");
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setupVideoEncoder();
                    setupCameraProducer();
                    // isInterrupted is volatile, so a stop call on another thread ends this loop
                    // after the current step.
                    while (!muxer.isInterrupted) {
                        if (!muxer.running) {
                            waitForRun();
                        } else {
                            record();
                        }
                    }
                }  catch (Exception e) {
                    // A failure ends the whole recording, not only this thread.
                    muxer.isInterrupted = true;
                    Log.w(TAG, e.getMessage(), e);
                }
                // Runs on every exit from the loop, so this thread always makes its one muxer.stop
                // call.
                releaseVideoResources();
            }

        });
        videoThread.setName("MediaRecorder video thread");
        videoThread.start();
    }

    private void setupCameraProducer() {
        Log.e(TAG,"setupCameraProducer()");
        cameraProducer = new CameraProducer(
                videoEncoder,
                renderer.getOutputSurface(),
                muxer.timestampStrategy);

    }

    private void record() {
        boolean encoderOutputAvailable = true;
        // Handles start() having been called before the encoder existed.
        if (muxer.running && !videoEncoder.running) {
            startVideoEncoder();
        }

        // drain the encoder while it has output
        while ( encoderOutputAvailable ) {
            synchronized ( syncObj ) {
                try {
                    // Loops while produce reports output. A null reference or an illegal codec
                    // state abandons this pass, and the outer loop calls record again.
                    encoderOutputAvailable = videoEncoder.produce();
                } catch ( NullPointerException ne ) {
                    Log.w(TAG,"",ne);
                    return;
                } catch ( IllegalStateException ie ) {
                    Log.w(TAG,"",ie);
                    return;
                }

            }
        }

        // From here on, audio samples are written, since the audio thread checks isRunning.
        if ( muxer.running && !cameraProducer.isRunning()) {
            cameraProducer.start();
        }

        synchronized (renderer.syncRec) {
            try {
                // Blocks until renderer.syncRec is notified. produce runs while the lock is held,
                // so the frame is stamped right after the notify.
                renderer.syncRec.wait();
            } catch ( InterruptedException ie ) {
                Log.w(TAG,"interrupted");
                // An interrupt, such as the one stop sends, ends the video loop.
                muxer.isInterrupted = true;
                return;
            }
            cameraProducer.produce();
        }
    }

    private void startVideoEncoder() {
        Log.i(TAG,"startVideoEncoder()");
        // Every start uses a part with all three values 0.
        videoEncoder.setCurrentPart(new VideoPart( 0, 0, 0 ));
        videoEncoder.running = true;
    }


    private void setupVideoEncoder() {
        synchronized ( syncObj ) {
            try {
                videoEncoder = new VideoEncoder(muxer, renderer.getContext(), decoratorRenderers, "");
                videoEncoder.configure(setupVideoFormat());
                if (formatChangedListener != null) {
                    videoEncoder.setVideoFormatChangedListener(formatChangedListener);
                }

                // A buffer context surface on the renderer's context exists only while the
                // encoder's OutputSurface is built and is released right after.
                EGLContextHolder dontCare =
                        new BufferContextSurface( renderer.getContext(), GLES30.GL_TEXTURE_2D);

                // The encoder's input surface uses the recording resolution and the renderer's
                // output surface.
                videoEncoder.setOutputSurface( new OutputSurface(
                                resolution,
                                renderer.getOutputSurface() )
                        );

                dontCare.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Example: 1280x720 at 30 fps with bitrate 4_000_000 gives an AVC format that takes frames
     * from a Surface rather than byte buffers and requests a key frame every second.
     */
    private MediaFormat setupVideoFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                resolution.getWidth(),
                resolution.getHeight());

        format.setInteger(MediaFormat.KEY_BIT_RATE, getBitrate() );
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface );
        format.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, 1 ); //GOP
        return format;
    }

    protected abstract int getBitrate();

    /**
     * Must run after the muxer is set, since the audio track is added here on the calling thread
     * before the new thread starts.
     */
    void setupAudioThread() {
        audioExtractor = new Extractor(ByteBuffer.allocate(1024 * 1024));
        MediaMetadataRetriever rtr = new MediaMetadataRetriever();
        rtr.setDataSource(audioFile);

        // The part's last argument is the file length from DurationRetriever; Extractor ends the
        // stream after the part's start plus duration.
        final int trackIndex = muxer.addTrack(audioExtractor.configure(
                                            new MediaServiceConfig.Builder().forExtractor(
                                                    MediaFormat.MIMETYPE_AUDIO_AAC,
                                                    audioFile,
                                                    new VideoPart(0, 0, new DurationRetriever().fromPath(audioFile).us())
                                            ).build()));

        audioExtractor.start();

        audioThread = new Thread() {
            @Override
            public void run() {
                MediaSample sample;
                try {
                    // Blocks until the muxer starts or a stop call notifies.
                    muxer.start();

                    do {
                        sample = audioExtractor.poll();
                        // Drops samples with time 0, including end-of-stream samples, and samples
                        // read before the camera producer runs. The loop still reads past them.
                        if( sample.info().presentationTimeUs > 0 && cameraProducer != null && cameraProducer.isRunning() ) {
                            ByteBufferWrapper wrapper = muxer.getSourceBuffer(trackIndex);
                            // A fresh wrapper has no buffer, so fill wraps the sample's array
                            // without copying.
                            wrapper.fill(sample.buffer().array(), sample.info());
                            muxer.consume(trackIndex);
                        }
                    } while (!sample.info().isEndOfStream());

                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                } finally {
                    audioExtractor.release();
                    // Counts this thread's track down; the muxer stops only after the video thread
                    // has also called stop.
                    muxer.stop();
                }
            }
        };
        audioThread.start();
    }

    private void releaseVideoResources() {
        Log.e(TAG,"releaseVideoResources");
        if(muxer!=null) {
            muxer.stop();//muxer releases in stop()
        }
        if(videoEncoder!=null)
            videoEncoder.release();
        renderer = null;
    }

    /**
     * If the video thread has not built the producer yet, only the flag is set, and record starts
     * the encoder and producer on its first pass.
     */
    public void start() {
        Log.i(TAG,"start()");
        if( cameraProducer != null ) {
            cameraProducer.start();
            if( videoEncoder != null ) {
                startVideoEncoder();
            }
        }
        muxer.running = true;

    }

    public void stop() {
        Log.e(TAG," stop");
        // Both flags are set before the interrupts, so each loop exits when it next checks them.
        muxer.running = false;
        muxer.isInterrupted = true;

        if( videoThread != null ) {
            // Interrupting breaks the video thread's wait on renderer.syncRec. The video thread is
            // joined first, then the audio thread.
            videoThread.interrupt();
            try {
            	Log.e(TAG,"videoThread.join()");
                videoThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG,"interrupted while join video thread");
            }
        }

        if( audioThread != null ) {
            audioThread.interrupt();
            try {
                Log.e(TAG,"audioThread.join()");
                audioThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG,"interrupted while join audio thread");
            }
        }

    }

    /**
     * Called repeatedly by the video loop while muxer.running is false. It must return so the loop
     * can re-check isInterrupted.
     */
    protected abstract void waitForRun();

}
