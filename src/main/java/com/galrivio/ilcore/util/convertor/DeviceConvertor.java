/*
 * Builds device transfer objects for the service and UI layers. convert(IDeviceConfig, ...) copies
 * a configured device into a DeviceDTO, formatting dates through the inherited convertor utility,
 * adding barcode statistics when licensed and decrypting the FTP password only for callers holding
 * configuration rights. The DeviceDTO overloads map to DeviceUIDTO with the inherited model mapper
 * and attach the matching DeviceTypeDTO. Three static maps keyed by the same twelve attribute
 * codes let extractAttributes and mapDeviceTypeToDeviceTypeDTO walk the boolean capabilities in a
 * loop rather than one getter at a time.
 */
package com.galrivio.ilcore.util.convertor;

import com.jcabi.aspects.Loggable;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IDeviceType;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.util.CommonConstants;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class DeviceConvertor extends BaseConfigDtoConvertor {
    /**
     * Decryption service
     */
    @Autowired
    private IDecryptionService decryptionService;
    static final Logger LOG = LoggerFactory.getLogger(DeviceConvertor.class);

    /**
     * Maps each attribute code to the DTO's Boolean getter; extractAttributes iterates this map,
     * so a code added here appears in its output. Map.ofEntries rejects duplicate keys when the
     * class loads.
     */
    public static final Map<String, Function<DeviceTypeDTO, Boolean>> DEVICE_TYPE_DTO_GETTERS = Map.ofEntries(
            Map.entry("reads_barcode", DeviceTypeDTO::getReadsBarcode),
            Map.entry("captures_images", DeviceTypeDTO::getCapturesImages),
            Map.entry("matrix_images", DeviceTypeDTO::getMatrixImages),
            Map.entry("generates_overlay", DeviceTypeDTO::getGeneratesOverlay),
            Map.entry("generates_ply", DeviceTypeDTO::getGeneratesPly),
            Map.entry("generates_media", DeviceTypeDTO::getGeneratesMedia),
            Map.entry("samba_protocol", DeviceTypeDTO::getSambaProtocol),
            Map.entry("controller", DeviceTypeDTO::getController),
            Map.entry("generates_videos", DeviceTypeDTO::getGeneratesVideos),
            Map.entry("generates_live_stream", DeviceTypeDTO::getGeneratesLiveStream),
            Map.entry("generates_point_cloud", DeviceTypeDTO::getGeneratesPointCloud),
            Map.entry("generates_metadata", DeviceTypeDTO::getGeneratesMetadata));

    /**
     * Must hold every key of DEVICE_TYPE_GETTERS: mapDeviceTypeToDeviceTypeDTO looks each getter
     * key up here and calls accept on the result, so a missing key throws NullPointerException.
     */
    private static final Map<String, BiConsumer<DeviceTypeDTO, Boolean>> DEVICE_TYPE_DTO_SETTERS = Map.ofEntries(
            Map.entry("reads_barcode", DeviceTypeDTO::setReadsBarcode),
            Map.entry("captures_images", DeviceTypeDTO::setCapturesImages),
            Map.entry("matrix_images", DeviceTypeDTO::setMatrixImages),
            Map.entry("generates_overlay", DeviceTypeDTO::setGeneratesOverlay),
            Map.entry("generates_ply", DeviceTypeDTO::setGeneratesPly),
            Map.entry("generates_media", DeviceTypeDTO::setGeneratesMedia),
            Map.entry("samba_protocol", DeviceTypeDTO::setSambaProtocol),
            Map.entry("controller", DeviceTypeDTO::setController),
            Map.entry("generates_videos", DeviceTypeDTO::setGeneratesVideos),
            Map.entry("generates_live_stream", DeviceTypeDTO::setGeneratesLiveStream),
            Map.entry("generates_point_cloud", DeviceTypeDTO::setGeneratesPointCloud),
            Map.entry("generates_metadata", DeviceTypeDTO::setGeneratesMetadata));

    /**
     * Entity getters keyed by the same codes as the DTO maps. Map.ofEntries gives no fixed
     * iteration order, which does not matter here because each entry is copied independently.
     */
    private static final Map<String, Function<DeviceType, Boolean>> DEVICE_TYPE_GETTERS = Map.ofEntries(
            Map.entry("reads_barcode", DeviceType::getReadsBarcode),
            Map.entry("captures_images", DeviceType::getCapturesImages),
            Map.entry("matrix_images", DeviceType::getMatrixImages),
            Map.entry("generates_overlay", DeviceType::getGeneratesOverlay),
            Map.entry("generates_ply", DeviceType::getGeneratesPly),
            Map.entry("generates_media", DeviceType::getGeneratesMedia),
            Map.entry("samba_protocol", DeviceType::getSambaProtocol),
            Map.entry("controller", DeviceType::getController),
            Map.entry("generates_videos", DeviceType::getGeneratesVideos),
            Map.entry("generates_live_stream", DeviceType::getGeneratesLiveStream),
            Map.entry("generates_point_cloud", DeviceType::getGeneratesPointCloud),
            Map.entry("generates_metadata", DeviceType::getGeneratesMetadata));

    /**
     * Convert {@link IDeviceConfig} to {@link DeviceDTO}
     * 
     * @param device
     *            input
     * @param system
     *            current system config
     * @param decryptCredentials
     *            flag for decrypting credentials
     * 
     * @return {@link DeviceDTO}
     */
    @Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
    public DeviceDTO convert(final IDeviceConfig device, final ISystemConfig system, final boolean decryptCredentials, final String locale) {
        // A null device gives null, so callers must handle a missing result.
        if (device == null) {
            return null;
        }
        final DeviceDTO result = new DeviceDTO();
        result.setDeviceId(device.getDeviceId());
        result.setDeviceName(device.getDeviceName());
        result.setDeviceType(CommonConstants.getDeviceType(device.getDeviceType()));
        result.setTemplateName(CommonConstants.getDeviceType(device.getDeviceTemplateName()));
        result.setNoreadThreshold(device.getNoReadThreshold());
        // Decryption is only attempted when the flag is set, and even then decryptPassword returns
        // the stored value unchanged if the current user lacks the needed authority.
        result.setFtpPassword(decryptCredentials ? decryptPassword(device.getFtpPassword()) : device.getFtpPassword());
        result.setFtpUserId(device.getFtpUserId());
        result.setIpAddress(device.getIpAddress());
        if (device.getDateAdded() != null) {
            // Passes true for formatCurrentDateToToday and false for includeSeconds, so both date
            // labels leave out seconds.
            result.setDateAdded(getConvertorUtility().createDateDTO(device.getDateAdded(), true, false, locale));
        }
        if (device.getLastModified() != null) {
            result.setLastModified(getConvertorUtility().createDateDTO(device.getLastModified(), true, false, locale));
        }
        // Statistics are only attached when the license has the BARCODE feature; otherwise the
        // statistics field is left unset.
        if (device.getAssignedStatistics() != null && getLicenseService().hasFeature("BARCODE")) {
            result.setStatistics(this.convertBarcodeStatistics(device.getAssignedStatistics(), system, locale));
        }

        // The entity keeps the device number as text. A non-numeric value such as "A1" throws
        // NumberFormatException, which is caught so the rest of the DTO is still returned with the
        // device number unset.
        try {
            result.setDeviceNumber(Integer.parseInt(device.getDeviceNumber()));
        } catch (final NumberFormatException e) {
            // can happen so just put a warn message
            if (LOG.isWarnEnabled()) {
                // Logs the whole device through its toString, since the bad number alone does not
                // identify which device it came from.
                LOG.warn("Invalid device number - {}", device);
            }
        }
        return result;
    }

    /**
     * Helper method to decrypt device password. Only to be done if user has rights to modify configuration
     * 
     * @param password
     *            input
     * @return decrypted if applicable
     */
    final String decryptPassword(final String password) {
        // only decrypt if user is authenticated with a valid role
        if (!StringUtils.isEmpty(password) && SecurityContextHolder.getContext() != null && SecurityContextHolder.getContext().getAuthentication() != null) {
            // Reached only for a non-empty password with an authenticated context; a null or empty
            // password, or no authentication, falls through and is returned unchanged.
            final Collection<? extends GrantedAuthority> authorities = SecurityContextHolder.getContext().getAuthentication().getAuthorities();
            // Either MODIFY_CONFIGURATION or FULL_ACCESS unlocks decryption, compared ignoring
            // case, so an authority named "full_access" also matches.
            if (authorities.stream().anyMatch(
                    auth -> auth.getAuthority().equalsIgnoreCase("MODIFY_CONFIGURATION") || auth.getAuthority().equalsIgnoreCase("FULL_ACCESS"))) {
                return decryptionService.decryptTextUsingPlatformKeys(password);
            }
        }
        return password;
    }

    /**
     * Convert {@link DeviceDTO}'s to {@link DeviceUIDTO}'s
     * 
     * @param devices
     *            to convert from
     * @param types
     *            collection of types which should be considered for conversion
     * @return converted entries
     */
    public Set<DeviceUIDTO> convert(Set<DeviceDTO> devices, Collection<DeviceTypeDTO> types) {
        // Results are collected into a Set, so UI DTOs that are equal by equals collapse into one
        // entry; a null devices set throws NullPointerException.
        return devices.stream().map(d -> convert(d, types)).collect(Collectors.toSet());
    }

    /**
     * Convert {@link DeviceDTO} to {@link DeviceUIDTO}
     * 
     * @param device
     *            to convert from
     * @param types
     *            collection of types which should be considered for conversion
     * @return {@link DeviceDTO} to {@link DeviceUIDTO} converted
     */
    public DeviceUIDTO convert(DeviceDTO device, Collection<DeviceTypeDTO> types) {
        // Whatever device type the mapper copies is replaced below whenever a non-empty types
        // collection is supplied; with null or empty types the mapped value stays.
        DeviceUIDTO result = getModelMapper().map(device, DeviceUIDTO.class);
        // this one needs special handling
        if (result != null && types != null && !types.isEmpty()) {
            // The first type whose name equals the device's type string wins. If none matches, a
            // placeholder of that name with its basic capability flags set to false is used
            // instead.
            result.setDeviceType(types.stream().filter(t -> t.getName().equals(device.getDeviceType())).findFirst()
                    .orElseGet(() -> createEmptyDeviceTypeDTO(device.getDeviceType())));
        }
        return result;
    }

    /**
     * Only four of the twelve flags are set to false; the rest keep whatever a new DeviceTypeDTO
     * holds.
     */
    private DeviceTypeDTO createEmptyDeviceTypeDTO(String name) {
        DeviceTypeDTO result = new DeviceTypeDTO();
        result.setName(name);
        result.setReadsBarcode(false);
        result.setMatrixImages(false);
        result.setCapturesImages(false);
        result.setGeneratesOverlay(false);
        return result;
    }

    /**
     * Extracts all attribute names that are set to true from a DeviceTypeDTO.
     */
    public Set<String> extractAttributes(DeviceTypeDTO dto) {
        // Only getters that return TRUE add their code; null and false are both left out. For
        // example, with readsBarcode true and controller null, the result is {"reads_barcode"}.
        Set<String> attributes = new HashSet<>();
        DEVICE_TYPE_DTO_GETTERS.forEach((code, getter) -> {
            if (Boolean.TRUE.equals(getter.apply(dto))) {
                attributes.add(code);
            }
        });
        return attributes;
    }

    /**
     * Maps all boolean attribute values from an IDeviceType to a DeviceTypeDTO.
     *
     * @param deviceType the source device type entity
     * @param dto        the target DTO to populate
     */
    public void mapDeviceTypeToDeviceTypeDTO(IDeviceType deviceType, DeviceTypeDTO dto) {
        DEVICE_TYPE_GETTERS.forEach((key, getter) -> {
            // Casts to the concrete DeviceType, so an IDeviceType of any other implementation
            // throws ClassCastException. Null values are copied to the DTO as null.
            Boolean value = getter.apply((DeviceType) deviceType);
            DEVICE_TYPE_DTO_SETTERS.get(key).accept(dto, value);
        });
    }
}
