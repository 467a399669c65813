/*
 * Bundles a SearchQueryDTO with the export format, a list of option strings and a map of
 * preference strings, and ignores unknown JSON properties.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An export of search results: the search, the file format, the export options and the object
 * preferences (such as barcodeCount, includeNorca).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchExportDTO {
    private SearchQueryDTO query;
    private String format;
    /**
     * Null until set, unlike SearchQueryDTO's values map, which starts empty.
     */
    private List<String> options;
    /**
     * Values are strings even for counts or flags, so readers must parse them. The map is null
     * until set.
     */
    private Map<String, String> preferences;

    public SearchQueryDTO getQuery() {
        return query;
    }

    public void setQuery(SearchQueryDTO query) {
        this.query = query;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public Map<String, String> getPreferences() {
        return preferences;
    }

    public void setPreferences(Map<String, String> preferences) {
        this.preferences = preferences;
    }
}
