/*
 * Reads the encoded samples of one track of a media file within a time window. configure opens the
 * path, selects the first track with the requested MIME type and seeks to the sync sample at or
 * before the window start minus one second. poll then returns the current sample as a fresh
 * MediaSample and advances. Once the reader passes the window end or runs out of data, poll
 * returns an end-of-stream sample of size 0. release frees the MediaExtractor.
 */
package com.ats.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.ats.glcameramix.media.audio.MediaSample;
import com.ats.glcameramix.media.config.MediaServiceConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Extractor implements MediaService<MediaSample> {
    private static final String TAG = "Extractor";
    // seek back this far before the start timestamp
    private static final long TIME_SHIFT = 1_000_000L;


    private final MediaExtractor mediaExtractor;
    /**
     * Scratch buffer used to measure each sample's size; readFrame copies the sample again into
     * its own MediaSample.
     */
    private final ByteBuffer buffer;
    private VideoPart videoPart;

    public Extractor(ByteBuffer buffer) {
        mediaExtractor = new MediaExtractor();
        this.buffer = buffer;
    }

    @Override
    public MediaFormat configure(MediaServiceConfig mediaServiceConfig) {
        videoPart = mediaServiceConfig.getVideoPart();

        try {
            mediaExtractor.setDataSource(mediaServiceConfig.getPath());
        } catch (IOException e) {
            Log.e(TAG, "configure: ", e);
        }
        int iTrack = getTrackIndexByMimeType(mediaServiceConfig.getMimeType());

        mediaExtractor.selectTrack((iTrack));
        long ts = mediaServiceConfig.getVideoPart().getStartTS();
        // Example: a start of 300_000 µs seeks to max(-700_000, 0) = 0, and a start of 5_000_000
        // seeks to the last sync sample at or before 4_000_000.
        mediaExtractor.seekTo(Math.max(ts - TIME_SHIFT, 0), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return mediaExtractor.getTrackFormat(iTrack);
    }

    private int getTrackIndexByMimeType(String mimeType) {
        // Stays -1 when no track's MIME type matches; the first match wins.
        int selectedTrackNum = -1;
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String trackType = format.getString(MediaFormat.KEY_MIME);

            if (!TextUtils.isEmpty(trackType) && trackType.equals(mimeType)) {
                selectedTrackNum = i;
                break;
            }
        }
        return selectedTrackNum;
    }

    @Override
    public void start() {
    }


    @Override
    public void release() {
        mediaExtractor.release();
    }

    @Override
    public MediaSample poll() {
        // The current sample is read before advance moves the extractor to the next one.
        MediaSample mediaSample = prepareFrame();
        mediaExtractor.advance();
        return mediaSample;
    }


    private MediaSample prepareFrame() {
        MediaSample mediaSample;
        // A sample later than start + duration ends the stream; with start 0 and duration
        // 2_000_000, a sample at 2_000_001 ends it. With no samples left, getSampleTime is -1,
        // which passes this test, and the size check below yields end of stream.
        if (mediaExtractor.getSampleTime() <= videoPart.getStartTS() + videoPart.getDuration()) {
            int sampleSize;
            // readSampleData returns -1 when no sample is left, and a size of 0 is treated the
            // same way.
            if ((sampleSize = mediaExtractor.readSampleData(buffer, 0)) > 0) {
                mediaSample = readFrame(sampleSize, sampleSize, mediaExtractor.getSampleTime(), mediaExtractor.getSampleFlags());
            } else {
                // End-of-stream samples carry size 0 and time 0 but a buffer of full capacity.
                mediaSample = readFrame(buffer.capacity(), 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        } else {
            mediaSample = readFrame(buffer.capacity(), 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        return mediaSample;
    }

    private MediaSample readFrame(int capacity, int size, long ts, int flags) {
        MediaSample mediaSample = new MediaSample(capacity);
        // readSampleData does not advance, so this re-reads the same sample into the new buffer.
        mediaExtractor.readSampleData(mediaSample.buffer(), 0);
        mediaSample.info().size = size;
        mediaSample.info().presentationTimeUs = ts;
        mediaSample.info().offset = 0;
        mediaSample.info().flags = flags;
        return mediaSample;
    }


}
