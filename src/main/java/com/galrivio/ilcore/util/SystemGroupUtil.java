/*
 * Computes the intersection of the per-condition statistics of a group's systems and stores it in
 * the group. The first non-null system seeds the result with copies of its condition maps. Each
 * further system removes the conditions it lacks and the statistics whose names it lacks, and a
 * condition left empty is dropped. The group's own map is cleared and refilled in place, so any
 * holder of that map sees the new content.
 */
package com.galrivio.ilcore.util;

import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Works out the statistics a system group can show: those configured, under the same condition,
 * in every system of the group.
 */
public final class SystemGroupUtil {

    private SystemGroupUtil() {
    }

    /**
     * Replaces the group's statistics with the ones common to all its linked systems.
     *
     * @param systemGroup the group, with its system configurations linked
     */
    public static void determineCommonStatistics(ISystemGroupConfig systemGroup) {
        Map<String, Map<String, IStatisticConfig>> common = getCommonStatistics(systemGroup.getSystemEntities());
        Map<String, Map<String, IStatisticConfig>> statistics = systemGroup.getStatistics();
        // The common map is computed before clearing, and the group's map is changed rather than
        // replaced, so getStatistics must return a modifiable map.
        statistics.clear();
        statistics.putAll(common);
    }

    /**
     * Gives condition id -> (statistic id -> statistic) for the statistics that every system has
     * under the same condition. Each system stores its own statistics, so they are matched by name;
     * the statistic objects (and ids) are those of the first system. No systems,
     * or a system without statistics, give an empty map.
     *
     * @param systems the systems
     * @return the common statistics
     */
    public static Map<String, Map<String, IStatisticConfig>> getCommonStatistics(Collection<ISystemConfig> systems) {
        Map<String, Map<String, IStatisticConfig>> result = new HashMap<>();
        if (systems == null || systems.isEmpty()) {
            return result;
        }
        // Null systems are skipped entirely, so they neither seed the result nor empty it.
        Iterator<ISystemConfig> it = systems.stream().filter(Objects::nonNull).iterator();
        if (!it.hasNext()) {
            return result;
        }
        Map<String, Map<String, IStatisticConfig>> first = it.next().getStatistics();
        if (first != null) {
            first.forEach((conditionId, stats) -> {
                if (stats != null && !stats.isEmpty()) {
                    // Each condition map is copied so that later removals never touch the first
                    // system's own statistics. Null or empty conditions are left out from the
                    // start.
                    result.put(conditionId, new HashMap<>(stats));
                }
            });
        }
        // The loop stops early once nothing is left, since an empty result cannot grow.
        while (it.hasNext() && !result.isEmpty()) {
            Map<String, Map<String, IStatisticConfig>> other = it.next().getStatistics();
            result.entrySet().removeIf(condition -> {
                // A system without statistics, or without this condition, removes the whole
                // condition.
                Map<String, IStatisticConfig> otherStats = other == null ? null : other.get(condition.getKey());
                if (otherStats == null) {
                    return true;
                }
                Set<String> otherNames = otherStats.values().stream().filter(Objects::nonNull)
                        .map(IStatisticConfig::getName).collect(Collectors.toSet());
                // Matching is by name. With first {A:[x,y]} and second {A:[y,z]}, A keeps only y,
                // keyed by the first system's id; if nothing matched, A itself is removed.
                condition.getValue().values().removeIf(statistic -> statistic == null || !otherNames.contains(statistic.getName()));
                return condition.getValue().isEmpty();
            });
        }
        return result;
    }
}
