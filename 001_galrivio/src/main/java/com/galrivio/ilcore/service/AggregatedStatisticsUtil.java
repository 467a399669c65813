package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.AggregatedStatisticsReadRateDTO;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * Helpers of the statistics services, which read statistic counts from AAP and compute the read rates:
 * a statistic's read rate is its condition count in percent of the valid object count (45 of 60 gives
 * 75.0; no valid objects give 0), its deviation the read rate minus the expected read rate.
 */
final class AggregatedStatisticsUtil {

    private AggregatedStatisticsUtil() {
    }

    /**
     * Percentage of the valid objects that met the condition, 0 when there are no valid objects.
     */
    static Float calculateReadRate(Long conditionCount, Long validObjectCount) {
        if (conditionCount == null || validObjectCount == null || validObjectCount <= 0) {
            return 0f;
        }
        return ((float) (conditionCount * 100)) / validObjectCount;
    }

    /**
     * Converts AAP statistic count records ({statisticId, statisticName, conditionId, conditionName,
     * conditionCount, validObjectCount, expectedReadRate}) into read rate DTOs.
     */
    static List<AggregatedStatisticsReadRateDTO> toReadRates(JsonNode statistics) {
        List<AggregatedStatisticsReadRateDTO> result = new ArrayList<>();
        if (statistics == null || !statistics.isArray()) {
            return result;
        }
        for (JsonNode record : statistics) {
            AggregatedStatisticsReadRateDTO dto = new AggregatedStatisticsReadRateDTO();
            dto.setStatisticId(text(record, "statisticId"));
            dto.setStatisticName(text(record, "statisticName"));
            dto.setConditionId(text(record, "conditionId"));
            dto.setConditionName(text(record, "conditionName"));
            dto.setConditionCount(number(record, "conditionCount"));
            dto.setValidObjectCount(number(record, "validObjectCount"));
            dto.setReadRate(calculateReadRate(dto.getConditionCount(), dto.getValidObjectCount()));
            dto.setExpectedReadRate(decimal(record, "expectedReadRate"));
            result.add(dto);
        }
        return result;
    }

    /**
     * Builds an AAP URL with the range as ISO-8601 instants.
     */
    static URI createUri(String url, ZonedDateTime start, ZonedDateTime end) {
        return UriComponentsBuilder.fromUriString(url)
                .queryParam("startTime", start.toInstant().toString())
                .queryParam("endTime", end.toInstant().toString())
                .build().toUri();
    }

    /**
     * Both bounds are needed and the start must not be after the end.
     */
    static void validateRange(ZonedDateTime start, ZonedDateTime end) throws ParameterValidationException {
        if (start == null || end == null) {
            throw new ParameterValidationException("startTime and endTime must be set");
        }
        if (start.isAfter(end)) {
            throw new ParameterValidationException("the provided end time " + end + " is before start time " + start);
        }
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static Long number(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asLong();
    }

    static Float decimal(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : (float) value.asDouble();
    }
}
