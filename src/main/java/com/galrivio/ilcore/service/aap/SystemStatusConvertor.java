/*
 * Turns raw per-system status records into system status DTOs for output. Both convert and
 * convertSystemStatus look up the system's configuration in a cache, rewrite the belt speed in
 * place to the configured unit, and derive the disabled flag from licence checks. They also copy
 * the image server status, net out invalid objects, flatten condition statistics and collect
 * severity counts. convertSystemStatus additionally resolves health and performance states. The
 * injected licence service decides both the disabled flag and whether barcode-level conditions add
 * statistics.
 */
package com.galrivio.ilcore.service.aap;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.globalformat.core.APUnitConverter;
import com.galrivio.ap.globalformat.model.SpeedUnit;
import com.galrivio.as.models.common.v1.SpeedDTO;
import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;
import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.as.models.common.v1.enums.SystemStateType;
import com.galrivio.as.models.enterprise.v1.SeverityCountDTO;
import com.galrivio.as.models.enterprise.v1.SeverityDTO;
import com.galrivio.as.models.enterprise.v1.StatisticStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusWithHealthPerfDTO;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;
import com.galrivio.il.commons.util.ConversionUtils;
import com.galrivio.ilcore.service.aap.AAPStatusDTO.AAPConditionDataDTO;
import com.galrivio.ilcore.service.aap.AAPStatusDTO.AAPConditionDataDTO.AAPStatisticDataDTO;
import com.galrivio.ilcore.service.aap.AAPStatusDTO.AAPSeverityDataDTO;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class SystemStatusConvertor implements ISystemStatusConvertor {
    /**
     * Supplies the target speed unit that belt speeds are converted to and labelled with.
     */
    @Autowired
    private UnitAndTimeConfig uatConfig;
    @Autowired
    private ISystemConfigurationCache systemConfigCache;
    @Autowired
    private ILicenseService licenseService;
    @Autowired
    private IImageServerConfigurationCache imageServerConfigCache;

    @Override
    public SystemStatusDTO convert(AAPStatusDTO aapSystemStatus) throws BaseException {
        // Null input yields null rather than an exception.
        if (aapSystemStatus == null) {
            return null;
        }

        // The returned config supplies the name, label, facility, system id and groups that the
        // rest of the method reads.
        ISystemConfig systemConfig = systemConfigCache.getSystemById(aapSystemStatus.getFacilityId(), aapSystemStatus.getSystemId(), true);

        SystemStatusDTO status = new SystemStatusDTO();

        status.setSystemId(aapSystemStatus.getSystemId());
        status.setSystemName(systemConfig.getSystemName());
        status.setSystemLabel(systemConfig.getSystemLabel());

        // The speed object is changed in place, so the object stored on the next line is already
        // in the configured unit.
        convertBeltSpeed(aapSystemStatus.getBeltSpeed());

        status.setBeltSpeed(aapSystemStatus.getBeltSpeed());

        status.setDisabled(isDiabledSystem(systemConfig));

        IImageServer imageServer = imageServerConfigCache.getImageServerBySystemId(systemConfig.getFacilityId(), systemConfig.getSystemId());
        // ObjectUtils.isEmpty treats null as empty, so a system with no image server leaves the
        // image server status unset, as does a server with no setting data.
        if (!ObjectUtils.isEmpty(imageServer)) {
            MediaServerData msd = this.imageServerConfigCache.getSettingData(imageServer.getImageServerId());
            if (msd != null) {
                status.setImageServerStatus(msd.getStatus());
            }
        }

        // A null or empty status maps to UNKNOWNNOTCONNECTED; any other value must exactly match a
        // HealthState constant name, or valueOf throws IllegalArgumentException.
        if (StringUtils.isEmpty(aapSystemStatus.getSystemCurrentStatus())) {
            status.setSystemCurrentStatus(HealthState.UNKNOWNNOTCONNECTED);
        } else {
            status.setSystemCurrentStatus(HealthState.valueOf(aapSystemStatus.getSystemCurrentStatus()));
        }

        // Invalid objects are subtracted only when there are some and they do not exceed the valid
        // count. For example, valid 100 and invalid 10 gives 90, while valid 5 and invalid 10
        // keeps 5.
        if (aapSystemStatus.getInValidObjectCount() != null && aapSystemStatus.getInValidObjectCount() > 0
                && aapSystemStatus.getValidObjectCount() >= aapSystemStatus.getInValidObjectCount()) {
            status.setTotalValidObjects(aapSystemStatus.getValidObjectCount() - aapSystemStatus.getInValidObjectCount());
        } else {
            status.setTotalValidObjects(aapSystemStatus.getValidObjectCount());
        }
        status.setObjectPerHour(aapSystemStatus.getObjectPerHour());

        // Statistics from every condition are merged into one set. The set is attached only when
        // condition data exists; otherwise the DTO keeps its default.
        Set<StatisticStatusDTO> statistics = new HashSet<>();

        if (aapSystemStatus.getSystemConditionData() != null && !aapSystemStatus.getSystemConditionData().isEmpty()) {
            for (AAPConditionDataDTO conditionData : aapSystemStatus.getSystemConditionData().values()) {
                statistics.addAll(processConditionData(conditionData));
            }
            status.setStatistics(statistics);
        }

        if (aapSystemStatus.getSystemStatus() != null && !aapSystemStatus.getSystemStatus().isEmpty()) {
            // Each state type in the map becomes one severity count entry carrying that state's
            // count.
            for (Map.Entry<SystemStateType, AAPSeverityDataDTO> severityCount : aapSystemStatus.getSystemStatus().entrySet()) {
                SeverityCountDTO severityDTO = new SeverityCountDTO();
                SeverityDTO severity = new SeverityDTO(severityCount.getKey());
                severityDTO.setCount(severityCount.getValue().getSeverityCount());
                severityDTO.setSeverity(severity);
                status.addSeverityCount(severityDTO);
            }
        }

        return status;
    }

    /**
     * Determines whether the system is disabled, based on the license check and, if any of its
     * system groups has duplicate check on, the redundant systems sub-feature.
     *
     * @param systemConfig systemConfig
     * @return true if the system is disabled
     */
    private boolean isDiabledSystem(ISystemConfig systemConfig) {
        // Starts from overall licence validity. The redundant systems sub-feature is required as
        // well only when the system belongs to at least one group with duplicate check on. For
        // example, a valid licence with duplicate check on but no sub-feature gives disabled true.
        boolean isValid = licenseService.isValid();
        if (!ObjectUtils.isEmpty(systemConfig.getSystemGroups()) && getOverAllSystemGroupDouplicateCheck(systemConfig)) {
            isValid &= licenseService.hasSubFeature("REDUNDANT_SYSTEMS", "ENABLED");
        }
        return !isValid;
    }

    /**
     * @param systemConfig systemConfig
     * @return true if any system group of the system has duplicate check on
     */
    private boolean getOverAllSystemGroupDouplicateCheck(ISystemConfig systemConfig) {
        Set<ISystemGroup> systemGroups = systemConfig.getSystemGroups();
        boolean status = false;
        // Ors together every group's flag without stopping early; an empty set gives false.
        for (ISystemGroup systemGroup : systemGroups) {
            status |= systemGroup.isDuplicateCheckOn();
        }
        return status;
    }

    @Override
    public Set<StatisticStatusDTO> processConditionData(AAPConditionDataDTO conditionData) {
        Set<StatisticStatusDTO> statistics = new HashSet<>();
        // A condition with no statistics contributes an empty set.
        if (!ObjectUtils.isEmpty(conditionData.getStatistics())) {
            // OLC conditions always count, and BLC conditions count only when the licence has the
            // BARCODE feature; any other level is skipped. The condition level must be non-null,
            // because equals is called on it.
            if ((conditionData.getConditionLevel().equals(EvaluationConditionLevel.OLC) ||
                    (conditionData.getConditionLevel().equals(EvaluationConditionLevel.BLC) && licenseService.hasFeature("BARCODE")))) {
                for (AAPStatisticDataDTO statisticData : conditionData.getStatistics()) {
                    // Each statistic is stamped with its parent condition's id and name.
                    statistics.add(processStatisticData(statisticData, conditionData.getConditionId(), conditionData.getConditionName()));
                }
            }
        }
        return statistics;
    }

    private static StatisticStatusDTO processStatisticData(AAPStatisticDataDTO statisticData, String conditionId, String conditionName) {
        StatisticStatusDTO result = new StatisticStatusDTO();
        result.setStatisticId(statisticData.getStatisticId());
        result.setStatisticName(statisticData.getStatisticName());
        result.setConditionId(conditionId);
        result.setConditionName(conditionName);
        result.setExpectedReadRate(statisticData.getExpectedReadRate());
        // The read rate is the condition count as a percentage of valid objects.
        result.setReadRate(calculateReadRate(statisticData.getConditionCount(), statisticData.getValidObjectCount()));
        result.setConditionCount(statisticData.getConditionCount());
        result.setValidObjectCount(statisticData.getValidObjectCount());

        // Deviation is the read rate minus the expected rate in percentage points, e.g. 92.5 read
        // against 95 expected gives -2.5. Since calculateReadRate always returns a value,
        // deviation is left unset only when the expected rate is missing.
        if (result.getReadRate() != null && result.getExpectedReadRate() != null) {
            result.setDeviation(result.getReadRate() - result.getExpectedReadRate());
        }

        return result;
    }

    private static Float calculateReadRate(Long conditionCount, Long validObjectCount) {
        // Starting at 0 means missing counts or zero valid objects yield 0, not null or a division
        // by zero.
        Float readRate = 0f;

        if (conditionCount != null && validObjectCount != null && validObjectCount > 0) {
            // The count is scaled by 100 before the float division: 45 conditions out of 60 valid
            // objects gives 4500 / 60 = 75.0.
            readRate = ((float) (conditionCount * 100)) / validObjectCount;
        }

        return readRate;
    }

    @Override
    public void convertBeltSpeed(SpeedDTO beltSpeed) {
        // A null speed is left untouched.
        if (beltSpeed != null) {
            float speedValue = beltSpeed.getSpeed();
            // Only positive speeds are converted numerically; zero or negative values keep their
            // number but are still relabelled below.
            if (speedValue > 0) {
                SpeedUnit speedUnit = ConversionUtils.convertSpeedUnit(beltSpeed.getUnit());

                // Converts from the unit parsed out of the DTO's own unit string to the configured
                // unit.
                float speed = (float) APUnitConverter.convertSpeed(beltSpeed.getSpeed(), speedUnit,
                        this.uatConfig.getSpeedUnit(), 2);

                beltSpeed.setSpeed(speed);
            }

            // The unit label is rewritten whenever a speed object is present, so it then reports
            // the configured unit.
            beltSpeed.setUnit(ConversionUtils.convertSpeedUnitString(this.uatConfig.getSpeedUnit()));
        }
    }

    /**
     * Repeats convert's steps rather than calling it, so a change to a shared step in one method
     * does not reach the other; it also resolves health and performance states.
     */
    @Override
    public SystemStatusWithHealthPerfDTO convertSystemStatus(AAPHealthPerfDTO aapSystemStatus) throws BaseException {
        if (aapSystemStatus == null) {
            return null;
        }

        ISystemConfig systemConfig = systemConfigCache.getSystemById(aapSystemStatus.getFacilityId(), aapSystemStatus.getSystemId(), true);

        SystemStatusWithHealthPerfDTO status = new SystemStatusWithHealthPerfDTO();

        status.setSystemId(aapSystemStatus.getSystemId());
        status.setSystemName(systemConfig.getSystemName());
        status.setSystemLabel(systemConfig.getSystemLabel());

        convertBeltSpeed(aapSystemStatus.getBeltSpeed());

        status.setBeltSpeed(aapSystemStatus.getBeltSpeed());

        status.setDisabled(isDiabledSystem(systemConfig));

        IImageServer imageServer = imageServerConfigCache.getImageServerBySystemId(systemConfig.getFacilityId(), systemConfig.getSystemId());
        if (!ObjectUtils.isEmpty(imageServer)) {
            MediaServerData msd = this.imageServerConfigCache.getSettingData(imageServer.getImageServerId());
            if (msd != null) {
                status.setImageServerStatus(msd.getStatus());
            }
        }
        if (StringUtils.isEmpty(aapSystemStatus.getSystemCurrentStatus())) {
            status.setSystemCurrentStatus(HealthState.UNKNOWNNOTCONNECTED);
        } else {
            status.setSystemCurrentStatus(HealthState.valueOf(aapSystemStatus.getSystemCurrentStatus()));
        }

        // These parsed values feed only the health decision below; empty strings become null here.
        HealthState healthStatus = StringUtils.isEmpty(aapSystemStatus.getSystemHealthStatus()) ? null :
                HealthState.valueOf(aapSystemStatus.getSystemHealthStatus());
        HealthState perfStatus = StringUtils.isEmpty(aapSystemStatus.getSystemPerformanceStatus()) ? null :
                HealthState.valueOf(aapSystemStatus.getSystemPerformanceStatus());

        // When health is missing, DISCONNECTED or UNKNOWNNOTCONNECTED but performance reports any
        // other state, health is reported as OK. For example, health DISCONNECTED with performance
        // OK yields health OK.
        if ((healthStatus == null || healthStatus == HealthState.DISCONNECTED || healthStatus == HealthState.UNKNOWNNOTCONNECTED) &&
                (perfStatus != null && (perfStatus != HealthState.DISCONNECTED && perfStatus != HealthState.UNKNOWNNOTCONNECTED))) {
            status.setSystemHealthStatus(HealthState.OK);
        } else if (StringUtils.isEmpty(aapSystemStatus.getSystemHealthStatus())) {
            status.setSystemHealthStatus(HealthState.UNKNOWNNOTCONNECTED);
        } else {
            status.setSystemHealthStatus(HealthState.valueOf(aapSystemStatus.getSystemHealthStatus()));
        }

        // Performance has no override like health: empty maps to UNKNOWNNOTCONNECTED, otherwise it
        // is parsed by name.
        if (StringUtils.isEmpty(aapSystemStatus.getSystemPerformanceStatus())) {
            status.setSystemPerformanceStatus(HealthState.UNKNOWNNOTCONNECTED);
        } else {
            status.setSystemPerformanceStatus(HealthState.valueOf(aapSystemStatus.getSystemPerformanceStatus()));
        }

        // Same netting rule as convert: invalid objects are subtracted only when they are positive
        // and no larger than the valid count.
        if (aapSystemStatus.getInValidObjectCount() != null && aapSystemStatus.getInValidObjectCount() > 0
                && aapSystemStatus.getValidObjectCount() >= aapSystemStatus.getInValidObjectCount()) {
            status.setTotalValidObjects(aapSystemStatus.getValidObjectCount() - aapSystemStatus.getInValidObjectCount());
        } else {
            status.setTotalValidObjects(aapSystemStatus.getValidObjectCount());
        }
        status.setObjectPerHour(aapSystemStatus.getObjectPerHour());

        Set<StatisticStatusDTO> statistics = new HashSet<>();

        // As in convert, statistics are attached only when condition data is present.
        if (aapSystemStatus.getSystemConditionData() != null && !aapSystemStatus.getSystemConditionData().isEmpty()) {
            for (AAPConditionDataDTO conditionData : aapSystemStatus.getSystemConditionData().values()) {
                statistics.addAll(processConditionData(conditionData));
            }
            status.setStatistics(statistics);
        }

        if (aapSystemStatus.getSystemStatus() != null && !aapSystemStatus.getSystemStatus().isEmpty()) {
            for (Map.Entry<SystemStateType, AAPSeverityDataDTO> severityCount : aapSystemStatus.getSystemStatus().entrySet()) {
                SeverityCountDTO severityDTO = new SeverityCountDTO();
                SeverityDTO severity = new SeverityDTO(severityCount.getKey());
                severityDTO.setCount(severityCount.getValue().getSeverityCount());
                severityDTO.setSeverity(severity);
                status.addSeverityCount(severityDTO);
            }
        }
        return status;
    }
}
