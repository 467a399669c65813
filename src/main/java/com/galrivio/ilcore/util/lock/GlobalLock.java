/*
 * Holds one static monitor; any block synchronized on it excludes every other such block, in any
 * class.
 */
package com.galrivio.ilcore.util.lock;

/**
 * The one monitor the configuration caches synchronize on, so that a cache reload and a read of
 * another cache never interleave.
 */
public final class GlobalLock {

    /** The shared monitor. */
    public static final Object GLOBAL_LOCK = new Object();

    /**
     * Private, so the class is never instantiated.
     */
    private GlobalLock() {
    }
}
