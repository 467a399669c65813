/*
 * Turns barcode data into display DTOs: a type labelled from the translations, and a list of
 * reading devices completed with name and id from the system's device map. Device numbers come
 * from the delivered device DTOs or, when none were delivered, from the decoded read list. Both
 * paths end in fillFromSystem.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.as.models.common.v1.BarcodeTypeDTO;
import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Builds the barcode parts of the object views: the barcode type with its translated label and
 * the devices that read a barcode, named after the system's devices.
 */
@Component
public class BarcodeDataConverter {

    private static final Logger LOG = LoggerFactory.getLogger(BarcodeDataConverter.class);

    /**
     * @param typeCode the barcode type code, e.g. "EAN13"
     * @param barcodeTranslations type code -> label of the facility
     * @return the type, labelled with its translation or else its code
     */
    public BarcodeTypeDTO generateBarcodeType(String typeCode, Map<String, String> barcodeTranslations) {
        BarcodeTypeDTO type = new BarcodeTypeDTO();
        type.setCode(typeCode);
        String label = barcodeTranslations == null || typeCode == null ? null : barcodeTranslations.get(typeCode);
        // The label falls back to the code when there is no map, no code, or no or an empty
        // translation; for example, "EAN13" with no entry is labelled "EAN13". A null code gives a
        // null label.
        type.setLabel(StringUtils.isEmpty(label) ? typeCode : label);
        return type;
    }

    /**
     * @param readList the device numbers that read the barcode, e.g. "1,3"
     * @param deviceMap the system's devices by device number
     * @return one device per number of the read list, named after the system's device when known
     */
    public List<DisplayDeviceDTO> generateDevicesDTO(String readList, Map<Integer, DeviceUIDTO> deviceMap) {
        List<DisplayDeviceDTO> devices = new ArrayList<>();
        for (String entry : CommonUtils.decodeReadList(readList)) {
            Integer deviceNumber;
            try {
                // Each entry from decodeReadList must parse as an integer; entries that do not are
                // skipped with a debug log instead of failing the whole list.
                deviceNumber = Integer.valueOf(entry);
            } catch (NumberFormatException e) {
                LOG.debug("Read list entry {} is not a device number", entry);
                continue;
            }
            DisplayDeviceDTO device = new DisplayDeviceDTO();
            device.setDeviceNumber(deviceNumber);
            // Devices not found in the map keep only their number, with name and id unset.
            fillFromSystem(device, deviceMap);
            devices.add(device);
        }
        return devices;
    }

    /**
     * @param devices the devices delivered with the barcode, may be empty
     * @param readList the read list, used when no devices were delivered
     * @param deviceMap the system's devices by device number
     * @return the devices, named after the system's devices when known
     */
    public List<DisplayDeviceDTO> generateDevicesDTO(List<DisplayDeviceDTO> devices, String readList,
            Map<Integer, DeviceUIDTO> deviceMap) {
        // An empty delivered list falls back to the read list, so the two sources are never
        // combined.
        if (devices == null || devices.isEmpty()) {
            return generateDevicesDTO(readList, deviceMap);
        }
        List<DisplayDeviceDTO> result = new ArrayList<>(devices.size());
        for (DisplayDeviceDTO device : devices) {
            if (device != null) {
                // The delivered DTOs are updated in place and the same objects are returned, so
                // the caller's list elements change as well. Null entries are dropped.
                fillFromSystem(device, deviceMap);
                result.add(device);
            }
        }
        return result;
    }

    private static void fillFromSystem(DisplayDeviceDTO device, Map<Integer, DeviceUIDTO> deviceMap) {
        // A null map or a null device number means no lookup. Known devices get their name and id
        // overwritten from the system, even if the DTO already had values.
        DeviceUIDTO systemDevice = deviceMap == null || device.getDeviceNumber() == null ? null
                : deviceMap.get(device.getDeviceNumber());
        if (systemDevice != null) {
            device.setDeviceName(systemDevice.getDeviceName());
            device.setDeviceId(systemDevice.getDeviceId());
        }
    }
}
