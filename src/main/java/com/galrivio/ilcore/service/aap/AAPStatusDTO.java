/*
 * Plain Jackson-bound DTO for one entry of AAP's status feed, filled through its setters, with no
 * behaviour of its own. A field missing from the JSON stays null, and unknown properties are
 * ignored at every nesting level. The interface-typed cacheKey is read as the concrete CacheKey.
 * Nested static classes hold per-condition statistics and per-severity counts, so any derived
 * figure, such as a read share, is left to the reader.
 */
package com.galrivio.ilcore.service.aap;

import com.galrivio.as.models.common.v1.SpeedDTO;
import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;
import com.galrivio.as.models.common.v1.enums.SystemStateType;
import com.galrivio.il.commons.cache.CacheKey;
import com.galrivio.il.commons.cache.ICacheKey;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Current status of one facility, system group or system as AAP sends it. The cache key tells
 * which of them it is. Condition data is keyed by condition name, event counts by severity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AAPStatusDTO {
    /**
     * Jackson cannot create an interface, so this annotation makes it build a CacheKey on reading.
     * Writing still uses the runtime class of the key.
     */
    @JsonDeserialize(as = CacheKey.class)
    private ICacheKey cacheKey;
    private String facilityId;
    private String systemId;
    private SpeedDTO beltSpeed;
    private String systemCurrentStatus;
    /**
     * Counts are boxed Longs, so a count missing from the JSON stays null and can be told apart
     * from zero.
     */
    private Long validObjectCount;
    private Long inValidObjectCount;
    private Long objectPerHour;
    /**
     * Map keys come from the JSON object's field names. The value's own conditionName is a
     * separate field, and nothing checks that it equals the key.
     */
    private Map<String, AAPConditionDataDTO> systemConditionData;
    /**
     * Jackson turns each JSON field name into a SystemStateType constant. Under its default
     * settings, a name that matches no constant fails the whole read.
     */
    private Map<SystemStateType, AAPSeverityDataDTO> systemStatus;

    public ICacheKey getCacheKey() {
        return cacheKey;
    }

    /**
     * Code may set any ICacheKey implementation; only deserialization is fixed to CacheKey.
     */
    public void setCacheKey(ICacheKey cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public SpeedDTO getBeltSpeed() {
        return beltSpeed;
    }

    public void setBeltSpeed(SpeedDTO beltSpeed) {
        this.beltSpeed = beltSpeed;
    }

    public String getSystemCurrentStatus() {
        return systemCurrentStatus;
    }

    public void setSystemCurrentStatus(String systemCurrentStatus) {
        this.systemCurrentStatus = systemCurrentStatus;
    }

    public Long getValidObjectCount() {
        return validObjectCount;
    }

    public void setValidObjectCount(Long validObjectCount) {
        this.validObjectCount = validObjectCount;
    }

    public Long getInValidObjectCount() {
        return inValidObjectCount;
    }

    public void setInValidObjectCount(Long inValidObjectCount) {
        this.inValidObjectCount = inValidObjectCount;
    }

    public Long getObjectPerHour() {
        return objectPerHour;
    }

    public void setObjectPerHour(Long objectPerHour) {
        this.objectPerHour = objectPerHour;
    }

    public Map<String, AAPConditionDataDTO> getSystemConditionData() {
        return systemConditionData;
    }

    public void setSystemConditionData(Map<String, AAPConditionDataDTO> systemConditionData) {
        this.systemConditionData = systemConditionData;
    }

    public Map<SystemStateType, AAPSeverityDataDTO> getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(Map<SystemStateType, AAPSeverityDataDTO> systemStatus) {
        this.systemStatus = systemStatus;
    }

    /**
     * One condition with its level and the statistics evaluated under it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AAPConditionDataDTO {
        private String conditionId;
        private String conditionName;
        /**
         * Read from its JSON name like any enum, so an unknown level fails deserialization under
         * Jackson's defaults.
         */
        private EvaluationConditionLevel conditionLevel;
        /**
         * Null when absent; an empty JSON array gives an empty list.
         */
        private List<AAPStatisticDataDTO> statistics;

        public String getConditionId() {
            return conditionId;
        }

        public void setConditionId(String conditionId) {
            this.conditionId = conditionId;
        }

        public String getConditionName() {
            return conditionName;
        }

        public void setConditionName(String conditionName) {
            this.conditionName = conditionName;
        }

        public EvaluationConditionLevel getConditionLevel() {
            return conditionLevel;
        }

        public void setConditionLevel(EvaluationConditionLevel conditionLevel) {
            this.conditionLevel = conditionLevel;
        }

        public List<AAPStatisticDataDTO> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<AAPStatisticDataDTO> statistics) {
            this.statistics = statistics;
        }

        /**
         * Counts of one statistic: objects that met the condition out of the valid objects, and
         * the expected read rate in percent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class AAPStatisticDataDTO {
            private String statisticId;
            private String statisticName;
            /**
             * A boxed Float, so a missing rate stays null rather than 0.
             */
            private Float expectedReadRate;
            /**
             * conditionCount is read against validObjectCount as a share. For example, 95 of 100
             * gives 95, on the same percent scale as expectedReadRate. Nothing here computes that
             * share, and a validObjectCount of zero leaves it undefined.
             */
            private Long conditionCount;
            /**
             * A count per statistic, kept apart from the validObjectCount of the enclosing status.
             */
            private Long validObjectCount;

            public String getStatisticId() {
                return statisticId;
            }

            public void setStatisticId(String statisticId) {
                this.statisticId = statisticId;
            }

            public String getStatisticName() {
                return statisticName;
            }

            public void setStatisticName(String statisticName) {
                this.statisticName = statisticName;
            }

            public Float getExpectedReadRate() {
                return expectedReadRate;
            }

            public void setExpectedReadRate(Float expectedReadRate) {
                this.expectedReadRate = expectedReadRate;
            }

            public Long getConditionCount() {
                return conditionCount;
            }

            public void setConditionCount(Long conditionCount) {
                this.conditionCount = conditionCount;
            }

            public Long getValidObjectCount() {
                return validObjectCount;
            }

            public void setValidObjectCount(Long validObjectCount) {
                this.validObjectCount = validObjectCount;
            }
        }
    }

    /**
     * Number of events of one severity.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AAPSeverityDataDTO {
        /**
         * Null when the JSON leaves the count out.
         */
        private Long severityCount;

        public Long getSeverityCount() {
            return severityCount;
        }

        public void setSeverityCount(Long severityCount) {
            this.severityCount = severityCount;
        }
    }
}
