/*
 * Carries one error code translation of a device type. The javax.validation annotations limit the
 * code to 1 to 45 letters, digits, underscores or hyphens, and the text to at most 280 characters.
 * They take effect only where the object is validated.
 */
package com.galrivio.il.commons.model.global.config;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * Translation of one error code of a device type into one locale. The error code and the text are
 * checked when the translation is added or updated.
 */
public class DeviceTypeErrorTranslationDTO {

    private Integer id;
    /**
     * Held as a String here, although DeviceTypeDTOV2 and DeviceTypeCloneDTO hold type ids as
     * Integer.
     */
    private String deviceTypeId;
    @NotBlank(message = "Error Code is Mandorty.")
    @Size(max = 45, message = "Error Code must not exceed 45 character.")
    @Pattern(regexp = "^[A-Za-z0-9_-]+$", message = "Error Code must be alphanumeric and may contain only underscore & hyphen (no spaces or other special characters).")
    private String errorCode;
    /**
     * Only presence and length are checked, so the text may contain any characters, including
     * spaces.
     */
    @NotBlank(message = "Translation message is Mandorty")
    @Size(max = 280, message = "Translation message must not exceed 280 character")
    private String translation;
    /** e.g. en_US */
    private String locale;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
