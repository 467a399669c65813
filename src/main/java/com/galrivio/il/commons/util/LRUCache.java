/*
 * Gives a size-bounded map that evicts by access order, and a synchronized set built on top of it.
 */
package com.galrivio.il.commons.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map of bounded size that drops its least recently used entry when a new entry would exceed the
 * size.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxSize;

    /**
     * Creates a cache.
     *
     * @param maxSize largest number of entries kept
     */
    public LRUCache(int maxSize) {
        // Passing true selects access order, so a get moves an entry to the end and the eldest
        // entry is the one least recently accessed.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // LinkedHashMap calls this after each put. For example, with maxSize 2, put a and b, get
        // a, then put c: the size reaches 3 and b is removed.
        return size() > maxSize;
    }

    /**
     * Creates a thread-safe set that holds at most maxSize elements; adding one more drops the
     * least recently added or looked-up element.
     *
     * @param maxSize largest number of elements kept
     * @param <E>     element type
     * @return the set
     */
    public static <E> Set<E> lruHashSet(int maxSize) {
        // Re-adding an existing element counts as a use. Iterating the synchronized set needs a
        // block synchronized on the set.
        return Collections.synchronizedSet(Collections.newSetFromMap(new LRUCache<E, Boolean>(maxSize)));
    }
}
