/*
 * Applies one preferences string to every user in a set of groups and, when asked, to the global
 * guest preference. editPreferences resolves the groups to user ids. For each user it creates a
 * preference record if none exists, or otherwise edits the existing one through
 * editUserPreference. That method re-reads the entity from the repository, validates it, saves it
 * and converts the saved entity into the service-level object. A null result for any user ends the
 * run with an exception.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserPreferencesEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserPreferencesRepository;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.ApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.ap.components.loginmodule.util.ApLoginUtility;
import com.galrivio.ilcore.cache.GuestSettingCache;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.persistence.EntityNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

@Service
public class EditUserPreferencesService implements IEditUserPreferences{

	@Autowired
	private ApLoginUserPreferencesService userPreferenceService;

	private static final Logger LOGGER = LoggerFactory.getLogger(EditUserPreferencesService.class);

	@Autowired
	GuestSettingCache guestSettingCache;
	
	@Autowired
	private IApLoginUserPreferencesRepository userPreferenceRepository;
		
	@Autowired
	private IApLoginUserProfileRepository userProfileRepository;

	/**
	 * groupIds must not be null, because isEmpty is called on it. An empty list skips the user
	 * loop, so only the guest flag has any effect. The guest preference is written after all
	 * users, so a failure for any user leaves it unchanged.
	 */
	public void editPreferences(String preferences, List<Long> groupIds, boolean guestPreference)
			throws  InvalidAttributeValueException,ApLoginDataIntegrityViolationException  {
		ApLoginUserPreferences modifiedUserPreference = null;
		ApLoginUserPreferences globalpreference = null;
		List<BigInteger> userIds = new ArrayList<>();
		if(!groupIds.isEmpty()) {
			userIds = userProfileRepository.getUserIdsByGroupIds(groupIds);
		if(!userIds.isEmpty()) {
			for(BigInteger userId : userIds) {
				// Whether the user already has preferences decides between creating a record and
				// editing it. Both paths must return a non-null object.
				ApLoginUserPreferences existingUserPreference= this.userPreferenceService.getPreferences(userId.longValue());
				if(existingUserPreference==null)
				{
					modifiedUserPreference=this.userPreferenceService.createUserPreferences(preferences, userId.longValue()); 
				}
				else
				{
					modifiedUserPreference=this.editUserPreference(preferences,userId.longValue());
				}
				// The run stops at the first user whose create or edit returns null, which skips
				// the remaining users and the guest update.
				if(modifiedUserPreference==null)
					throw new InvalidAttributeValueException("USER_PREFERENCES_MODIFY_FAILED");
			}
		}
		}	
		if(guestPreference)	
			this.userPreferenceService.editGlobalPreference(preferences);
	
	}
	
	/**
	 * Expects a record to exist, because validation throws if it does not. The returned object
	 * reflects what the repository saved, not the input.
	 */
	public ApLoginUserPreferences editUserPreference( String userPreference,long userId) throws InvalidAttributeValueException{
		ApLoginUserPreferencesEntity existingUserPreferences=getExistingUserPreferencesAndValidation(userPreference,userId);
		existingUserPreferences.setPreferences(userPreference);
		return this.getUserPreferenceObject(this.userPreferenceRepository.save(existingUserPreferences));
		}
	
	/**
	 * The checks run in order, so the first failure wins. A missing record gives
	 * EntityNotFoundException, invalid JSON gives InvalidAttributeValueException, and a global
	 * preference record gives AccessDeniedException. Only the second is a checked exception; the
	 * other two pass through callers without appearing in their throws clauses.
	 */
	private ApLoginUserPreferencesEntity getExistingUserPreferencesAndValidation(String userPreference,long userId) throws InvalidAttributeValueException {
		
		ApLoginUserPreferencesEntity existingUserPreferences = null;
		existingUserPreferences= this.userPreferenceRepository.findByUserId(userId);
	
			
		if (existingUserPreferences == null) {
			throw new EntityNotFoundException("USER_PREFERENCES_NOT_FOUND");
		} 
		if (!this.userPreferenceService.isValidJSON(userPreference)) {
			throw new InvalidAttributeValueException("INVALID_JSON");
		} 
		if (this.userPreferenceService.isGlobalPreference(existingUserPreferences)) {
			throw new AccessDeniedException("GLOBAL_PREFERENCES_MODIFY_FAILED");
		}
		return existingUserPreferences;
	}
	
	/**
	 * Copies each field from the entity and converts the stored created and updated strings to
	 * dates through ApLoginUtility. A null entity yields null, which editPreferences treats as a
	 * failed modification.
	 */
	private ApLoginUserPreferences getUserPreferenceObject(ApLoginUserPreferencesEntity userPreferenceEntity)
			throws InvalidAttributeValueException {
		ApLoginUserPreferences userPreference = null;
		if (userPreferenceEntity != null) {
			userPreference = new ApLoginUserPreferences();
			userPreference.setId(userPreferenceEntity.getId());
			userPreference.setPreferences(userPreferenceEntity.getPreferences());
			userPreference.setEnabled(userPreferenceEntity.getEnabled());
			userPreference.setIsDeleted(userPreferenceEntity.getIsDeleted());
			userPreference.setUserId(userPreferenceEntity.getUserId());
			userPreference.setCreatedAt(ApLoginUtility.convertStringToDate(userPreferenceEntity.getCreatedAt()));
			userPreference.setCreatedBy(userPreferenceEntity.getCreatedBy());
			userPreference.setUpdatedAt(ApLoginUtility.convertStringToDate(userPreferenceEntity.getUpdatedAt()));
			userPreference.setUpdatedBy(userPreferenceEntity.getUpdatedBy());
		} else {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("com.galrivio.ilcore.service.EditAllUserPreferencesService.getUserPreferenceObject(null); returning empty preferences");
		}
		return userPreference;
	}
	

}
