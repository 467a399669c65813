/*
 * Gives subclasses access to the injected date helper and licence service, a shared
 * property-copying mapper, and a routine that turns a device's assigned statistics into DTOs. The
 * statistic conversion walks condition id -> statistic id -> threshold and names each DTO by
 * looking up the same ids in the system's statistics.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Common parts of the configuration DTO convertors: date formatting, the licence and copying
 * matching properties between DTOs.
 */
public abstract class BaseConfigDtoConvertor {

    /**
     * One static mapper instance without state serves every subclass.
     */
    private static final PropertyMapper MODEL_MAPPER = new PropertyMapper();

    @Autowired
    private IConvertorUtility convertorUtility;

    @Autowired
    private ILicenseService licenseService;

    /**
     * @return the date formatting helper
     */
    protected IConvertorUtility getConvertorUtility() {
        return convertorUtility;
    }

    /**
     * @return the licence component
     */
    protected ILicenseService getLicenseService() {
        return licenseService;
    }

    /**
     * @return the mapper that copies same-named properties of matching types into a new object
     */
    protected PropertyMapper getModelMapper() {
        return MODEL_MAPPER;
    }

    /**
     * Turns the statistics assigned to a device (condition id -> statistic id -> threshold) into
     * statistic DTOs named after the system's statistics.
     *
     * @param assignedStatistics the device's statistics
     * @param system the device's system, may be null
     * @param locale the locale (names are not localized)
     * @return the statistics
     */
    protected Set<StatisticDTO> convertBarcodeStatistics(Map<String, Map<String, Float>> assignedStatistics,
            ISystemConfig system, String locale) {
        Set<StatisticDTO> result = new HashSet<>();
        Map<String, Map<String, IStatisticConfig>> systemStatistics = system == null ? null : system.getStatistics();
        // assignedStatistics must not be null, while a null threshold map for a condition is
        // skipped. The locale argument is not read.
        assignedStatistics.forEach((conditionId, thresholds) -> {
            if (thresholds == null) {
                return;
            }
            thresholds.forEach((statisticId, threshold) -> {
                StatisticDTO dto = new StatisticDTO();
                dto.setStatisticId(statisticId);
                dto.setConditionId(conditionId);
                dto.setThreshold(threshold);
                Map<String, IStatisticConfig> conditionStatistics = systemStatistics == null ? null
                        : systemStatistics.get(conditionId);
                // Both ids must match an entry in the system to give a name. Otherwise the DTO is
                // still added without a name: condition "c1" with statistic "s9" absent from the
                // system gives a nameless DTO that keeps its threshold.
                IStatisticConfig statistic = conditionStatistics == null ? null : conditionStatistics.get(statisticId);
                if (statistic != null) {
                    dto.setName(statistic.getName());
                }
                // Results go into a HashSet, so DTOs that StatisticDTO's equals calls equal end up
                // as one entry.
                result.add(dto);
            });
        });
        return result;
    }

    /**
     * Copies the readable properties of an object into the same-named writable properties of a new
     * object whose types accept them; the other properties stay unset.
     */
    protected static final class PropertyMapper {

        /**
         * @param <T> the target type
         * @param source the source object
         * @param type the target class, with a no-argument constructor
         * @return the new object, or null for a null source
         */
        public <T> T map(Object source, Class<T> type) {
            if (source == null) {
                return null;
            }
            // instantiateClass needs an accessible no-argument constructor and throws
            // BeanInstantiationException otherwise. copyProperties copies each readable source
            // property to the writable target property of the same name when the types are
            // assignable, and ignores the rest.
            T target = BeanUtils.instantiateClass(type);
            BeanUtils.copyProperties(source, target);
            return target;
        }
    }
}
