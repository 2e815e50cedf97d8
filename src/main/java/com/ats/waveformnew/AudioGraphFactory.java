/*
 * Decodes the first audio track of a file on a worker thread with MediaExtractor and MediaCodec,
 * feeds each decoded buffer's 16-bit samples into an AudioGraph, and posts the finished graph to
 * the main looper for the listener. The volatile m_Thread field is the token shared by both
 * threads: getAudioGraphAsync stops any previous decode and installs the new thread, and the
 * posted runnable delivers only while m_Thread still holds that same thread. stop() or a newer
 * request therefore cancels delivery without waiting for the worker. An interrupted decode returns
 * null and posts nothing, and a failed one is only logged.
 */
package com.ats.waveformnew;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes an audio file's first audio track off the main thread and reports its AudioGraph on the
 * main thread.
 */
public class AudioGraphFactory {
    private static final String LOGTAG = "AudioGraphFactory";
    /**
     * Wait for each dequeue call, in microseconds (10 ms), so a pass of the decode loop blocks at
     * most about 20 ms before it checks the interrupt flag again.
     */
    private static final long TIMEOUT_US = 10000;

    private final Context m_Context;
    /**
     * Bound to the main looper, so OnDone runs on the main thread whichever thread called
     * getAudioGraphAsync.
     */
    private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when the graph arrives, not when decoding starts, so a listener set
     * during a decode still gets its result; while null, results are dropped.
     */
    private OnDoneListener m_Listener = null;
    /**
     * The running decode; null when stopped.
     */
    private volatile Thread m_Thread = null;

    public interface OnDoneListener {
        void OnDone(AudioGraph graph);
    }

    public AudioGraphFactory(Context context) {
        m_Context = context;
    }

    public void setOnDoneListener(OnDoneListener listener) {
        m_Listener = listener;
    }

    /**
     * Starts decoding uri, replacing any decode still running. A file that cannot be decoded is
     * logged and reports nothing.
     */
    public void getAudioGraphAsync(final Uri uri) {
        // Interrupts the previous worker and clears the token first, so a graph that worker has
        // already posted fails the identity check and is discarded.
        stop();
        Thread thread = new Thread("AudioGraphFactory") {
            @Override
            public void run() {
                // The worker's own identity, captured so the main-thread runnable can compare it
                // with m_Thread at delivery time.
                final Thread self = this;
                final AudioGraph graph;
                try {
                    graph = decode(uri);
                } catch (Exception e) {
                    Log.e(LOGTAG, "cannot decode " + uri, e);
                    return;
                }
                // Null means the loop saw an interrupt before end of stream, so there is nothing
                // to report.
                if (graph == null) return;
                m_MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped if stop() or a newer request came in meanwhile.
                        if (m_Thread == self && m_Listener != null) {
                            m_Listener.OnDone(graph);
                        }
                    }
                });
            }
        };
        // Assigned before start() so that the token is already in place when any runnable this
        // worker posts is checked.
        m_Thread = thread;
        thread.start();
    }

    /**
     * Ends the running decode; its graph is not reported.
     */
    public void stop() {
        // Reads the field once so the null check and the interrupt act on the same thread even if
        // a new request replaces m_Thread meanwhile.
        Thread thread = m_Thread;
        m_Thread = null;
        // Only sets the interrupt flag; the decode loop notices it at its next check, and the
        // resources are freed by decode's finally block.
        if (thread != null) thread.interrupt();
    }

    /**
     * Returns null when interrupted before the end of the stream.
     */
    private AudioGraph decode(Uri uri) throws IOException {
        // Both the extractor and the codec are released in the finally block, whether the decode
        // ends, is interrupted or throws.
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(m_Context, uri, null);
            MediaFormat format = null;
            // Takes the first track whose MIME type begins with audio/ and selects only it, so
            // readSampleData returns samples of that track alone.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                    break;
                }
            }
            // Thrown to run(), which logs it and reports nothing.
            if (format == null) throw new IOException("no audio track");
            // Container values; they are replaced if the decoder reports a different output format
            // before its first buffer.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // Buffer arrays indexed by the indices that dequeue returns; the output array is
            // fetched again when the codec reports that its output buffers changed.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Created at the first output buffer rather than here, so it takes the sample rate
            // from any output format change that came before it.
            AudioGraph graph = null;
            // Reused across output buffers and only grown when a buffer holds more samples, e.g.
            // from 0 to 2048 shorts for a 4096-byte buffer.
            short[] pcm = new short[0];
            boolean inputDone = false;

            // Each pass queues at most one input buffer and takes at most one output buffer; the
            // loop exits only at end of stream or on interrupt.
            while (!Thread.currentThread().isInterrupted()) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(inputBuffers[inIndex], 0);
                        // A negative size means the track is exhausted: an empty buffer flagged
                        // end of stream is queued once, and inputDone stops further reads.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The extractor's sample time becomes the buffer's presentation time;
                            // advance() moves to the next sample only after this one is queued.
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Other negative results, such as a timeout with no output ready, match no branch
                // and just start the next pass.
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's real output, e.g. twice the rate for HE-AAC.
                    MediaFormat outFormat = codec.getOutputFormat();
                    // Both values feed the graph created at the next output buffer and every later
                    // addSamples call.
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Earlier array entries may no longer match the codec's buffers, so indexing
                    // uses the refreshed array from here on.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outIndex >= 0) {
                    if (graph == null) graph = new AudioGraph(sampleRate);
                    ByteBuffer output = outputBuffers[outIndex];
                    ((Buffer) output).position(info.offset);
                    ((Buffer) output).limit(info.offset + info.size);
                    // Limits the view to the decoded bytes and reads them as 16-bit samples in the
                    // platform byte order, so remaining() is info.size / 2, e.g. 4096 bytes give
                    // 2048 shorts, or 1024 stereo frames.
                    ShortBuffer shorts = output.order(ByteOrder.nativeOrder()).asShortBuffer();
                    int length = shorts.remaining();
                    if (pcm.length < length) pcm = new short[length];
                    shorts.get(pcm, 0, length);
                    graph.addSamples(pcm, length, channels);
                    // Returned to the codec only after the samples have been copied into pcm,
                    // since the buffer must not be read once released.
                    codec.releaseOutputBuffer(outIndex, false);
                    // The end-of-stream buffer may still carry samples, which have already been
                    // added; finish() then fixes the duration from the frame count.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        graph.finish();
                        return graph;
                    }
                }
            }
            // Reached only when the loop exits on an interrupt.
            return null;
        } finally {
            if (codec != null) {
                try {
                    // stop() throws IllegalStateException when the codec never started or is in an
                    // error state; it is logged so that release() still runs.
                    codec.stop();
                } catch (IllegalStateException e) {
                    Log.w(LOGTAG, "codec.stop()", e);
                }
                codec.release();
            }
            extractor.release();
        }
    }
}
