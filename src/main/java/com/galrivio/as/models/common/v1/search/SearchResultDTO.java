/*
 * Holds one page of search results: the overall match count, the page's ActivityTableDTO rows and
 * any SearchErrorDTO entries. Unknown JSON properties are ignored.
 */
package com.galrivio.as.models.common.v1.search;

import com.galrivio.as.models.common.v1.ActivityTableDTO;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Search result page: the total number of matches, the objects of the page and any errors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResultDTO {
    /**
     * A primitive long, so it reads as 0 when unset. It can be larger than results.size(), since
     * results holds only one page.
     */
    private long total;
    private List<ActivityTableDTO> results;
    private List<SearchErrorDTO> errors;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<ActivityTableDTO> getResults() {
        return results;
    }

    public void setResults(List<ActivityTableDTO> results) {
        this.results = results;
    }

    public List<SearchErrorDTO> getErrors() {
        return errors;
    }

    public void setErrors(List<SearchErrorDTO> errors) {
        this.errors = errors;
    }
}
