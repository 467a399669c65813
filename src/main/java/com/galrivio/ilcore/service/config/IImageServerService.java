package com.galrivio.ilcore.service.config;

import com.galrivio.ap.components.mediaserver.dto.MediaServerBaseDTO;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.ImportResponseDTO;

import java.util.List;
import java.util.Set;

public interface IImageServerService {
    /**
     * This returns DTOs with dates in the given locale, while the no-argument overload returns
     * IImageServer entities.
     */
    public Set<ImageServerDTO> getAll(String locale);

    public Set<IImageServer> getAll();

    public ImageServerDTO getImageServer(String id, String locale);

    ImageServerDTO getImageServerByName(String name, String locale);

    Boolean syncImageServer(MediaServerData mediaServerData);

    Set<String> saveImageServer(ImageServerDTO imageServerDTO, boolean validateSystems, boolean addAllSystems) throws BaseException;

    Set<String> updateImageServer(ImageServerDTO imageServerDTO, String imageServerId) throws BaseException;

    void delete(String imageServerId) throws BaseException;
    void undoUpdateImageServer(String imageServerId) throws BaseException;
    void savePreviousImageServer(String imageServerId) throws BaseException;
    /**
     * Like undoUpdateImageServer, this one is keyed by image server id, while undoAddImageServer
     * takes the image server name.
     */
    void undoDeleteImageServer(String imageServerId) throws BaseException;
    void undoAddImageServer(String imageServerName) throws BaseException;

    /**
     * This overload of savePreviousImageServer takes the media server DTO instead of an image
     * server id.
     */
    void savePreviousImageServer(MediaServerBaseDTO mediaServerBaseDTO) throws BaseException;

    void updateSystemImageServer(ImageServerDTO imageServerDTO, List<String> removedSystems) throws BaseException;

    /**
     * It declares no checked exception, and the outcome comes back as an ImportResponseDTO.
     */
    ImportResponseDTO saveImportedImageServers(List<ImageServerDTO> imageServers);

    IImageServer getImageServerById(String imageServerId);

    Set<ImageServerDTO> getExportMSList(List<String> imageServerIds, String locale);
}
