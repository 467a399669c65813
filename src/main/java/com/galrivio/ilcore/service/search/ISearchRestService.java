package com.galrivio.ilcore.service.search;

import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO;

import javax.management.ServiceNotFoundException;

/**
 * Sends search and export queries to DACQ.
 */
public interface ISearchRestService {

    /**
     * Posts a search query to a DACQ search URL.
     *
     * @param url    the encoded DACQ URL with its parameters
     * @param query  the query
     * @param locale the locale of the date labels
     * @return the results, or null when DACQ answered with an error
     * @throws ServiceNotFoundException when DACQ cannot be reached
     */
    SearchCrossModuleDTO getSearchDataFromDACQ(String url, SearchQueryDTO query, String locale) throws ServiceNotFoundException;

    /**
     * Posts an export query to a DACQ export URL.
     *
     * @param url   the encoded DACQ URL with its parameters
     * @param query the query
     * @return the results, or null when the export failed
     */
    ExportCrossModuleDTO getExportDataFromDACQ(String url, SearchQueryDTO query);
}
