/*
 * Spring service for image-server configuration records that sends all persistence to an injected
 * DAO and turns DTOs into entities through an injected converter. Each public method runs in its
 * own transaction. Write paths convert the DTO and pass the entity to the DAO, while update first
 * loads the stored record and copies the DTO onto it. The lookups by id, name and system id, and
 * the flag and path setters, catch any exception, log it and return null. The other methods let
 * exceptions propagate. Both fields are set only by Spring setter injection, which must happen
 * before any call.
 */
package com.galrivio.ilcore.dao.service.hibernate;

import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.dao.IImageServerDAO;
import com.galrivio.ilcore.dao.entity.hibernate.config.ImageServer;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;
import com.galrivio.ilcore.util.convertor.IImageServerCommonConverter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class ImageServerCommonService implements IImageServerCommonService {

    /**
     * Error level gets only the exception message, and trace level gets the full stack.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(ImageServerCommonService.class);

    /**
     * Assigned only through setDao, and every method calls it, so use before injection fails on
     * null.
     */
    IImageServerDAO dao;
    IImageServerCommonConverter converter;

    @Override
    @Transactional
    public List<IImageServer> getAll() {
        return dao.getAll();
    }

    @Override
    @Transactional
    public IImageServer save(ImageServerDTO imageServer) {
        // The DTO becomes an entity in one converter call, and the caller receives whatever
        // dao.add returns.
        return dao.add(converter.convert(imageServer));
    }

    @Override
    @Transactional
    public IImageServer saveAll(List<ImageServerDTO> imageServers) {
        // The whole list is converted in one call and handed to the DAO as one batch within this
        // transaction.
        dao.addAll(converter.convertAll(imageServers));
        return new ImageServer();
    }

    @Override
    @Transactional
    public IImageServer update(ImageServerDTO imageServerDTO) {
        // Loading by the DTO's id lets the converter copy fields onto the existing record. An
        // unknown id yields null and nothing is written.
        IImageServer sourceImageServer = dao.getById(imageServerDTO.getId());

        IImageServer result = null;

        if (sourceImageServer != null) {
            converter.update(imageServerDTO, sourceImageServer);
            result = dao.update(sourceImageServer);
        }
        return result;
    }

    @Override
    @Transactional
    public Boolean delete(final String id, List<String> systemIds) {

        // Devices are deleted for each system id before the server itself. A null or empty list
        // skips this step, and only the server is deleted.
        if(!CollectionUtils.isEmpty(systemIds)) {
            systemIds.forEach(systemId -> dao.deleteImageServerDevices(systemId));
        }

        return dao.delete(id);
    }

    @Override
    @Transactional
    public IImageServer deleteImageServerDevice(final String systemId,final String deviceId) {
        // If either id is null, the method returns null without calling the DAO.
        if (systemId != null && deviceId != null) {
            return dao.deleteImageServerDevice(systemId, deviceId);
        }
        return null;
    }

    @Override
    @Transactional
    public Boolean isExist(String id) {
        // Unlike getById, this method does not catch DAO exceptions, so they propagate to the
        // caller.
        return dao.getById(id) != null;
    }

    @Override
    @Transactional
    public Boolean isNameReserved(String name) {
        // A name counts as reserved when any stored server already has it.
        return dao.getByName(name) != null;
    }

    /**
     * Gets the image-server with the given id
     * @param id, the id
     * @return the config
     */
    @Override
    @Transactional
    public IImageServer getById(String id) {
        IImageServer config;

        // Any exception is logged and turned into null, so callers cannot tell a failed query from
        // a missing record.
        try {
            config =  dao.getById(id);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.trace(e.getMessage(), e);
            config = null;
        }
        return config;
    }

    /**
     * Gets the image-server with the given name
     * @param name, the name
     * @return the config
     */
    @Override
    @Transactional
    public IImageServer getByName(String name) {
        IImageServer config;

        try {
            config = dao.getByName(name);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.trace(e.getMessage(), e);
            config = null;
        }
        return config;
    }

    @Override
    @Transactional
    public IImageServer getBySystemId(String id) {
        IImageServer config;

        try {
            config =  dao.getBySystemId(id);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.trace(e.getMessage(), e);
            config = null;
        }
        return config;
    }

    @Override
    @Transactional
    public IImageServer setLicenseRetryFlag(ImageServerDTO imageServer, Boolean value) {
        IImageServer result;
        try {
            // Only the DTO's id is read, and the value is stored through the DAO's license refresh
            // flag.
            result = dao.setLicenseRefreshFlag(imageServer.getId(), value);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.trace(e.getMessage(), e);
            result = null;
        }
        return result;

    }

    @Override
    @Transactional
    public IImageServer setShiftsPostRetryFlag(String mediaServerId, Boolean value) {
        IImageServer result;
        try {
            result = dao.setShiftsRefreshFlag(mediaServerId, value);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            LOGGER.trace(e.getMessage(), e);
            result = null;
        }
        return result;

    }

    @Override
    @Transactional
    public IImageServer setFullsizePath(String mediaServerId, String fullSizePath) {
        // Starting at null means the catch branch returns null without assigning it.
        IImageServer result = null;
        try {
            result = dao.setFullsizePath(mediaServerId, fullSizePath);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());

            LOGGER.trace(e.getMessage(), e);
        }
        return result;

    }

    @Override
    @Transactional
    public IImageServer setThumbnailPath(String mediaServerId, String thumbnailPath) {
        IImageServer result = null;
        try {
            result = dao.setThumbnailPath(mediaServerId, thumbnailPath);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());

            LOGGER.trace(e.getMessage(), e);
        }
        return result;

    }

    @Override
    @Transactional
    public List<IImageServer> getByIdList(List<String> idList) {
        // No try/catch here, so DAO exceptions reach the caller.
        return dao.getByIdList(idList);
    }

    @Autowired
    public void setDao(IImageServerDAO dao) {
        this.dao = dao;
    }

    @Autowired
    public void setConverter(IImageServerCommonConverter converter) {
        this.converter = converter;
    }
}
