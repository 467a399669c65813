/*
 * Implements ICacheKey as a mutable bean whose equals, hashCode and toString all use facility id,
 * id and type. CacheKeyUtil builds these keys. A key deserialized from JSON therefore matches one
 * built in code from the same values.
 */
package com.galrivio.il.commons.cache;

import java.util.Objects;

/**
 * Value key of a cached entry. Two keys are equal when facility id, id and type are equal, so a
 * key built again from the same values finds the same entry in a map.
 */
public class CacheKey implements ICacheKey {

    private String facilityId;
    private String id;
    private KeyType type;

    /**
     * Creates an empty key (used by JSON readers).
     */
    public CacheKey() {
    }

    /**
     * Creates a key.
     *
     * @param facilityId facility id
     * @param id         entity id
     * @param type       kind of entity
     */
    public CacheKey(String facilityId, String id, KeyType type) {
        this.facilityId = facilityId;
        this.id = id;
        this.type = type;
    }

    @Override
    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public KeyType getType() {
        return type;
    }

    public void setType(KeyType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof means an instance of a CacheKey subclass with the same three values
        // also counts as equal.
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        // The enum type can be compared with ==, because each constant exists once. Null ids match
        // only other null ids.
        return Objects.equals(facilityId, other.facilityId) && Objects.equals(id, other.id) && type == other.type;
    }

    @Override
    public int hashCode() {
        // The hash covers exactly the equals fields. Calling a setter on a key already used in a
        // map changes its hash and hides the entry.
        return Objects.hash(facilityId, id, type);
    }

    @Override
    public String toString() {
        // For example, new CacheKey("1", "7", KeyType.SYSTEM) prints as CacheKey{facilityId=1,
        // id=7, type=SYSTEM}.
        return "CacheKey{facilityId=" + facilityId + ", id=" + id + ", type=" + type + "}";
    }
}
