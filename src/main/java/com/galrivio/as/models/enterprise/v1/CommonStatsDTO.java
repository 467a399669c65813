/*
 * Holds a single map and no other state.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Statistics common to the systems of a facility: statistic name to the names of its conditions.
 */
public class CommonStatsDTO {
    /**
     * Starts as an empty HashMap, so callers can add entries through the getter. Duplicates within
     * a set collapse, and the map keeps no fixed order.
     */
    private Map<String, Set<String>> statisticConditionsMap = new HashMap<>();

    public Map<String, Set<String>> getStatisticConditionsMap() {
        return statisticConditionsMap;
    }

    public void setStatisticConditionsMap(Map<String, Set<String>> statisticConditionsMap) {
        this.statisticConditionsMap = statisticConditionsMap;
    }
}
