/*
 * Stamps video frames for a consumer. Each produce call takes track 0's source buffer, sets its
 * presentation time from the current clock passed through the timestamp strategy, and asks the
 * consumer to consume it. start and isRunning only keep a flag, which the recorder checks before
 * writing audio.
 */
package com.ats.glcameramix.media;

import com.ats.glcameramix.gles.OutputSurface;
import com.ats.glcameramix.utils.Utils;

public class CameraProducer implements Producer {
    private static final String TAG = "CameraProducer";
    private static final boolean VERBOSE = false;

    private Consumer consumer;
    private OutputSurface outputSurface;

    private boolean running;
    private final TimestampStrategy timestampStrategy;

    CameraProducer(Consumer encoder, OutputSurface outputSurface,
                   TimestampStrategy timestampStrategy) {
        this.consumer = encoder;
        this.outputSurface = outputSurface;
        this.timestampStrategy = timestampStrategy;
        running = false;
    }

    public boolean produce() {

        // The loop body runs once and the method always returns false, so each call stamps exactly
        // one frame.
        while (true) {
            ByteBufferWrapper wrapper = consumer.getSourceBuffer(0);
            wrapper.info.presentationTimeUs = timestampStrategy.modifyTimestamp(Utils.getCurrentUsTime());
            consumer.consume();
            break;
        }
        return false;
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void release() {

    }
}
