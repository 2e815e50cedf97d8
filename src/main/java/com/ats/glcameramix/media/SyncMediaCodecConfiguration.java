/*
 * Captures the arguments to MediaCodec.configure and applies them later under a lock on the class.
 * As a result, configure calls made through any instance of this class never run at the same time.
 */
package com.ats.glcameramix.media;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public class SyncMediaCodecConfiguration {
    private final MediaCodec mediaCodec;
    private final MediaFormat format;
    private final Surface surface;
    private final MediaCrypto crypto;
    private final int configureFlag;


    public SyncMediaCodecConfiguration(MediaCodec mediaCodec, MediaFormat format, Surface surface,
                                        MediaCrypto crypto, int configureFlag) {

        this.mediaCodec = mediaCodec;
        this.format = format;
        this.surface = surface;
        this.crypto = crypto;
        this.configureFlag = configureFlag;
    }

    public void configure() {
        // The class object is the lock, shared by every instance.
        synchronized (SyncMediaCodecConfiguration.class) {
            mediaCodec.configure(format, surface, crypto, configureFlag);
        }
    }
}
