/*
 * Converts system groups both ways and flattens group statistics. Entity to DTO fills what every
 * ISystemGroup offers, adds facility, date added and statistics for an ISystemGroupConfig, and
 * adds date modified for the Hibernate SystemGroup. It lists the systems with names from linked
 * entities or from the stored assignment map. DTO to entity builds a new SystemGroup whose systems
 * are stored as that ordered id to name map, the same map the other direction falls back on.
 * convertStatistics is public and can also be used on its own to put a sorted statistics list into
 * a DTO.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemGroup;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts system groups between the stored entity and {@link SystemGroupDTO}, and lists a
 * group's common statistics in the DTO.
 */
@Component
public class SystemGroupConvertor {

    @Autowired
    private IConvertorUtility convertorUtility;

    /**
     * @param systemGroup the stored group (facility, dates and statistics come from a stored entity)
     * @param locale the locale of the date labels, null for the default
     * @return the DTO with the group's systems and common statistics, or null for null
     */
    public SystemGroupDTO convert(ISystemGroup systemGroup, String locale) {
        if (systemGroup == null) {
            return null;
        }
        SystemGroupDTO dto = new SystemGroupDTO();
        dto.setSystemGroupId(systemGroup.getSystemGroupId());
        dto.setSystemGroupName(systemGroup.getSystemGroupName());
        dto.setGroupType(systemGroup.getGroupType());
        dto.setDuplicateCheck(systemGroup.isDuplicateCheckOn());
        // Facility, date added and statistics exist only on ISystemGroupConfig.
        if (systemGroup instanceof ISystemGroupConfig) {
            ISystemGroupConfig groupConfig = (ISystemGroupConfig) systemGroup;
            dto.setFacilityId(groupConfig.getFacilityId());
            dto.setDateAdded(convertorUtility.createDateDTO(groupConfig.getDateAdded(), true, false, locale));
            convertStatistics(dto, groupConfig.getStatistics());
        } else {
            // Other groups still get an empty statistics list rather than none.
            convertStatistics(dto, null);
        }
        // Date modified is read only from the Hibernate SystemGroup.
        if (systemGroup instanceof SystemGroup) {
            dto.setDateModified(convertorUtility.createDateDTO(((SystemGroup) systemGroup).getDateModified(), true, false, locale));
        }
        dto.setSystems(convertSystems(systemGroup));
        return dto;
    }

    /**
     * @param dto the group as sent by the UI
     * @return a new entity; it keeps the DTO's id, so storing it updates that group
     */
    public ISystemGroup convert(SystemGroupDTO dto) {
        SystemGroup systemGroup = new SystemGroup();
        // Only an all-digit id is taken, so null, empty or "-1" gives a group with no id. A digit
        // string above 32767 makes Short.valueOf throw NumberFormatException.
        if (StringUtils.isNumeric(dto.getSystemGroupId())) {
            systemGroup.setId(Short.valueOf(dto.getSystemGroupId()));
        }
        systemGroup.setFacilityId(dto.getFacilityId());
        // trim keeps a null name null.
        systemGroup.setSystemGroupName(StringUtils.trim(dto.getSystemGroupName()));
        systemGroup.setGroupType(dto.getGroupType());
        systemGroup.setDuplicateCheck(dto.isDuplicateCheck());
        // One timestamp serves both dates, so a group sent without a date added gets equal date
        // added and date modified.
        Instant now = Instant.now();
        systemGroup.setDateAdded(toInstant(dto.getDateAdded(), now));
        systemGroup.setDateModified(now);
        Map<String, String> assignedSystems = new LinkedHashMap<>();
        if (dto.getSystems() != null) {
            for (SystemConfigSimplifiedDTO system : dto.getSystems()) {
                // Systems without an id are skipped. A repeated id keeps its first position and
                // takes the last name.
                if (system != null && system.getSystemId() != null) {
                    assignedSystems.put(system.getSystemId(), system.getSystemName());
                }
            }
        }
        systemGroup.setAssignedSystems(assignedSystems);
        return systemGroup;
    }

    /**
     * Lists the statistics (condition id -> statistic id -> statistic) in the DTO, sorted by
     * condition and name.
     *
     * @param dto the group DTO
     * @param statistics the statistics common to the group's systems
     */
    public void convertStatistics(SystemGroupDTO dto, Map<String, Map<String, IStatisticConfig>> statistics) {
        List<StatisticDTO> result = new ArrayList<>();
        if (statistics != null) {
            statistics.forEach((conditionId, conditionStatistics) -> {
                // A condition mapped to null adds no entries.
                if (conditionStatistics == null) {
                    return;
                }
                conditionStatistics.forEach((statisticId, statistic) -> {
                    StatisticDTO statisticDTO = new StatisticDTO();
                    statisticDTO.setStatisticId(statisticId);
                    statisticDTO.setConditionId(conditionId);
                    // A null statistic still gives an entry, with a null name.
                    statisticDTO.setName(statistic == null ? null : statistic.getName());
                    result.add(statisticDTO);
                });
            });
        }
        // Sorted by condition id, then by name, with nulls last. Example: c2 {s1: "B"} and c1 {s2:
        // "Z", s3: "A"} give c1/A, c1/Z, c2/B, whatever the map order.
        result.sort(Comparator.comparing(StatisticDTO::getConditionId, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(StatisticDTO::getName, Comparator.nullsLast(Comparator.naturalOrder())));
        dto.setStatistics(result);
    }

    private List<SystemConfigSimplifiedDTO> convertSystems(ISystemGroup systemGroup) {
        // Linked entities by system id, provided only by ISystemGroupConfig.
        Map<String, ISystemConfig> linked = new HashMap<>();
        if (systemGroup instanceof ISystemGroupConfig && ((ISystemGroupConfig) systemGroup).getSystemEntities() != null) {
            ((ISystemGroupConfig) systemGroup).getSystemEntities().forEach(system -> linked.put(system.getSystemId(), system));
        }
        // Stored id to name map, present only on the Hibernate SystemGroup. It names systems that
        // have no linked entity.
        Map<String, String> names = systemGroup instanceof SystemGroup ? ((SystemGroup) systemGroup).getAssignedSystems() : null;
        List<SystemConfigSimplifiedDTO> systems = new ArrayList<>();
        if (systemGroup.getSystems() != null) {
            // Order and membership follow getSystems(); linked entities and stored names only
            // supply details.
            for (String systemId : systemGroup.getSystems()) {
                ISystemConfig system = linked.get(systemId);
                if (system != null) {
                    systems.add(new SystemConfigSimplifiedDTO(systemId, system.getSystemName(), system.getSystemLabel()));
                } else {
                    // An id with neither an entity nor a stored name is still listed, with a null
                    // name and no label.
                    systems.add(new SystemConfigSimplifiedDTO(systemId, names == null ? null : names.get(systemId), null));
                }
            }
        }
        return systems;
    }

    private static Instant toInstant(DateDTO date, Instant fallback) {
        // A missing date or timestamp gives the fallback; otherwise the value is read as epoch
        // milliseconds.
        return date == null || date.getDate() == null ? fallback : Instant.ofEpochMilli(date.getDate());
    }
}
