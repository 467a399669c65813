package com.galrivio.ilcore.service;

import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidAttributeValueException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.GuestSettingDTO;
import com.galrivio.il.commons.model.global.SettingCategoryDTO;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.management.InvalidAttributeValueException;

/**
 * Most methods declare BaseException, but the guest and idle-timeout methods also declare
 * javax.management and login-module exceptions. getObjectShape and getMaxShiftDuration declare
 * IOException or ParameterValidationException instead.
 */
public interface ISoftwareSettingsService {
    /**
     * Initialize on Startup
     */
    void init();

    List<SettingCategoryDTO> getSoftwareSettings(String facilityId, String locale) throws BaseException;
    void updateSoftwareSetting(String facilityId, String categoryCode, String settingCode, String value) throws BaseException;
    String getPropertyFromLogFile(String fileName, String categoryCode, String settingCode) throws IOException;

    Map<String, String> getObjectShape() throws IOException;
    Map<String, Integer> getMaxShiftDuration() throws ParameterValidationException;

    void undoSoftwareSetting(String facilityId, String categoryCode, String settingCode) throws BaseException;

    /**
     * This pairs with undoSoftwareSetting, which takes the same facility id, category code and
     * setting code.
     */
    void savePreviousSetting(String facilityId, String categoryCode, String settingCode) throws BaseException;

    List<GuestSettingDTO> getGuestUserSettings() throws InvalidAttributeValueException, BaseException;

    /**
     * The guest settings arrive as a raw string, and the method can also throw the login
     * module's data integrity exception.
     */
    void editGustUserSettings(String guestSettingsData) throws InvalidAttributeValueException, BaseException, ApLoginDataIntegrityViolationException;

    void editIdleTimeout(String idleTimeout) throws InvalidAttributeValueException, ApLoginInvalidAttributeValueException;

    UnitAndTimeConfig getUatConfig();


    void deleteOldInfluxData();
}
