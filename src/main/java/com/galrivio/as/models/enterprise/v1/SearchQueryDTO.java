/*
 * Holds a search type, a source and a map of parameter values; toString prints all three.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A search: its type (e.g. byBarcode), the parameter values and the source asking for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchQueryDTO {
    private String type;
    private String searchSource;
    /**
     * Starts as an empty HashMap, so parameters can be put through the getter. setValues replaces
     * the map itself.
     */
    private Map<String, String> values = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchSource() {
        return searchSource;
    }

    public void setSearchSource(String searchSource) {
        this.searchSource = searchSource;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // Prints the map through its own toString, so a null map shows as values=null.
        return "SearchQueryDTO [type=" + type + ", searchSource=" + searchSource + ", values=" + values + "]";
    }
}
