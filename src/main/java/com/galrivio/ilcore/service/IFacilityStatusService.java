/*
 * Declares the facility status operations: reading a facility's current shift, status and shift
 * history, clearing its health or performance events, and reading or updating the RDT property
 * settings. Status comes in a V1 shape, FacilityStatusDTO, and a V2 shape returned by both
 * getCurrentStatusForV2 and getCurrentStatusForV3.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.as.models.enterprise.v1.FacilityStatusDTO;
import com.galrivio.il.commons.model.global.config.RDTPropertyRequestDTO;
import com.galrivio.il.commons.model.global.config.v2.FacilityStatusDTOV2;

import java.util.List;

/***
 * Defines the methods for the module {@link IFacilityStatusService}
 */

public interface IFacilityStatusService {

	/**
	 * Unlike getCurrentStatus, declares no BaseException.
	 */
	ShiftHistoryDTO getCurrentShift(String facilityId, String locale);

	FacilityStatusDTO getCurrentStatus(String facilityId, String locale) throws BaseException;

	/**
	 * To get facility status details for v2 APIS and send back DTO format according
	 * V2 APIS
	 * 
	 * @throws BaseException             currently its for getting details of health
	 *                                   status and performance status
	 */
	FacilityStatusDTOV2 getCurrentStatusForV2(String facilityId, String locale) throws BaseException;
	
	
	/**
	 * Both resets return nothing and declare no checked exception, so a failure can surface only
	 * as an unchecked exception.
	 */
	void resetHealthEvents(String facilityId,String locale);

	void resetPerformanceEvents(String facilityId,String locale);

	/**
	 * Get All Shifts Data to UI
	 * @param facilityId
	 * @return List<ShiftHistoryDTO>
	 */
	List<ShiftHistoryDTO> getAllShifts(String facilityId,String locale);
	
	/**
	 * Returns the same FacilityStatusDTOV2 type as getCurrentStatusForV2.
	 */
	FacilityStatusDTOV2 getCurrentStatusForV3(final String facilityId, String locale) throws BaseException;
	
	void updateRDTProperty(RDTPropertyRequestDTO rDTPropertyRequestDTO);

	/**
	 * Two argument-free readers, one named for UI and one for Aap, return the same
	 * RDTPropertyRequestDTO type that updateRDTProperty accepts.
	 */
	RDTPropertyRequestDTO getRDTPropertyUI();

	RDTPropertyRequestDTO getRDTPropertyAap();

}
