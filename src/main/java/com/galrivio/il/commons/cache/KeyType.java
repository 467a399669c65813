/*
 * The type part of a CacheKey, so the same id used for different kinds gives distinct keys.
 */
package com.galrivio.il.commons.cache;

/**
 * Kind of entity a cache key points to: a facility, a system or a system group.
 */
public enum KeyType {
    FACILITY,
    SYSTEM,
    GROUP
}
