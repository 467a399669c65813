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
     * This returns DTOs for one facility, while the no-argument overload returns IImageServer
     * entities and takes no facility filter.
     */
    public Set<ImageServerDTO> getAll(String facilityId);

    public Set<IImageServer> getAll();

    public ImageServerDTO getImageServer(String facilityId, String name);

    ImageServerDTO getImageServerByName(String facilityId, String name);

    Boolean syncImageServer(MediaServerData mediaServerData);

    Set<String> saveImageServer(ImageServerDTO imageServerDTO, boolean ignoreHealthCheck, boolean addToSystem) throws BaseException;

    Set<String> updateImageServer(ImageServerDTO imageServerDTO, String uniqueId) throws BaseException;

    void delete(String facilityId) throws BaseException;
    void undoUpdateImageServer(String facilityId) throws BaseException;
    void savePreviousImageServer(String facilityId) throws BaseException;
    /**
     * Unlike the other undo methods, this one is keyed by image server name rather than facility
     * id.
     */
    void undoDeleteImageServer(String imageServerName) throws BaseException;
    void undoAddImageServer(String facilityId) throws BaseException;

    /**
     * This overload of savePreviousImageServer takes the media server DTO instead of a facility
     * id.
     */
    void savePreviousImageServer(MediaServerBaseDTO mediaServerBaseDTO) throws BaseException;

    void updateSystemImageServer(ImageServerDTO imageServerDTO, List<String> systemIds) throws BaseException;

    /**
     * It declares no checked exception, and the outcome comes back as an ImportResponseDTO.
     */
    ImportResponseDTO saveImportedImageServers(List<ImageServerDTO> imageServers);

    IImageServer getImageServerById(String imageServerId);

    Set<ImageServerDTO> getExportMSList(List<String> facilityIds, String removableDevicesPath);
}
