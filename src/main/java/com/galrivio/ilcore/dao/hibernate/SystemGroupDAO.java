package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.il.commons.dao.hibernate.BaseRepository;
import com.galrivio.il.commons.exception.SystemGroupValidationException;
import com.galrivio.ilcore.dao.ISystemGroupDAO;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemGroup;
import com.galrivio.ilcore.dao.hibernate.config.repository.ISystemGroupRepository;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SystemGroupDAO extends BaseRepository<SystemGroup> implements ISystemGroupDAO {
    private static final String SYSTEM_GROUP_ID_ERROR = "System Group ID '%s' is not valid.";
    private static final String FACILITY_ID_ERROR = "Facility Id '%s' is not valid.";
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemGroupDAO.class);
    @Autowired
    private ISystemGroupRepository systemGroupRepo;

    /**
     * Retrieves list of system groups for a facility
     *
     * @param facilityId - facility ID
     * @return list of system groups
     */
    @Override
    public List<ISystemGroupConfig> getAllSystemGroups(String facilityId) {
        List<ISystemGroupConfig> result = new ArrayList<>();
        Short facility;
        try {
            // A null, non-numeric or out-of-range id (outside -32768..32767) becomes a
            // SystemGroupValidationException. Leading zeros are accepted here, so "007" reads as
            // 7.
            facility = Short.valueOf(facilityId);
        } catch (NumberFormatException e) { // NOSONAR
            throw new SystemGroupValidationException(String.format(FACILITY_ID_ERROR, facilityId));
        }
        result.addAll(systemGroupRepo.getSystemGroups(facility));
        return result;
    }

    /**
     * Stores SystemGroup to the database
     *
     * @param systemGroup - system group to be added to the database
     * @return the stored system group
     */
    @Override
    public ISystemGroupConfig store(ISystemGroupConfig systemGroup) {
        // Callers must pass a SystemGroup; any other ISystemGroupConfig fails this cast.
        SystemGroup entity = (SystemGroup) systemGroup;
        Instant now = Instant.now();
        // An existing creation time is kept. Only dateModified changes on every store.
        if (systemGroup.getDateAdded() == null) {
            entity.setDateAdded(now);
        }
        entity.setDateModified(now);
        return super.store(entity);
    }

    /**
     * Stores list of systemGroups to the database
     *
     * @param groupConfig list of system groups
     */
    @Override
    public void addAll(List<ISystemGroupConfig> groupConfig) {
        List<SystemGroup> listEntity = new ArrayList<>();
        for (ISystemGroupConfig iSystemGroupConfig : groupConfig) {
            SystemGroup entity = (SystemGroup) iSystemGroupConfig;
            // The time is read per element, so groups in one batch can get slightly different
            // stamps.
            Instant now = Instant.now();
            if (iSystemGroupConfig.getDateAdded() == null) {
                entity.setDateAdded(now);
            }
            entity.setDateModified(now);
            listEntity.add(entity);
        }
        super.store(listEntity);
    }

    /**
     * Updates system group in the database
     *
     * @param systemGroup - modified SystemGroup
     * @return the saved SystemGroup
     */
    @Override
    public ISystemGroupConfig update(ISystemGroupConfig systemGroup) {
        SystemGroup entity = (SystemGroup) systemGroup;
        // Only dateModified is set here; dateAdded is left as it was.
        entity.setDateModified(Instant.now());
        super.update(entity);
        return entity;
    }

    /**
     * Deletes SystemGroup from database
     *
     * @param facilityId    - facility id
     * @param systemGroupId - system group id
     */
    @Override
    public void delete(String facilityId, String systemGroupId) {
        Short dbId;
        try {
            dbId = Short.valueOf(systemGroupId);
        } catch (NumberFormatException e) { // NOSONAR
            throw new SystemGroupValidationException(String.format(SYSTEM_GROUP_ID_ERROR, systemGroupId));
        }
        // Rejects ids that parse but are not written in canonical form. For example, "007" and
        // "+7" both parse to 7, which prints as "7".
        if (!systemGroupId.equals(dbId.toString())) {
            throw new SystemGroupValidationException(String.format(SYSTEM_GROUP_ID_ERROR, systemGroupId));
        }
        Session session = this.getCurrentSession();
        // With no current session nothing is deleted and no error is raised.
        if (session != null) {
            try {
                CriteriaBuilder cb = session.getCriteriaBuilder();
                CriteriaDelete<SystemGroup> delete = cb.createCriteriaDelete(SystemGroup.class);
                Root<SystemGroup> e = delete.from(SystemGroup.class);
                delete.where(cb.equal(e.get("id"), dbId));
                session.createQuery(delete).executeUpdate();
            } catch (Exception e) { // NOSONAR
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("SystemGroupDAO#delete() error: ", e);
                }
                LOGGER.warn("SystemGroupDAO#delete() error. Can't execute query.");
                // The failure reaches the caller, which must not take the group as deleted.
                throw e;
            }
        }
    }

    /**
     * Get system group from the database by id
     * @param facilityId - facility id
     * @param id System Group id
     * @return the selected SystemGroup
     */
    @Override
    public ISystemGroupConfig getById(String facilityId, String id) {
        Short systemGroupId;
        try {
            systemGroupId = Short.valueOf(id);
        } catch (NumberFormatException e) { // NOSONAR
            throw new SystemGroupValidationException(String.format(SYSTEM_GROUP_ID_ERROR, id));
        }
        if(!id.equals(systemGroupId.toString())) {
            throw new SystemGroupValidationException(String.format(SYSTEM_GROUP_ID_ERROR, id));
        }
        // The original string is passed on. The check above makes it equal to the parsed Short's
        // text.
        return super.getByUniqueField(SystemGroup.class, "id", id);
    }

    /**
     * Get system group from the database by name
     * @param facilityId - facility id
     * @param name System Group name
     * @return the selected SystemGroup
     */
    @Override
    public ISystemGroupConfig getByName(String facilityId, String name) {
        return super.getByUniqueField(SystemGroup.class, "systemGroupName", name);
    }
}
