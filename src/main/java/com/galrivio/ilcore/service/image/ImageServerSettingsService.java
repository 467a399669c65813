/*
 * Client of a media server's HTTP API. Every call builds a base URL from the server's IP, its
 * HTTPS or HTTP port and the "/2.0" prefix, then GETs or PUTs status, settings, ports or the
 * client list. The FTP client list is sent in full on each PUT. Both updateDevices methods
 * therefore read the server's current clients, drop the entries they manage, add their own and PUT
 * the merged list back. An unreachable server (ResourceAccessException) becomes
 * MediaServerNotFoundException.
 */
package com.galrivio.ilcore.service.image;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotUpdatedException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerSettingsException;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.convertor.ImageServerConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Talks to the media servers' HTTP API (paths under /2.0): GET status, GET settings, PUT settings/ports,
 * GET and PUT clients (the FTP clients, one per image-producing device).
 */
@Service
public class ImageServerSettingsService implements IImageServerSettingsService {

    private static final Logger LOG = LoggerFactory.getLogger(ImageServerSettingsService.class);

    /**
     * Prefix of every API path, appended after host and port.
     */
    private static final String API_PATH = "/2.0";

    /** i18n key: the media server cannot be reached. */
    private static final String NOT_FOUND = "mediaServerNotFound";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IImageServerConfigurationCache imageServersCache;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    private ImageServerConverter converter;

    @Override
    public boolean isRunning(ImageServerDTO imageServer) {
        try {
            // Only reaching the status path matters; the body is ignored and any
            // RestClientException counts as not running.
            restOperations.getForEntity(getBaseUrl(getHost(imageServer), isHttps(imageServer)) + "/status", String.class);
            return true;
        } catch (RestClientException e) {
            LOG.debug("Media server {} is not running: {}", imageServer.getName(), e.getMessage());
            return false;
        }
    }

    @Override
    public MediaServerSettingsDTO getConfiguration(ImageServerDTO imageServer) throws MediaServerNotFoundException {
        try {
            return restOperations.getForObject(getBaseUrl(getHost(imageServer), isHttps(imageServer)) + "/settings",
                    MediaServerSettingsDTO.class);
        } catch (ResourceAccessException e) {
            // Only an unreachable server is mapped; other RestClientExceptions pass through
            // unchanged.
            throw new MediaServerNotFoundException(NOT_FOUND, e);
        }
    }

    @Override
    public MediaServerSettingsDTO updatePorts(ImageServerDTO imageServer)
            throws MediaServerNotUpdatedException, MediaServerNotFoundException {
        // Only the four port lists are filled in this settings body; a null port collection stays
        // null in it.
        MediaServerSettingsDTO ports = new MediaServerSettingsDTO();
        ports.setFtpPorts(toList(imageServer.getFtpPorts()));
        ports.setFtpsPorts(toList(imageServer.getFtpsPorts()));
        ports.setSftpPorts(toList(imageServer.getSftpPorts()));
        ports.setUdsPorts(toList(imageServer.getUdsPorts()));
        String baseUrl = getBaseUrl(getHost(imageServer), isHttps(imageServer));
        try {
            restOperations.put(baseUrl + "/settings/ports", ports);
        } catch (ResourceAccessException e) {
            throw new MediaServerNotFoundException(NOT_FOUND, e);
        } catch (HttpStatusCodeException e) {
            LOG.warn("Media server {} refused the ports: {}", imageServer.getName(), e.getMessage());
            // The configuration is read again so the exception carries what the server holds now.
            // If that read finds the server unreachable, a MediaServerNotFoundException is thrown
            // instead.
            throw new MediaServerNotUpdatedException("mediaServerPortsNotUpdated",
                    Collections.singletonList("mediaServerPortsNotUpdated"), getConfiguration(imageServer));
        }
        // Read back after the PUT so the caller gets the server's own view of the ports.
        return getConfiguration(imageServer);
    }

    @Override
    public void updateDevices(String facilityId, ImageServerDTO imageServer) {
        // With no systems assigned there are no clients to manage, and the server is not
        // contacted.
        if (ObjectUtils.isEmpty(imageServer.getSystems())) {
            return;
        }
        try {
            List<ClientDTO> managed = new ArrayList<>();
            // Builds one client for each assigned device that has an FTP user id. Unknown systems,
            // systems without devices and devices without a user are skipped.
            imageServer.getSystems().forEach((systemId, deviceIds) -> {
                ISystemConfig systemConfig = getSystem(facilityId, systemId);
                if (systemConfig == null || systemConfig.getDevices() == null || deviceIds == null) {
                    return;
                }
                for (String deviceId : deviceIds) {
                    IDeviceConfig device = systemConfig.getDevices().get(deviceId);
                    if (device != null && !StringUtils.isEmpty(device.getFtpUserId())) {
                        managed.add(toClient(device.getDeviceName(), device.getIpAddress(), device.getFtpUserId(),
                                device.getFtpPassword()));
                    }
                }
            });
            String host = getHost(imageServer);
            List<ClientDTO> clients = new ArrayList<>(getDevicesFromServer(host, isHttps(imageServer)));
            // Merges by user name: server users a, b, c with managed b and d give a, c, then the
            // new b and d. Clients of other devices stay, and managed ones replace their old
            // entries.
            clients.removeIf(client -> managed.stream().anyMatch(m -> m.getUser().equals(client.getUser())));
            clients.addAll(managed);
            putClients(host, isHttps(imageServer), clients);
        } catch (RuntimeException e) {
            // Every runtime failure, including an unreachable server, is only logged here because
            // this runs on its own thread; the stack trace goes to trace level.
            LOG.error("Could not update the FTP clients of media server {}: {}", imageServer.getName(), e.getMessage());
            LOG.trace(e.getMessage(), e);
        }
    }

    /**
     * Does nothing when the system has no media server.
     *
     * @throws MediaServerSettingsException when the media server did not take the client
     */
    @Override
    public void updateDevices(ISystemConfig systemConfig, DeviceDTO device, String oldFtpUserId) throws BaseException {
        IImageServer server = imageServersCache.getImageServerBySystemId(systemConfig.getFacilityId(), systemConfig.getSystemId());
        // The system is not assigned to any media server, so there is nothing to change.
        if (server == null) {
            return;
        }
        // The cache entity is converted to a DTO so the same host and HTTPS helpers apply; the
        // locale is fixed.
        ImageServerDTO imageServer = converter.convert(server, "en_US");
        String host = getHost(imageServer);
        try {
            List<ClientDTO> clients = new ArrayList<>(getDevicesFromServer(host, isHttps(imageServer)));
            // Removes the entry under the old user and any entry already under the new one. With
            // old "cam1" and new "cam2", neither is left, so a renamed user leaves no stale client
            // and no duplicate.
            clients.removeIf(client -> (oldFtpUserId != null && oldFtpUserId.equals(client.getUser()))
                    || (device.getFtpUserId() != null && device.getFtpUserId().equals(client.getUser())));
            // A device whose FTP user was cleared only loses its client.
            if (!StringUtils.isEmpty(device.getFtpUserId())) {
                clients.add(toClient(device.getDeviceName(), device.getIpAddress(), device.getFtpUserId(), device.getFtpPassword()));
            }
            putClients(host, isHttps(imageServer), clients);
        } catch (RestClientException e) {
            LOG.error("Could not update the FTP client of device {} on media server {}: {}", device.getDeviceName(),
                    imageServer.getName(), e.getMessage());
            throw new MediaServerSettingsException("imageServerDevicesSaveError", e);
        }
    }

    @Override
    public void undoFtpClients(ImageServerDTO imageServer, Map<String, Set<String>> systems, List<ClientDTO> previousFtpClients) {
        try {
            // Sends the saved list as it is, in place of the server's current clients.
            putClients(getHost(imageServer), isHttps(imageServer), previousFtpClients);
        } catch (RestClientException e) {
            LOG.error("Could not restore the FTP clients of media server {}: {}", imageServer.getName(), e.getMessage());
            throw new MediaServerSettingsException("imageServerDevicesSaveError", e);
        }
    }

    /**
     * @throws MediaServerNotFoundException when the server cannot be reached
     */
    @Override
    public List<ClientDTO> getDevicesFromServer(String host, boolean https) {
        try {
            ClientDTO[] clients = restOperations.getForObject(getBaseUrl(host, https) + "/clients", ClientDTO[].class);
            // A null body gives an empty list, and both results can be changed, as the callers add
            // and remove entries.
            return clients == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(clients));
        } catch (ResourceAccessException e) {
            throw new MediaServerNotFoundException(NOT_FOUND, e);
        }
    }

    @Override
    public String getHost(ImageServerDTO imageServer) {
        // IP "srv" with HTTPS enabled and HTTPS port "8443" gives "srv:8443"; with HTTPS off, the
        // HTTP port is used.
        String port = isHttps(imageServer) ? imageServer.getHttpsPort() : imageServer.getHttpPort();
        return imageServer.getIp() + ":" + port;
    }

    private void putClients(String host, boolean https, List<ClientDTO> clients) {
        // A null list is sent as an empty list body.
        restOperations.put(getBaseUrl(host, https) + "/clients", clients == null ? new ArrayList<>() : clients);
    }

    private ISystemConfig getSystem(String facilityId, String systemId) {
        try {
            // Any failure to find the system is logged and turned into null, so that system's
            // devices are skipped instead of stopping the whole update.
            return systemConfigCache.getSystemById(facilityId, systemId);
        } catch (Exception e) {
            LOG.warn("System {} of facility {} not found: {}", systemId, facilityId, e.getMessage());
            return null;
        }
    }

    private static boolean isHttps(ImageServerDTO imageServer) {
        // A null flag counts as HTTP.
        return Boolean.TRUE.equals(imageServer.isHttpsEnabled());
    }

    private static String getBaseUrl(String host, boolean https) {
        return (https ? "https://" : "http://") + host + API_PATH;
    }

    private static List<String> toList(Collection<String> ports) {
        // Copies the ports into a list; null stays null.
        return ports == null ? null : new ArrayList<>(ports);
    }

    private static ClientDTO toClient(String name, String ip, String user, String password) {
        ClientDTO client = new ClientDTO();
        client.setName(name);
        client.setIp(ip);
        client.setUser(user);
        client.setPassword(password);
        return client;
    }
}
