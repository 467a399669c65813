package com.galrivio.ilcore.service.search.executor;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchOptionsDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;

import java.util.List;
import java.util.Map;

import javax.management.ServiceNotFoundException;

/**
 * <p>
 * ISearchStrategy interface.
 * </p>
 * 
 */
public interface ISearchStrategy {

	/**
	 * <p>
	 * validateParams.
	 * </p>
	 * 
	 * @param searchQueryDTO
	 *            a {@link com.galrivio.as.models.enterprise.v1.SearchQueryDTO}
	 *            object.
	 * @param searchTypeDTOs
	 *            a {@link java.util.List} object.
	 * @param globalSearch
	 *            indicate is for the global search or not
	 * @return a {@link java.util.List} object.
	 */
	List<SearchErrorDTO> validateParams(SearchQueryDTO searchQueryDTO,
			List<SearchTypeDTO> searchTypeDTOs, boolean globalSearch);

	/**
	 * <p>
	 * search.
	 * </p>
	 * 
	 * @param query
	 *            a {@link com.galrivio.as.models.enterprise.v1.SearchQueryDTO}
	 *            object.
	 * @param options
	 *            a {@link com.galrivio.il.commons.model.global.search.SearchOptionsDTO} object.
	 * @param param
	 *            a {@link java.util.Map} object.
	 * @param systems
	 *            a {@link java.util.List} object.
	 * @return a {@link com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO} object.
	 * @throws javax.management.ServiceNotFoundException
	 *             if any.
	 * @throws com.galrivio.ap.global.exception.BaseException
	 */
	SearchCrossModuleDTO search(SearchQueryDTO query, SearchOptionsDTO options,
			Map<String, String> param, List<String> systems, String locale) throws ServiceNotFoundException, BaseException;

	/**
	 * <p>
	 * export.
	 * </p>
	 * 
	 * @param query
	 *            a {@link com.galrivio.as.models.enterprise.v1.SearchQueryDTO}
	 *            object.
	 * @param options
	 *            a {@link com.galrivio.il.commons.model.global.search.SearchOptionsDTO} object.
	 * @param param
	 *            a {@link java.util.Map} object.
	 * @param systems
	 *            a {@link java.util.List} object.
	 * @return a {@link com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO} object.
	 * @throws com.galrivio.ap.global.exception.BaseException
	 *             if any.
	 */
	ExportCrossModuleDTO export(SearchQueryDTO query, SearchOptionsDTO options,
			Map<String, String> param, List<String> systems, String locale) throws BaseException;

	/**
	 * <p>
	 * searchResultCount.
	 * </p>
	 * 
	 * @param query
	 *            a {@link com.galrivio.as.models.enterprise.v1.SearchQueryDTO}
	 *            object.
	 * @param options
	 *            a {@link com.galrivio.il.commons.model.global.search.SearchOptionsDTO} object.
	 * @param param
	 *            a {@link java.util.Map} object.
	 * @param systems
	 *            a {@link java.util.List} object.
	 * @return a {@link com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO} object.
	 * @throws javax.management.ServiceNotFoundException
	 *             if any.
	 * @throws com.galrivio.ap.global.exception.BaseException
	 *             if any.
	 */
	SearchCrossModuleDTO searchResultCount(SearchQueryDTO query,
			SearchOptionsDTO options, Map<String, String> param,
			List<String> systems, String locale) throws ServiceNotFoundException, BaseException;
}
