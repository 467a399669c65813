package com.galrivio.ilcore.util;

import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Helpers for object data exports.
 */
@Component
public class ObjectDataUtil {

    private static final String IMAGE_NAME_PATTERN = "%s_%s_%08d";
    private static final String IMAGE_NAME_FORMAT_MILLISEC = "yyyyMMdd_HHmmssSSS";
    private static final String IMAGE_NAME_FORMAT_SEC = "yyyyMMdd_HHmmss";

    /**
     * Gives the image file name of an object: the stored name if there is one, else
     * "system_yyyyMMdd_HHmmss[SSS]_index" built like the activity table does.
     *
     * @param fileName the stored file name, may be blank
     * @param scanTime the image scan time
     * @param objectIndex the object index
     * @param system the system of the object
     * @return the file name, or an empty string without a stored name and scan time
     */
    public String getFileNameString(String fileName, Date scanTime, Integer objectIndex, SystemConfigUIDTO system) {
        if (StringUtils.isNotBlank(fileName)) {
            return fileName;
        }
        if (scanTime == null || system == null) {
            return StringUtils.EMPTY;
        }
        SimpleDateFormat formatter;
        if (system.getFileNameMilliSecondRequired() != null && system.getFileNameMilliSecondRequired()) {
            formatter = new SimpleDateFormat(IMAGE_NAME_FORMAT_MILLISEC, Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat(IMAGE_NAME_FORMAT_SEC, Locale.getDefault());
        }
        return String.format(IMAGE_NAME_PATTERN, system.getSystemName(), formatter.format(scanTime), objectIndex);
    }
}
