/*
 * Declares checks on system configuration data: uniqueness checks on collections of conditions,
 * statistics, devices, device groups and UDFs that report a clash through
 * ResourceAlreadyExistException, and validators for settings, groups, name, label and the whole
 * config. Every method returns void, so a failed check can only surface as a thrown exception. The
 * two isJsonFile overloads take either a system name or an uploaded multipart file, together with
 * a file name.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceAlreadyExistException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.as.models.enterprise.v2.ConditionDTOV2;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.model.global.config.BaseSystemConfigDTO;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceGroupDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.UdfDTO;

import java.util.Collection;

import org.springframework.web.multipart.MultipartFile;

public interface ISystemConfigUtil {
    void checkUniquenessOfNameInCondition(Collection<ConditionDTOV2> conditions) throws ResourceAlreadyExistException;

    void checkUniquenessOfNameInStats(Collection<StatisticDTO> statistics) throws ResourceAlreadyExistException;

    /**
     * Uniqueness for devices is declared on their number, not their name as for the other
     * collections.
     */
    void checkUniquenessOfNumberInDevice(Collection<DeviceDTO> devices) throws ResourceAlreadyExistException;

    void checkUniquenessOfNameInDeviceGroups(Collection<DeviceGroupDTO> deviceGroups) throws ResourceAlreadyExistException;

    void checkUniquenessOfNameInUdf(Collection<UdfDTO> udfs) throws ResourceAlreadyExistException;

    void validateSystemSettings(BaseSystemConfigDTO sysSettings) throws ParameterValidationException, BaseException;

    void validateSystemGroups(Collection<SystemGroupDTO> systemGroups)throws BaseException;

    /**
     * The external id is passed with the name, so a name check can take the system's external id
     * into account.
     */
    void validateSystemName(String systemName, String externalId) throws ParameterValidationException;

    void validateSystemLabel(String systemLabel) throws ParameterValidationException;

    /**
     * Takes a locale, unlike the other validators, so its failures may carry localized text.
     */
    void validateSystemConfig(SystemConfigDTO systemConfig, String locale) throws BaseException;

    void isJsonFile(String systemName, String fileName) throws ParameterValidationException;

    void isJsonFile(MultipartFile file, String fileName) throws ParameterValidationException;
}
