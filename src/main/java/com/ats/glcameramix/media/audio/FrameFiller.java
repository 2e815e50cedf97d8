/*
 * Contract for copying a source buffer and its BufferInfo into a frame, then returning that frame.
 */
package com.ats.glcameramix.media.audio;

public interface FrameFiller<F extends Frame, SB> {
    F fill(F frame, SB src, BufferInfo bi);
}
