/*
 * Carries a search answer: a total, the activity rows found and any query errors. Each is set
 * independently and is null until set.
 */
package com.galrivio.il.commons.model.global.search;

import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import java.util.List;

/**
 * Search results delivered by the data acquisition service, or the validation errors of the query.
 */
public class SearchCrossModuleDTO {

    /**
     * The total is set separately from results. It is stored as given and not derived from the
     * list size here.
     */
    private Long totalCount;
    private List<ActivityTableDTO> results;
    private List<SearchErrorDTO> errors;

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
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
