/*
 * Builds image server DTOs from stored image servers and completes them with the settings an image
 * server reports. convert copies the stored fields and builds a map of system id to the ids of
 * that system's image-sending devices. merge overwrites only the DTO fields the report supplies,
 * so the stored values from convert remain wherever the report is silent.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Converts stored image servers to DTOs and merges in the settings an image server reports.
 */
@Component
public class ImageServerConverter {

    /**
     * @param imageServer the stored image server
     * @param locale the locale (the DTO has no localized texts)
     * @return the DTO with its systems (system id -> ids of the devices sending images), or null
     */
    public ImageServerDTO convert(IImageServer imageServer, String locale) {
        if (imageServer == null) {
            return null;
        }
        ImageServerDTO dto = new ImageServerDTO();
        dto.setId(imageServer.getImageServerId());
        dto.setName(imageServer.getName());
        dto.setIp(imageServer.getIp());
        dto.setHttpPort(imageServer.getHttpPort());
        dto.setHttpsPort(imageServer.getHttpsPort());
        dto.setHttpsEnabled(imageServer.isHttpsEnabled());
        dto.setStatus(imageServer.getStatus());
        dto.setVersion(imageServer.getVersion());
        dto.setPathFullsize(imageServer.getPathFullsize());
        dto.setPathThumbnail(imageServer.getPathThumbnail());
        // Systems are keyed by system id, so two systems with the same id keep the device set of
        // the last one.
        Map<String, Set<String>> systems = new HashMap<>();
        if (imageServer.getSystems() != null) {
            for (ISystemConfig system : imageServer.getSystems()) {
                Set<String> deviceIds = new LinkedHashSet<>();
                if (system.getImageServerDevices() != null) {
                    for (IDeviceConfig device : system.getImageServerDevices()) {
                        // Device ids keep the order of getImageServerDevices, and duplicates
                        // collapse.
                        deviceIds.add(device.getDeviceId());
                    }
                }
                systems.put(system.getSystemId(), deviceIds);
            }
        }
        // The bare system ids are used only when no linked system objects produced an entry; each
        // then maps to an empty device set.
        if (systems.isEmpty() && imageServer.getSystemIds() != null) {
            imageServer.getSystemIds().forEach(systemId -> systems.put(systemId, new LinkedHashSet<>()));
        }
        dto.setSystems(systems);
        return dto;
    }

    /**
     * Takes over what the image server reports about itself: version, ports, storage, profiles
     * and, when set, the image paths.
     *
     * @param dto the DTO to complete
     * @param settings the settings reported by the image server
     */
    public void merge(ImageServerDTO dto, MediaServerSettingsDTO settings) {
        // If either argument is null, the DTO stays unchanged.
        if (dto == null || settings == null) {
            return;
        }
        // Each field is overwritten only by a non-empty reported value, so an unset part of the
        // report keeps what convert put there.
        if (!StringUtils.isEmpty(settings.getVersion())) {
            dto.setVersion(settings.getVersion());
        }
        // ports are reported as comma separated text, e.g. "21,990"
        if (settings.getFtp() != null && !StringUtils.isEmpty(settings.getFtp().getPorts())) {
            // Each protocol's port text replaces that protocol's whole port set rather than adding
            // to it.
            dto.setFtpPorts(toSet(settings.getFtp().getPorts()));
        }
        if (settings.getFtps() != null && !StringUtils.isEmpty(settings.getFtps().getPorts())) {
            dto.setFtpsPorts(toSet(settings.getFtps().getPorts()));
        }
        if (settings.getSftp() != null && !StringUtils.isEmpty(settings.getSftp().getPorts())) {
            dto.setSftpPorts(toSet(settings.getSftp().getPorts()));
        }
        if (settings.getUds() != null && !StringUtils.isEmpty(settings.getUds().getPorts())) {
            dto.setUdsPorts(toSet(settings.getUds().getPorts()));
        }
        // Storage and profiles are taken over as whole objects, not merged field by field.
        if (settings.getStorage() != null) {
            dto.setStorage(settings.getStorage());
        }
        if (settings.getProfiles() != null) {
            dto.setProfiles(settings.getProfiles());
        }
        // The image paths are replaced only when the report gives a non-empty path; otherwise the
        // stored paths stay.
        if (settings.getFull() != null && !StringUtils.isEmpty(settings.getFull().getPath())) {
            dto.setPathFullsize(settings.getFull().getPath());
        }
        if (settings.getThumb() != null && !StringUtils.isEmpty(settings.getThumb().getPath())) {
            dto.setPathThumbnail(settings.getThumb().getPath());
        }
    }

    private static Set<String> toSet(String ports) {
        // Splits on commas, trims each part and drops empty parts, keeping first-seen order
        // without duplicates: " 21, 990,,21" gives [21, 990].
        return Arrays.stream(ports.split(",")).map(String::trim).filter(port -> !port.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
