/*
 * Static factories that build CacheKey instances with a fixed KeyType, so callers pass only the
 * ids.
 */
package com.galrivio.il.commons.cache;

/**
 * Builds the cache keys used to look up facility, system and system group entries.
 */
public final class CacheKeyUtil {

    /**
     * The private constructor blocks instances of this static-only holder.
     */
    private CacheKeyUtil() {
    }

    /**
     * Creates the key of a system.
     *
     * @param facilityId facility id
     * @param systemId   system id
     * @return the system key
     */
    public static ICacheKey createSystemCacheKey(String facilityId, String systemId) {
        // For example, createSystemCacheKey("1", "7") equals new CacheKey("1", "7", SYSTEM). It
        // differs from createGroupCacheKey("1", "7") only by type, so the two never collide.
        return new CacheKey(facilityId, systemId, KeyType.SYSTEM);
    }

    /**
     * Creates the key of a system group.
     *
     * @param facilityId    facility id
     * @param systemGroupId system group id
     * @return the system group key
     */
    public static ICacheKey createGroupCacheKey(String facilityId, String systemGroupId) {
        return new CacheKey(facilityId, systemGroupId, KeyType.GROUP);
    }
}
