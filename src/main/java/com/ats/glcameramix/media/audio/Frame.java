/*
 * Pairs a payload buffer with the BufferInfo describing it.
 */
package com.ats.glcameramix.media.audio;

public interface Frame<T> {

    T buffer();
    BufferInfo info();
}
