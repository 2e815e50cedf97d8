/*
 * Makes timestamps relative to the first one seen. With 5_000_000 first and 5_033_333 next, it
 * returns 0, then 33_333.
 */
package com.ats.glcameramix.media;

public class RecordingTSStrategy extends TimestampStrategy {

    private long firstPts;
    private boolean isFirst = true;

    @Override
    public long modifyTimestamp(long income) {
        if (isFirst) {
            firstPts = income;
            isFirst = false;
        }
        return income - firstPts;
    }
}
