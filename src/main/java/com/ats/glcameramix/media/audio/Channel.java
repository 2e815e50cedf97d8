/*
 * Source of frames that can be inspected with peekFrame or taken with pollFrame. isAlive tells
 * whether more frames may arrive, and close drops the checked IOException of Closeable.
 */
package com.ats.glcameramix.media.audio;

import java.io.Closeable;

public interface Channel<T> extends Closeable {

    @Override
    void close();
    boolean isAlive();
    boolean isEmpty();
    PoolableFrame<T> peekFrame();
    PoolableFrame<T> pollFrame();
}
