/*
 * Encodes rendered GL frames to H.264 through a MediaCodec input surface and hands the encoded
 * output to a muxer. configure builds the codec and its EGL window surface. When no share context
 * was given, it also builds an intermediate BufferSurface. consume draws one frame into the
 * encoder surface and stamps it. produce drains encoded buffers, announces the output format to
 * the muxer, and forwards frames that fall inside the current VideoPart. getSourceBuffer must run
 * before consume, because consume reads its timestamp from that wrapper; the GL work in configure
 * and consume holds one class-wide lock, so it never interleaves across encoders.
 */
package com.ats.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.ats.glcameramix.gles.BufferSurface;
import com.ats.glcameramix.gles.OutputSurface;
import com.ats.glcameramix.gles.WindowContextSurface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoder  implements Consumer, Producer, Configurable {
    private static final String TAG = "VideoEncoder";
    private static final boolean VERBOSE = false;           // lots of logging
    /**
     * A 1 µs wait, so produce is effectively non-blocking and returns false at once when nothing
     * is ready.
     */
    private static final long TIMEOUT_USEC = 1;             //for producer
    /**
     * Static, so this lock is shared by every VideoEncoder instance rather than held per object.
     */
    private static final Object synObj = new Object();

    private Muxer consumer;
    private OutputFormatChangedListener videoFormatChangedListener;

    private MediaCodec videoCodec;
    /**
     * Indexed by the non-negative status that dequeueOutputBuffer returns; replaced when the codec
     * reports changed output buffers.
     */
    private ByteBuffer[] encoderOutputBuffers;
    /**
     * The wrapper handed out by the latest getSourceBuffer call; consume takes each frame's
     * timestamp from its info.
     */
    private ByteBufferWrapper bufferWrapper;

    public VideoPart part;
    /**
     * Gates forwarding of encoded frames to the muxer; releaseVideoCodec clears it, and nothing in
     * this class sets it true.
     */
    public volatile boolean running = false;
    /**
     * Set from the end-of-stream flag of each non-config output buffer.
     */
    public boolean outputDone = false;

    /**
     * EGL_NO_CONTEXT selects the BufferSurface path in configure and consume; any other context
     * selects direct drawing.
     */
    private EGLContext shareContext;

    // Used for GLES rendering.
    private WindowContextSurface eglContextHolder;
    private OutputSurface outputSurface;
    private BufferSurface bufferSurface;
    /**
     * Drawn in array order after the camera image and before the swap, each with a null GL10
     * argument.
     */
    private final GLSurfaceView.Renderer[] decoratorRenderers;

    /**
     * Nanoseconds; see the timestamp math in consume.
     */
    private long mEncoderPresentationTimeNs;
    /**
     * Previous clamped sample time, in nanoseconds.
     */
    private long mLastSampleTime;

    /**
     * Stays -1 until the output format arrives and the muxer assigns a track.
     */
    private int trackIndex;
    private String uuid;

    private long totalDuration;

    /**
     * A null shareContext leaves EGL_NO_CONTEXT in place, which makes configure build a
     * BufferSurface.
     */
    public VideoEncoder(Muxer consumer, EGLContext shareContext, GLSurfaceView.Renderer[] decoratorRenderers, String uuid) {
        eglContextHolder = null;
        outputSurface = null;
        bufferSurface = null;
        this.shareContext = EGL14.EGL_NO_CONTEXT;

        mEncoderPresentationTimeNs = 0;
        mLastSampleTime = 0;
        trackIndex = -1;
        this.totalDuration = -1;

        this.consumer = consumer;
        this.decoratorRenderers = decoratorRenderers;
        this.uuid = uuid;
        if (shareContext != null) this.shareContext = shareContext;
    }

    public void setTotalDuration(long duration) {
        totalDuration = duration;
    }

    public void setCurrentPart(VideoPart part) {
        this.part = part;
    }

    /**
     * Creates an AVC encoder, configures it for encoding, and wraps its input surface in an EGL
     * window surface. MediaCodec requires createInputSurface after configure and before start,
     * which fixes this order. An IOException resets the codec on API 21 and later and is rethrown
     * as a RuntimeException.
     */
    @Override
    public void configure(MediaFormat videoFormat) throws IOException {
        try {
            videoCodec = MediaCodec.createEncoderByType("video/avc");
            new SyncMediaCodecConfiguration(videoCodec, videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE).configure();
            eglContextHolder = new WindowContextSurface(videoCodec.createInputSurface(), shareContext);

            // Without a share context, the camera image is first drawn into a BufferSurface sized
            // to the format's width and height. That surface is created while the encoder context
            // is current.
            if (shareContext == EGL14.EGL_NO_CONTEXT) {
                synchronized (synObj) {
                    eglContextHolder.makeCurrent();
                    bufferSurface = new BufferSurface(videoFormat.getInteger(MediaFormat.KEY_WIDTH),
                            videoFormat.getInteger(MediaFormat.KEY_HEIGHT), eglContextHolder.getEGLContext(), GLES20.GL_TEXTURE_2D);
                }
            }

            videoCodec.start();
            // Fetched after start; produce uses this array until an INFO_OUTPUT_BUFFERS_CHANGED
            // status replaces it.
            encoderOutputBuffers = videoCodec.getOutputBuffers();

        } catch (IOException e) {
            Log.e(TAG, "error configuring VideoEncoder");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    videoCodec.reset();
                }
            } catch (Exception reset) {
                Log.w(TAG, "videoCodec.reset()", reset);
            }
            throw new RuntimeException("Error configure VideoEncoder", e);
        }
    }

    /**
     * Each call stores a fresh wrapper and ignores trackIndex; the caller fills it, and consume
     * reads its timestamp.
     */
    @Override
    public ByteBufferWrapper getSourceBuffer(int trackIndex) {
        bufferWrapper = new ByteBufferWrapper();
        return bufferWrapper;
    }

    /**
     * Under the class-wide lock, draws one frame into the encoder surface and runs the decorators
     * over it. It then sets the frame's presentation time and swaps, which submits the frame to
     * the encoder.
     */
    @Override
    public void consume() {
        synchronized (synObj) {
            if (shareContext == EGL14.EGL_NO_CONTEXT) {
                // No new camera image: nothing is drawn, stamped or sent to the encoder.
                if (!drawThroughBuffer()) return;
            } else {
                drawWithoutBuffer();
            }

            if (decoratorRenderers != null) {
                for (int i = 0; i < decoratorRenderers.length; i++) decoratorRenderers[i].onDrawFrame(null);
            }

            // Microseconds become nanoseconds, and negatives clamp to 0. Both fields start at 0
            // and change only here, so the running sum equals the latest clamped time: samples of
            // 40,000 µs then 73,333 µs give 40,000,000 ns then 73,333,000 ns.
            long presentationTimeNs = bufferWrapper.info.presentationTimeUs * 1000;
            presentationTimeNs = Math.max(0, presentationTimeNs);
            mEncoderPresentationTimeNs += presentationTimeNs - mLastSampleTime;
            mLastSampleTime = presentationTimeNs;

            // The presentation time applies to the next swap, so it must be set before
            // swapBuffers.
            eglContextHolder.setPresentationTime(mEncoderPresentationTimeNs);
            eglContextHolder.swapBuffers();

            if (VERBOSE) Log.i(TAG, "VideoEncoder recorded frame");
        }
    }

    /**
     * Always throws; this encoder takes frames only through consume().
     */
    @Override
    @Deprecated
    public void consume(int trackIndex) {
        throw new UnsupportedOperationException("VideoEncoder.consume(int trackIndex)");
    }

    /**
     * Dequeues one output buffer from the encoder and forwards encoded data to the muxer.
     * Returns false when no output is available yet.
     */
    @Override
    public boolean produce() {
        // Only the INFO_TRY_AGAIN_LATER path turns this false; format and buffer changes count as
        // progress.
        boolean res = true;
        ByteBufferWrapper bufferWrapper;

        // Output is dequeued into the muxer's own wrapper, which the muxer reads later; without a
        // muxer, a throwaway wrapper is used. Before the format change, trackIndex is still -1.
        if (consumer != null) bufferWrapper = consumer.getSourceBuffer(trackIndex);
        else bufferWrapper = new ByteBufferWrapper();

        int encoderStatus = videoCodec.dequeueOutputBuffer(bufferWrapper.info, TIMEOUT_USEC);

        switch(encoderStatus) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                res = processOutputUnavailable();
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // not expected for an encoder
                processOutputBuffersChanged();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // should happen before receiving buffers, and should only happen once
                processOutputFormatChanged();
                break;
            default:
                // Any other negative status is unknown to this switch and fails hard.
                if (encoderStatus < 0) {
                    throw new RuntimeException("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                }
                processEncodedFrame(bufferWrapper, encoderStatus);
                break;
        }

        return res;
    }

    /**
     * Stops and frees the codec first, then the EGL surfaces.
     */
    @Override
    public void release() {
        releaseVideoCodec();
        releaseSurface();
    }

    /**
     * Clears running first so no more frames are forwarded. Stop and release failures are logged
     * and swallowed, so the reference is always nulled, and configure must run again before reuse.
     */
    public void releaseVideoCodec() {
        running = false;

        try {
            videoCodec.stop();
        } catch (Exception e) {
            Log.e(TAG, "error stopping VideoEncoder");
        }

        try {
            videoCodec.release();
        } catch (Exception e) {
            Log.e(TAG, "error releasing VideoEncoder");
        }

        videoCodec = null;
    }

    /**
     * The BufferSurface, built on the encoder's EGL context, is released before the context
     * holder. Each one is nulled, so a second call does nothing.
     */
    public void releaseSurface() {
        if (bufferSurface != null) {
            bufferSurface.release();
            bufferSurface = null;
        }

        if (eglContextHolder != null) {
            eglContextHolder.release();
            eglContextHolder = null;
        }
    }

    public OutputSurface getOutputSurface() {
        return outputSurface;
    }

    /**
     * Passes the BufferSurface's texture renderer to the new output surface only if configure
     * already created a BufferSurface, so call this after configure.
     */
    public void setOutputSurface(OutputSurface outputSurface) {
        this.outputSurface = outputSurface;
        if (bufferSurface != null)
            this.outputSurface.setRenderResources(bufferSurface.getOutputSurface().getTextureRenderer());
    }

    public BufferSurface getBufferSurface() {
        return bufferSurface;
    }

    public void setBufferSurface(BufferSurface bufferSurface) {
        this.bufferSurface = bufferSurface;
    }

    public void setVideoFormatChangedListener(OutputFormatChangedListener videoFormatChangedListener) {
        this.videoFormatChangedListener = videoFormatChangedListener;
    }

    private void processEncodedFrame(ByteBufferWrapper output, int encoderStatus) {
        // The codec config data was pulled out and fed to the muxer when we got
        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
        if ((output.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            // The buffer is looked up by the dequeued index in the array from start or from the
            // latest change.
            output.buffer = encoderOutputBuffers[encoderStatus];
            if (output.buffer == null) {
                throw new RuntimeException("encoderOutputBuffer bufferWrapper.buffer was null");
            }
            // Empty buffers are not forwarded, but they still count for end-of-stream.
            if (output.info.size != 0) {
                ((Buffer) output.buffer).position(output.info.offset);
                ((Buffer) output.buffer).limit(output.info.offset + output.info.size);
                // Frames are dropped while not running, with no part or muxer, or when stamped
                // before the part start, and they are still released. Timestamps become relative to the part
                // start: 5,040,000 - 5,000,000 = 40,000 µs.
                if (running && part != null && consumer != null && output.info.presentationTimeUs >= part.getStartTS()) {
                    // Rewrites the timestamp in the muxer's wrapper in place, so the muxer sees
                    // part-relative time.
                    output.info.presentationTimeUs -= part.getStartTS();
                    if (VERBOSE) Log.i(TAG, "VideoEncoder send " + output.info.size + " bytes to muxer, ts=" +  output.info.presentationTimeUs + ", currentname=" + uuid);
                    // The muxer reads the wrapper it handed to produce, whose buffer now spans
                    // offset to offset + size. The buffer goes back to the codec only after this
                    // call returns.
                    consumer.consume(trackIndex);
                }
            }
            // Only a non-config buffer can set or clear this flag.
            outputDone = (output.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        // The codec-config buffer goes back to the codec too.
        videoCodec.releaseOutputBuffer(encoderStatus, false);
    }

    /**
     * Reports the new format to the listener even when there is no muxer. It then registers the
     * track and starts the muxer only after the track exists.
     */
    private void processOutputFormatChanged() {
        // should happen before receiving buffers, and should only happen once
        MediaFormat newFormat = videoCodec.getOutputFormat();

        // now that we have the Magic Goodies, start the muxer
        if (videoFormatChangedListener != null) videoFormatChangedListener.outputFormatChanged(newFormat);
        // Without a muxer there is no track to add.
        if (consumer == null) return;
        // Later getSourceBuffer and consume calls to the muxer use this index.
        trackIndex = consumer.addTrack(newFormat);
        if (VERBOSE) Log.i(TAG, "VideoEncoder output format changed to " + newFormat + ", trackIndex =" + trackIndex);
        consumer.start();
    }

    /**
     * Re-reads the array, since indexes from dequeueOutputBuffer refer to the new buffers after
     * this status.
     */
    private void processOutputBuffersChanged() {
        encoderOutputBuffers = videoCodec.getOutputBuffers();
    }

    /**
     * Always returns false, which tells the caller no encoded output was ready this round.
     */
    private boolean processOutputUnavailable() {
        boolean res = false;

        if (VERBOSE) Log.d(TAG, "videoCodec, no produced frame available");

        return res;
    }

    /**
     * Draws the camera image in the buffer surface's context, then makes the encoder surface
     * current and draws the buffer into it. Returns false, having drawn nothing, when no new image
     * came.
     */
    private boolean drawThroughBuffer() {

        // Makes the BufferSurface's context current, so the camera image is drawn into that
        // surface.
        if (bufferSurface != null) bufferSurface.makeCurrent();

        // Latch the next frame from the camera.
        try {
            // A false result or any exception counts as no new frame, and nothing has been drawn
            // yet.
            if (!outputSurface.awaitNewImage()) {
                return false;
            }
        } catch (Exception e) {
            if (VERBOSE) Log.e(TAG, "awaitNewImage interrupted: " + e.toString());
            return false;
        }
        outputSurface.drawImage();

        // Switches to the encoder surface, into which the BufferSurface's image is then drawn.
        eglContextHolder.makeCurrent();
        bufferSurface.drawImage();
        return true;
    }

    /**
     * Used when a share context was given: the camera image is drawn in one pass straight into the
     * encoder's input surface.
     */
    private void drawWithoutBuffer() {

        // Draw straight into the encoder's input surface.
        eglContextHolder.makeCurrent();

        outputSurface.drawImage();
    }
}
