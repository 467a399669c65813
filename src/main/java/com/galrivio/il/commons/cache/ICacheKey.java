package com.galrivio.il.commons.cache;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Key of a cached entry: the facility, the id of the entity inside it and the kind of entity.
 * Keys read from JSON (for example in AAP status responses) are built as {@link CacheKey}.
 */
@JsonDeserialize(as = CacheKey.class)
public interface ICacheKey {

    /**
     * @return id of the facility the entity belongs to
     */
    String getFacilityId();

    /**
     * @return id of the entity (system id, system group id or facility id)
     */
    String getId();

    /**
     * @return kind of entity the key points to
     */
    KeyType getType();
}
