/*
 * Implements both config interfaces in one object. The MIME type, path and VideoPart are fixed at
 * construction, while the MediaFormat can be replaced at any time. The nested Builder gathers
 * values through two presets, forDecoder and forExtractor, and build passes the MIME type, path
 * and VideoPart to the constructor.
 */
package com.ats.glcameramix.media.config;

import android.media.MediaFormat;
import android.view.Surface;

import com.ats.glcameramix.media.VideoPart;

public class MediaServiceConfig implements
        ExtractorConfig, CodecConfig {

    private final String mimeType, path;
    /**
     * Mutable and null until setMediaFormat is called, since the constructor never sets it.
     */
    private MediaFormat mediaFormat;
    private final VideoPart videoPart;

    public MediaServiceConfig(String mimeType, String path, VideoPart videoPart) {
        this.mimeType = mimeType;
        this.path = path;
        this.videoPart = videoPart;
    }

    @Override
    public String getMimeType() { return mimeType; }

    @Override
    public String getPath() {return path; }

    @Override
    public VideoPart getVideoPart() { return videoPart; }

    public void setMediaFormat(MediaFormat mediaFormat) { this.mediaFormat = mediaFormat; }

    public MediaFormat getMediaFormat() { return mediaFormat; }

    @Override
    public String toString() {
        // Returns an empty string when videoPart is null. Otherwise the end is start plus
        // duration, so a start of 2000 with a duration of 500 prints an end ts of 2500, in
        // whatever unit VideoPart uses.
        String header = "";
        if (videoPart != null){
            header += "config with start ts = "
                    + videoPart.getStartTS()
                    + " with end ts = "
                    + (videoPart.getStartTS() + videoPart.getDuration());
        }
        return header;
    }

    public static class Builder{
        private Surface surface;
        private String mimeType, path; // for both sides
        private VideoPart videoPart;

        public Builder forDecoder(Surface surface, String mimeType){
            setSurface(surface)
                    .setMimeType(mimeType);
            return this;
        }

        /**
         * Sets the MIME type, path and VideoPart in one call. If forDecoder is called after it,
         * that later call's MIME type replaces this one.
         */
        public Builder forExtractor(String mimeType, String path, VideoPart videoPart){
            setMimeType(mimeType)
                    .setPath(path)
                    .setVideoPart(videoPart);
            return this;
        }

        /**
         * The setters are package-private and each returns this, so the presets can chain them.
         */
        Builder setSurface(Surface surface) {
            this.surface = surface;
            return this;
        }

        Builder setPath(String path) {
            this.path = path;
            return this;
        }

        Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        Builder setVideoPart(VideoPart videoPart) {
            this.videoPart = videoPart;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current fields, and any field never
         * set is passed as null.
         */
        public MediaServiceConfig build(){
            return new MediaServiceConfig(mimeType, path, videoPart);
        }
    }
}
