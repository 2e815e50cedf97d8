// Device stand-in: a device reads the size and length of any video file and decodes its frames, and
// the length of any sound file; Robolectric's retriever knows only the sources a test registers, so
// this one answers for every .mp4 and every file on disk.
package com.ats.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowVideoFrames extends ShadowMediaMetadataRetriever {

    private String path = "";

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected String extractMetadata(int key) {
        if (path.endsWith(".mp4") && key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) {
            return "240";
        } else if (path.endsWith(".mp4") && key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) {
            return "320";
        } else if ((path.endsWith(".mp4") || new java.io.File(path).isFile()) && key == MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return String.valueOf(Phone.mediaDurationMs);
        }
        return super.extractMetadata(key);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        if (!path.endsWith(".mp4")) {
            return super.getFrameAtTime(timeUs, option, params);
        }
        Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0, 150, 136));
        return frame;
    }
}
