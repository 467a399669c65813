/*
 * Looks up a localized error text by error id and puts the name of the device whose number matches
 * the event's device number in front of it. Both helpers are static and stateless. Every missing
 * input leads to null, so callers fall back to their own text.
 */
package com.galrivio.ilcore.util;

import com.galrivio.il.commons.dao.entity.IShiftLevelHealthEvents;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds health event texts from the localized "system-status" messages.
 */
public final class HealthEventUtil {

    private HealthEventUtil() {
    }

    /**
     * Gives the localized description of an error: the message whose key is the error id, led by
     * the name of the device that raised it, like the device type translations ("Scanner 1,
     * text"). Without a message for the error id the result is null, so the caller keeps the
     * description delivered with the event.
     *
     * @param errorId the error id of the event
     * @param systemConfig the system of the event, may be null
     * @param event the event
     * @param messages the localized "system-status" messages
     * @return the description, or null
     */
    public static String getErrorDescriptoin(String errorId, ISystemConfig systemConfig, IShiftLevelHealthEvents event,
            Map<String, String> messages) {
        if (StringUtils.isEmpty(errorId) || messages == null) {
            return null;
        }
        String message = messages.get(errorId);
        // An empty message counts as missing, so the caller's description is kept rather than
        // replaced by blank text.
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        String deviceName = getDeviceName(systemConfig, event);
        // Example: device number "3" named "Scanner 1" and message "Jam" give "Scanner 1, Jam";
        // with no matching device only "Jam" is returned.
        return StringUtils.isEmpty(deviceName) ? message : deviceName + ", " + message;
    }

    private static String getDeviceName(ISystemConfig systemConfig, IShiftLevelHealthEvents event) {
        if (systemConfig == null || event == null || systemConfig.getDevices() == null
                || StringUtils.isEmpty(event.getDeviceNumber())) {
            return null;
        }
        // Devices are scanned one by one and compared by device number as text; the first match
        // wins if two devices share a number.
        for (IDeviceConfig device : systemConfig.getDevices().values()) {
            if (event.getDeviceNumber().equals(device.getDeviceNumber())) {
                return device.getDeviceName();
            }
        }
        return null;
    }
}
