/*
 * Holds the offered search types in a list that starts empty and is never null. There is no
 * setter, so callers fill it through the returned list.
 */
package com.galrivio.il.commons.model.global.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a search: the search types offered.
 */
public class SearchOptionsDTO {

    private List<SearchTypeDTO> searchTypes = new ArrayList<>();

    public List<SearchTypeDTO> getSearchTypes() {
        return searchTypes;
    }
}
