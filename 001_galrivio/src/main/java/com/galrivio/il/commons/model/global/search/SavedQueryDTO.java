package com.galrivio.il.commons.model.global.search;

import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;

/**
 * A search query saved under a name.
 */
public class SavedQueryDTO {

    private Integer id;
    private String name;
    private SearchQueryDTO query;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SearchQueryDTO getQuery() {
        return query;
    }

    public void setQuery(SearchQueryDTO query) {
        this.query = query;
    }
}
