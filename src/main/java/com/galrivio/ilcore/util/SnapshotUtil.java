/*
 * Makes snapshots of nested collections: maps, sets and lists are rebuilt recursively into
 * unmodifiable copies, while any other object, map keys included, is passed through as the same
 * reference. A snapshot keeps its contents when the source collections change later, but changes
 * made inside shared leaf objects still show through it.
 */
package com.galrivio.ilcore.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility class that cannot be subclassed.
 */
public final class SnapshotUtil {

    /**
     * Private so the class cannot be instantiated.
     */
    private SnapshotUtil() {
    }

    /**
     * Deep-copies maps, sets and lists into unmodifiable snapshots; other objects are returned as they are.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(final T source) {

        // A null value, whether at the top or nested, stays null in the copy.
        if (source == null) {
            return null;
        }

        // Map
        if (source instanceof Map<?, ?>) {
            final Map<?, ?> map = (Map<?, ?>) source;

            // A HashMap copy drops the source's ordering, so entries of a sorted or
            // insertion-ordered map come back in hash order.
            final Map<Object, Object> copy = new HashMap<>();

            for (final Map.Entry<?, ?> e : map.entrySet()) {
                final Object key = e.getKey();            // keys are not copied
                final Object value = e.getValue();

                // Values are copied recursively, so a collection that contains itself recurses
                // without end.
                copy.put(key, deepCopy(value));
            }

            // The cast is unchecked: assigning the result to a concrete type such as HashMap
            // throws ClassCastException at the call site.
            return (T) Collections.unmodifiableMap(copy);
        }

        // Set
        if (source instanceof Set<?>) {
            final Set<?> set = (Set<?>) source;

            // Elements are copied before insertion, so elements that become equal after copying
            // collapse into one.
            final Set<Object> copy = new HashSet<>();

            for (final Object v : set) {
                copy.add(deepCopy(v));
            }

            return (T) Collections.unmodifiableSet(copy);
        }

        // List
        if (source instanceof List<?>) {
            final List<?> list = (List<?>) source;

            // Lists keep their element order and duplicates.
            final List<Object> copy = new ArrayList<>();

            for (final Object v : list) {
                copy.add(deepCopy(v));
            }

            return (T) Collections.unmodifiableList(copy);
        }

        // Leaf objects are shared, not copied
        return source;
    }
}
