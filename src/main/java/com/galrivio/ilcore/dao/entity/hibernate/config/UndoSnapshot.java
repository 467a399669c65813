/*
 * Persists a snapshot row for the undo store: a short id, the object's name, an optional facility
 * and system id, the object type, its JSON text and when it was taken. Only the id and the JSON
 * can be read back here; the other fields can only be set. Nothing here generates the id, so it
 * must be set before persisting.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;
import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A snapshot of an object (as JSON) taken before a change, kept so that the change can be undone.
 */
@Entity
@Table(name = "undo_snapshot")
public class UndoSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    // Assigned from the cycling sequence undo_snapshot_id_seq.
    @Id
    @Column(name = "id")
    private Short id;

    /**
     * Required; the database rejects a row without a name.
     */
    @Column(name = "object_name", nullable = false, length = 100)
    private String objectName;

    /**
     * Kept as text up to 50 characters, unlike the short facility ids of the configuration tables.
     */
    @Column(name = "facility_id", length = 50)
    private String facilityId;

    @Column(name = "system_id", length = 100)
    private String systemId;

    @Column(name = "object_type", nullable = false)
    private String objectType;

    /**
     * Stored as TEXT, so the JPA default column length does not limit the JSON.
     */
    @Column(name = "object_json", nullable = false, columnDefinition = "TEXT")
    private String objectJson;

    /**
     * Required; the caller must set the time before saving.
     */
    @Column(name = "created_at", nullable = false)
    private Instant createdAt;

    public Short getId() {
        return id;
    }

    /**
     * With no generated value, persisting a snapshot without an id fails.
     */
    public void setId(Short id) {
        this.id = id;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectJson() {
        return objectJson;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }
}
