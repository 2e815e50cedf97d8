/*
 * Holds one segment of recorded video as a source id, a start timestamp and a duration.
 * VideoEncoder drops frames stamped before startTS and subtracts it from the rest. equals and
 * hashCode use all three fields, so a part changed through its setters while stored in a
 * hash-based collection will no longer be found there.
 */
package com.ats.glcameramix.media;

import java.io.Serializable;

public class VideoPart implements Serializable {
    private int sourceID;
    private long startTS;
    private long duration;

    public VideoPart(int sourceID, long startTS, long duration) {
        this.sourceID = sourceID;
        this.startTS = startTS;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;

        if (obj == this) {
            res = true;
        }

        if (obj instanceof VideoPart) {
            VideoPart item = (VideoPart) obj;
            if (startTS == item.startTS && duration == item.duration && sourceID == item.sourceID) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }

    @Override
    public int hashCode() {
        // Folds each long the way Long.hashCode does and combines the parts with 31, matching
        // equals on the same three fields.
        return 31 * (31 * sourceID + (int) (startTS ^ (startTS >>> 32))) + (int) (duration ^ (duration >>> 32));
    }

    public long getStartTS() {
        return startTS;
    }

    public void setStartTS(long startTS) {
        this.startTS = startTS;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSourceID() {
        return sourceID;
    }
}
