package com.galrivio.ilcore.service.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.mediaserver.dto.MediaServerBaseDTO;
import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotUpdatedException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerSettingsException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerValidationException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerVersionException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.DataStoreException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.ImportResponseDTO;
import com.galrivio.ilcore.cache.SystemGroupConfigurationCache;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;
import com.galrivio.ilcore.dao.service.ISystemConfigService;
import com.galrivio.ilcore.service.IUndoService;
import com.galrivio.ilcore.service.image.IImageServerSettingsService;
import com.galrivio.ilcore.service.media.IMediaServerPoller;
import com.galrivio.ilcore.util.convertor.ImageServerConverter;
import com.galrivio.ilcore.util.validators.ImageServerValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.assertj.core.util.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.HttpClientErrorException;

/**
 * ImageServerService.java
 * services for Image servers.
 */
@Service
public class ImageServerService implements IImageServerService {

    static final Logger LOG = LoggerFactory.getLogger(ImageServerService.class);

    /**
     * These five fields are set through the setters at the end of the class.
     */
    IImageServerCommonService service;
    private ImageServerConverter converter;
    ImageServerValidator validator;
    IImageServerSettingsService settingsService;
    IImageServerConfigurationCache imageServersCache;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;
    @Autowired
    private ISystemConfigService configService;
    @Autowired
    private SystemGroupConfigurationCache systemGroupCache;

    /** MediaServerPoller instance. */
    @Autowired
    @Lazy
    private IMediaServerPoller mediaServerPoller;

    /** i18n resource bundle key for media server not found error. */
    private static final String IS_NOT_FOUND = "mediaServerNotFound";

    /** Log message for errors in connecting to an image server. */
    private static final String IS_NOT_CONNECTED = "ERROR in connecting to image server : ";

    private static final String UNDO_SERVICE_GET_ERROR_MSG = "Error getting previous object, exception={}";
    private static final String UNDO_SERVICE_SAVE_ERROR_MSG = "Error in saving previous object={}, Error={}";

    @Autowired
    IUndoService undoService;

    /* (non-Javadoc)
     * @see com.galrivio.ilcore.service.config.IImageServerService#getAll()
     */
    @Override
    public Set<IImageServer> getAll() {
        return imageServersCache.getAllImageServers();
    }

    /**
     * Retrieves {@link IImageServer} with the given id, if available. Otherwise null.
     *
     * @param imageServerId image server id
     * @return {@link IImageServer} with the given ID
     */
    public IImageServer getImageServerById(String imageServerId) {
        return imageServersCache.getImageServerById(imageServerId);
    }

    /* (non-Javadoc)
     * @see com.galrivio.ilcore.service.config.IImageServerService#getAll(java.lang.String)
     */
    @Override
    public Set<ImageServerDTO> getAll(String locale) {

        final Set<ImageServerDTO> imageServerDtos = new HashSet<>();

        final Set<IImageServer> imageServers = imageServersCache.getAllImageServers();

        // Each server without cached data costs one remote configuration request through merge.
        // Cached entries are used even when their settings or version are missing.
        for (IImageServer imageServer : imageServers) {
            // if the settings data is available in the cache then file it into the DTO
            MediaServerData msd = imageServersCache.getSettingData(imageServer.getImageServerId());
            if (msd != null) {
                imageServerDtos.add(getImageServerDto(imageServer, msd, locale));
            } else {
                // try to get the settings using settings service
                imageServerDtos.add(merge(converter.convert(imageServer, locale)));
            }
        }
        return imageServerDtos;
    }

    /**
     * Converts the {@link IImageServer} to {@link ImageServerDTO}.
     *
     * @param imageServer {@link IImageServer} object
     * @param locale language code
     * @return {@link ImageServerDTO}
     */
    private ImageServerDTO getImageServerDto(IImageServer imageServer, String locale) {
        // A null entity becomes MediaServerNotFoundException carrying the i18n key.
        if (imageServer == null) {
            throw new MediaServerNotFoundException(IS_NOT_FOUND);
        }

        MediaServerData msd = imageServersCache.getSettingData(imageServer.getImageServerId());
        // This check is stricter than in getAll. Cached data that lacks settings or a version also
        // triggers a live query through merge.
        if (msd == null || msd.getSettings() == null || StringUtils.isEmpty(msd.getMsVersion())) {
            // try to get the settings using settings service
            return merge(converter.convert(imageServer, locale));
        } else {
            return getImageServerDto(imageServer, msd, locale);
        }
    }

    /**
     * Version comes from the cached version first, then the stored version, then the literal
     * "UNKNOWN". Status works the same way: the cached status wins, otherwise the stored status
     * string is used, and that may itself be null.
     */
    private ImageServerDTO getImageServerDto(IImageServer is, MediaServerData msd, String locale) {

        ImageServerDTO dto = converter.convert(is, locale);

        if (!StringUtils.isEmpty(msd.getMsVersion())) {
            dto.setVersion(msd.getMsVersion());
        } else if (!StringUtils.isEmpty(is.getVersion())) {
            dto.setVersion(is.getVersion());
        } else {
            dto.setVersion("UNKNOWN");
        }

        // check the cache for the image server status, if not found, then use the status from DB
        dto.setStatus(msd.getStatus() != null ? msd.getStatus().toString() : (is.getStatus() != null ? is.getStatus() : null));

        // Settings fields replace the converter's values only when present, and paths only when
        // non-empty. Stored paths therefore survive a partial settings payload.
        if (msd.getSettings() != null) {
            if (msd.getSettings().getStorage() != null) {
                dto.setStorage(msd.getSettings().getStorage());
            }
            if (msd.getSettings().getProfiles() != null) {
                dto.setProfiles(msd.getSettings().getProfiles());
            }
            if (msd.getSettings().getLocalips() != null) {
                dto.setLocalips(msd.getSettings().getLocalips());
            }
            if (msd.getSettings().getFull() != null && !StringUtils.isEmpty(msd.getSettings().getFull().getPath())) {
                dto.setPathFullsize(msd.getSettings().getFull().getPath());
            }
            if (msd.getSettings().getThumb() != null && !StringUtils.isEmpty(msd.getSettings().getThumb().getPath())) {
                dto.setPathThumbnail(msd.getSettings().getThumb().getPath());
            }

        }

        return dto;
    }

    /**
     * Retrieves an {@link ImageServerDTO} that matches the specified ID.
     *
     * @param id image server id
     * @param locale language code
     * @return {@link ImageServerDTO} object
     */
    public ImageServerDTO getImageServer(String id, String locale) {
        // This lookup goes through the common service rather than the cache. A miss ends in
        // MediaServerNotFoundException.
        return getImageServerDto(service.getById(id), locale);
    }

    /**
     * Retrieves an {@link ImageServerDTO} that matches the specified Name.
     *
     * @param name image server name
     * @param locale language code
     * @return {@link ImageServerDTO} object
     */
    public ImageServerDTO getImageServerByName(String name, String locale) {
        return getImageServerDto(service.getByName(name), locale);
    }

    /**
     * Synchronize the DB entry for image server entity.
     *
     * @param msd media server details
     * @return true/false
     */
    @Override
    public Boolean syncImageServer(MediaServerData msd) {

        try {
            IImageServer imgServer = null;
            // Look up the entity by name and by IP address, thus prevent duplicates of either attribute
            if (StringUtils.isEmpty(msd.getMsId())) {
                final Set<IImageServer> allImgServers = imageServersCache.getAllImageServers();

                // Without an id, a cached server counts as a match if its name matches
                // case-insensitively or its IP matches exactly. When several match, the set's
                // iteration order decides which one is used.
                for (IImageServer is : allImgServers) {
                    if (is.getName().equalsIgnoreCase(msd.getMsName()) || is.getIp().equals(msd.getMsIpAddress())) {
                        imgServer = is;
                        break;
                    }
                }
            } else { // get the image server id from cache
                imgServer = imageServersCache.getImageServerById(msd.getMsId());
            }

            if (imgServer != null) {

                if (msd.getSettings() == null) {
                    // create MediaServerData with image server details and update the cache
                    imageServersCache.updateSettingData(imgServer, msd);
                }

                // The DTO is built with the fixed locale "en_US". Version falls back from the
                // reported version to the stored one, then "UNKNOWN".
                ImageServerDTO imageServerDto = converter.convert(imgServer, "en_US");
                imageServerDto.setVersion(!StringUtils.isEmpty(msd.getMsVersion()) ? msd.getMsVersion() : (!StringUtils.isEmpty(imgServer.getVersion()) ? imgServer.getVersion() : "UNKNOWN"));

                // Without settings, or without a section, the stored paths and ports are kept.
                if (msd.getSettings() != null && msd.getSettings().getFull() != null && !StringUtils.isEmpty(msd.getSettings().getFull().getPath())) {
                    imageServerDto.setPathFullsize((msd.getSettings().getFull().getPath()));
                }
                if (msd.getSettings() != null && msd.getSettings().getThumb() != null && !StringUtils.isEmpty(msd.getSettings().getThumb().getPath())) {
                    imageServerDto.setPathThumbnail((msd.getSettings().getThumb().getPath()));
                }

                if (msd.getSettings() != null && (msd.getSettings().getFtp() != null) && !StringUtils.isEmpty(msd.getSettings().getFtp().getPorts())) {
                    // Ports arrive as a comma-separated string; each is trimmed, so "21, 22"
                    // yields "21" and "22", and a repeated port is kept once.
                    imageServerDto.setFtpPorts(Arrays.stream(msd.getSettings().getFtp().getPorts().split(",")).map(String::trim).collect(Collectors.toSet()));
                }

                if (msd.getSettings() != null && (msd.getSettings().getFtps() != null) && !StringUtils.isEmpty(msd.getSettings().getFtps().getPorts())) {
                    imageServerDto.setFtpsPorts(Arrays.stream(msd.getSettings().getFtps().getPorts().split(",")).map(String::trim).collect(Collectors.toSet()));
                }

                if (msd.getSettings() != null && (msd.getSettings().getSftp() != null) && !StringUtils.isEmpty(msd.getSettings().getSftp().getPorts())) {
                    imageServerDto.setSftpPorts(Arrays.stream(msd.getSettings().getSftp().getPorts().split(",")).map(String::trim).collect(Collectors.toSet()));
                }

                if (msd.getSettings() != null && (msd.getSettings().getUds() != null) && !StringUtils.isEmpty(msd.getSettings().getUds().getPorts())) {
                    imageServerDto.setUdsPorts(Arrays.stream(msd.getSettings().getUds().getPorts().split(",")).map(String::trim).collect(Collectors.toSet()));
                }

                // There is no fallback to the stored status here, unlike the read path. A missing
                // status is passed on as null.
                imageServerDto.setStatus(msd.getStatus() != null ? msd.getStatus().toString() : null);

                //update media server with values from AAP cache
                imageServersCache.updateSettingData(imgServer, msd);

                imageServersCache.updateImageServerToSync(imageServerDto);
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info("ERROR: Image Server with id {} not found", msd.getMsId());
                }
                return false;
            }

        } catch (Exception ex) {
            // Every exception is logged and reported as false, so callers never get an exception
            // from this method.
            if (LOG.isErrorEnabled()) {
                LOG.error("Error in syncing the image server details from AAP Cache {}", ex.getMessage());
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace(ex.getMessage(), ex);
            }
            return false;
        }

        return true;

    }

    /**
     * Saves the specified {@link ImageServerDTO} object to database.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param validateSystems boolean flag
     * @param addAllSystems boolean flag
     * @return String set of errors
     * @throws BaseException in case of any error in creation
     */
    @Override
    @Transactional
    public Set<String> saveImageServer(ImageServerDTO imageServer, boolean validateSystems, boolean addAllSystems)
            throws BaseException {
        // Only the three exception types below are turned into error strings. Any other exception
        // propagates to the caller.
        Set<String> result = null;
        String error = null;
        try {
            saveSystemImageServer(imageServer, validateSystems, addAllSystems);
            result = saveOrUpdateImageServerDevices(imageServer);
        } catch (MediaServerNotFoundException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Image server not available", ex);
            }
            error = ex.getMessage();
        } catch (MediaServerVersionException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Media Server support version error", ex);
            }
            error = ex.getMessage();
        } catch (HttpClientErrorException ex) {
            if (LOG.isErrorEnabled()) {
                LOG.error("ERROR in accessing image server : {}", ex.getMessage());
            }
            LOG.trace(ex.getMessage(), ex);
            error = ex.getMessage();
        }

        if (!StringUtils.isEmpty(error)) {
            // result is still null when saving failed before the device step ran. The method
            // returns null only when a caught exception had an empty message.
            if (result == null) {
                result = new HashSet<>();
            }
            result.add(error);
        }
        return result;
    }

    /**
     * Save imported image servers and respond with import response.
     *
     * @param imageServers List of imported media servers.
     * @return ImportResponseDTO containing the import response.
     */
    @Override
    public ImportResponseDTO saveImportedImageServers(List<ImageServerDTO> imageServers) {
        List<String> mediaserverError = new ArrayList<String>();
        List<ImageServerDTO> validatedImageServers = new ArrayList<>();

        ImportResponseDTO importResDTO = new ImportResponseDTO();

        validator.importMSValidator(imageServers, validatedImageServers, mediaserverError, importResDTO);

        // The success fields are set only when validation reported no errors. Servers that passed
        // validation are saved either way.
        if (mediaserverError.isEmpty()) {
            importResDTO.setCode(HttpStatus.OK.value());
            importResDTO.setErrorMessages(mediaserverError);
            importResDTO.setMessageKey("MS_IMPORT_SUCCESS");
            importResDTO.setStatus(HttpStatus.OK.toString());
        }

        try {
            if (!validatedImageServers.isEmpty()) {
                saveSystemImageServers(validatedImageServers);
            }
        } catch (Exception e) {
            // Any save failure turns the response into 412 PRECONDITION_FAILED and appends the
            // message to the validation errors.
            mediaserverError.add(e.getMessage());
            importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
            importResDTO.setErrorMessages(mediaserverError);
            importResDTO.setMessageKey("MS_IMPORT_FAILED");
            importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
        }

        return importResDTO;
    }

    /**
     * Save the list of imported image servers.
     *
     * @param imageServers List of imported media servers.
     */
    public void saveSystemImageServers(List<ImageServerDTO> imageServers) throws BaseException {

        // assign imported image server to system.
        importUpdateImageServerAssignedToSystem("1", imageServers);

        // assign image server with Devices
        importUpdateDevicesAssignedToImageServer("1", imageServers);

        // Systems and devices are linked first. Both steps throw MediaServerSettingsException on
        // failure, so the servers reach the cache only if both succeeded.
        imageServersCache.saveImportImageServers(imageServers);
    }

    /**
     * Update the list of imported image servers to system.
     *
     * @param imageServers list of {@link ImageServerDTO} objects
     */
    private void importUpdateImageServerAssignedToSystem(String facilityId, List<ImageServerDTO> imageServers) {
        // Servers are processed in parallel. A MediaServerSettingsException from any of them is
        // rethrown by forEach, and the others may or may not have been processed.
        imageServers.parallelStream().forEach(imageServer -> {
            Map<String, Set<String>> systems = imageServer.getSystems();
            // Servers without systems are skipped and keep their incoming status.
            if (ObjectUtils.isEmpty(systems)) {
                return;
            }
            // Imported servers that have systems are always stored as DISCONNECTED, because no
            // reachability check is made on import.
            imageServer.setStatus(HealthState.DISCONNECTED.toString());
            try {
                Set<ISystemConfig> systemConfigs = new HashSet<>();
                for (String systemId : systems.keySet()) {
                    ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);
                    // now update the system with the imageServer
                    newSystemConfig = configService.updateSystemImageServer(newSystemConfig, imageServer);
                    systemConfigs.add(newSystemConfig);
                    // add the system groups to the system
                    updateSystemGroupInSystem(facilityId, systemId);
                }
                // The import path passes false here, where the single-server paths pass true.
                systemConfigCache.saveOrUpdateSystemConfigList(systemConfigs, false);
            } catch (BaseException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ERROR in updating image server for system : ", e);
                }
                throw new MediaServerSettingsException("imageServerSaveError");
            }
        });
    }

    /**
     * Assign image servers to the Devices.
     *
     * @param imageServers list of {@link ImageServerDTO} objects
     */
    private void importUpdateDevicesAssignedToImageServer(String facilityId, List<ImageServerDTO> imageServers) {
        imageServers.parallelStream().forEach(imageServer -> {
            Map<String, Set<String>> systems = imageServer.getSystems();
            if (ObjectUtils.isEmpty(systems)) {
                return;
            }
            // The set is local to each server, so parallel tasks never share it.
            Set<ISystemConfig> systemConfigs = new HashSet<>();
            systems.forEach((systemId, devices) -> {
                ISystemConfig updatedConfig = processSystemDevices(facilityId, systemId, devices);
                if (updatedConfig != null) {
                    systemConfigs.add(updatedConfig);
                }
            });
            try {
                systemConfigCache.saveOrUpdateSystemConfigList(systemConfigs, false);
            } catch (BaseException e) {
                throw new MediaServerSettingsException("imageServerDevicesSaveError");
            }
            systemConfigs.clear();
        });
    }

    /**
     * Saves the specified {@link ImageServerDTO} object to database.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param validateSystems boolean flag
     * @param addAllSystems boolean flag
     * @throws BaseException in case of any error in creation
     */
    @Transactional
    public void saveSystemImageServer(ImageServerDTO imageServer, boolean validateSystems, boolean addAllSystems)
            throws BaseException {

        if (imageServer != null) {

            // Any id supplied with the DTO is discarded before validation and saving.
            imageServer.setId(null);
            validator.validate(imageServer, validateSystems, addAllSystems);

            // now assign image server with system
            updateImageServerAssignedToSystem("1", imageServer, Collections.emptyList());

            // assign image server with Devices
            updateDevicesAssignedToImageServer("1", imageServer);

            // Systems and devices are already assigned at this point, so an unreachable server is
            // still linked. Status rules: not running gives DISCONNECTED, running without a
            // configuration gives WARNING, otherwise OK with the version the server reports.
            boolean isMediaServerUp = this.settingsService.isRunning(imageServer);

            try {
                if (isMediaServerUp) {
                    MediaServerSettingsDTO settings = this.settingsService.getConfiguration(imageServer);
                    if (settings == null) {
                        imageServer.setStatus(HealthState.WARNING.toString());
                    } else {
                        imageServer.setStatus(HealthState.OK.toString());
                        imageServer.setVersion(settings.getVersion());
                    }
                } else {
                    imageServer.setStatus(HealthState.DISCONNECTED.toString());
                }
            } catch (MediaServerNotFoundException e) {
                imageServer.setStatus(HealthState.DISCONNECTED.toString());
                if (LOG.isErrorEnabled()) {
                    LOG.error("Media Server Access Error {} ", e);
                }
            } finally {
                // Saved to the cache whatever the outcome, including when some other exception
                // escapes. saveOrUpdateImageServerDevices later reads the status set here.
                this.imageServersCache.saveImageServer(imageServer, validateSystems);
            }
        }
    }

    /**
     * Updates or saves devices associated with a {@link ImageServerDTO} object.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @return String set of errors
     */
    @Transactional
    public Set<String> saveOrUpdateImageServerDevices(ImageServerDTO imageServer) {

        MediaServerSettingsDTO msSettings = null;
        Set<String> response = new HashSet<>();

        // Paths are trimmed before they are sent and before the emptiness checks below. A path of
        // only spaces therefore counts as empty and gets the default.
        if (imageServer.getPathThumbnail() != null) {
            imageServer.setPathThumbnail(imageServer.getPathThumbnail().trim());
        }

        if (imageServer.getPathFullsize() != null) {
            imageServer.setPathFullsize(imageServer.getPathFullsize().trim());
        }

        try {
            // A server already marked DISCONNECTED skips the port and device update and only
            // reports "mediaServerNotConnected". saveSystemImageServer sets that status when the
            // server was unreachable. A null status counts as connected.
            if (!HealthState.DISCONNECTED.toString().equals(imageServer.getStatus())) {
                try {
                    // first update the ports
                    msSettings = this.settingsService.updatePorts(imageServer);
                } catch (MediaServerNotUpdatedException e) {

                    if (e.getErrors() != null) {
                        response.addAll(e.getErrors());
                        if (LOG.isWarnEnabled()) {
                            LOG.warn("Media Server Update error {} ", e.getErrors());
                        }
                    } else {
                        response.add(e.getMessage());
                    }
                    LOG.info("Media Server Update error {} ", e.getMessage());

                    // The exception may still carry the server configuration. When it does, the
                    // device update below goes ahead with it just as with a normal result.
                    msSettings = e.getMediaServerConfig();
                }

                if (msSettings != null) {

                    if (!CollectionUtils.isEmpty(msSettings.getErrors())) {
                        response.addAll(msSettings.getErrors());
                    }

                    // first add devices which are created, update and remove
                    final String facilityId = "1";
                    // Device updates run on the calling thread and finish before the status below
                    // is read and changed.
                    settingsService.updateDevices(facilityId, imageServer);

                    if (msSettings.getPorterror() != null) {
                        response.add(msSettings.getPorterror());
                    }
                } else {
                    response.add("deviceUpdateError");
                }
            } else {

                response.add("mediaServerNotConnected");
            }

        } catch (MediaServerNotUpdatedException e) {
            if (e.getErrors() != null) {
                response.addAll(e.getErrors());
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Media Server Update error {} ", e.getErrors());
                }
            } else {
                response.add(e.getMessage());
            }
            LOG.debug("Media Server Update error {} ", e.getMessage());

        } catch (MediaServerNotFoundException e) {
            response.add(e.getMessage());
            if (LOG.isWarnEnabled()) {
                LOG.warn("Media Not Found error {} ", e.getMessage());
            }
        } finally {
            // get media server status and update
            this.syncImageServer(this.getMediaServerData(imageServer, msSettings));
        }

        // The sync in the finally block above always runs, even when the port update failed. With
        // msSettings null, getMediaServerData marks the server DISCONNECTED with version
        // "UNKNOWN".
        String mediaServerId = imageServer.getId();
        IImageServer mediaServer = this.imageServersCache.getImageServerById(mediaServerId);

        // Without a cached entity, empty paths are not defaulted here. The default is written to
        // both the store and the cached entity so that reads from either one agree.
        if (mediaServer != null) {

            //ensures that the user can create an image server without a thumbnail/fullsize path specified
            if (StringUtils.isEmpty(imageServer.getPathFullsize())) {
                this.service.setFullsizePath(mediaServerId, imageServer.getDefaultFullsizePath());
                mediaServer.setPathFullsize(imageServer.getDefaultFullsizePath());
            }

            if (StringUtils.isEmpty(imageServer.getPathThumbnail())) {
                this.service.setThumbnailPath(mediaServerId, imageServer.getDefaultThumbnailPath());
                mediaServer.setPathThumbnail(imageServer.getDefaultThumbnailPath());
            }
        }

        // conditions to set default thumbnail path
        if (!CollectionUtils.isEmpty(response)) {
            // Matches the exact strings "thumbnailPathError" and "fullPathError" collected from
            // the settings calls above. Either one resets that path to the DTO default in the
            // store, whether or not the server is cached, and on the cached entity when there is
            // one.
            if (response.contains("thumbnailPathError")) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Invalid Thumbnail path location for Media Server {}", imageServer.getName());
                }
                // update the thumbnail path with the default
                this.service.setThumbnailPath(mediaServerId, imageServer.getDefaultThumbnailPath());
                if (mediaServer != null) {
                    mediaServer.setPathThumbnail(imageServer.getDefaultThumbnailPath());
                }
            }
            //conditions to set default fullsize path
            if (response.contains("fullPathError")) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Invalid Fullsize path location for Media Server {}", imageServer.getName());
                }
                // update the fullsize path with the default
                this.service.setFullsizePath(mediaServerId, imageServer.getDefaultFullsizePath());
                if (mediaServer != null) {
                    mediaServer.setPathFullsize(imageServer.getDefaultFullsizePath());
                }
            }
        }

        return response;
    }

    /**
     * Constructs {@link MediaServerData} entity objects.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param msSettings {@link MediaServerSettingsDTO} object
     * @return the constructed {@link MediaServerData}
     */
    final MediaServerData getMediaServerData(ImageServerDTO imageServer, MediaServerSettingsDTO msSettings) {
        final MediaServerData msd = new MediaServerData();
        final String UNKNOWN = "UNKNOWN";

        msd.setMsId(imageServer.getId());
        msd.setPort(imageServer.getHttpPort());
        msd.setMsName(imageServer.getName());
        msd.setMsIpAddress(imageServer.getIp());

        if (msSettings != null) {
            // The server-reported version is used unless it is empty or "UNKNOWN"; next comes the
            // DTO version, then "UNKNOWN". Status is left unset when settings exist.
            msd.setMsVersion(!StringUtils.isEmpty(msSettings.getVersion()) && !UNKNOWN.equals(msSettings.getVersion()) ? msSettings.getVersion() : (!StringUtils.isEmpty(imageServer.getVersion()) ? imageServer.getVersion() : UNKNOWN));
            msd.setSettings(msSettings);
        } else {
            msd.setStatus(HealthState.DISCONNECTED);
            msd.setMsVersion(UNKNOWN);
        }
        return msd;
    }

    /**
     * Saves the previous Image Server using the Undo Service.
     *
     * @param imageServerId image server id
     * @throws BaseException in case of any error
     */
    public void savePreviousImageServer(String imageServerId) throws BaseException {
        // The snapshot is taken from the cache, converted with the fixed locale "en_US", and
        // stored under the undo key "imageServer".
        IImageServer imageServerById = imageServersCache.getImageServerById(imageServerId);
        ImageServerDTO imageServerDTO = converter.convert(imageServerById, "en_US");
        saveBaseDTO(imageServerDTO);
    }

    /**
     * Updates the {@link ImageServerDTO} data.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param imageServerId id of the image server entity
     * @return String set of errors
     * @throws BaseException in case of any error in updation
     */
    public Set<String> updateImageServer(ImageServerDTO imageServer, String imageServerId) throws BaseException {
        // The id from the argument overrides any id in the DTO. Validation runs before the lookup,
        // so invalid input fails even for an unknown id.
        imageServer.setId(imageServerId);
        this.validator.validate(imageServer, true, false);
        Set<String> response = null;
        IImageServer sourceImageServer = this.imageServersCache.getImageServerById(imageServerId);
        // On a cache miss the stored entity is used and its systems are attached from the system
        // cache. A failure to attach them is only logged, and then removedSystems stays empty.
        if (sourceImageServer == null) {
            sourceImageServer = this.service.getById(imageServerId);
            if (sourceImageServer == null) {
                throw new MediaServerNotFoundException(IS_NOT_FOUND);
            }
            try {
                // just in case for some reason the image server isn't in the cache...
                addSystemConfigs(sourceImageServer);
            } catch (BaseException ex) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Error in getting system config for the image server system ids", ex);
                }
            }
        }

        // The current status is carried over only when the IP matches case-insensitively and
        // either the HTTP or the HTTPS port is non-empty and equal on both sides. Otherwise the
        // incoming status is kept, and that status decides whether ports are pushed.
        if (sourceImageServer.getIp().equalsIgnoreCase(imageServer.getIp())
                && (((!StringUtils.isEmpty(sourceImageServer.getHttpPort()) && !StringUtils
                .isEmpty(imageServer.getHttpPort()))
                && sourceImageServer.getHttpPort().equals(imageServer.getHttpPort())) || ((!StringUtils
                .isEmpty(sourceImageServer.getHttpsPort()) && !StringUtils.isEmpty(imageServer.getHttpsPort()))
                && sourceImageServer.getHttpsPort().equals(imageServer.getHttpsPort())))) {
            // sending image server status when ip and port remain same
            imageServer.setStatus(this.checkImageServerAvailbilty(imageServerId));
        }

        // A system assigned before but missing from the new map is unlinked. Ids are compared
        // exactly.
        final List<String> removedSystems = new ArrayList<>();
        // collect the system ids that are no longer assigned
        sourceImageServer.getSystems().forEach(system -> {
            if (!imageServer.getSystems().keySet().contains(system.getSystemId())) {
                removedSystems.add(system.getSystemId());
            }
        });
        try {
            final Runnable updateSystemImageServer = () -> {
                try {
                    updateSystemImageServer(imageServer, removedSystems);
                } catch (BaseException e) {
                    LOG.error("Update System Image Server Error.");
                }
            };
            // The system reassignment runs on the calling thread and finishes before the device
            // save on the next line. A BaseException there is only logged and never reaches the
            // response. Because the lambda calls this.updateSystemImageServer directly, the
            // @Transactional on that method is not applied through the Spring proxy.
            updateSystemImageServer.run();
            response = this.saveOrUpdateImageServerDevices(imageServer);
        } catch (Exception ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Image server not available", ex);
            }
            response = new HashSet<>();
            response.add(ex.getMessage());
            imageServer.setStatus(HealthState.DISCONNECTED.toString());
        }
        // check the status of Image Server
        try {
            // This live check overwrites any status set above. A reachable server without a
            // configuration gets UNKNOWNNOTCONNECTED, which does not add
            // "mediaServerNotConnected".
            if (this.settingsService.getConfiguration(imageServer) == null) {
                imageServer.setStatus(HealthState.UNKNOWNNOTCONNECTED.toString());
            } else {
                imageServer.setStatus(HealthState.OK.toString());
            }
        } catch (MediaServerNotFoundException e) {
            imageServer.setStatus(HealthState.DISCONNECTED.toString());
            if (LOG.isWarnEnabled()) {
                LOG.warn("Media Server Access Error {} ", e);
            }
        }

        // The response is a set, so "mediaServerNotConnected" appears only once even if the device
        // step already added it.
        if ((imageServer.getStatus() == null) || imageServer.getStatus().equals(HealthState.DISCONNECTED.toString())) {

            if (response == null) {
                response = new HashSet<>();
            }
            response.add("mediaServerNotConnected");
        }

        return response;
    }

    private String checkImageServerAvailbilty(String imageServerId) {

        // getImageServer may query the server live, and it throws MediaServerNotFoundException for
        // an unknown id.
        return getImageServer(imageServerId, null).getStatus();
    }

    /**
     * Undoes the changes done to the {@link ImageServerDTO}.
     *
     * @param imageServerId {@link String} imageServer id
     * @throws BaseException in case of any errors
     */
    @Transactional
    public void undoUpdateImageServer(String imageServerId) throws BaseException {
        // Only the first undo entry is used. It is deleted once the update returns, even if the
        // update reported errors. An exception keeps the entry for another try.
        final Map<Short, ? extends MediaServerBaseDTO> response = this.getPreviousImageServer(ImageServerDTO.class);
        this.updateImageServer((ImageServerDTO) response.values().iterator().next(), imageServerId);
        final Short objectId = response.keySet().iterator().next();
        this.undoService.deleteObject(objectId);
    }

    /**
     * assign image server with system, overwrite this function to save system external id.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param removedSystems {@link List} of system id's
     * @throws BaseException in case of any errors in updating Image Server
     */
    @Override
    @Transactional
    public void updateSystemImageServer(ImageServerDTO imageServer, List<String> removedSystems) throws BaseException {
        if (!this.service.isExist(imageServer.getId())) {
            throw new MediaServerNotFoundException(IS_NOT_FOUND);
        }

        this.imageServersCache.updateImageServer(imageServer, removedSystems);

        // now assign image server with remainning systems
        this.updateImageServerAssignedToSystem("1", imageServer, removedSystems);
        // get all systems and update the device associated with them
        this.updateDevicesAssignedToImageServer("1", imageServer);

    }

    /**
     * Deletes the image server with the given id.
     *
     * @param id imageServer id
     * @throws BaseException in case of errors in Image Server deletion
     */
    @Transactional
    public void delete(String id) throws BaseException {
        // getImageServer throws for an unknown id and may query the server live. Devices are
        // unlinked before systems, and the cache entry is removed last, together with the system
        // ids it had.
        final ImageServerDTO imageServer = this.getImageServer(id, null);
        if (imageServer == null) {
            throw new MediaServerNotFoundException(IS_NOT_FOUND);
        }
        // for all the device remove the image server
        this.removeDevicesFromImageServer("1", imageServer);
        this.removeSystemFromImageServer("1", imageServer);

        // Stays null when the server had no systems.
        List<String> imageServerSystems = null;
        if (!CollectionUtils.isEmpty(imageServer.getSystems())) {
            imageServerSystems = Lists.newArrayList(imageServer.getSystems().keySet());
        }
        this.imageServersCache.deleteImageServer("1", id, imageServerSystems);
    }

    /**
     * Undoes the deletion of the image server. This involves taking a backup of the
     * image server configured in the system and then save that to database and cache.
     *
     * @param imageServerId {@link String} imageServer id
     * @throws BaseException in case of any errors
     */
    @Transactional
    public void undoDeleteImageServer(String imageServerId) throws BaseException {
        final Map<Short, ? extends MediaServerBaseDTO> response = this.getPreviousImageServer(ImageServerDTO.class);
        // The undo entry is kept unless the restore returned no errors (null or empty), so a
        // failed restore can be retried.
        final Set<String> result = this.saveImageServer((ImageServerDTO) response.values().iterator().next(), false, false);
        if (CollectionUtils.isEmpty(result)) {
            final Short objectId = response.keySet().iterator().next();
            this.undoService.deleteObject(objectId);
        }

    }

    /**
     * Handles the changes/events in case of an undo operation to the addition of {@link ImageServerDTO} object.
     *
     * @param imageServerName name of image server.
     * @throws BaseException in case of any errors
     */
    @Transactional
    public void undoAddImageServer(String imageServerName) throws BaseException {
        // The server is looked up before deletion because the FTP restore and the delete both need
        // it. An unknown name throws MediaServerNotFoundException.
        final ImageServerDTO imageServerDTO = this.getImageServerByName(imageServerName, null);
        final Map<Short, ? extends MediaServerBaseDTO> settingsMap = this.getPreviousImageServer(MediaServerSettingsDTO.class);
        final MediaServerSettingsDTO serverSettingsDTO = (MediaServerSettingsDTO) settingsMap.values().iterator().next();

        // FTP clients are restored only when the snapshot recorded a previous list.
        final List<ClientDTO> previousFTPClientsList = serverSettingsDTO.getPreviousFtpClients();

        if (previousFTPClientsList != null) {
            final Map<String, Set<String>> systems = serverSettingsDTO.getAddedFtpClients();
            final List<ClientDTO> previousFTPClients = convertListToImageServerDeviceDTOList(previousFTPClientsList);
            this.settingsService.undoFtpClients(imageServerDTO, systems, previousFTPClients);
        }
        // The undo entry is removed before the server is deleted, so a failing delete leaves no
        // undo entry behind.
        this.undoService.deleteObject(settingsMap.keySet().iterator().next());
        this.delete(imageServerDTO.getId());
    }

    /**
     * Converts the list of DTOs passed to objects of type {@link ClientDTO}.
     *
     * @param previousFTPClientsList List<ClientDTO> of client dtos
     * @return List<ClientDTO>
     */
    static List<ClientDTO> convertListToImageServerDeviceDTOList(List<ClientDTO> previousFTPClientsList) {
        // Each client is copied through Jackson, and a new ObjectMapper is created on every call.
        final ObjectMapper mapper = new ObjectMapper();
        final List<ClientDTO> previousFTPClients = new ArrayList<>();
        previousFTPClientsList.forEach(client -> {
            previousFTPClients.add(mapper.convertValue(client, ClientDTO.class));
        });
        return previousFTPClients;
    }

    /**
     * Saves the previous media server object using the Undo service to maintain states to be used
     * later. Appends FTP clients as well to previous media server settings.
     *
     * @param imageServer A media server base DTO object
     * @throws BaseException in case of any errors
     */
    public void savePreviousImageServer(MediaServerBaseDTO imageServer) throws BaseException {
        // Throws ClassCastException unless given an ImageServerDTO.
        final ImageServerDTO imageServerDTO = (ImageServerDTO) imageServer;
        MediaServerSettingsDTO settingsDTO = null;

        try {
            settingsDTO = this.settingsService.getConfiguration(imageServerDTO);
        } catch (Exception ex) {
            // A failed settings fetch is only logged. In that case nothing is stored for undo and
            // the caller gets no exception.
            if (LOG.isErrorEnabled()) {
                LOG.error("Could't Save Previous Image Server. Error while getting Image Server Settings from the server : {}. \n Error: {}, ",
                        imageServerDTO.getIp(), ex.getMessage());
            }
        }

        if (settingsDTO != null) {
            // The current FTP clients and the system map are stored so that undoAddImageServer can
            // restore the clients and knows which systems were added.
            settingsDTO.setPreviousFtpClients(this.settingsService.getDevicesFromServer(this.settingsService.getHost(imageServerDTO), imageServerDTO.isHttpsEnabled()));
            settingsDTO.setAddedFtpClients(imageServerDTO.getSystems());
            this.saveBaseDTO(settingsDTO);
        }
    }

    /**
     * Merge Image Server content and settings info in a {@link ImageServerDTO}.
     *
     * @param imageServerDTO {@link ImageServerDTO} object
     * @return {@link ImageServerDTO} updated object
     */
    private ImageServerDTO merge(ImageServerDTO imageServerDTO) {
        MediaServerSettingsDTO settings = null;
        // Only the caught exception types below mark the server DISCONNECTED; other runtime
        // exceptions propagate. Settings are merged only when the fetch returned some.
        try {
            settings = this.settingsService.getConfiguration(imageServerDTO);
            if (settings != null) {
                imageServerDTO.setStatus(HealthState.OK.toString());
            } else {
                imageServerDTO.setStatus(HealthState.DISCONNECTED.toString());
            }
        } catch (HttpClientErrorException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Error while receiving Image Server. Error: {}, ", e.getMessage());
            }
            LOG.trace(e.getMessage(), e);
            imageServerDTO.setStatus(HealthState.DISCONNECTED.toString());
        } catch (MediaServerValidationException | MediaServerNotFoundException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(IS_NOT_CONNECTED, e.getMessage());
                LOG.warn(IS_NOT_CONNECTED, e);
            }
            imageServerDTO.setStatus(HealthState.DISCONNECTED.toString());
        }
        if (settings != null) {
            this.converter.merge(imageServerDTO, settings);
        }
        return imageServerDTO;
    }

    /**
     * assign image server with Devices.
     *
     * @param imageServer {@link ImageServerDTO} object
     */
    final void updateDevicesAssignedToImageServer(String facilityId, ImageServerDTO imageServer) {
        Map<String, Set<String>> systems = imageServer.getSystems();
        // Systems with an empty device set are skipped by processSystemDevices, so their existing
        // device links are not touched here.
        if (ObjectUtils.isEmpty(systems)) {
            return;
        }
        Set<ISystemConfig> systemConfigs = new HashSet<>();
        systems.forEach((systemId, devices) -> {
            ISystemConfig updatedConfig = processSystemDevices(facilityId, systemId, devices);
            if (updatedConfig != null) {
                systemConfigs.add(updatedConfig);
            }
        });
        try {
            systemConfigCache.saveOrUpdateSystemConfigList(systemConfigs, true);
        } catch (BaseException e) {
            throw new MediaServerSettingsException("imageServerDevicesSaveError");
        }
        systemConfigs.clear();
    }

    private ISystemConfig processSystemDevices(String facilityId, String systemId, Set<String> devices) {
        // null means this system has nothing to save.
        if (ObjectUtils.isEmpty(devices)) {
            return null;
        }
        try {
            ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId, systemId);
            // get the system config updated
            ISystemConfig updatedSystemConfig = configService.updateSystemImageServerDevices(systemConfig, devices);

            // add the system groups to the system
            updateSystemGroupInSystem(facilityId, systemId);

            return updatedSystemConfig;

        } catch (BaseException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ERROR in updating the image server devices " + devices + " for the system : ", systemId, e);
            }
            // This method declares no checked exception, so the failure leaves as an unchecked
            // MediaServerSettingsException and ends the caller's loop over systems.
            throw new MediaServerSettingsException("imageServerDevicesSaveError");
        }
    }

    /**
     * Retrieves the previous Image Server with the specified object type.
     *
     * @param object object type
     * @return map of short key and {@link MediaServerBaseDTO} object value
     * @throws ResourceNotFoundException in case of any errors in getting the image server
     */
    final Map<Short, ? extends MediaServerBaseDTO> getPreviousImageServer(Class<? extends MediaServerBaseDTO> object)
            throws ResourceNotFoundException {
        Map<Short, ? extends MediaServerBaseDTO> response = null;
        try {
            // Reads the entry that saveBaseDTO stored under the same "imageServer" key. Errors are
            // logged, and a missing entry surfaces as ResourceNotFoundException.
            response = this.undoService.getObject("imageServer", object, null, null);

        } catch (Exception ex) {
            LOG.error(UNDO_SERVICE_GET_ERROR_MSG, ex.getMessage(), ex);
        }

        if (response == null) {
            throw new ResourceNotFoundException("could not find the image server from undo history");
        }
        return response;
    }

    /**
     * update image server assigned to system.
     *
     * @param imageServer {@link ImageServerDTO} object
     * @param removedSystems ids of the systems to unassign
     */
    final void updateImageServerAssignedToSystem(String facilityId, ImageServerDTO imageServer,
            List<String> removedSystems) {

        // Removed systems lose their devices first and then the image server, and each one is
        // saved on its own. The first failure stops the loop.
        if (!CollectionUtils.isEmpty(removedSystems)) {
            removedSystems.forEach(systemId -> {
                try {
                    ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);

                    // remove the link to device
                    newSystemConfig = configService.updateSystemImageServerDevices(newSystemConfig, null);

                    // now update the system with the imageServer and devices (null indicates deletion)
                    newSystemConfig = configService.updateSystemImageServer(newSystemConfig, null);

                    // now save system config
                    systemConfigCache.saveSystemConfigDevices(newSystemConfig);

                    // add the system groups to the system
                    updateSystemGroupInSystem(facilityId, systemId);

                    LOG.error("Removing MS for System {}:{} now has MS {}",
                            newSystemConfig.getSystemId(),
                            newSystemConfig.getSystemName(),
                            !ObjectUtils.isEmpty(newSystemConfig.getImageServer()));

                } catch (BaseException e1) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("ERROR in updating image server for system : ", e1);
                    }
                    throw new MediaServerSettingsException("imageServerRemoveSystemAndDevicesError");
                }
            });

        }

        // now proceed with the rest of the ones passed...
        Map<String, Set<String>> systems = imageServer.getSystems();
        if (ObjectUtils.isEmpty(systems)) {
            return;
        }

        try {
            Set<ISystemConfig> systemConfigs = new HashSet<>();
            for (String systemId : systems.keySet()) {
                ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);

                // now update the system with the imageServer
                newSystemConfig = configService.updateSystemImageServer(newSystemConfig, imageServer);

                systemConfigs.add(newSystemConfig);
                // add the system groups to the system
                updateSystemGroupInSystem(facilityId, systemId);
            }

            // The remaining systems are saved together in one call, after all of them have been
            // updated.
            systemConfigCache.saveOrUpdateSystemConfigList(systemConfigs, true);
        } catch (BaseException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ERROR in updating image server for system : ", e);
            }
            throw new MediaServerSettingsException("imageServerSaveError");
        }
    }

    /**
     * remove/unassign Systems from a Image Server.
     *
     * @param imageServer {@link ImageServerDTO} object
     */
    final void removeSystemFromImageServer(String facilityId, ImageServerDTO imageServer) {
        Map<String, Set<String>> systems = imageServer.getSystems();
        if (ObjectUtils.isEmpty(systems)) {
            return;
        }

        // Each system is saved on its own. The first failure aborts the rest with
        // MediaServerSettingsException.
        systems.keySet().forEach(systemId -> {
            try {
                ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);

                // now update the system with the imageServer (null indicates deletion)
                newSystemConfig = configService.updateSystemImageServer(newSystemConfig, null);

                systemConfigCache.saveSystemConfigDevices(newSystemConfig);
            } catch (BaseException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ERROR in updating image server devices for system : ", e);
                }
                throw new MediaServerSettingsException("imageServerDeleteError");
            }

        });
    }

    /**
     * remove/unassign devices from a Image Server.
     *
     * @param imageServer {@link ImageServerDTO} object
     */
    final void removeDevicesFromImageServer(String facilityId, ImageServerDTO imageServer) {
        Map<String, Set<String>> systems = imageServer.getSystems();
        if (ObjectUtils.isEmpty(systems)) {
            return;
        }

        // Only device links are cleared here; removeSystemFromImageServer removes the image server
        // link.
        systems.forEach((systemId, devices) -> {
            try {
                ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);

                // remove the link to device
                newSystemConfig = configService.updateSystemImageServerDevices(newSystemConfig, null);

                // now save system config
                systemConfigCache.saveSystemConfigDevices(newSystemConfig);

            } catch (BaseException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ERROR in updating image server devices for system : ", e);
                }
                throw new MediaServerSettingsException("imageServerDeleteError");
            }

        });
    }

    /**
     * Saves the given {@link MediaServerBaseDTO} using the Undo service.
     *
     * @param baseDTO {@Link MediaServerBaseDTO} object
     * @throws DataStoreException in case of errors
     */
    private void saveBaseDTO(MediaServerBaseDTO baseDTO) throws DataStoreException {

        // Uses the same key as getPreviousImageServer. Every failure becomes a DataStoreException.
        final String objectName = "imageServer";
        try {
            this.undoService.saveObject(objectName, baseDTO, null, null);
        } catch (Exception ex) {
            LOG.error(UNDO_SERVICE_SAVE_ERROR_MSG, objectName, ex.getMessage(), ex);
            throw new DataStoreException("could not save previous image server object for undo");
        }

    }

    /**
     * Retrieves the system configurations and adds them to {@link IImageServer} object.
     *
     * @param imageServer {@link IImageServer} object
     * @throws BaseException in case of any error
     */
    private void addSystemConfigs(IImageServer imageServer) throws BaseException {
        // Ids without a system config are skipped.
        if (ObjectUtils.isEmpty(imageServer.getSystemIds())) {
            return;
        }

        for (String systemId : imageServer.getSystemIds()) {
            ISystemConfig systemConfig = this.systemConfigCache.getSystemById("1", systemId);
            if (systemConfig != null) {
                imageServer.addSystem(systemConfig);
            }
        }
    }

    /**
     * Sets the {@link IImageServerCommonService} instance.
     *
     * @param service {@link IImageServerCommonService} instance
     */
    @Autowired
    public void setService(IImageServerCommonService service) {
        this.service = service;
    }

    /**
     * Sets the value of {@link ImageServerConverter} object.
     *
     * @param converter {@link ImageServerConverter} object
     */
    @Autowired
    @Lazy
    public void setConverter(ImageServerConverter converter) {
        // @Lazy injects a proxy that resolves the bean on first use.
        this.converter = converter;
    }

    /**
     * Sets the value of {@link ImageServerValidator} object.
     *
     * @param validator {@link ImageServerValidator} object
     */
    @Autowired
    @Lazy
    public void setValidator(ImageServerValidator validator) {
        this.validator = validator;
    }

    /**
     * Sets the value of {@link IImageServerSettingsService} object.
     *
     * @param settingsService {@link IImageServerSettingsService} object
     */
    @Autowired
    @Lazy
    public void setSettingsService(IImageServerSettingsService settingsService) {
        this.settingsService = settingsService;
    }

    @Autowired
    public void setImageServersCache(IImageServerConfigurationCache imageServersCache) {
        this.imageServersCache = imageServersCache;
    }

    /** adds the system groups of the system to its system config
    *
    * @param systemId a valid systemId in system.
    * @throws BaseException in case of any errors
    */
    private void updateSystemGroupInSystem(String facilityId, final String systemId) throws BaseException {

        // lookup the related system config
        ISystemConfig newSystemConfig = systemConfigCache.getSystemById(facilityId, systemId);
        // look up the system groups for the systemId and add them to the system config
        List<ISystemGroup>  systemGroups = systemGroupCache.getSystemGroupBySystemId(systemId);
        // Groups are added to the config fetched from the system cache again here, not to the
        // updated copy held by the caller.
        if (!ObjectUtils.isEmpty(systemGroups)) {
            systemGroups.forEach(systemGroup ->  {
                newSystemConfig.getSystemGroups().add(systemGroup);
            });
        }
    }

    /**
     * Retrieve a list of media servers ("Image Servers" in the backend parlance) to export.
     * @param selectedIds the list of media servers to retrieve.
     */
    @Override
    public Set<ImageServerDTO> getExportMSList(List<String> selectedIds, String locale) {
        final Set<ImageServerDTO> imageServers = new HashSet<>();

        imageServersCache.getExportMSList(selectedIds)
        .forEach(imageServer -> {
            // null entries returned by the cache are skipped.
            if (imageServer != null) {
                imageServers.add(converter.convert(imageServer, locale));
            }
        });

        return imageServers;
    }

}
