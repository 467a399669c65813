/*
 * Static helpers shared by the statistics services. getCounts checks the range, builds the AAP URL
 * and fetches JSON. map and toReadRates turn the JSON arrays into DTOs, and text, number and
 * decimal read single fields as null when they are missing. A failed fetch turns into a
 * ConnectionFailureException, and a bad range into a ParameterValidationException.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.AggregatedStatisticsReadRateDTO;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Helpers of the statistics services, which read statistic counts from AAP and compute the read rates:
 * a statistic's read rate is its condition count in percent of the valid object count (45 of 60 gives
 * 75.0; no valid objects give 0), its deviation the read rate minus the expected read rate.
 */
final class AggregatedStatisticsUtil {

    private static final Logger LOG = LoggerFactory.getLogger(AggregatedStatisticsUtil.class);

    /**
     * Inserted between the AAP base URL and the facility part of every request.
     */
    private static final String API_V1_PATH = "/fa/api/v1";

    /**
     * Only static helpers, so no instances.
     */
    private AggregatedStatisticsUtil() {
    }

    /**
     * Percentage of the valid objects that met the condition, 0 when there are no valid objects.
     */
    static Float calculateReadRate(Long conditionCount, Long validObjectCount) {
        // Null counts, or a valid object count of zero or less, give 0 instead of dividing by
        // zero.
        if (conditionCount == null || validObjectCount == null || validObjectCount <= 0) {
            return 0f;
        }
        // Multiplies in long and divides in float, so fractions survive. For example, 45*100=4500,
        // then 4500/60 = 75.0, and 1 of 3 gives about 33.33.
        return ((float) (conditionCount * 100)) / validObjectCount;
    }

    /**
     * Converts AAP statistic count records ({statisticId, statisticName, conditionId, conditionName,
     * conditionCount, validObjectCount, expectedReadRate}) into read rate DTOs.
     */
    static List<AggregatedStatisticsReadRateDTO> toReadRates(JsonNode statistics) {
        // The read rate is recomputed from the parsed counts, not read from the record, so a
        // record without counts gets 0. A missing expectedReadRate stays null.
        return map(statistics, record -> {
            AggregatedStatisticsReadRateDTO dto = new AggregatedStatisticsReadRateDTO();
            dto.setStatisticId(text(record, "statisticId"));
            dto.setStatisticName(text(record, "statisticName"));
            dto.setConditionId(text(record, "conditionId"));
            dto.setConditionName(text(record, "conditionName"));
            dto.setConditionCount(number(record, "conditionCount"));
            dto.setValidObjectCount(number(record, "validObjectCount"));
            dto.setReadRate(calculateReadRate(dto.getConditionCount(), dto.getValidObjectCount()));
            dto.setExpectedReadRate(decimal(record, "expectedReadRate"));
            return dto;
        });
    }

    /**
     * Checks the range and gets the statistic counts of a facility from AAP
     * (GET {aapUrl}/fa/api/v1/facility/{facilityId}{path}?startTime&endTime).
     *
     * @param what  the statistics read, for the log and the error, e.g. "device statistics"
     * @param owner whose statistics they are, for the log, e.g. "system 701"
     * @throws ParameterValidationException when the range is invalid
     * @throws ConnectionFailureException   when AAP cannot be reached
     */
    static JsonNode getCounts(RestOperations restOperations, String aapUrl, String facilityId, String path,
            ZonedDateTime start, ZonedDateTime end, String what, String owner)
            throws ParameterValidationException, ConnectionFailureException {
        // Validation runs first because createUri calls toInstant on both bounds and cannot take
        // nulls.
        validateRange(start, end);
        return getCounts(restOperations, createUri(aapUrl, facilityId, path, start, end), what, owner);
    }

    /**
     * Gets statistic counts from AAP.
     *
     * @param what  the statistics read, for the log and the error, e.g. "device statistics"
     * @param owner whose statistics they are, for the log, e.g. "system 701"
     * @throws ConnectionFailureException   when AAP cannot be reached
     */
    static JsonNode getCounts(RestOperations restOperations, URI uri, String what, String owner)
            throws ConnectionFailureException {
        try {
            // Spring's default error handling raises RestClientException subclasses for error
            // statuses as well as I/O failures, so both end in the catch.
            return restOperations.getForObject(uri, JsonNode.class);
        } catch (RestClientException e) {
            // Only the message is logged at error level; the stack trace goes to trace.
            LOG.error("Couldn't get the {} of {}, Error: {}", what, owner, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the " + what + " from AAP.", e);
        }
    }

    /**
     * Maps each element of a JSON array (e.g. the devices of a system); none when it is not an array.
     */
    static <T> List<T> map(JsonNode array, Function<JsonNode, T> mapper) {
        List<T> result = new ArrayList<>();
        // Null, a non-array node or an empty array gives an empty list, never null.
        if (array != null && array.isArray()) {
            for (JsonNode element : array) {
                result.add(mapper.apply(element));
            }
        }
        return result;
    }

    /**
     * Builds the AAP URL {aapUrl}/fa/api/v1/facility/{facilityId}{path} with the range as ISO-8601
     * instants.
     */
    static URI createUri(String aapUrl, String facilityId, String path, ZonedDateTime start, ZonedDateTime end) {
        // Joined by plain concatenation, so path must start with "/". Both bounds become UTC
        // instants with a "Z" suffix, whatever their zone.
        return UriComponentsBuilder.fromUriString(aapUrl + API_V1_PATH + "/facility/" + facilityId + path)
                .queryParam("startTime", start.toInstant().toString())
                .queryParam("endTime", end.toInstant().toString())
                .build().toUri();
    }

    /**
     * Both bounds are needed and the start must not be after the end.
     */
    static void validateRange(ZonedDateTime start, ZonedDateTime end) throws ParameterValidationException {
        // A missing bound is rejected here; the facility service handles ranges differently.
        if (start == null || end == null) {
            throw new ParameterValidationException("startTime and endTime must be set");
        }
        // Equal bounds pass; only a start after the end fails.
        if (start.isAfter(end)) {
            throw new ParameterValidationException("the provided end time " + end + " is before start time " + start);
        }
    }

    /**
     * A missing field and a JSON null both give null; any other node gives its text form.
     */
    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    /**
     * Jackson's asLong gives 0 for text it cannot parse as a number.
     */
    static Long number(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asLong();
    }

    /**
     * Read as double and narrowed to float.
     */
    static Float decimal(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : (float) value.asDouble();
    }
}
