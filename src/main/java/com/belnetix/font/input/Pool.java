package com.belnetix.font.input;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Simple object pool implementation.
 */
public class Pool<T> {
    private final Factory<T> factory;
    private final int maxSize;
    private final List<T> free;

    /**
     * Creates a new instance of the Pool class, intialized with a factory class
     * and the maximum pool size.
     * @param factory   object factory class
     * @param maxSize   maximum number of objects to pool
     */
    public Pool(Factory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.free = new ArrayList<>(maxSize);
    }

    /**
     * Obtain an object from the pool.  If the pool is empty, a new instance
     * of the object is created.
     * @return          instance of the object to obtain
     */
    public T obtain() {
        // Takes from the end so removal shifts no elements; an empty pool falls back to the
        // factory.
        return this.free.isEmpty() ? this.factory.create() : this.free.remove(this.free.size() - 1);
    }

    /**
     * Release the object back to the pool.  If the pool is at maximum capacity,
     * the object is simply discarded.
     * @param object    instance of the object to release
     */
    public void release(T object) {
        // Objects released past maxSize are dropped for garbage collection, so the free list never
        // holds more than maxSize.
        if (this.free.size() < this.maxSize) {
            this.free.add(object);
        }
    }
}
