/*
 * Builds DACQ request URLs by appending the paging map, then the query values, then the system
 * list as query parameters. Each name and value is encoded here, and the URI is then built as
 * already encoded so nothing is encoded twice.
 */
package com.galrivio.ilcore.service.search.util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.util.CollectionUtils;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Builds the DACQ search URLs.
 */
public final class SearchServiceUtil {

    private SearchServiceUtil() {
    }

    /**
     * Appends the paging parameters, the query values and the systems to a DACQ URL as query
     * parameters and encodes the result. Values and parameters are added in name order; a null value
     * is left out; the systems go into one comma-separated "systems" parameter.
     *
     * @param baseUrl the DACQ URL without parameters
     * @param values  the query values, may be null
     * @param param   the paging and sorting parameters (size, offset, sortAttribute, sortDirection), may be null
     * @param systems the systems to search in, may be null
     * @return the encoded URL
     */
    public static String createSearchUrl(String baseUrl, Map<String, String> values, Map<String, String> param,
            List<String> systems) {
        // fromHttpUrl only accepts http or https URLs and throws IllegalArgumentException for
        // anything else.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(baseUrl);
        addAll(builder, param);
        // Paging parameters come before query values; a name present in both maps is appended
        // twice, paging first.
        addAll(builder, values);
        if (!CollectionUtils.isEmpty(systems)) {
            // Example: systems s1 and s2 give systems=s1%2Cs2, since the joining comma is
            // percent-encoded too.
            builder.queryParam("systems", encode(String.join(",", systems)));
        }
        // true marks the components as encoded, so the date value 2021-02-01T12:00:00+01:00
        // reaches DACQ as 2021-02-01T12%3A00%3A00%2B01%3A00 rather than being encoded again.
        return builder.build(true).toUriString();
    }

    /**
     * Percent-encodes everything but the unreserved characters, so that "+" and ":" of dates survive.
     */
    private static String encode(String text) {
        return UriUtils.encode(text, StandardCharsets.UTF_8);
    }

    private static void addAll(UriComponentsBuilder builder, Map<String, String> params) {
        if (params == null) {
            return;
        }
        // Copying into a TreeMap orders the parameters by name, so equal maps give the same URL
        // whatever their iteration order.
        new TreeMap<>(params).forEach((name, value) -> {
            if (name != null && value != null) {
                builder.queryParam(encode(name), encode(value));
            }
        });
    }
}
