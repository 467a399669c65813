/*
 * Stores and reads undo snapshots. saveObject writes an object as JSON with its runtime class name
 * and creation time. It then draws an id from a database sequence, clears any row already holding
 * that id and saves the new row, all in one transaction. getObject and getObjectList share the
 * find query and return snapshots newest first, keyed by id. toMap reads each snapshot's JSON into
 * the caller's type. deleteObject removes one snapshot by id. One ObjectMapper writes and reads
 * every snapshot, so a change to its settings affects both directions.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.DataStoreException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ilcore.dao.entity.hibernate.config.UndoSnapshot;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps undo snapshots as JSON in the table undo_snapshot. A snapshot is found by its object name and
 * by facility id and system id, where null matches only null. Ids come from a cycling smallint
 * sequence; when it wraps, the oldest snapshot with the same id is replaced.
 */
@Service
public class UndoService implements IUndoService {

    private static final Logger LOG = LoggerFactory.getLogger(UndoService.class);

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * findAndRegisterModules adds any Jackson modules found on the classpath, such as Java time
     * support. Turning off FAIL_ON_EMPTY_BEANS lets an object with no properties be written as {}.
     * Turning off FAIL_ON_UNKNOWN_PROPERTIES lets JSON carrying properties the target type lacks
     * still be read.
     */
    private final ObjectMapper mapper = new ObjectMapper().findAndRegisterModules()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    @Override
    @Transactional
    public Short saveObject(String objectName, Object object, String facilityId, String systemId) throws BaseException {
        // An empty name or a null object is rejected before any database work. A name of only
        // spaces passes, because isEmpty checks only for null and "".
        if (StringUtils.isEmpty(objectName) || object == null) {
            throw new ParameterValidationException("An undo snapshot needs a name and an object");
        }
        UndoSnapshot snapshot = new UndoSnapshot();
        snapshot.setObjectName(objectName);
        snapshot.setFacilityId(facilityId);
        snapshot.setSystemId(systemId);
        // The type is recorded but never read back; toMap uses the type the caller passes.
        snapshot.setObjectType(object.getClass().getName());
        try {
            snapshot.setObjectJson(mapper.writeValueAsString(object));
        } catch (JsonProcessingException e) {
            throw new DataStoreException("Could not write the undo snapshot " + objectName, e);
        }
        // find sorts on createdAt first, so this timestamp, not the id, decides which snapshot
        // counts as latest.
        snapshot.setCreatedAt(Instant.now());

        Session session = sessionFactory.getCurrentSession();
        // The native query runs on the current transaction's session, and shortValue narrows the
        // returned number to the entity's Short id.
        Number next = (Number) session.createNativeQuery("SELECT nextval('undo_snapshot_id_seq')").getSingleResult();
        Short id = next.shortValue();
        // Any row that already uses this id is removed before saving, so the save cannot clash
        // with an existing entity of the same id. The delete and the save share the transaction,
        // so a failed save also rolls back the delete.
        session.createQuery("DELETE FROM UndoSnapshot WHERE id = :id").setParameter("id", id).executeUpdate();
        snapshot.setId(id);
        session.save(snapshot);
        LOG.debug("Saved undo snapshot {} of {}", id, objectName);
        // Callers keep this id to delete the snapshot later through deleteObject.
        return id;
    }

    @Override
    @Transactional(readOnly = true)
    public <T> Map<Short, T> getObject(String objectName, Class<? extends T> type, String facilityId, String systemId)
            throws BaseException {
        // A limit of 1 returns only the newest match, so the map has at most one entry. No match
        // gives null, not an empty map.
        List<UndoSnapshot> snapshots = find(objectName, facilityId, systemId, 1);
        return snapshots.isEmpty() ? null : toMap(snapshots, type);
    }

    @Override
    @Transactional(readOnly = true)
    public <T> Map<Short, T> getObjectList(String objectName, Class<? extends T> type, String facilityId, String systemId)
            throws BaseException {
        // A limit of 0 returns every match, oldest last.
        List<UndoSnapshot> snapshots = find(objectName, facilityId, systemId, 0);
        return snapshots.isEmpty() ? null : toMap(snapshots, type);
    }

    @Override
    @Transactional
    public void deleteObject(Short objectId) {
        // A null id does nothing, and an unknown id deletes zero rows without an error.
        if (objectId == null) {
            return;
        }
        sessionFactory.getCurrentSession().createQuery("DELETE FROM UndoSnapshot WHERE id = :id")
                .setParameter("id", objectId).executeUpdate();
    }

    /**
     * Latest first; maxResults 0 means all.
     */
    private List<UndoSnapshot> find(String objectName, String facilityId, String systemId, int maxResults) {
        StringBuilder hql = new StringBuilder("FROM UndoSnapshot WHERE objectName = :name");
        // An "= :param" test never matches a null column in SQL, so null arguments become IS NULL.
        // For example, facility "F1" with a null system gives "facilityId = :facilityId AND
        // systemId IS NULL".
        hql.append(facilityId == null ? " AND facilityId IS NULL" : " AND facilityId = :facilityId");
        hql.append(systemId == null ? " AND systemId IS NULL" : " AND systemId = :systemId");
        // id DESC only breaks ties between snapshots with the same createdAt.
        hql.append(" ORDER BY createdAt DESC, id DESC");
        Query<UndoSnapshot> query = sessionFactory.getCurrentSession().createQuery(hql.toString(), UndoSnapshot.class);
        query.setParameter("name", objectName);
        // Parameters are bound only when the matching placeholder was appended above, so these
        // checks must mirror the ones that built the query.
        if (facilityId != null) {
            query.setParameter("facilityId", facilityId);
        }
        if (systemId != null) {
            query.setParameter("systemId", systemId);
        }
        // Zero or a negative limit leaves the query unlimited.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    private <T> Map<Short, T> toMap(List<UndoSnapshot> snapshots, Class<? extends T> type) throws DataStoreException {
        // A LinkedHashMap keeps the newest-first order of the query in the returned map.
        Map<Short, T> result = new LinkedHashMap<>();
        for (UndoSnapshot snapshot : snapshots) {
            try {
                result.put(snapshot.getId(), mapper.readValue(snapshot.getObjectJson(), type));
            } catch (JsonProcessingException e) {
                // One unreadable snapshot fails the whole read, and no partial map is returned.
                throw new DataStoreException("Could not read the undo snapshot " + snapshot.getId() + " as " + type.getName(), e);
            }
        }
        return result;
    }
}
