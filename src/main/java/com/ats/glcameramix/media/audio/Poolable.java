package com.ats.glcameramix.media.audio;

/**
 * Implemented by objects that a pool hands out and later takes back.
 */
public interface Poolable {
    /**
     * @return false if client not in pool. true if client can return origin pool*/

    boolean returnToPool();
}
