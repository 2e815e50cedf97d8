/*
 * Maps an incoming timestamp to the one a recording should use.
 */
package com.ats.glcameramix.media;

public abstract class TimestampStrategy {

    public abstract long modifyTimestamp(long income);
}
