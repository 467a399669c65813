package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;

import java.util.Map;

/**
 * Keeps snapshots of objects before they change so that the change can be undone.
 */
public interface IUndoService {

    /**
     * Stores a snapshot of an object under a name.
     *
     * @param objectName the name of the snapshot kind, e.g. "systemGroup"
     * @param object     the object to keep
     * @param facilityId optional facility id the snapshot belongs to
     * @param systemId   optional system id the snapshot belongs to
     * @return the id of the snapshot
     * @throws BaseException when the snapshot cannot be stored
     */
    Short saveObject(String objectName, Object object, String facilityId, String systemId) throws BaseException;

    /**
     * Gets the latest snapshot stored under a name.
     *
     * @param objectName the name of the snapshot kind
     * @param type       the class to read the snapshot as
     * @param facilityId optional facility id
     * @param systemId   optional system id
     * @return a map of the snapshot id to the object, or null when there is none
     * @throws BaseException when the snapshot cannot be read
     */
    <T> Map<Short, T> getObject(String objectName, Class<? extends T> type, String facilityId, String systemId)
            throws BaseException;

    /**
     * Gets all snapshots stored under a name, the latest first.
     *
     * @param objectName the name of the snapshot kind
     * @param type       the class to read the snapshots as
     * @param facilityId optional facility id
     * @param systemId   optional system id
     * @return a map of the snapshot ids to the objects, or null when there is none
     * @throws BaseException when the snapshots cannot be read
     */
    <T> Map<Short, T> getObjectList(String objectName, Class<? extends T> type, String facilityId, String systemId)
            throws BaseException;

    /**
     * Deletes a snapshot.
     *
     * @param objectId the snapshot id
     */
    void deleteObject(Short objectId);
}
