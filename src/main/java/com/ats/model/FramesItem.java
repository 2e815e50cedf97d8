/*
 * Mutable holder that pairs a frame's name with an InputStream for its content and a flag for
 * whether it has been extracted. The flag starts false, and the class never opens or closes the
 * stream itself.
 */
package com.ats.model;

import java.io.InputStream;

public class FramesItem {
    public static int STATE_EXTRACTION_FINISHED = 0;

    private InputStream inputStream;
    private String frameName;
    private boolean isExtracted;

    public boolean isExtracted() {
        return isExtracted;
    }

    public void setExtracted(boolean extracted) {
        isExtracted = extracted;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }
}
