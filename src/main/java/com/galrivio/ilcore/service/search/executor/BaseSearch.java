/*
 * Defines the shared search, count and export flow for search strategies, with each subclass
 * supplying the URL type segment and its own validation. Each of the three operations first
 * validates the query through the subclass's validateParams. If that finds errors, it localizes
 * them and returns them in an empty result without any remote call. Otherwise it runs the
 * configDacqRequestPayload and addUnit hooks and builds a URL from the configured base URL, the
 * API path, an operation path and getType(). It then hands that URL to the injected rest service.
 * The configuration and rest service arrive through setter injection, and the localization service
 * through field injection.
 */
package com.galrivio.ilcore.service.search.executor;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchOptionsDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.search.ISearchRestService;
import com.galrivio.ilcore.service.search.util.SearchServiceUtil;

import java.util.List;
import java.util.Map;

import javax.management.ServiceNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * BaseSearch is the base implementation of search which use DACQ relative APIs for searching.
 * 
 */
public abstract class BaseSearch implements ISearchStrategy {

	/**
	 * Supplies the base URL. It is null until setConfiguration is called, so any operation run
	 * before injection fails when the URL is built.
	 */
	private IServicesProperties configuration;

	/**
	 * Performs the remote call for every operation once validation has passed.
	 */
	private ISearchRestService searchRestService;

	/**
	 * Sits between the configured base URL and the operation-specific path.
	 */
	private static final String API_V1_PATH = "/fa/api/v1";

	/**
	 * <p>
	 * Constructor for BaseSearch.
	 * </p>
	 */
	public BaseSearch() {
		// do nothing here
	}
	
	/**
	 * Used only to turn error message keys into text for the caller's locale, under the "search"
	 * group.
	 */
	@Autowired
	private ILocalizedMessagesService localizationService;

	/** {@inheritDoc} */
	@Override
	public SearchCrossModuleDTO search(SearchQueryDTO query, SearchOptionsDTO options,
			Map<String, String> param, List<String> systems, String locale) throws ServiceNotFoundException, BaseException {

		// options must not be null, because its search types feed the validation.
		List<SearchTypeDTO> searchTypes = options.getSearchTypes();
		// Always passes false for globalSearch, so the subclass applies its non-global rules here.
		List<SearchErrorDTO> errors = validateParams(query, searchTypes, false);

		// An empty error list means the query is valid; any error stops the request before a URL
		// is built.
		if (!errors.isEmpty()) {
			for (SearchErrorDTO e : errors) {
				// Fills in the readable message from the key and its arguments; the key itself is
				// left unchanged.
				e.setMessage(localizationService.getLocalizedMessage(e.getMessageKey(), "search", locale, e.getMessageArgs()));
			}

			SearchCrossModuleDTO result = new SearchCrossModuleDTO();
			result.setErrors(errors);
			return result;
		}
		// This hook runs before the values are read and the URL is built, so a subclass can add
		// search conditions here, such as a unit type.
		configDacqRequestPayload(query);

		Map<String, String> values = query.getValues();
		addUnit(values);

		// For example, with base URL B and getType() returning "overmax", this gives B +
		// "/fa/api/v1/search/by/overmax".
		String baseUrl = this.configuration.getDacqUrl()
				+ API_V1_PATH
				+ "/search/by/"
				+ getType();
		// Combines the query values, extra parameters and system list into the final request URL.
		String url = SearchServiceUtil.createSearchUrl(baseUrl, values, param, systems);

		return searchRestService.getSearchDataFromDACQ(url, query, locale);
	}

	/** {@inheritDoc} */
	@Override
	public SearchCrossModuleDTO searchResultCount(SearchQueryDTO query, SearchOptionsDTO options, Map<String, String> param,
			List<String> systems, String locale) throws ServiceNotFoundException, BaseException {

		List<SearchTypeDTO> searchTypes = options.getSearchTypes();
		List<SearchErrorDTO> errors = validateParams(query, searchTypes, false);

		if (!errors.isEmpty()) {
			for (SearchErrorDTO e : errors) {
				e.setMessage(localizationService.getLocalizedMessage(e.getMessageKey(), "search", locale, e.getMessageArgs()));
			}

			SearchCrossModuleDTO result = new SearchCrossModuleDTO();
			result.setErrors(errors);
			return result;
		}

		configDacqRequestPayload(query);

		Map<String, String> values = query.getValues();
		addUnit(values);

		// Same flow as search, but it targets the count path, for example B +
		// "/fa/api/v1/search/count/by/overmax".
		String baseUrl = this.configuration.getDacqUrl()
				+ API_V1_PATH
				+ "/search/count/by/"
				+ getType();
		String url = SearchServiceUtil.createSearchUrl(baseUrl, values, param, systems);

		return searchRestService.getSearchDataFromDACQ(url, query, locale);
	}

	/** {@inheritDoc} */
	@Override
	public ExportCrossModuleDTO export(SearchQueryDTO query, SearchOptionsDTO options, Map<String, String> param,
			List<String> systems, String locale) throws BaseException {

		List<SearchTypeDTO> searchTypes = options.getSearchTypes();
		List<SearchErrorDTO> errors = validateParams(query, searchTypes, false);

		if (!errors.isEmpty()) {
			for (SearchErrorDTO e : errors) {
				e.setMessage(localizationService.getLocalizedMessage(e.getMessageKey(), "search", locale, e.getMessageArgs()));
			}

			ExportCrossModuleDTO result = new ExportCrossModuleDTO();
			result.setErrors(errors);
			return result;
		}

		configDacqRequestPayload(query);

		Map<String, String> values = query.getValues();
		addUnit(values);

		// The export path is "/export/by/" plus the type.
		String baseUrl = this.configuration.getDacqUrl()
				+ API_V1_PATH
				+ "/export/by/"
				+ getType();
		String url = SearchServiceUtil.createSearchUrl(baseUrl, values, param, systems);

		// Unlike search and count, no locale is passed here, so only the validation errors above
		// are localized.
		return searchRestService.getExportDataFromDACQ(url, query);
	}

	/**
	 * <p>
	 * getType.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 */
	abstract String getType();

	/**
	 * <p>
	 * addUnit.
	 * </p>
	 * 
	 * @param value
	 *            a {@link java.util.Map} object.
	 */
	void addUnit(Map<String, String> value) {
	}

	/**
	 * This default does nothing; subclasses override it to edit the query before its values become
	 * URL parameters.
	 */
	void configDacqRequestPayload(SearchQueryDTO dacqQueryDTO) {
	}

	/**
	 * Setter injection; the bean is unusable for any operation until both setters have run.
	 */
	@Autowired
	public void setConfiguration(IServicesProperties configuration) {
		this.configuration = configuration;
	}

	@Autowired
	public void setSearchRestService(ISearchRestService searchRestService) {
		this.searchRestService = searchRestService;
	}
}
