/*
 * Validates barcode searches. The barcode pattern must be present, and only then are the facility,
 * the start/end date pair and the pattern's own value checked. The same check serves the
 * user-defined field search.
 */
package com.galrivio.ilcore.service.search.executor;

import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;
import com.galrivio.ilcore.service.search.util.SearchErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Search of the objects by their barcodes ("barcodeSearchPattern": one or more comma separated
 * patterns), within an optional time range and facility; DACQ path "/search/by/barcode".
 */
@Component("byBarcode")
public class SearchByBarcode extends BaseSearch {

	/**
	 * The barcode pattern is required; see {@link #validatePatternSearch}.
	 */
	@Override
	public List<SearchErrorDTO> validateParams(SearchQueryDTO searchQueryDTO, List<SearchTypeDTO> searchTypeDTOs,
			boolean globalSearch) {
		return validatePatternSearch(searchQueryDTO, searchTypeDTOs, "barcodeSearchPattern", globalSearch);
	}

	/**
	 * Validation of a search by a pattern (also used by {@link SearchByUserDefinedField}): the pattern
	 * parameter is required; facility, dates and the pattern itself are checked when present.
	 */
	static List<SearchErrorDTO> validatePatternSearch(SearchQueryDTO searchQueryDTO, List<SearchTypeDTO> searchTypeDTOs,
			String patternParam, boolean globalSearch) {
		// The required check runs first and the others are skipped when it fails, so a query
		// without the pattern gives exactly one error.
		List<SearchErrorDTO> errorList = new ArrayList<>(
				SearchErrorUtil.getErrorListByRequiredParam(searchQueryDTO, patternParam));
		if (errorList.isEmpty()) {
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(searchQueryDTO, searchTypeDTOs, "facilityId", globalSearch));
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(searchQueryDTO, searchTypeDTOs, "startDate", "endDate",
					globalSearch));
			// This second check of the pattern catches a key that is present but blank, which the
			// required check accepts.
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(searchQueryDTO, searchTypeDTOs, patternParam, globalSearch));
		}
		return errorList;
	}

	/** {@inheritDoc} */
	@Override
	String getType() {
		return "barcode";
	}
}
