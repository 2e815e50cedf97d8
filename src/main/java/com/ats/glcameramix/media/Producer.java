/*
 * Source that pushes data to a consumer; produce returns whether the caller should call it again.
 */
package com.ats.glcameramix.media;

public interface Producer extends Releasable {
    boolean produce();
}
