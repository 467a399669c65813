/*
 * Groups a condition's name and evaluation level with two maps, one for systems and one for system
 * groups. Each map takes a string key to a set of strings.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A condition common to the systems of a facility, with the statistics each system and each
 * system group reports for it.
 */
public class CommonConditionsDTO {
    private String conditionName;
    private EvaluationConditionLevel conditionType;
    /**
     * Both maps start as empty HashMaps, so a fresh instance can be filled through the getters
     * without a null check. A setter can replace them, including with null.
     */
    private Map<String, Set<String>> systemStatisticsMap = new HashMap<>();
    /**
     * Sets hold each string once, so adding the same value twice under one key leaves one entry.
     * HashMap gives no fixed iteration order.
     */
    private Map<String, Set<String>> groupStatisticsMap = new HashMap<>();

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public EvaluationConditionLevel getConditionType() {
        return conditionType;
    }

    public void setConditionType(EvaluationConditionLevel conditionType) {
        this.conditionType = conditionType;
    }

    public Map<String, Set<String>> getSystemStatisticsMap() {
        return systemStatisticsMap;
    }

    public void setSystemStatisticsMap(Map<String, Set<String>> systemStatisticsMap) {
        this.systemStatisticsMap = systemStatisticsMap;
    }

    public Map<String, Set<String>> getGroupStatisticsMap() {
        return groupStatisticsMap;
    }

    public void setGroupStatisticsMap(Map<String, Set<String>> groupStatisticsMap) {
        this.groupStatisticsMap = groupStatisticsMap;
    }
}
