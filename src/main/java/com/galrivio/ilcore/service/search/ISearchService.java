/*
 * Declares saved-query management keyed by id, plus search operations that return results, a
 * count, or an exported File. Every saved-query call carries a token except deletion, and every
 * search call carries request parameters and a locale.
 */
package com.galrivio.ilcore.service.search;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.search.SearchResultDTO;
import com.galrivio.as.models.enterprise.v1.SearchExportDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.SavedQueryDTO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * ISearchService defines the methods to be implemented by Search service
 *
 */
public interface ISearchService {

	void addSavedQuery(SavedQueryDTO savedQueryDTO, String token) throws BaseException;

	/**
	 * Takes the id as a String, while lookup and deletion take an Integer.
	 */
	void updateSavedQuery(String id, SavedQueryDTO savedQueryDTO, String token) throws BaseException;

	List<SavedQueryDTO> getAll(String exceptQueryId, String token) throws BaseException;

	SavedQueryDTO getOneById(Integer id, String token) throws BaseException;

	void deleteOneById(Integer id) throws BaseException;

	SearchResultDTO getSearchResults(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException;

	/**
	 * Returns the same SearchResultDTO type as getSearchResults.
	 */
	SearchResultDTO getSearchResultCount(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException;

	File searchExport(SearchExportDTO exportDetails, Map<String, String> params, String locale)
			throws BaseException, IOException;

	String getServerHostFromConfig();
}
