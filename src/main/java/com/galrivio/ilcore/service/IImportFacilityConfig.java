/*
 * Declares importing facility configuration from JSON text into a string-keyed map of import
 * responses, and combining such a map into one response in a given locale.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.config.ImportResponseDTO;

import java.io.IOException;
import java.util.Map;

public interface IImportFacilityConfig {
    Map<String, ImportResponseDTO> importFacilityConfigbyFile(String facilityJson, String facilityId, String authorization, String locale) throws IOException, BaseException;
    ImportResponseDTO evaluateResponse(Map<String, ImportResponseDTO> response, String locale) throws BaseException;

}
