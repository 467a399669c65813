/*
 * Validation helpers that report bad search values as data rather than exceptions. Each check
 * reads the query's values map and returns SearchErrorDTOs, each holding the offending parameter,
 * a message key from the constants below and the arguments for that message. Callers concatenate
 * the lists from several checks, so an empty combined list means the query passed. The date pair
 * check parses both dates before comparing them, so each bad date reports its own error.
 */
package com.galrivio.ilcore.service.search.util;

import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the values of a search query. Each check returns search errors that carry a message key of
 * the "search" message set and its arguments; BaseSearch localizes them.
 */
public final class SearchErrorUtil {

    /** Message key: a parameter is present but empty. */
    public static final String PARAM_EMPTY = "searchParamEmpty";

    /** Message key: a required parameter is missing. */
    public static final String PARAM_REQUIRED = "searchParamRequired";

    /** Message key: a numeric parameter is not a number. */
    public static final String NUMBER_INVALID = "searchNumberInvalid";

    /** Message key: a date parameter is not an ISO-8601 instant. */
    public static final String DATE_INVALID = "searchDateInvalid";

    /** Message key: an end date without a start date. */
    public static final String START_DATE_REQUIRED = "searchStartDateRequired";

    /** Message key: the start date is after the end date. */
    public static final String DATE_RANGE_INVALID = "searchDateRangeInvalid";

    /**
     * Parameters that, when present, must parse as a double.
     */
    private static final String[] NUMERIC_PARAMS = { "longestSide", "girth" };

    private SearchErrorUtil() {
    }

    /**
     * Checks one parameter of the query. A missing parameter passes (the search types decide which
     * parameters are needed); a present one must not be blank, and "longestSide" and "girth" must be
     * numbers. Wildcard patterns are accepted as they are.
     *
     * @param query        the query
     * @param searchTypes  the search types offered (not needed for these checks)
     * @param param        the parameter name
     * @param globalSearch whether the search spans all facilities (not needed for these checks)
     * @return the errors, empty when the parameter is valid
     */
    public static List<SearchErrorDTO> getErrorListByPareParam(SearchQueryDTO query, List<SearchTypeDTO> searchTypes,
            String param, boolean globalSearch) {
        List<SearchErrorDTO> errors = new ArrayList<>();
        Map<String, String> values = query.getValues();
        // Absent keys and a null values map both pass here; whether a parameter is required is
        // decided by getErrorListByRequiredParam.
        if (values == null || !values.containsKey(param)) {
            return errors;
        }
        String value = values.get(param);
        // A key mapped to null is treated like a blank value and gives PARAM_EMPTY.
        if (StringUtils.isBlank(value)) {
            errors.add(createError(param, PARAM_EMPTY, param));
        } else if (StringUtils.equalsAny(param, NUMERIC_PARAMS) && !isNumber(value.trim())) {
            errors.add(createError(param, NUMBER_INVALID, param, value));
        }
        return errors;
    }

    /**
     * Checks that the query holds a parameter a search type cannot do without.
     *
     * @param query the query
     * @param param the parameter name
     * @return one error when the parameter is missing, else none
     */
    public static List<SearchErrorDTO> getErrorListByRequiredParam(SearchQueryDTO query, String param) {
        List<SearchErrorDTO> errors = new ArrayList<>();
        // Only the key is tested, so a present but blank or null value passes here and must be
        // caught by the single-parameter check.
        if (query.getValues() == null || !query.getValues().containsKey(param)) {
            errors.add(createError(param, PARAM_REQUIRED, param));
        }
        return errors;
    }

    /**
     * Checks a start/end date pair of the query: each present date must be an ISO-8601 instant (e.g.
     * 2021-02-01T12:12:12Z), an end date needs a start date, and the start must not be after the end.
     *
     * @param query        the query
     * @param searchTypes  the search types offered (not needed for these checks)
     * @param startParam   the name of the start date parameter
     * @param endParam     the name of the end date parameter
     * @param globalSearch whether the search spans all facilities (not needed for these checks)
     * @return the errors, empty when the dates are valid
     */
    public static List<SearchErrorDTO> getErrorListByPareParam(SearchQueryDTO query, List<SearchTypeDTO> searchTypes,
            String startParam, String endParam, boolean globalSearch) {
        List<SearchErrorDTO> errors = new ArrayList<>();
        Map<String, String> values = query.getValues();
        if (values == null) {
            return errors;
        }
        String startValue = values.get(startParam);
        String endValue = values.get(endParam);
        // Both dates are parsed before the pair rules, so an invalid start and an invalid end each
        // add their own error.
        Instant start = parseDate(startParam, startValue, errors);
        Instant end = parseDate(endParam, endValue, errors);
        // This tests the raw value, not the parsed instant, so a present but blank or invalid
        // start does not also give START_DATE_REQUIRED. A start without an end is allowed.
        if (startValue == null && endValue != null) {
            errors.add(createError(startParam, START_DATE_REQUIRED, startParam, endParam));
        } else if (start != null && end != null && start.isAfter(end)) {
            errors.add(createError(startParam, DATE_RANGE_INVALID, startParam, endParam));
        }
        return errors;
    }

    private static Instant parseDate(String param, String value, List<SearchErrorDTO> errors) {
        // An absent date gives no error and no instant.
        if (value == null) {
            return null;
        }
        if (StringUtils.isBlank(value)) {
            errors.add(createError(param, PARAM_EMPTY, param));
            return null;
        }
        try {
            // A date without time and zone, such as 2021-02-01, fails here and gives DATE_INVALID
            // carrying the untrimmed value.
            return Instant.parse(value.trim());
        } catch (DateTimeParseException e) {
            errors.add(createError(param, DATE_INVALID, param, value));
            return null;
        }
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static SearchErrorDTO createError(String param, String messageKey, String... args) {
        SearchErrorDTO error = new SearchErrorDTO();
        error.setParam(param);
        error.setMessageKey(messageKey);
        // The varargs array carries the message arguments in order, such as the parameter name and
        // the bad value.
        error.setMessageArgs(args);
        return error;
    }
}
