/*
 * Validates user-defined field searches with the same rules as the barcode search, with
 * userDefinedFieldSearchPattern as the required pattern parameter, by calling the package-private
 * shared check in SearchByBarcode.
 */
package com.galrivio.ilcore.service.search.executor;

import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Search of the objects by a user-defined field value ("userDefinedFieldSearchPattern"; with
 * "inductSearch" naming the field, as the linked-objects search does), within an optional time
 * range, system or system group; DACQ path "/search/by/userdefinedfield".
 */
@Component("byUserDefinedField")
public class SearchByUserDefinedField extends BaseSearch {

	/**
	 * The user-defined field pattern is required; see {@link SearchByBarcode#validatePatternSearch}.
	 */
	@Override
	public List<SearchErrorDTO> validateParams(SearchQueryDTO searchQueryDTO, List<SearchTypeDTO> searchTypeDTOs,
			boolean globalSearch) {
		// A missing pattern gives one PARAM_REQUIRED error; a present one is then checked along
		// with facility and dates.
		return SearchByBarcode.validatePatternSearch(searchQueryDTO, searchTypeDTOs, "userDefinedFieldSearchPattern",
				globalSearch);
	}

	/** {@inheritDoc} */
	@Override
	String getType() {
		return "userdefinedfield";
	}
}
