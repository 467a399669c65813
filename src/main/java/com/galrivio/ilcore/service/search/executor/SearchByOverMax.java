/*
 * Registered as the bean "byOverMax", it plugs into the BaseSearch flow with type "overmax", so
 * its requests go to the overmax search, count and export paths. Validation first requires at
 * least one of five search keys and only then runs the per-field checks. Before the URL is built,
 * it fills in the distance unit type from the current configuration when the caller gave none.
 */
package com.galrivio.ilcore.service.search.executor;

import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.SearchTypeDTO;
import com.galrivio.ilcore.service.search.util.SearchErrorUtil;
import com.galrivio.ilcore.util.convertor.UnitConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <p>SearchByOverMax class.</p>
 *
 * 
 */
@Component("byOverMax")
public class SearchByOverMax extends BaseSearch{
	
	/** {@inheritDoc} */
	@Override
	public List<SearchErrorDTO> validateParams(SearchQueryDTO searchQueryDTO,
			List<SearchTypeDTO> searchTypeDTOs, boolean globalSearch) {
		// Errors are collected rather than thrown; an empty list lets BaseSearch go on to the
		// remote call.
		List<SearchErrorDTO> errorList = new ArrayList<>();

		Map<String, String> value = searchQueryDTO.getValues();
		// Only checks that the keys are present, so a key with an empty value passes. A query
		// holding only "conditions" passes this check, but none of the field checks below cover
		// it.
		if (!value.containsKey("barcodeSearchPattern") && !value.containsKey("udfValue") && !value.containsKey("longestSide") && !value.containsKey("girth") && !value.containsKey("conditions")) {
			SearchErrorDTO error = new SearchErrorDTO();
			// The English sentence is stored as the message key, which BaseSearch later looks up
			// for the localized text.
			error.setMessageKey("At least one parameter is required to search.");
			errorList.add(error);
		}
		else{
			// Every field check runs, and their errors are added together, so one request can
			// report several problems at once.
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "facilityId", globalSearch));
			
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "startDate", "endDate", globalSearch));
			
			// These two checks always pass true instead of the caller's globalSearch flag.
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "userDefinedFieldSearchPattern", true));
			
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "barcodeSearchPattern", true));
			
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "longestSide", globalSearch));
			
			errorList.addAll(SearchErrorUtil.getErrorListByPareParam(
					searchQueryDTO, searchTypeDTOs, "girth", globalSearch));
		}

		return errorList;
	}

	/** {@inheritDoc} */
	@Override
	String getType() {
		// Becomes the last path segment of every URL that BaseSearch builds for this strategy.
		return "overmax";
	}

	/** {@inheritDoc} */
	@Override
	void configDacqRequestPayload(SearchQueryDTO dacqQueryDTO) {
		
		// add unit into search condition, if not contains unit
		if (!dacqQueryDTO.getValues().containsKey("unitSystemType")) {
			// A unitSystemType supplied by the caller is kept; the configured distance unit is
			// used only when the key is missing.
			dacqQueryDTO.getValues().put("unitSystemType", UnitConverter.getCurrentConfigDistanceUnitType());
		}
		
	}
}
