package com.galrivio.ilcore.service.image;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotUpdatedException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and changes the settings of a media (image) server over its HTTP API: status, configuration,
 * ports and the FTP clients (one per image-producing device).
 */
public interface IImageServerSettingsService {

    /**
     * Tells whether the media server answers on its status path.
     *
     * @param imageServer the media server
     * @return true when it answered
     */
    boolean isRunning(ImageServerDTO imageServer);

    /**
     * Reads the configuration of the media server.
     *
     * @param imageServer the media server
     * @return the configuration, or null when the server has none
     * @throws MediaServerNotFoundException when the server cannot be reached
     */
    MediaServerSettingsDTO getConfiguration(ImageServerDTO imageServer) throws MediaServerNotFoundException;

    /**
     * Sends the FTP, FTPS, SFTP and UDS ports of the DTO to the media server.
     *
     * @param imageServer the media server with the ports to set
     * @return the configuration the server holds afterwards
     * @throws MediaServerNotUpdatedException when the server refused the ports
     * @throws MediaServerNotFoundException   when the server cannot be reached
     */
    MediaServerSettingsDTO updatePorts(ImageServerDTO imageServer)
            throws MediaServerNotUpdatedException, MediaServerNotFoundException;

    /**
     * Sets the FTP clients of the devices assigned to the media server; clients of other devices stay.
     * Failures are logged (this runs on its own thread).
     *
     * @param facilityId  the facility id
     * @param imageServer the media server with its systems and device ids
     */
    void updateDevices(String facilityId, ImageServerDTO imageServer);

    /**
     * Replaces the FTP client of one changed device on the media server of its system.
     *
     * @param systemConfig the system of the device
     * @param device       the device as changed
     * @param oldFtpUserId the FTP user id the device had before, may be null
     */
    void updateDevices(ISystemConfig systemConfig, DeviceDTO device, String oldFtpUserId) throws BaseException;

    /**
     * Puts back the FTP clients the media server had before an image server was added.
     *
     * @param imageServer        the media server
     * @param systems            the systems (and device ids) that were added
     * @param previousFtpClients the FTP clients before
     */
    void undoFtpClients(ImageServerDTO imageServer, Map<String, Set<String>> systems, List<ClientDTO> previousFtpClients);

    /**
     * Reads the FTP clients of a media server.
     *
     * @param host  host and port of the media server
     * @param https whether to use HTTPS
     * @return the FTP clients
     */
    List<ClientDTO> getDevicesFromServer(String host, boolean https);

    /**
     * Gives "ip:port" of the media server, with the HTTPS port when HTTPS is enabled.
     *
     * @param imageServer the media server
     * @return host and port
     */
    String getHost(ImageServerDTO imageServer);
}
