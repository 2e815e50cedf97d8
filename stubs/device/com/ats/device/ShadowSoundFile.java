// Device stand-in: a device's media framework reads a sound file on disk. A 16-bit PCM WAV file gives
// its PCM track (audio/raw, its rate, channels, length and samples), which the device's raw decoder
// (Phone registers it with Robolectric's MediaCodec) passes through. Any other file read by path gives
// an AAC track (its duration, Phone.mediaDurationMs, comes from ShadowVideoFrames) and decodes nothing.
package com.ats.device;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class ShadowSoundFile {

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (getTrackCount() == 0 && new File(path).isFile()) {
                if (!addWavTrack(new File(path), DataSource.toDataSource(path))) {
                    MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
                    aac.setLong(MediaFormat.KEY_DURATION, Phone.mediaDurationMs * 1000L);
                    addTrack(DataSource.toDataSource(path), aac, new byte[1024]);
                }
                super.setDataSource(path);
            }
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            super.setDataSource(context, uri, headers);
            if (getTrackCount() == 0 && "file".equals(uri.getScheme())
                    && addWavTrack(new File(uri.getPath()), DataSource.toDataSource(context, uri, headers))) {
                super.setDataSource(context, uri, headers);
            }
        }
    }

    /** Adds the PCM track of a 16-bit PCM WAV file; false for any other file. */
    static boolean addWavTrack(File file, DataSource source) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return false;
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !new String(bytes, 0, 4).equals("RIFF") || !new String(bytes, 8, 4).equals("WAVE")) {
            return false;
        }
        MediaFormat format = null;
        int frameSize = 0;
        // The file is a list of chunks (id, size, body): "fmt " says how the samples are stored, "data" holds them.
        for (int at = 12; at + 8 <= bytes.length; at += 8 + wav.getInt(at + 4) + (wav.getInt(at + 4) & 1)) {
            String id = new String(bytes, at, 4);
            if (id.equals("fmt ") && wav.getShort(at + 8) == 1 && wav.getShort(at + 22) == 16) {
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.getInt(at + 12), wav.getShort(at + 10));
                frameSize = 2 * wav.getShort(at + 10);
            } else if (id.equals("data") && format != null) {
                byte[] samples = Arrays.copyOfRange(bytes, at + 8, Math.min(at + 8 + wav.getInt(at + 4), bytes.length));
                format.setLong(MediaFormat.KEY_DURATION, samples.length / frameSize * 1000000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                ShadowMediaExtractor.addTrack(source, format, samples);
                return true;
            }
        }
        return false;
    }
}
