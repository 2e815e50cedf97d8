package com.ats.glcameramix.media.audio;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reuses elements: poll takes a free one or makes a new one, clearAndOffer gives it back.
 */
public abstract class Pool<E> implements IPool<E> {

    private final Queue<E> free;
    /**
     * Elements made so far, free or handed out.
     */
    private final AtomicInteger count = new AtomicInteger();

    public Pool(boolean isThreadSafe) {
        free = isThreadSafe ? new ConcurrentLinkedQueue<E>() : new ArrayDeque<E>();
    }

    protected abstract E getNewE();

    protected abstract E clear(E e);

    protected void fillPool(int n) {
        for (int i = 0; i < n; i++) free.offer(newElement());
    }

    private E newElement() {
        // getNewE reads getCount() as the serial number, so the count goes up afterwards.
        E e = getNewE();
        count.incrementAndGet();
        return e;
    }

    @Override
    public boolean clearAndOffer(E e) {
        return free.offer(clear(e));
    }

    @Override
    public E poll() {
        E e = free.poll();
        return e != null ? e : newElement();
    }

    @Override
    public int size() {
        return free.size();
    }

    @Override
    public int getCount() {
        return count.get();
    }

    @Override
    public void clear() {
        free.clear();
    }

    @Override
    public void clearAndOfferList(List<E> list) {
        for (E e : list) clearAndOffer(e);
    }
}
