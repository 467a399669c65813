package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;

import java.util.List;

/**
 * Converts image server DTOs to the stored image servers.
 */
public interface IImageServerCommonConverter {

    /**
     * @param imageServer the DTO
     * @return a new image server entity with the DTO's values (and its id, when it has one)
     */
    IImageServer convert(ImageServerDTO imageServer);

    /**
     * @param imageServers the DTOs
     * @return a new entity for each DTO
     */
    List<IImageServer> convertAll(List<ImageServerDTO> imageServers);

    /**
     * Copies the DTO's values onto a stored image server.
     *
     * @param imageServer the DTO
     * @param target the stored image server
     */
    void update(ImageServerDTO imageServer, IImageServer target);
}
