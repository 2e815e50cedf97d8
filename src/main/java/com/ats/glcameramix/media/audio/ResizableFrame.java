package com.ats.glcameramix.media.audio;

/*  An object that represent an audio buffer which might be able to resize in runtime. */
public interface ResizableFrame<T> extends Frame<T> {
    /* Аллоцирует новый буффер и очищает старый буффер */
    void changeBufferSize(int newBufferSize);
}
