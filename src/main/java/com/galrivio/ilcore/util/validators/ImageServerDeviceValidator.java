/*
 * Two checks of a device's FTP credentials. isDeviceValid answers yes or no for a stored device
 * config and accepts null, while validateDevice throws for a device DTO about to be stored.
 */
package com.galrivio.ilcore.util.validators;

import com.galrivio.ap.components.mediaserver.exception.MediaServerValidationException;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Checks the devices that deliver images to an image server: they log in to it over FTP, so the
 * FTP user id and password must both be set.
 */
@Component
public class ImageServerDeviceValidator {

    /**
     * @param device a configured device
     * @return whether the device has both an FTP user id and an FTP password
     */
    public boolean isDeviceValid(IDeviceConfig device) {
        // isEmpty rejects only null and "", so credentials made of spaces count as set; a null
        // device is invalid.
        return device != null && !StringUtils.isEmpty(device.getFtpUserId())
                && !StringUtils.isEmpty(device.getFtpPassword());
    }

    /**
     * @param device a device about to be stored as an image server device
     * @throws MediaServerValidationException "errorDeviceNotConfigured" with the device name when
     *             the FTP user id or password is missing
     */
    public void validateDevice(DeviceDTO device) {
        // There is no null check on the device, so a null DTO gives a NullPointerException. The
        // exception carries the message key, the "image-servers" category and the device name as
        // its argument.
        if (StringUtils.isEmpty(device.getFtpUserId()) || StringUtils.isEmpty(device.getFtpPassword())) {
            throw new MediaServerValidationException("errorDeviceNotConfigured", "image-servers",
                    new Object[] { device.getDeviceName() });
        }
    }
}
