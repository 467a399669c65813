/*
 * Manages translations of device-type error codes held in a repository, with two private mappers
 * between entities and DTOs. Reads can merge stored rows with default messages drawn from the
 * localized "system-status" labels, and a stored code hides a default with the same code in any
 * letter case. Writes cover single add or update, bulk import under a given device type id,
 * cloning and copying one type's rows to others, and deletion by code or by device type.
 * validateDeviceTypeErrorTranslation replaces an import DTO's list with only the entries that
 * pass, so an import save run after it stores only those. Device type ids are stored as strings,
 * so integer ids pass through String.valueOf or toString.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.dao.entity.config.IDeviceType;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeErrorTranslationDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceTypeErrorTranslation;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeErrorTranslationRepository;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;
import com.galrivio.ilcore.service.ILocalizedMessagesService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityExistsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Service


public  class DeviceTypeErrorTranslationService implements IDeviceTypeErrorTranslationService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceTypeErrorTranslationService.class);

    /**
     * Package-private, unlike the other injected fields, so code in the same package can reach the
     * repository directly.
     */
    @Autowired
    IDeviceTypeErrorTranslationRepository translationRepository;
    @Autowired
    private IDeviceTypeRepository deviceTypeRepository;
    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    /**
     * Returns every stored row for all device types and locales, since the locale argument is
     * never used; an empty table gives an empty list, not null.
     */
    public List<DeviceTypeErrorTranslationDTO> getAllDeviceTypeErrorTranslations(String locale) {
        List<DeviceTypeErrorTranslation> allDeviceTypeErrorTranslation = translationRepository.findAll();
        List<DeviceTypeErrorTranslationDTO> translations = new ArrayList<>();
        if (!ObjectUtils.isEmpty(allDeviceTypeErrorTranslation)) {
            allDeviceTypeErrorTranslation.forEach((entity) -> {
                translations.add(toDeviceTypeErrorTranslationDTO(entity));
            });
        }
        return translations;
    }

    @Override
    public List<DeviceTypeErrorTranslationDTO> getTranslationsByDeviceTypeId(String deviceTypeId, String locale, boolean isBackup) throws BaseException {
        // Backup mode returns the type's rows in every locale and adds no defaults, so the result
        // holds only what is stored and can be copied as is.
        if (isBackup) {
            return translationRepository.findByDeviceTypeId(deviceTypeId)
                    .stream()
                    .map(this::toDeviceTypeErrorTranslationDTO)
                    .toList();
        }

        List<DeviceTypeErrorTranslation> deviceTypeTranslations = translationRepository.findByDeviceTypeIdAndLocale(deviceTypeId, locale);
        List<DeviceTypeErrorTranslationDTO> translations = new ArrayList<>();
        if (!ObjectUtils.isEmpty(deviceTypeTranslations)) {
            deviceTypeTranslations.forEach(entity -> translations.add(toDeviceTypeErrorTranslationDTO(entity)));
        }
        // Defaults come from the "system-status" label bundle in the requested locale.
        Map<String, String> messages = localizedMessagesService.getLocalizedLabelsMap("system-status", locale);
        // Only entries whose key starts with a digit are default error messages
        Map<String, String> defaultMessageMap = messages.entrySet().stream()
                .filter(e -> e.getKey().matches("^\\d.*"))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // Defaults are appended after the stored rows and only for codes not already stored; e.g.
        // stored "1001" with labels "1001" and "1002" yields the stored 1001 and a default 1002.
        List<DeviceTypeErrorTranslationDTO> defaultMessages = convertDefaultMessagesToDTO(deviceTypeId, locale, defaultMessageMap, translations);
        translations.addAll(defaultMessages);
        return translations;
    }

    /**
     * Codes are compared in lower case, so a stored "12a" hides a default "12A"; a null list hides
     * nothing. Default DTOs get no id, which sets them apart from stored rows.
     */
    private List<DeviceTypeErrorTranslationDTO> convertDefaultMessagesToDTO(String deviceTypeId, String locale, Map<String, String> messages, List<DeviceTypeErrorTranslationDTO> translations) {
        List<DeviceTypeErrorTranslationDTO> defaultMessages = new ArrayList<>();
        Set<String> existingCodes = translations == null
                ? Collections.emptySet()
                : translations.stream()
                .map(t -> t.getErrorCode().toLowerCase())
                .collect(Collectors.toSet());

        for (Map.Entry<String, String> entry : messages.entrySet()) {
            if (!existingCodes.contains(entry.getKey().toLowerCase())) {
                DeviceTypeErrorTranslationDTO dto = new DeviceTypeErrorTranslationDTO();
                dto.setDeviceTypeId(deviceTypeId);
                dto.setErrorCode(entry.getKey());
                dto.setTranslation(entry.getValue());
                dto.setLocale(locale);
                defaultMessages.add(dto);
            }
        }

        return defaultMessages;
    }


    /**
     * The triple of device type, error code and locale must be new; a match throws
     * EntityExistsException with text localized in the request's own locale, otherwise a fresh
     * entity is saved.
     */
    public void addDeviceTypeErrorTranslation(DeviceTypeErrorTranslationDTO requestDto) throws BaseException {
        Optional<DeviceTypeErrorTranslation> savedEntityOp = translationRepository.findByDeviceTypeIdAndErrorCodeAndLocale(requestDto.getDeviceTypeId(), requestDto.getErrorCode(), requestDto.getLocale());
        if (savedEntityOp.isPresent()) {
            final String alreadyExistMsg = localizedMessagesService.getLocalizedMessage("errorTranslationAlreadyExists", "deviceTypes-ErrorTranslations", requestDto.getLocale(), savedEntityOp.get().getErrorCode());
            throw new EntityExistsException(alreadyExistMsg);
        }
        translationRepository.save(toDeviceTypeErrorTranslation(requestDto));

    }

    /**
     * Upsert on the same triple: a miss falls through to add, which queries again, while a hit
     * keeps its id and, since the other three fields equal the lookup key, only the translation
     * text really changes.
     */
    public void updateDeviceTypeErrorTranslation(DeviceTypeErrorTranslationDTO requestDto) throws BaseException {
        Optional<DeviceTypeErrorTranslation> savedEntityOp = translationRepository.findByDeviceTypeIdAndErrorCodeAndLocale(requestDto.getDeviceTypeId(), requestDto.getErrorCode(), requestDto.getLocale());
        if (savedEntityOp.isEmpty()) {
            addDeviceTypeErrorTranslation(requestDto);
        } else {
            DeviceTypeErrorTranslation entity = savedEntityOp.get();
            entity.setDeviceTypeId(requestDto.getDeviceTypeId());
            entity.setErrorCode(requestDto.getErrorCode());
            entity.setLocale(requestDto.getLocale());
            entity.setTranslation(requestDto.getTranslation());
            translationRepository.save(entity);
        }
    }

    @Transactional
    public void deleteDeviceTypeErrorTranslationByErrorCode(String errorCode) {
        translationRepository.deleteByErrorCode(errorCode);
    }


    /**
     * Returns null rather than an empty Optional when no row matches.
     */
    public DeviceTypeErrorTranslation getDeviceTypeErrorTranslation(String deviceTypeId, String errorCode, String locale) {
        DeviceTypeErrorTranslation entity = null;

        Optional<DeviceTypeErrorTranslation> entityOptional = translationRepository.findByDeviceTypeIdAndErrorCodeAndLocale(deviceTypeId, errorCode, locale);
        if (entityOptional.isPresent()) {
            entity = entityOptional.get();
        }

        return entity;
    }

    private DeviceTypeErrorTranslationDTO toDeviceTypeErrorTranslationDTO(DeviceTypeErrorTranslation entity) {
        DeviceTypeErrorTranslationDTO dto = new DeviceTypeErrorTranslationDTO();
        dto.setId(entity.getId());
        dto.setDeviceTypeId(entity.getDeviceTypeId());
        dto.setErrorCode(entity.getErrorCode());
        dto.setLocale(entity.getLocale());
        dto.setTranslation(entity.getTranslation());
        return dto;
    }

    /**
     * The DTO id is not copied, so saving the result creates a new row instead of updating one.
     */
    private DeviceTypeErrorTranslation toDeviceTypeErrorTranslation(DeviceTypeErrorTranslationDTO dto) {
        DeviceTypeErrorTranslation entity = new DeviceTypeErrorTranslation();
        entity.setDeviceTypeId(dto.getDeviceTypeId());
        entity.setErrorCode(dto.getErrorCode());
        entity.setLocale(dto.getLocale());
        entity.setTranslation(dto.getTranslation());
        return entity;
    }

    /**
     * Each DTO is bound to the given id, overriding its own deviceTypeId, and no duplicate check
     * happens here; an empty list makes no repository call.
     */
    @Override
    public void addDeviceTypeErrorTranslationByImport(List<DeviceTypeErrorTranslationDTO> errorTranslationsList, Integer id) {
        List<DeviceTypeErrorTranslation> deviceTypeErrorTranslations = new ArrayList<>();
        for (DeviceTypeErrorTranslationDTO errorTranslation : errorTranslationsList) {
            DeviceTypeErrorTranslation deviceTypeErrorTranslation = toDeviceTypeErrorTranslation(errorTranslation);
            deviceTypeErrorTranslation.setDeviceTypeId(String.valueOf(id));
            deviceTypeErrorTranslations.add(deviceTypeErrorTranslation);
        }
        if (!deviceTypeErrorTranslations.isEmpty()) {
            translationRepository.saveAll(deviceTypeErrorTranslations);
        }
    }

    /**
     * Matches each imported type by name in the repository; names not found, and types with no
     * translations, are skipped.
     */
    @Override
    public void addAlreadyExistDeviceTypeErrorTransByImport(String facilityId, List<DeviceTypeConfigImportDTO> deviceTypesWithErrorTrans, String locale) throws BaseException {
        for (DeviceTypeConfigImportDTO deviceType : deviceTypesWithErrorTrans) {
            Optional<DeviceType> byNameOpt = deviceTypeRepository.findByName(deviceType.getName());
            if (byNameOpt.isPresent() && !ObjectUtils.isEmpty(deviceType.getErrorTranslations())) {
                addDeviceTypeErrorTranslationByImport(deviceType.getErrorTranslations(), byNameOpt.get().getId());
            }
        }
    }

    /**
     * Returns counts under the keys InvalidErrorCodeCount, DuplicateTranslationCount and
     * ValidErrorTransCount. E.g. three entries, one with a blank code, one whose code and locale
     * already exist, one fine, give 1, 1, 1 and leave one entry in the DTO.
     */
    @Override
    public Map<String, Integer> validateDeviceTypeErrorTranslation(DeviceTypeConfigImportDTO deviceType, IFacilityConfig facilityConfig, boolean isSkippedDevice) throws BaseException {
        List<DeviceTypeErrorTranslationDTO> validTranslations = new ArrayList<>();
        List<DeviceTypeErrorTranslationDTO> importedTranslations = Optional.ofNullable(deviceType.getErrorTranslations())
                .orElse(Collections.emptyList());

        // The id is looked up by type name in the facility's map; a name not present leaves it
        // null, which turns off the duplicate check.
        Integer deviceTypeId = Optional.ofNullable(facilityConfig.getDeviceTypeMap().get(deviceType.getName()))
                .map(IDeviceType::getId)
                .orElse(null);

        // Only a skipped device with a known id is checked against stored rows; the set is not
        // extended as entries pass, so two equal entries in one import both count as valid.
        Set<String> existingErrorCodeLocaleSet = getExistingErrorCodeLocaleSet(isSkippedDevice, deviceTypeId);

        int invalidErrorCodeCount = 0;
        int duplicateTranslationCount = 0;
        int validErrorTranslationCount = 0;

        for (DeviceTypeErrorTranslationDTO translation : importedTranslations) {
            try {
                // Validation failures arrive as IllegalArgumentException, caught below, logged and
                // counted as invalid rather than stopping the loop.
                validateErrorCodeAndMsg(translation);

                String key = buildErrorCodeLocaleKey(translation);
                if (existingErrorCodeLocaleSet.contains(key)) {
                    duplicateTranslationCount++;
                    continue;
                }

                validErrorTranslationCount++;
                validTranslations.add(translation);

            } catch (IllegalArgumentException ex) {
                LOG.error("Unexpected error while validating error translations: {}", ex.getMessage());
                invalidErrorCodeCount++;
            }
        }

        // Overwrites the caller's DTO list, so later import steps see only the valid entries.
        deviceType.setErrorTranslations(validTranslations);
        return Map.of("InvalidErrorCodeCount", invalidErrorCodeCount, "DuplicateTranslationCount", duplicateTranslationCount, "ValidErrorTransCount", validErrorTranslationCount);
    }

    /**
     * Builds keys in the same shape as buildErrorCodeLocaleKey so stored rows and imported entries
     * compare equally.
     */
    private Set<String> getExistingErrorCodeLocaleSet(boolean isSkippedDevice, Integer deviceTypeId) {
        if (isSkippedDevice && deviceTypeId != null) {
            List<DeviceTypeErrorTranslation> existingTranslations =
                    translationRepository.findByDeviceTypeId(String.valueOf(deviceTypeId));

            return Optional.ofNullable(existingTranslations)
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(t -> t.getErrorCode().toLowerCase() + "_" + t.getLocale())
                    .collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Lower-cases only the code, not the locale: "ERR-7" in "en" gives "err-7_en", while "en" and
     * "EN" stay distinct keys.
     */
    private String buildErrorCodeLocaleKey(DeviceTypeErrorTranslationDTO dto) {
        return dto.getErrorCode().toLowerCase() + "_" + dto.getLocale();
    }

    @Override
    @Transactional
    public void deleteDeviceTypeErrorTransByDeviceId(int deviceId) {
        // Removes all of the type's translations in every locale; derived deletes need the
        // transaction.
        translationRepository.deleteByDeviceTypeId(String.valueOf(deviceId));
    }

    @Override
    public void cloneErrorTranslations(Integer deviceTypeId, Integer cloneDeviceTypeId, String locale) throws BaseException {
        // Reads the source in backup mode so all locales are copied and no defaults are included;
        // the locale argument does not change that read.
        List<DeviceTypeErrorTranslationDTO> translationsByDeviceTypeId = this.getTranslationsByDeviceTypeId(String.valueOf(cloneDeviceTypeId), locale, true);
        if (!translationsByDeviceTypeId.isEmpty()) {
            this.addDeviceTypeErrorTranslationByImport(translationsByDeviceTypeId, deviceTypeId);
        }
    }

    /**
     * Checks run in order, so the first failure decides the message. A code padded as " A1" passes
     * the blank check but fails the pattern, since trim is used only for the blank test.
     */
    private void validateErrorCodeAndMsg(DeviceTypeErrorTranslationDTO errorTranslation) throws IllegalArgumentException {
        if (errorTranslation.getErrorCode() == null || errorTranslation.getErrorCode().trim().isEmpty()) {
            throw new IllegalArgumentException("Error Code is Mandorty.");
        }

        if (errorTranslation.getErrorCode().length() > 45) {
            throw new IllegalArgumentException("Error Code must not exceed 45 character.");
        }

        if (!errorTranslation.getErrorCode().matches("^[A-Za-z0-9_-]+$")) {
            throw new IllegalArgumentException("Error Code must be alphanumeric and may contain only underscore & hyphen (no spaces or other special characters).");
        }

        if (errorTranslation.getTranslation() == null || errorTranslation.getTranslation().trim().isEmpty()) {
            throw new IllegalArgumentException("Translation message is Mandorty");
        }

        if (errorTranslation.getTranslation().length() > 280) {
            throw new IllegalArgumentException("Translation message must not exceed 280 character");
        }
    }


    /**
     * Validation comes first, then an empty target set returns without work, then a source with no
     * rows throws ResourceNotFoundException. Target ids that findAllById does not find are
     * skipped, and existing target rows are not checked: a source with 3 rows and targets {5, 6}
     * saves 6 new rows.
     */
    public void copyErrorTranslations(Integer copyFromDeviceTypeId, Set<Integer> targetDeviceTypeIds) throws ParameterValidationException, ResourceNotFoundException {
        validateRequest(copyFromDeviceTypeId, targetDeviceTypeIds);

        if (targetDeviceTypeIds == null || targetDeviceTypeIds.isEmpty()) {
            return;
        }

        List<DeviceTypeErrorTranslation> sourceTranslations = translationRepository.findByDeviceTypeId(copyFromDeviceTypeId.toString());

        if (ObjectUtils.isEmpty(sourceTranslations)) {
            throw new ResourceNotFoundException("Custom translation not found. Device Type Id: " + copyFromDeviceTypeId);
        }

        List<DeviceType> targetDeviceTypes = deviceTypeRepository.findAllById(targetDeviceTypeIds);
        List<DeviceTypeErrorTranslation> translationsToSave = new ArrayList<>();

        // Clone translations to the target device types
        for (DeviceType deviceType : targetDeviceTypes) {
            String targetDeviceTypeId = deviceType.getId().toString();
            for (DeviceTypeErrorTranslation translation : sourceTranslations) {
                translationsToSave.add(new DeviceTypeErrorTranslation(translation.getErrorCode(), targetDeviceTypeId, translation.getTranslation(), translation.getLocale()));
            }
        }

        translationRepository.saveAll(translationsToSave);
    }

    /**
     * A null target set is rejected here, while an empty one passes and makes the caller return
     * early; a target set that contains the source id is rejected.
     */
    private void validateRequest(Integer copyFromDeviceTypeId, Set<Integer> copyToDeviceTypeIds) throws ParameterValidationException {
        if (copyToDeviceTypeIds != null) {
            if (copyToDeviceTypeIds.contains(copyFromDeviceTypeId)) {
                throw new ParameterValidationException("The deviceId should be unique. Device Id :" + copyFromDeviceTypeId);
            }
            return;
        }
        throw new ParameterValidationException("Invalid deviceIds");
    }

}
