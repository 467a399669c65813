/*
 * Extends the device type fields with its error translations, so one import entry carries both.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.List;

/**
 * A device type as held in a configuration import, with its error translations.
 */
public class DeviceTypeConfigImportDTO extends DeviceTypeDTO {

    /**
     * Null when none are given. The list is stored and returned as the same reference.
     */
    private List<DeviceTypeErrorTranslationDTO> errorTranslations;

    public List<DeviceTypeErrorTranslationDTO> getErrorTranslations() {
        return errorTranslations;
    }

    public void setErrorTranslations(List<DeviceTypeErrorTranslationDTO> errorTranslations) {
        this.errorTranslations = errorTranslations;
    }
}
