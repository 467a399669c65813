/*
 * Exposes REST endpoints under a facility-scoped path for system groups: reading them, creating,
 * updating and deleting them, removing a single system from a group, and undoing each of those
 * changes. Reads of one or all groups go to the configuration cache. Every write, undo,
 * available-system lookup and statistics call goes to the system-groups service. The undoEnabled
 * flag links the two kinds of write: when it is true, update and delete first ask the service to
 * keep the group's previous state, and every undo endpoint works only then, otherwise throwing
 * UndoNotEnabledException. Write endpoints copy the facility id from the path into the request
 * body before delegating.
 */
package com.galrivio.ilcore.controller.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.UndoNotEnabledException;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemGroupsService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for SystemGroup options.
 *
 */
@RestController
@RequestMapping("/fa/api/v1/config/facility/{facilityId:.*}/system-group")
public class SystemGroupController {

	/**
	 * Filled only through setService, not by field injection, so it stays null if the class is
	 * built without Spring and the setter is never called; every endpoint except the two cache
	 * reads would then fail with a NullPointerException.
	 */
	private ISystemGroupsService service;

	/**
	 * Used only by the two read endpoints under /aap; every other endpoint goes through service.
	 */
	@Autowired
	private ISystemGroupConfigurationCache cacheService;

	// get values for flag for enable undo for systemGroup
	@Value("${undo.enabled:false}")
	private boolean undoEnabled;

	/**
	 * Returns whatever list the cache holds, marked Cache-Control: no-cache so clients revalidate
	 * before reusing a stored copy.
	 */
	@ApiOperation("Get all system groups data")
	@GetMapping(value = "/aap", produces = { "application/json", "application/json;charset=UTF-8" })
	public ResponseEntity<List<ISystemGroup>> getAllSystemGroups(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale) {

		return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(cacheService.getAllSystemGroups());
	}

	/**
	 * Looks the group up in the cache by the path id alone; the .+ pattern keeps ids that contain
	 * dots whole instead of splitting off a suffix.
	 */
	@ApiOperation("Get all system groups data")
	@GetMapping(value = "/aap/{systemGroupId:.+}", produces = { "application/json", "application/json;charset=UTF-8" })
	public ResponseEntity<ISystemGroup> getSystemGroup(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "The id of System Group", required = true) @PathVariable("systemGroupId") String systemGroupId,
			@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale) {

		return ResponseEntity.ok().cacheControl(CacheControl.noCache())
				.body(cacheService.getSystemGroup(systemGroupId));
	}

	/**
	 * Add a SystemGroup.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroup
	 *            - The SystemGroup to be added
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PostMapping(consumes = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccess('CREATE_CONFIGURATION')")
	public ResponseEntity<Void> addSystemGroup(@PathVariable("facilityId") String facilityId,
			@RequestHeader("Authorization") String authorization,
			@RequestParam(value = "addDefaultGroups", required = false, defaultValue = "false") boolean addDefaultGroups,
			@RequestBody SystemGroupDTO systemGroup) throws BaseException {

		// The path facility id overwrites any facilityId in the body, so a body naming facility B
		// posted under /facility/A/ is saved under A.
		systemGroup.setFacilityId(facilityId);
		// addDefaultGroups is false when the query parameter is absent and is passed through
		// unchanged; any BaseException from the service propagates to the caller.
		service.save(systemGroup, addDefaultGroups);

		// Answers 201 with an empty body, so the caller does not get the new group's id back from
		// this call.
		return new ResponseEntity<>(HttpStatus.CREATED);
	}

	/**
	 * Undo the SystemGroup addition.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupName
	 *            - The SystemGroup name
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PutMapping(value = "/{systemGroupName:.+}/add/undo")
	@PreAuthorize("hasAnyAccess('CREATE_CONFIGURATION')")
	public ResponseEntity<Void> undoAddSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupName, @RequestHeader("Authorization") String authorization)
			throws BaseException {
		// The flag is checked first, so with undo disabled even a blank name yields
		// UndoNotEnabledException rather than ParameterValidationException.
		if (undoEnabled) {
			if (StringUtils.isEmpty(systemGroupName)) {
				throw new ParameterValidationException("SystemGroup name must not be null or empty");
			}
			// Undo of an add is keyed by group name, while the other undo endpoints take the group
			// id.
			service.undoAdd(facilityId, systemGroupName);
			return new ResponseEntity<>(HttpStatus.OK);
		} else {
			throw new UndoNotEnabledException("Undo service is not enabled");
		}
	}

	/**
	 * Update a SystemGroup.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroup
	 *            - The SystemGroup to be updated
	 * @param systemGroupId
	 *            - The SystemGroup id to be updated
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PutMapping(value = "/{systemGroupId:.+}", consumes = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
	public ResponseEntity<Void> updateSystemGroup(@PathVariable("facilityId") String facilityId,
			@RequestHeader("Authorization") String authorization, @RequestBody SystemGroupDTO systemGroup,
			@PathVariable String systemGroupId) throws BaseException {
		// call savePreviousSystemGroup only if the undo service is enabled
		if (undoEnabled) {
			// Must run before update so that what it keeps is the group as it stood before this
			// request; moving it after update would capture the new state instead.
			service.savePreviousSystemGroup(facilityId, systemGroupId);
		}
		// As in add, the path facility id replaces the body's value; the group id passed to the
		// service comes from the path, not from the body.
		systemGroup.setFacilityId(facilityId);
		service.update(systemGroup, facilityId, systemGroupId);

		// Answers 200 with no body once the service returns without throwing.
		return ResponseEntity.ok().build();
	}

	/**
	 * Undo the SystemGroup update.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupId
	 *            - The SystemGroup id to be updated
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PutMapping(value = "/{systemGroupId:.+}/update/undo")
	@PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
	public ResponseEntity<Void> undoUpdateSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupId, @RequestHeader("Authorization") String authorization)
			throws BaseException {
		// The service gets only the two path ids; nothing in this request carries the earlier
		// group data.
		if (undoEnabled) {
			service.undoUpdate(facilityId, systemGroupId);
			return new ResponseEntity<>(HttpStatus.OK);
		} else {
			throw new UndoNotEnabledException("Undo service is not enabled");
		}
	}

	/**
	 * Delete the SystemGroup.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupId
	 *            - The SystemGroup id to be deleted
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@DeleteMapping(value = "/{systemGroupId:.+}")
	@PreAuthorize("hasAnyAccess('DELETE_CONFIGURATION')")
	public ResponseEntity<Void> deleteSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupId, @RequestHeader("Authorization") String authorization)
			throws BaseException {
		// call savePreviousSystemGroup only if the undo service is enabled
		if (undoEnabled) {
			// Same ordering as in update: the previous state is kept before delete runs, because
			// afterwards the group is gone.
			service.savePreviousSystemGroup(facilityId, systemGroupId);
		}
		// With undo disabled this is the only service call, and the group cannot later be restored
		// through undoDeleteSystemGroup.
		service.delete(facilityId, systemGroupId);
		return ResponseEntity.ok().build();
	}

	/**
	 * Undo the SystemGroup delete.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupId
	 *            - The SystemGroup id
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PutMapping(value = "/{systemGroupId:.+}/delete/undo")
	@PreAuthorize("hasAnyAccess('DELETE_CONFIGURATION')")
	public ResponseEntity<Void> undoDeleteSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupId, @RequestHeader("Authorization") String authorization)
			throws BaseException {
		if (undoEnabled) {
			// Reachable only when undoEnabled is true; otherwise the else branch throws before the
			// service is touched.
			service.undoDelete(facilityId, systemGroupId);
			return new ResponseEntity<>(HttpStatus.OK);
		} else {
			throw new UndoNotEnabledException("Undo service is not enabled");
		}
	}

	/**
	 * Delete the System from the SystemGroup.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupId
	 *            - The SystemGroup id
	 * @param systemId
	 *            - The System id
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@DeleteMapping(value = "/{systemGroupId:.+}/system/{systemId:.+}")
	@PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
	public ResponseEntity<Void> deleteSystemFromSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupId, @PathVariable String systemId,
			@RequestHeader("Authorization") String authorization) throws BaseException {
		// Unlike group update and delete, nothing is saved beforehand here even with undo enabled;
		// the undo endpoint below calls undoDeleteSystem with the same three ids.
		service.removeSystemFromGroup(facilityId, systemGroupId, systemId);

		return ResponseEntity.ok().build();
	}

	/**
	 * Undo the System from the SystemGroup delete.
	 *
	 * @param facilityId
	 *            - The Facility id
	 * @param systemGroupId
	 *            - The SystemGroup id
	 * @param systemId
	 *            - The System id
	 * @param authorization
	 *            - Authorization header
	 * @throws BaseException
	 */
	@PutMapping(value = "/{systemGroupId:.+}/system/{systemId:.+}/delete/undo")
	@PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
	public ResponseEntity<Void> undodeleteSystemFromSystemGroup(@PathVariable("facilityId") String facilityId,
			@PathVariable String systemGroupId, @PathVariable String systemId,
			@RequestHeader("Authorization") String authorization) throws BaseException {
		if (undoEnabled) {
			// Takes the same facility, group and system ids as the removal it reverses.
			service.undoDeleteSystem(facilityId, systemGroupId, systemId);
			return new ResponseEntity<>(HttpStatus.OK);
		} else {
			throw new UndoNotEnabledException("Undo service is not enabled");
		}
	}

	/**
	 * Get systems that can be added to group according to sensor type and system
	 * existence in other groups
	 * 
	 * @param duplicateCheckEnabled
	 *            - Boolean Flag to enable or disable duplicate system check for a
	 *            group
	 * @param locale
	 * 
	 * @return the available systems
	 * @throws BaseException
	 */
	@GetMapping(value = "/available/system", produces = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<List<SystemConfigSimplifiedDTO>> getAllAvailableSystems(
			@PathVariable("facilityId") String facilityId,
			// True if duplicate system check is enabled to this group; false otherwise
			@RequestParam(name = "duplicateCheckEnabled", required = false, defaultValue = "false") boolean duplicateCheckEnabled,
			@RequestParam(name = "locale", required = false) String locale) throws BaseException {

		// duplicateCheckEnabled is false when absent; the flag, facility id and locale, which may
		// be null, go straight to the service, and its list is returned with no-cache.
		return ResponseEntity.ok().cacheControl(CacheControl.noCache())
				.body(service.getAvailableSystemsForGroup(facilityId, duplicateCheckEnabled, locale));
	}

	/**
	 * Takes a full group in the request body and returns a SystemGroupDTO built by the service
	 * from that group and the locale, after first setting the path facility id on it.
	 */
	@PostMapping("/commonStatistics")
	public ResponseEntity<SystemGroupDTO> getCommonStatistics(@PathVariable("facilityId") String facilityId,
			@RequestHeader("Authorization") String authorization, @RequestBody SystemGroupDTO systemGroup,
			@RequestParam(name = "locale", required = false) String locale) throws BaseException {
		systemGroup.setFacilityId(facilityId);

		return ResponseEntity.ok().cacheControl(CacheControl.noCache())
				.body(service.getCommonStatistics(systemGroup, locale));
	}

	/**
	 * Customize binding for the system group service.
	 *
	 * @param service
	 *            system group service
	 */
	@Autowired
	public void setService(ISystemGroupsService service) {
		// Spring calls this during bean setup because of @Autowired; a test can call it directly
		// to supply its own service.
		this.service = service;
	}

}
