/*
 * Builds the query parameter map for paged and sorted search requests.
 */
package com.galrivio.il.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the search requests sent to the data acquisition service.
 */
public final class SearchUtil {

    private SearchUtil() {
    }

    /**
     * Builds the paging and sorting parameters of a search, keyed "size", "offset",
     * "sortAttribute" and "sortDirection". A null argument leaves its key out.
     *
     * @param size          number of records to return (-1 for all)
     * @param offset        index of the first record
     * @param sortAttribute attribute to sort by
     * @param sortDirection "asc" or "desc"
     * @return the parameter map
     */
    public static Map<String, String> getParamMap(Integer size, Integer offset, String sortAttribute, String sortDirection) {
        // HashMap keeps no order, so callers must not rely on the order of the keys.
        Map<String, String> param = new HashMap<>();
        if (size != null) {
            // For example, getParamMap(-1, 0, null, "asc") gives size=-1, offset=0 and
            // sortDirection=asc. No value is checked.
            param.put("size", size.toString());
        }
        if (offset != null) {
            param.put("offset", offset.toString());
        }
        if (sortAttribute != null) {
            param.put("sortAttribute", sortAttribute);
        }
        if (sortDirection != null) {
            param.put("sortDirection", sortDirection);
        }
        return param;
    }
}
