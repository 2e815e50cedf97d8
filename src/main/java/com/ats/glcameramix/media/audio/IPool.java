/*
 * Contract for a reusable-object pool: poll takes an item, and clearAndOffer resets one and
 * returns it.
 */
package com.ats.glcameramix.media.audio;

import java.util.List;

public interface IPool<E> {

    boolean clearAndOffer(E e);
    E poll();
    int size();
    int getCount();
    void clear();
    void clearAndOfferList(List<E> list);
}
