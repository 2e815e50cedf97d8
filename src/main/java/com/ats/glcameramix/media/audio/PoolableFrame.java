/*
 * Holds one reusable buffer of generic type T plus its BufferInfo and the pool it belongs to.
 * Subclasses decide only how a buffer of a given size is allocated, through newBuffer, which is
 * used both at construction and on resize.
 */
package com.ats.glcameramix.media.audio;

abstract public class PoolableFrame<T> implements ResizableFrame<T>, Poolable {

    private final Pool<PoolableFrame<T>> pool;
    private final int serialNumber;

    private T buffer;
    private final BufferInfo info;

    public PoolableFrame(Pool<PoolableFrame<T>> pool, int serialNumber, int bufferInitSize){
        this.pool = pool;
        this.serialNumber = serialNumber;
        // newBuffer runs inside this constructor, before a subclass's own field initializers, so
        // an override must not depend on subclass fields.
        buffer = newBuffer(bufferInitSize);
        info = new BufferInfo();
    }

    abstract protected T newBuffer(int bufferSize);

    @Override
    public T buffer() { return buffer; }

    @Override
    public BufferInfo info() { return info; }

    @Override
    public boolean returnToPool() { return pool.clearAndOffer(this); }

    @Override
    public void changeBufferSize(int newBufferSize) {
        // Only the buffer is replaced; the same BufferInfo object stays attached to the frame.
        this.buffer = newBuffer(newBufferSize);
    }

    @Override
    public String toString() {
        return "PoolableFrame{" +
                "serialNumber=" + serialNumber +
                '}';
    }
}
