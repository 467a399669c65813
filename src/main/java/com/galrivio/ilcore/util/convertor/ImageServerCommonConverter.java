/*
 * Fills Hibernate image server entities from DTOs. convert builds a new entity, sets its id when
 * the DTO's id is numeric, and then reuses update for all other fields, so both paths copy values
 * the same way.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.ImageServer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Builds and updates the Hibernate image server entities from DTOs.
 */
@Component
public class ImageServerCommonConverter implements IImageServerCommonConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ImageServerCommonConverter.class);

    @Override
    public IImageServer convert(ImageServerDTO imageServer) {
        if (imageServer == null) {
            return null;
        }
        ImageServer entity = new ImageServer();
        // isNumeric accepts only digits, so "12" becomes id 12, while "-1", "1.5" or a blank id
        // leave the id unset. A digit string beyond 32767 makes Short.valueOf throw
        // NumberFormatException.
        if (StringUtils.isNumeric(imageServer.getId())) {
            entity.setId(Short.valueOf(imageServer.getId()));
        } else if (!StringUtils.isEmpty(imageServer.getId())) {
            LOG.warn("Image server id {} is not a number, a new image server is built", imageServer.getId());
        }
        update(imageServer, entity);
        return entity;
    }

    @Override
    public List<IImageServer> convertAll(List<ImageServerDTO> imageServers) {
        // The list must not be null; a null element maps to a null entity in the result.
        return imageServers.stream().map(this::convert).collect(Collectors.toList());
    }

    @Override
    public void update(ImageServerDTO imageServer, IImageServer target) {
        // The target must be the Hibernate ImageServer class; any other IImageServer fails with
        // ClassCastException.
        ImageServer entity = (ImageServer) target;
        entity.setName(imageServer.getName());
        entity.setIp(imageServer.getIp());
        entity.setHttpPort(imageServer.getHttpPort());
        entity.setHttpsPort(imageServer.getHttpsPort());
        // A null HTTPS flag counts as disabled.
        entity.setHttpsEnabled(Boolean.TRUE.equals(imageServer.isHttpsEnabled()));
        // Status, version and systems are overwritten only when the DTO carries them, whereas
        // name, address, ports and paths are always copied, nulls included.
        if (imageServer.getStatus() != null) {
            entity.setStatus(imageServer.getStatus());
        }
        if (imageServer.getVersion() != null) {
            entity.setVersion(imageServer.getVersion());
        }
        entity.setPathFullsize(imageServer.getPathFullsize());
        entity.setPathThumbnail(imageServer.getPathThumbnail());
        if (imageServer.getSystems() != null) {
            // Only the system ids are kept, in the DTO map's order; the device id sets are not
            // stored.
            entity.setSystemIds(new LinkedHashSet<>(imageServer.getSystems().keySet()));
        }
    }
}
