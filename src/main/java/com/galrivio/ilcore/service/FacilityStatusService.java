/*
 * Builds facility status views by fetching the current status map for a facility over REST,
 * flattening it into one map keyed by cache key, and turning it into a FacilityStatusDTO with
 * top-level system entries, group entries and the conditions and statistics that all systems
 * share. Two parallel pipelines exist: getCurrentStatus and getCurrentStatusForV2 use AAPStatusDTO
 * entries, while getCurrentStatusForV3 uses AAPHealthPerfDTO entries and also derives group health
 * and performance states. For V2 results, groups are processed before standalone systems, so
 * systems already placed in a group can be removed from the top-level list afterwards. One map of
 * common condition names is shared across the group and system passes and narrows as each entry is
 * seen. The class also forwards shift queries and event resets, and reads or writes a flag in a
 * local properties file with a REST fallback.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.BaseRuntimeException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;
import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.as.models.common.v1.enums.SystemGroupHealthState;
import com.galrivio.as.models.enterprise.v1.CommonConditionsDTO;
import com.galrivio.as.models.enterprise.v1.CommonStatsDTO;
import com.galrivio.as.models.enterprise.v1.FacilityStatusDTO;
import com.galrivio.as.models.enterprise.v1.StatisticStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusWithHealthPerfDTO;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.cache.CacheKeyUtil;
import com.galrivio.il.commons.cache.ICacheKey;
import com.galrivio.il.commons.cache.KeyType;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.model.global.config.RDTPropertyRequestDTO;
import com.galrivio.il.commons.model.global.config.v2.FacilityStatusDTOV2;
import com.galrivio.il.commons.model.global.config.v2.SystemGroupStatusDTO;
import com.galrivio.il.commons.model.global.config.v2.SystemGroupStatusDTOV3;
import com.galrivio.il.commons.service.IPropertiesService;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.aap.AAPFacilityStatusDTO;
import com.galrivio.ilcore.service.aap.AAPFacilityStatusDTOV3;
import com.galrivio.ilcore.service.aap.AAPHealthPerfDTO;
import com.galrivio.ilcore.service.aap.AAPStatusDTO;
import com.galrivio.ilcore.service.aap.ISystemStatusConvertor;
import com.galrivio.ilcore.service.config.IFacilityConfigService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemGroupsService;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;
import com.galrivio.ilcore.util.convertor.ShiftHistoryConvertor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Used for interfacing with AAP to get current System, Facility & Group(s) Information
 *
 */
@Service
public class FacilityStatusService implements IFacilityStatusService {

    private static final Logger LOG = LoggerFactory.getLogger(FacilityStatusService.class);

    /**
     * Prefix of the time zone label built in setTimeZone; a default-zone offset of +02:00 yields a
     * label starting "(UTC+02:00) ".
     */
    private static final String UTC = "UTC";

    /**
     * Key of the flag that the RDT methods read from and write to the properties file.
     */
    private static final String RDT_HEALTHSTATUS_PROPERTY = "data.use.rdt.healthStatus";

    /**
     * Relative path; the RDT methods prefix it with "./", so it resolves against the process
     * working directory.
     */
    private static final String RDT_PROPERTY_FILE_PATH  = "lda-properties" + File.separator + "services_application.properties";

    /**
     * Client for the status, shift, reset and blocked-system requests.
     */
    @Autowired
    private RestOperations restClient;

    /**
     * Turns each raw shift into its display form in getAllShifts.
     */
    @Autowired
    private ShiftHistoryConvertor shiftHistoryConvertor;

    /**
     * Supplies the AAP base URL for status, shift and reset calls and the DACQ base URL for the
     * blocked-system lookup.
     */
    @Autowired
    private IServicesProperties config;

    /**
     * Builds localized date DTOs for the shift start and end times in getCurrentShift.
     */
    @Autowired
    private IConvertorUtility convertorUtil;

    /**
     * Converts raw status entries into system DTOs, converts belt speeds, and turns condition data
     * into statistic entries.
     */
    @Autowired
    private ISystemStatusConvertor statusConvertor;

    /**
     * Source of the facility name written into each status result.
     */
    @Autowired
    private IFacilityConfigService facilityService;

    /**
     * Supplies the license id and family for the result header and the validity flag passed to the
     * processing methods.
     */
    @Autowired
    private ILicenseService licenseService;

    /**
     * Returns the configured groups of a facility; it is called once per status request in the
     * group pass and again each time addConditionToList records a new system under a condition.
     */
    @Autowired
    private ISystemGroupsService systemGroupsService;

    /**
     * Supplies per-system validity flags; a false flag marks that system as disabled in the
     * output.
     */
    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    private IPropertiesService service;

    /**
     * Client used by getRDTPropertyUI for its AAP fallback request.
     */
    @Autowired
    private RestOperations restOperations;

    /**
     * Notified after the RDT flag has been written to disk.
     */
    @Autowired
    private INotifierService notifierService;

    /**
     * Supplies the AAP base URL for getRDTPropertyUI.
     */
    @Autowired
    private IServicesProperties configuration;

    /**
     * Path prefix appended to the AAP base URL for every AAP request here.
     */
    private static final String API_V1_PATH = "/fa/api/v1";

    /**
     * API call to get current Shift Information for a specified Facility
     * @param facilityId
     * @param locale
     * @return
     */
    public ShiftHistoryDTO getCurrentShift(String facilityId, String locale){
        // The URL is built by plain concatenation, so facilityId is inserted unencoded; the
        // response may be null, and each step below checks for that.
        ShiftHistoryDTO response = restClient.getForObject(config.getAapUrl().concat(API_V1_PATH+"/facility/"+facilityId+"/currentShift"), ShiftHistoryDTO.class);
        LocalDateTime ldt = null;
        // Start time arrives as epoch milliseconds and is read as UTC before being re-rendered for
        // the caller's locale.
        if(response != null && response.getStartTime()!=null && response.getStartTime().getDate()!=null){
        	ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(response.getStartTime().getDate()), ZoneOffset.UTC);
        	response.setStartTime(convertorUtil.createDateDTO(ldt, false, false, locale));
  	      	// The day label is the text before the first comma of the localized start label, so a
  	      	// label "Mon, 06:00" gives "Mon"; a label without a comma is used whole.
  	      	response.setDayLabel(response.getStartTime().getLabel().split(",")[0]);
        }
        // The end time is converted the same way, but the day label always comes from the start
        // time.
        if(response != null && response.getEndTime()!=null && response.getEndTime().getDate()!=null){
        	ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(response.getEndTime().getDate()), ZoneOffset.UTC);
        	response.setEndTime(convertorUtil.createDateDTO(ldt, false, false, locale));
        }
        return response;
    }

    /**
     * API Call to get Current Status for all systems associated with a specified Facility
     * @param facilityId
     * @param locale
     * @return FacilityStatusDTO
     */
    public FacilityStatusDTO getCurrentStatus(String facilityId, String locale) throws BaseException {
        // A plain FacilityStatusDTO is not a FacilityStatusDTOV2, so for this result the group
        // pass and the total object count are skipped and every system stays in the top-level
        // list.
        FacilityStatusDTO result = new FacilityStatusDTO();
        result.setFacilityId(facilityId);
        getCurrentStatus(facilityId, locale, result);
        return result;
    }

    /**
     * Fetches the raw status map, whose values are lists of entries under string keys; any
     * RestClientException is logged (message at error, stack at trace) and rethrown as
     * ConnectionFailureException.
     */
    private Map<String, List<AAPStatusDTO>> getFacilityStatus(String facilityId) throws ConnectionFailureException {
        try {
            AAPFacilityStatusDTO response = restClient.getForObject(config.getAapUrl().concat(API_V1_PATH+"/facility/" + facilityId + "/status/current"), AAPFacilityStatusDTO.class);
            return response.getFacilityStatus();
        } catch (RestClientException e) {
            LOG.error("Error while getting facility current status. Error: {}", e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting facility current status.");
        }
    }

    /**
     * Same endpoint as getFacilityStatus, deserialized into the shape that carries health and
     * performance fields, with the same error handling.
     */
    private Map<String, List<AAPHealthPerfDTO>> getFacilityStatusWithHelthPerf(String facilityId) throws ConnectionFailureException {
        try {
            AAPFacilityStatusDTOV3 response = restClient.getForObject(
                    config.getAapUrl().concat(API_V1_PATH + "/facility/" + facilityId + "/status/current"),
                    AAPFacilityStatusDTOV3.class);
            return response.getFacilityStatus();
        } catch (RestClientException e) {
            LOG.error("Error while getting facility current status. Error: {}", e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting facility current status.");
        }
    }

    /**
     * Fills the header from facility configuration, the time zone label and the license. Callers
     * run it after both REST fetches, so a connection failure surfaces before any configuration
     * lookup.
     */
    private void initializeFacilityStatusDTO(FacilityStatusDTO result, String facilityId, String locale) throws BaseException {
        IFacilityConfig facility = facilityService.getFacilityConfig(facilityId);
        result.setFacilityId(facilityId);
        result.setFacilityName(facility.getFacilityName());
        setTimeZone(locale, result);
        LicenseDTO license = licenseService.getLicenseInstance();
        result.setId(license.getId());
        result.setFamilyName(license.getFamily());
    }

    /**
     * Builds the result body from the flattened map. The group pass runs first and fills
     * systemsInGroup and seeds the common condition map. Each system entry then narrows that map,
     * and the facility entry sets the total object count. Common statistics are derived next, and
     * grouped systems are removed from the top-level list last.
     */
    private void processResponse(Map<ICacheKey, AAPStatusDTO> response, boolean isLicenseValid, FacilityStatusDTO result, Map<String, String> blockedSystems)
            throws BaseException {
        boolean firstSystem = true;
        Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel = new HashMap<>();
        List<String> systemsInGroup = new ArrayList<>();
        // Validity flags are looked up with a fixed "EN_US" locale; systems missing from the map
        // stay enabled.
        Map<String, Boolean> systemConfigStateList = this.systemConfigCache.getSystemValidityStateList(result.getFacilityId(), "EN_US");
        // first process system groups
        if (result instanceof FacilityStatusDTOV2) {
            processSystemGroups(response, result, commonConditionNamesWithLevel, systemsInGroup, systemConfigStateList, blockedSystems);
        }
        // The response is a HashMap, so iteration order is unspecified and which system counts as
        // the first is not fixed.
        for (AAPStatusDTO entry : response.values()) {
            if (KeyType.SYSTEM.equals(entry.getCacheKey().getType())) {
                // The first system adds its condition names to whatever the group pass left, and
                // each later system drops names it lacks or has at another level.
                processConditions(firstSystem, entry, commonConditionNamesWithLevel);
                firstSystem = false;
                // A system whose conversion throws is left out of the output, although its
                // conditions have already narrowed the common set above.
                try {
                    SystemStatusDTO systemStatus = statusConvertor.convert(entry);
                    boolean isDisable = false;
                    if(systemConfigStateList != null && !systemConfigStateList.isEmpty() && systemConfigStateList.get(systemStatus.getSystemId()) != null){
                        isDisable = !systemConfigStateList.get(systemStatus.getSystemId());
                    }
                    systemStatus.setDisabled(isDisable);
                    result.addSystemStatus(systemStatus);
                } catch (BaseException e) {
                    LOG.trace(e.getMessage(), e);
                }
            } else if (KeyType.FACILITY.equals(entry.getCacheKey().getType())
                    && entry.getCacheKey().getFacilityId().equals(result.getFacilityId())) {
                if (result instanceof FacilityStatusDTOV2) {
                    ((FacilityStatusDTOV2) result).setTotalObjects(entry.getValidObjectCount());
                }
            }
        } // end for
        // Runs before grouped systems are removed, so statistics of grouped systems still feed the
        // common conditions.
        determineCommonStatistics(result, commonConditionNamesWithLevel);

        // Matches on the ids that the group pass collected from each system cache key.
        if (!ObjectUtils.isEmpty(result.getSystemStatus()) && !systemsInGroup.isEmpty()) {
            // remove systems already associated with System Groups
            result.getSystemStatus().removeIf(ststemStatus -> systemsInGroup.contains(ststemStatus.getSystemId()));
        }
    }

    /**
     * Mirror of the map-based processResponse for health and performance entries: each system
     * becomes a SystemStatusWithHealthPerfDTO and groups go through processAAPSystemGroups, with
     * the same ordering of group pass, system pass, common statistics and removal of grouped
     * systems.
     */
    private void processAAPStatusResponse(Map<ICacheKey, AAPHealthPerfDTO> response, boolean isLicenseValid, FacilityStatusDTO result,
            Map<String, String> blockedSystems)
            throws BaseException {
        boolean firstSystem = true;
        Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel = new HashMap<>();
        List<String> systemsInGroup = new ArrayList<>();
        // Same fixed "EN_US" lookup as in processResponse; a false flag disables the matching
        // system.
        Map<String, Boolean> systemConfigStateList = this.systemConfigCache
                .getSystemValidityStateList(result.getFacilityId(), "EN_US");
        // first process system groups
        if (result instanceof FacilityStatusDTOV2) {
            processAAPSystemGroups(response, result, commonConditionNamesWithLevel, systemsInGroup, systemConfigStateList, blockedSystems);
        }
        for (AAPHealthPerfDTO entry : response.values()) {
            if (KeyType.SYSTEM.equals(entry.getCacheKey().getType())) {
                processConditions(firstSystem, entry, commonConditionNamesWithLevel);
                firstSystem = false;
                try {
                    SystemStatusWithHealthPerfDTO systemStatus = statusConvertor
                            .convertSystemStatus(entry);
                    boolean isDisable = false;
                    if (systemConfigStateList != null && !systemConfigStateList.isEmpty()
                            && systemConfigStateList.get(systemStatus.getSystemId()) != null) {
                        isDisable = !systemConfigStateList.get(systemStatus.getSystemId());
                    }
                    systemStatus.setDisabled(isDisable);
                    result.addSystemStatus(systemStatus);
                } catch (BaseException e) {
                    LOG.trace(e.getMessage(), e);
                }
            } else if (KeyType.FACILITY.equals(entry.getCacheKey().getType()) && entry.getCacheKey().getFacilityId()
                    .equals(result.getFacilityId())) {
                if (result instanceof FacilityStatusDTOV2) {
                    ((FacilityStatusDTOV2) result).setTotalObjects(entry.getValidObjectCount());
                }
            }
        } // end for
        determineCommonStatistics(result, commonConditionNamesWithLevel);
        if (!ObjectUtils.isEmpty(result.getSystemStatus()) && !systemsInGroup.isEmpty()) {
            // remove systems already associated with System Groups
            result.getSystemStatus().removeIf(ststemStatus -> systemsInGroup.contains(ststemStatus.getSystemId()));
        }
    }

    /**
     * A null or empty locale leaves the time zone id unset. "en-US" splits into language "en" and
     * country "US", "en" gives a language-only locale, and three or more tokens fall back to the
     * JVM default locale. The offset and zone name are those of the JVM default zone, taken at
     * call time.
     */
    private static void setTimeZone(String locale, FacilityStatusDTO result) {
        if (!StringUtils.isEmpty(locale)) {
            String[] tokens = locale.split("-");
            Locale localLocale;
            if (tokens.length == 1) {
                localLocale = new Locale(tokens[0]);
            } else if (tokens.length == 2) {
                localLocale = new Locale(tokens[0], tokens[1]);
            } else {
                localLocale = Locale.getDefault();
            }
            ZonedDateTime zonedDateTime = ZonedDateTime.now(TimeZone.getDefault().toZoneId());

            // With a default-zone offset of +02:00 and locale "de-DE", the label is "(UTC+02:00) "
            // followed by the zone's display name in German.
            result.setTimeZoneID("(" + UTC + zonedDateTime.getOffset() + ") "
                    + TimeZone.getDefault().getDisplayName(localLocale));
        }
    }

    /**
     * Returns early when no condition is common to all entries or no system status exists;
     * otherwise it merges each system's statistics into the result's common condition list and its
     * common statistics.
     */
    private void determineCommonStatistics(FacilityStatusDTO result, Map<String, EvaluationConditionLevel> commonConditionNames) {
        if (result == null || ObjectUtils.isEmpty(commonConditionNames)
                || ObjectUtils.isEmpty(result.getSystemStatus())) {
            return;
        }
        final Set<SystemStatusDTO> systems = result.getSystemStatus();
        for (SystemStatusDTO systemStatus : systems) {
            // Iterate <one> system's all conditions
            if (ObjectUtils.isEmpty(systemStatus.getStatistics())) {
                continue;
            }
            processSystemStatistics(commonConditionNames, systemStatus.getSystemId(),
                    result.getCommonConditions(), result.getCommonStatistics(), systemStatus.getStatistics(),result.getFacilityId());
        } // End Outer for Loop
    }

    /**
     * Process systems Common Statistics
     *
     * @param commonConditionNames {@link Map} of systems Common Condition names with
     *                             their evaluation level
     * @param systemId             ID of system being processed
     * @param conditionList        Any list of conditions currently recoded for all
     *                             systems.
     * @param commonStatsDto       Current {@link CommonStatsDTO} list. This list will
     *                             be updated if new conditions are found for this
     *                             system.
     * @param systemStatistics     Current {@link StatisticStatusDTO} set of the system.
     * @param facilityId           ID of the facility the system belongs to
     */
    private void processSystemStatistics(Map<String, EvaluationConditionLevel> commonConditionNames, String systemId,
                                         List<CommonConditionsDTO> conditionList, CommonStatsDTO commonStatsDto,
                                         Set<StatisticStatusDTO> systemStatistics, String facilityId) {
        // Only statistics whose condition is in the common set are recorded; others are ignored.
        for (StatisticStatusDTO statistic : systemStatistics) {
            if (commonConditionNames.containsKey(statistic.getConditionName())) {
                // If stats based on condition exist
                if (commonStatsDto.getStatisticConditionsMap().containsKey(statistic.getStatisticName())) {
                    // Check if particular condition belong to same stats
                    commonStatsDto.getStatisticConditionsMap().get(statistic.getStatisticName())
                            .add(statistic.getConditionName());
                } else {
                    addStatToList(commonStatsDto, statistic);
                }
                // Add Condition With Statistics Level
                Optional<CommonConditionsDTO> conditionObject = conditionList.stream()
                        .filter(conditn -> conditn.getConditionName().equals(statistic.getConditionName())).findFirst();
                if (conditionObject.isPresent()) {
                    // check that systemId exists in the map
                    if (conditionObject.get().getSystemStatisticsMap().containsKey(systemId)) {
                        conditionObject.get().getSystemStatisticsMap().get(systemId)
                                .add(statistic.getStatisticName());
                    } else {
                        // if systemId does not exist
                        addConditionToList(systemId, conditionObject.get(), statistic, commonConditionNames, facilityId);
                    }
                } else {
                    // if conditionName does not exist
                    CommonConditionsDTO commonConditionDto = new CommonConditionsDTO();
                    addConditionToList(systemId, commonConditionDto, statistic, commonConditionNames, facilityId);
                    // Appended only after it is filled, so the stream search above never sees a
                    // half-built entry.
                    conditionList.add(commonConditionDto);
                }
            }
        }
    }

    /**
     * Add new system Condition with statistic.
     *
     * @param systemId     Exact system ID
     * @param conditionDto Current Condition DTO object
     * @param statistic    new Condition name with its statistics.
     */
    private void addConditionToList(String systemId, CommonConditionsDTO conditionDto,
                                    StatisticStatusDTO statistic, Map<String, EvaluationConditionLevel> commonConditionNames, String facilityId) {
        // Sets the name and the common level recorded for the condition; for an existing entry
        // these are the same values again.
        conditionDto.setConditionName(statistic.getConditionName());
        // Get evaluation level of common condition
        conditionDto.setConditionType(commonConditionNames.get(statistic.getConditionName()));
        // Case-insensitive set, so "Rate" and "rate" count as one statistic; this one set object
        // is stored for the system and for each group holding it, so later additions through the
        // system map also appear under those groups.
        Set<String> systemStatistcs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        systemStatistcs.add(statistic.getStatisticName());
        conditionDto.getSystemStatisticsMap().put(systemId, systemStatistcs);

        // Every group that lists this system points at the same statistic set; when a second
        // member of a group is added for the same condition, put replaces the group's entry with
        // that member's set.
        List<SystemGroupDTO> allSystemGroups = this.systemGroupsService.getAll(facilityId, null);
        if (!ObjectUtils.isEmpty(allSystemGroups)) {
            for (int groupIndex = 0; allSystemGroups.size() > groupIndex; groupIndex++) {
                SystemGroupDTO systemGroup = allSystemGroups.get(groupIndex);
                systemGroup.getSystems().forEach(system -> addGroupStatisticsMap(system, systemId, systemStatistcs, conditionDto, systemGroup));
            }
        }
    }

    /**
     * System ids are compared ignoring case here, unlike the cache-key lookups elsewhere.
     */
    private void addGroupStatisticsMap(SystemConfigSimplifiedDTO system, String systemId, Set<String> systemStatistcs,
            CommonConditionsDTO conditionDto, SystemGroupDTO systemGroup) {
        if (system.getSystemId().equalsIgnoreCase(systemId)) {
            conditionDto.getGroupStatisticsMap().put(systemGroup.getSystemGroupId(), systemStatistcs);
        }
    }

    /**
     * Starts a statistic's condition set as a case-sensitive HashSet, unlike the per-system sets
     * built in addConditionToList.
     */
    private static void addStatToList(CommonStatsDTO statsDto, StatisticStatusDTO statistic) {
        Set<String> conditions = new HashSet<>();
        conditions.add(statistic.getConditionName());
        statsDto.getStatisticConditionsMap().put(statistic.getStatisticName(), conditions);
    }

    @Override
    public FacilityStatusDTOV2 getCurrentStatusForV2(String facilityId, String locale) throws BaseException {
        // A V2 result turns on the group pass and the facility total object count.
        FacilityStatusDTOV2 result = new FacilityStatusDTOV2();
        getCurrentStatus(facilityId, locale, result);
        return result;
    }

    public FacilityStatusDTOV2 getCurrentStatusForV3(String facilityId, String locale) throws BaseException {
        // Uses the health and performance pipeline; its group entries are SystemGroupStatusDTOV3
        // objects stored in the same V2 result type.
        FacilityStatusDTOV2 result = new FacilityStatusDTOV2();
        getCurrentStatusWithHelthPerf(facilityId, locale, result);
        return result;
    }

    private void getCurrentStatusWithHelthPerf(String facilityId, String locale, FacilityStatusDTO result)
            throws BaseException {
        // Order matters: a failed status fetch throws before anything else, a failed
        // blocked-system fetch yields null, and the header is filled only after both requests.
        Map<String, List<AAPHealthPerfDTO>> response = getFacilityStatusWithHelthPerf(facilityId);
        Map<String, String> blockedSystems = getBlockSystems(facilityId);
        initializeFacilityStatusDTO(result, facilityId, locale);
        // A null or empty status map leaves only the header fields set on the result.
        if (!ObjectUtils.isEmpty(response)) {
            Map<ICacheKey, AAPHealthPerfDTO> results = processAAPStatusResponse(response);
            processAAPStatusResponse(results, licenseService.isValid(), result, blockedSystems);
        } else {
            LOG.error("AAP response is 'null'.");
        }
    }

    private void getCurrentStatus(String facilityId, String locale, FacilityStatusDTO result)
            throws BaseException {
        // Same order as the health and performance variant: status fetch, blocked systems, header,
        // then processing.
        Map<String, List<AAPStatusDTO>> response = getFacilityStatus(facilityId);
        Map<String, String> blockedSystems = getBlockSystems(facilityId);
        initializeFacilityStatusDTO(result, facilityId, locale);
        if (!ObjectUtils.isEmpty(response)) {
            Map<ICacheKey, AAPStatusDTO> results = processResponse(response);
            processResponse(results, licenseService.isValid(), result, blockedSystems);
        } else {
            LOG.error("AAP response is 'null'.");
        }
    }

    /**
     * Drops the outer string keys and indexes every entry by its cache key; entries sharing a key
     * overwrite each other, the last in iteration order winning.
     */
    private Map<ICacheKey, AAPStatusDTO> processResponse(Map<String, List<AAPStatusDTO>> response) {
        Map<ICacheKey, AAPStatusDTO> results = new HashMap<>();
        for (List<AAPStatusDTO> statusList : response.values()) {
            for (AAPStatusDTO status : statusList) {
                results.put(status.getCacheKey(), status);
            }
        }
        return results;
    }

    /**
     * Same flattening for health and performance entries.
     */
    private Map<ICacheKey, AAPHealthPerfDTO> processAAPStatusResponse(Map<String, List<AAPHealthPerfDTO>> response) {
        Map<ICacheKey, AAPHealthPerfDTO> results = new HashMap<>();
        for (List<AAPHealthPerfDTO> statusList : response.values()) {
            for (AAPHealthPerfDTO status : statusList) {
                results.put(status.getCacheKey(), status);
            }
        }
        return results;
    }

    /**
     * Only the group at index 0 is treated as the first for common-condition seeding; if that
     * group is missing from the response, no group seeds the map and the first later group call
     * clears it.
     */
    private void processSystemGroups(Map<ICacheKey, AAPStatusDTO> response, FacilityStatusDTO baseResult,
                                     Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel, List<String> systemsInGroup, Map<String, Boolean> systemConfigStateList, Map<String, String> blockedSystems) {
        FacilityStatusDTOV2 result = (FacilityStatusDTOV2) baseResult;
        List<SystemGroupDTO> allSystemGroups = this.systemGroupsService.getAll(result.getFacilityId(), null);
        if (!ObjectUtils.isEmpty(allSystemGroups)) {
            for (int groupIndex = 0; allSystemGroups.size() > groupIndex; groupIndex++) {
                SystemGroupDTO systemGroup = allSystemGroups.get(groupIndex);
                // systemsInGroup and the common condition map are filled in place and read later
                // by processResponse.
                processSystemGroup(response, result, commonConditionNamesWithLevel, systemGroup, groupIndex == 0,
                        systemsInGroup, systemConfigStateList, blockedSystems);
            }
        }
    }

    /**
     * Health and performance counterpart of processSystemGroups with the same index-0 seeding
     * rule.
     */
    private void processAAPSystemGroups(Map<ICacheKey, AAPHealthPerfDTO> response, FacilityStatusDTO baseResult,
            Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel, List<String> systemsInGroup,
            Map<String, Boolean> systemConfigStateList, java.util.Map<String, String> blockedSystems) {
        FacilityStatusDTOV2 result = (FacilityStatusDTOV2) baseResult;
        List<SystemGroupDTO> allSystemGroups = this.systemGroupsService.getAll(result.getFacilityId(), null);
        if (!ObjectUtils.isEmpty(allSystemGroups)) {
            for (int groupIndex = 0; allSystemGroups.size() > groupIndex; groupIndex++) {
                SystemGroupDTO systemGroup = allSystemGroups.get(groupIndex);
                processAAPSystemGroup(response, result, commonConditionNamesWithLevel, systemGroup, groupIndex == 0,
                        systemsInGroup, systemConfigStateList, blockedSystems);
            }
        }
    }

    private void processAAPSystemGroup(Map<ICacheKey, AAPHealthPerfDTO> response, FacilityStatusDTOV2 result,
            Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel, SystemGroupDTO systemGroup,
            boolean firstGroup, List<String> systemsInGroup, Map<String, Boolean> systemConfigStateList,
            Map<String, String> blockedSystems) {
        // The key uses the group's own facility id; a group absent from the response is skipped
        // entirely, so it gets no entry and its systems stay in the top-level list.
        ICacheKey groupKey = CacheKeyUtil.createGroupCacheKey(systemGroup.getFacilityId(),
                systemGroup.getSystemGroupId());
        // if there are systems of that group
        if (response.containsKey(groupKey)) {
            // add group status to result
            AAPHealthPerfDTO groupResponse = response.get(groupKey);
            List<SystemConfigSimplifiedDTO> systems = systemGroup.getSystems();
            SystemGroupStatusDTOV3 systemGroupStatus = new SystemGroupStatusDTOV3();
            systemGroupStatus.setSystemGroupName(systemGroup.getSystemGroupName());
            systemGroupStatus.setSystemGroupId(systemGroup.getSystemGroupId());
            // Called only for its effect on the belt speed object; its return value is discarded
            // before the object is stored on the group.
            this.statusConvertor.convertBeltSpeed(groupResponse.getBeltSpeed());
            systemGroupStatus.setBeltSpeed(groupResponse.getBeltSpeed());
            systemGroupStatus.setDateAdded(systemGroup.getDateAdded());
            systemGroupStatus.setDateModified(systemGroup.getDateModified());
            systemGroupStatus.setFacilityId(systemGroup.getFacilityId());
            systemGroupStatus.setDisabled(systemGroup.isDisabled());
            systemGroupStatus.setObjectPerHour(groupResponse.getObjectPerHour());
            systemGroupStatus.setSystems(systems);
            systemGroupStatus.setTotalValidObjects(groupResponse.getValidObjectCount());
            systemGroupStatus.setDuplicateCheck(systemGroup.isDuplicateCheck());
            // Health and performance states are derived from the raw entries of the member
            // systems, not from the converted statuses added below.
            systemGroupStatus.setSystemHealthStatus(determineHealthStatus(systemGroup.getFacilityId(), systems, response));
            systemGroupStatus.setSystemPerformanceStatus(determinePerformanceStatus(systemGroup.getFacilityId(), systems, response));
            if (systemGroup.getGroupType() != null)
                systemGroupStatus.setGroupType(systemGroup.getGroupType());
            // Group Statistics
            if (!ObjectUtils.isEmpty(groupResponse.getSystemConditionData())) {
                // Each condition's data is converted into statistic entries, which are all added
                // to the group's statistics.
                for (AAPStatusDTO.AAPConditionDataDTO conditionData : groupResponse.getSystemConditionData().values()) {
                    systemGroupStatus.getStatistics().addAll(this.statusConvertor.processConditionData(conditionData));
                }
            }
            // add group's systems
            // if there are systems of that group
            for (SystemConfigSimplifiedDTO system : systems) {
                ICacheKey systemKey = CacheKeyUtil.createSystemCacheKey(systemGroup.getFacilityId(),
                        system.getSystemId());
                // Members without a response entry are neither converted nor recorded in
                // systemsInGroup.
                if (response.containsKey(systemKey)) {
                    processAAPSystemFromSystemGroup(systemGroupStatus, response, systemKey, systemsInGroup,
                            systemConfigStateList, blockedSystems);
                }
            }
            // Both states start at UNKNOWNNOTCONNECTED and are replaced by any member state with a
            // smaller priority number, so the group keeps the smallest-numbered state among its
            // members.
            HealthState groupImageServerStatus = HealthState.UNKNOWNNOTCONNECTED;
            HealthState groupCurrentStatus = HealthState.UNKNOWNNOTCONNECTED;
            for (SystemStatusDTO systemStatus : systemGroupStatus.getSystemStatus()) {
                // determine group image server status (the worst of the system image server status)
                if (systemStatus.getImageServerStatus() != null && groupImageServerStatus.getPriority() > systemStatus.getImageServerStatus().getPriority()) {
                    groupImageServerStatus = systemStatus.getImageServerStatus();
                }
                // determine group current status (the most critical of the system current status)
                if (getSystemGroupHealthStatePriority(groupCurrentStatus) >
                        getSystemGroupHealthStatePriority(systemStatus.getSystemCurrentStatus())) {
                    groupCurrentStatus = systemStatus.getSystemCurrentStatus();
                }
            }
            systemGroupStatus.setImageServerStatus(groupImageServerStatus);
            systemGroupStatus.setCurrentStatus(groupCurrentStatus);
            // If no systems or DISCONNECTED reset speed
            if (ObjectUtils.isEmpty(systemGroupStatus.getCurrentStatus()) ||
                    systemGroupStatus.getCurrentStatus().equals(HealthState.DISCONNECTED)) {
                systemGroupStatus.getBeltSpeed().setSpeed(0f);
            }
            result.getSystemGroupStatusDTO().add(systemGroupStatus);
            // Runs after the group is added, narrowing or seeding the shared common condition map
            // with the group's condition data.
            processConditions(firstGroup, groupResponse, commonConditionNamesWithLevel);
        } // if system group exists in cache
    }

    /**
     * Derives a group health state from its members with precedence ERROR, then WARNING, then OK,
     * then DISCONNECTED. Members without a response entry are ignored. A member with no health
     * state, or a disconnected or unknown one, still counts as OK when its performance state is
     * present and not disconnected or unknown. Example: health WARNING and OK gives WARNING, and
     * health null with performance OK gives OK.
     */
    private String determineHealthStatus(String facilityId, List<SystemConfigSimplifiedDTO> systems,
            Map<ICacheKey, AAPHealthPerfDTO> response) {

        // AtomicReference lets the lambda below record flags, since captured locals cannot be
        // reassigned.
        AtomicReference<String> healthErrorStatus = new AtomicReference<>(HealthState.DISCONNECTED.name());
        AtomicReference<String> healthWarningStatus = new AtomicReference<>(HealthState.DISCONNECTED.name());
        AtomicReference<String> healthOkStatus = new AtomicReference<>(HealthState.DISCONNECTED.name());

        if (systems != null) {
            systems.forEach(system -> {
                // The key is built with the group's facility id, as for the group's own key.
                ICacheKey systemKey = CacheKeyUtil.createSystemCacheKey(facilityId, system.getSystemId());
                AAPHealthPerfDTO systemInfo = response.get(systemKey);

                if (systemInfo == null) {
                    return;
                }

                String healthStr = systemInfo.getSystemHealthStatus();
                String perfStr = systemInfo.getSystemPerformanceStatus();

                // A non-empty string that names no HealthState constant makes valueOf throw
                // IllegalArgumentException.
                HealthState healthStatus = StringUtils.isEmpty(healthStr) ? null : HealthState.valueOf(healthStr);
                HealthState perfStatus = StringUtils.isEmpty(perfStr) ? null : HealthState.valueOf(perfStr);

                if (healthStatus == HealthState.ERROR) {
                    healthErrorStatus.set(HealthState.ERROR.name());
                } else if (healthStatus == HealthState.WARNING) {
                    healthWarningStatus.set(HealthState.WARNING.name());
                } else if (healthStatus == HealthState.OK) {
                    healthOkStatus.set(HealthState.OK.name());
                } else if ((healthStatus == null || healthStatus == HealthState.DISCONNECTED ||
                                healthStatus == HealthState.UNKNOWNNOTCONNECTED) &&
                        perfStatus != null && perfStatus != HealthState.DISCONNECTED && perfStatus != HealthState.UNKNOWNNOTCONNECTED) {
                    healthOkStatus.set(HealthState.OK.name());
                }
            });
        }

        // With no member found, all three flags keep DISCONNECTED and that is returned.
        if (healthErrorStatus.get().equalsIgnoreCase(HealthState.ERROR.name())) {
            return healthErrorStatus.get();
        } else if (healthWarningStatus.get().equalsIgnoreCase(HealthState.WARNING.name())) {
            return healthWarningStatus.get();
        } else if (healthOkStatus.get().equalsIgnoreCase(HealthState.OK.name())) {
            return healthOkStatus.get();
        } else {
            return HealthState.DISCONNECTED.name();
        }
    }

    /**
     * WARNING outranks OK whatever the member order, and any other performance value, ERROR
     * included, leaves the state unchanged. Example: [OK, WARNING] ends as WARNING, [WARNING, OK]
     * stays WARNING, and no matching member gives DISCONNECTED. Comparison ignores case.
     */
    private String determinePerformanceStatus(String facilityId, List<SystemConfigSimplifiedDTO> systems,
            Map<ICacheKey, AAPHealthPerfDTO> response) {

        HealthState disconnected = HealthState.DISCONNECTED;
        HealthState warning = HealthState.WARNING;
        HealthState ok = HealthState.OK;

        AtomicReference<String> perfSatus = new AtomicReference<>(disconnected.name());

        if (systems != null) {
            systems.forEach(system -> {
                ICacheKey systemKey = CacheKeyUtil.createSystemCacheKey(facilityId, system.getSystemId());
                AAPHealthPerfDTO systemInfo = response.get(systemKey);

                if (systemInfo != null && systemInfo.getSystemPerformanceStatus() != null
                        && systemInfo.getSystemPerformanceStatus().equalsIgnoreCase(warning.name())) {
                    perfSatus.set(warning.name());
                }
                // The extra check keeps a later OK member from overwriting an earlier WARNING.
                if (systemInfo != null && systemInfo.getSystemPerformanceStatus() != null
                        && systemInfo.getSystemPerformanceStatus().equalsIgnoreCase(ok.name())
                        && !warning.name().equalsIgnoreCase(perfSatus.get())) {
                    perfSatus.set(ok.name());
                }

            });
        }
        if (perfSatus.get().equalsIgnoreCase(warning.name())) {
            return warning.name();
        } else if (perfSatus.get().equalsIgnoreCase(ok.name())) {
            return ok.name();
        } else {
            return disconnected.name();
        }
    }

    /**
     * Converts one member system, applies its disabled flag, and marks it blocked only when the
     * group type is "active-passive" (any case) and its id is in the blocked map; a null map, from
     * a failed DACQ call, leaves every system unblocked.
     */
    private void processAAPSystemFromSystemGroup(SystemGroupStatusDTO systemGroupStatus,
            Map<ICacheKey, AAPHealthPerfDTO> response, ICacheKey systemKey, List<String> systemsInGroup,
            Map<String, Boolean> systemConfigStateList, Map<String, String> blockedSystems) {

        AAPHealthPerfDTO systemResponse = response.get(systemKey);
        try {
            SystemStatusWithHealthPerfDTO systemStatus = this.statusConvertor.convertSystemStatus(systemResponse);
            boolean isDisable = false;
            if (systemConfigStateList != null && !systemConfigStateList.isEmpty() &&
                    systemConfigStateList.get(systemStatus.getSystemId()) != null) {
                isDisable = !systemConfigStateList.get(systemStatus.getSystemId());
            }
            systemStatus.setDisabled(isDisable);
            if (systemGroupStatus != null &&
                    systemGroupStatus.getGroupType() != null &&
                    systemGroupStatus.getGroupType().equalsIgnoreCase("active-passive") &&
                    blockedSystems != null && blockedSystems.containsKey(systemStatus.getSystemId())) {
                systemStatus.setBlocked(true);
            } else {
                systemStatus.setBlocked(false);
            }

            systemGroupStatus.getSystemStatus().add(systemStatus);
        } catch (BaseException e) {
            LOG.error(e.getMessage());
            LOG.trace(e.getMessage(), e);
        }
        // Recorded even when conversion threw, so the system is removed from the top-level list
        // whether or not it appears in the group.
        systemsInGroup.add(systemKey.getId());
    }

    /**
     * Counterpart of processAAPSystemGroup for plain status entries: it builds a
     * SystemGroupStatusDTO without health or performance states but follows the same rules for
     * skipped groups, member conversion, worst-state selection, speed reset and common-condition
     * narrowing.
     */
    private void processSystemGroup(Map<ICacheKey, AAPStatusDTO> response, FacilityStatusDTOV2 result,
            Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel, SystemGroupDTO systemGroup,
            boolean firstGroup, List<String> systemsInGroup, Map<String, Boolean> systemConfigStateList,
            Map<String, String> blockedSystems) {
        ICacheKey groupKey = CacheKeyUtil.createGroupCacheKey(systemGroup.getFacilityId(),
                systemGroup.getSystemGroupId());
        // if there are systems of that group
        if (response.containsKey(groupKey)) {
            // add group status to result
            AAPStatusDTO groupResponse = response.get(groupKey);
            List<SystemConfigSimplifiedDTO> systems = systemGroup.getSystems();
            SystemGroupStatusDTO systemGroupStatus = new SystemGroupStatusDTO();
            systemGroupStatus.setSystemGroupName(systemGroup.getSystemGroupName());
            systemGroupStatus.setSystemGroupId(systemGroup.getSystemGroupId());
            this.statusConvertor.convertBeltSpeed(groupResponse.getBeltSpeed());
            systemGroupStatus.setBeltSpeed(groupResponse.getBeltSpeed());
            systemGroupStatus.setDateAdded(systemGroup.getDateAdded());
            systemGroupStatus.setDateModified(systemGroup.getDateModified());
            systemGroupStatus.setFacilityId(systemGroup.getFacilityId());
            systemGroupStatus.setDisabled(systemGroup.isDisabled());
            systemGroupStatus.setObjectPerHour(groupResponse.getObjectPerHour());
            systemGroupStatus.setSystems(systems);
            systemGroupStatus.setTotalValidObjects(groupResponse.getValidObjectCount());
            systemGroupStatus.setDuplicateCheck(systemGroup.isDuplicateCheck());
            if (systemGroup.getGroupType() != null)
                systemGroupStatus.setGroupType(systemGroup.getGroupType());
         // Group Statistics
            if (!ObjectUtils.isEmpty(groupResponse.getSystemConditionData())) {
                for (AAPStatusDTO.AAPConditionDataDTO conditionData : groupResponse.getSystemConditionData().values()) {
                    systemGroupStatus.getStatistics().addAll(this.statusConvertor.processConditionData(conditionData));
                }
            }
            // add group's systems
            // if there are systems of that group
            for (SystemConfigSimplifiedDTO system : systems) {
                ICacheKey systemKey = CacheKeyUtil.createSystemCacheKey(systemGroup.getFacilityId(),
                        system.getSystemId());
                if (response.containsKey(systemKey)) {
                    processSystemFromSystemGroup(systemGroupStatus, response, systemKey, systemsInGroup,
                            systemConfigStateList, blockedSystems);
                }
            }
            // Same selection as in processAAPSystemGroup: the smallest priority number among
            // members wins, starting from UNKNOWNNOTCONNECTED.
            HealthState groupImageServerStatus = HealthState.UNKNOWNNOTCONNECTED;
            HealthState groupCurrentStatus = HealthState.UNKNOWNNOTCONNECTED;
            for (SystemStatusDTO systemStatus : systemGroupStatus.getSystemStatus()) {
                // determine group image server status (the worst of the system image server status)
                if (systemStatus.getImageServerStatus() != null && groupImageServerStatus.getPriority() > systemStatus.getImageServerStatus().getPriority()) {
                    groupImageServerStatus = systemStatus.getImageServerStatus();
                }
                // determine group current status (the most critical of the system current status)
                if (getSystemGroupHealthStatePriority(groupCurrentStatus) >
                        getSystemGroupHealthStatePriority(systemStatus.getSystemCurrentStatus())) {
                    groupCurrentStatus = systemStatus.getSystemCurrentStatus();
                }
            }
            systemGroupStatus.setImageServerStatus(groupImageServerStatus);
            systemGroupStatus.setCurrentStatus(groupCurrentStatus);
            //If no systems or DISCONNECTED reset speed
            if (ObjectUtils.isEmpty(systemGroupStatus.getCurrentStatus()) || 
            		systemGroupStatus.getCurrentStatus().equals(HealthState.DISCONNECTED)) {
            	systemGroupStatus.getBeltSpeed().setSpeed(0f);
            }
            result.getSystemGroupStatusDTO().add(systemGroupStatus);
            processConditions(firstGroup, groupResponse, commonConditionNamesWithLevel);
        } // if system group exists in cache
    }

    /**
     * Maps a HealthState to the SystemGroupHealthState with the same constant name to rank group
     * states; a null state or a name missing from that enum throws.
     */
    private int getSystemGroupHealthStatePriority(HealthState healthState) {
        return SystemGroupHealthState.valueOf(healthState.name()).getPriority();
    }

    /**
     * On the first call with condition data, the entry's condition names and levels are added to
     * the map. Later calls keep only names the entry also has at the same level, and an entry
     * without condition data, or an already empty map, clears the map. Example: {A:L1, B:L2}
     * against {A:L1, B:L3, C:L1} keeps only A.
     */
    private static void processConditions(boolean firstTime, AAPStatusDTO statusDTO,
                                          Map<String, EvaluationConditionLevel> commonConditionNamesWithLevel) {
        if (firstTime && !ObjectUtils.isEmpty(statusDTO.getSystemConditionData())) {
            commonConditionNamesWithLevel
                    .putAll(statusDTO.getSystemConditionData().entrySet().stream()
                            .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getConditionLevel())));
        } else if (!ObjectUtils.isEmpty(commonConditionNamesWithLevel)
                && !ObjectUtils.isEmpty(statusDTO.getSystemConditionData())) {
            commonConditionNamesWithLevel.entrySet().removeIf(
                    e -> !statusDTO.getSystemConditionData().containsKey(e.getKey()) || !statusDTO.getSystemConditionData()
                            .get(e.getKey()).getConditionLevel().equals(e.getValue()));
        } else {
            commonConditionNamesWithLevel.clear();
        }
    }

    /**
     * Plain-status counterpart of processAAPSystemFromSystemGroup with the same disabled and
     * blocked rules.
     */
    private void processSystemFromSystemGroup(SystemGroupStatusDTO systemGroupStatus,
            Map<ICacheKey, AAPStatusDTO> response, ICacheKey systemKey, List<String> systemsInGroup,
            Map<String, Boolean> systemConfigStateList, Map<String, String> blockedSystems) {
        AAPStatusDTO systemResponse = response.get(systemKey);
        try {
            SystemStatusDTO systemStatus = this.statusConvertor.convert(systemResponse);
            boolean isDisable = false;
            if(systemConfigStateList != null && !systemConfigStateList.isEmpty() && systemConfigStateList.get(systemStatus.getSystemId()) != null){
                isDisable = !systemConfigStateList.get(systemStatus.getSystemId());
            }
            systemStatus.setDisabled(isDisable);
            if (systemGroupStatus != null &&
                    systemGroupStatus.getGroupType() != null &&
                    systemGroupStatus.getGroupType().equalsIgnoreCase("active-passive") &&
                    blockedSystems != null && blockedSystems.containsKey(systemStatus.getSystemId())) {
                systemStatus.setBlocked(true);
            } else {
                systemStatus.setBlocked(false);
            }

            systemGroupStatus.getSystemStatus().add(systemStatus);
        } catch (BaseException e) {
            LOG.error(e.getMessage());
            LOG.trace(e.getMessage(), e);
        }
        // As in the other variant, the id is recorded even after a failed conversion.
        systemsInGroup.add(systemKey.getId());
    }

    /**
     * Sends a PUT with no body to reset all health events of the facility; a RestClientException
     * is only logged and the caller is not told.
     */
    public void resetHealthEvents(String facilityId, String locale) {
        URI uri = UriComponentsBuilder.fromUriString(config.getAapUrl() + API_V1_PATH + "/facility/" + facilityId + "/status/health/resetall").build().toUri();
        try {
            restClient.put(uri, null);
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't reset facility's events for systemId {}, Error: {}", facilityId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }
    }

    /**
     * Same as resetHealthEvents, but for performance events.
     */
    public void resetPerformanceEvents(String facilityId, String locale) {
        URI uri = UriComponentsBuilder.fromUriString(config.getAapUrl() + API_V1_PATH + "/facility/" + facilityId + "/status/performance/resetall").build().toUri();
        try {
            restClient.put(uri, null);
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't reset facility's events for systemId {}, Error: {}", facilityId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }
    }

	/**
	 * A null or empty shift array yields an empty list; each shift is formatted for display with
	 * the given locale.
	 */
	public List<ShiftHistoryDTO> getAllShifts(String facilityId, String locale) {
    	ShiftHistoryDTO[] shifts = restClient.getForObject(config.getAapUrl().concat(API_V1_PATH+"/facility/"+facilityId+"/shifts"), ShiftHistoryDTO[].class);
        List<ShiftHistoryDTO> resultShifts = new ArrayList<ShiftHistoryDTO>();
        if(shifts != null && shifts.length>0){
            for (ShiftHistoryDTO shift : shifts) {
            	resultShifts.add(shiftHistoryConvertor.formatForDisplay(shift, true, locale));
            }
        }
		return resultShifts;
	}

    /**
     * Fetches the blocked-system map from the DACQ service; any RestClientException is logged at
     * debug and turned into null, which the group methods treat as no blocked systems.
     */
    private Map<String, String> getBlockSystems(String facilityId) throws ConnectionFailureException {
        try {
            return restClient.getForObject(config.getDacqUrl().concat("/fa/api/v1/cache/block/systems"), Map.class);
        } catch (RestClientException e) {
            LOG.debug("Error while getting any redundant system status from DACQ. Error: {}", e.getMessage());
            LOG.trace(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads the properties file, stores the flag lower-cased (an input of "TRUE" is saved as
     * "true"), writes the file back and notifies listeners. The DTO's value must be non-null for
     * toLowerCase. A read failure or write failure is rethrown as BaseRuntimeException.
     */
    public void updateRDTProperty(RDTPropertyRequestDTO rdtPropertyDTO) {
        String configFile = "./" + RDT_PROPERTY_FILE_PATH;
        PropertiesConfiguration props = null;
        try {
            props = APFileUtils.readProperties(configFile);
            props.setProperty(RDT_HEALTHSTATUS_PROPERTY, rdtPropertyDTO.getUseRdtHealthStatus().toLowerCase());
            if (props != null) {
                try {
                    APFileUtils.writeProperties(props, configFile);
                    // Listeners are notified only after the file was written; a failed read or
                    // write leaves them un-notified and fails the update.
                    notifierService.notifyRDTPropertyChange();
                } catch (IOException e) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("Failed to write {} property file", RDT_PROPERTY_FILE_PATH);
                    }
                    throw new BaseRuntimeException("Failed to write " + RDT_PROPERTY_FILE_PATH, e);
                }
            }
        } catch (ConfigurationException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to retrieve {} property file", RDT_PROPERTY_FILE_PATH);
            }
            throw new BaseRuntimeException("Failed to retrieve " + RDT_PROPERTY_FILE_PATH, e);
        }
    }

    /**
     * Returns the flag exactly as stored in the file; when the file cannot be read or the value is
     * missing or empty, the DTO's value is left unset with no default.
     */
    public RDTPropertyRequestDTO getRDTPropertyAap() {
        RDTPropertyRequestDTO rdtPropertyDTO = new RDTPropertyRequestDTO();
        String configFile = "./" +  RDT_PROPERTY_FILE_PATH;
        PropertiesConfiguration props = null;
        try {
            props = APFileUtils.readProperties(configFile);
            String rdtValue = props.getString(RDT_HEALTHSTATUS_PROPERTY);
            if (!ObjectUtils.isEmpty(rdtValue)) {
                rdtPropertyDTO.setUseRdtHealthStatus(rdtValue);
            }
        } catch (ConfigurationException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to retrieve {} property file", RDT_PROPERTY_FILE_PATH);
            }
        }
        return rdtPropertyDTO;
    }

    /**
     * Resolves the flag from the file first, then from the AAP cache endpoint, then defaults to
     * "false". If the file cannot be read, the AAP request is not made, because it sits inside the
     * same try block; the result is then "false".
     */
    public RDTPropertyRequestDTO getRDTPropertyUI() {
        RDTPropertyRequestDTO rdtPropertyDTO = new RDTPropertyRequestDTO();
        String configFile = "./" + RDT_PROPERTY_FILE_PATH;
        PropertiesConfiguration props = null;
        try {
            props = APFileUtils.readProperties(configFile);
            String rdtValue = props.getString(RDT_HEALTHSTATUS_PROPERTY);
            if (!ObjectUtils.isEmpty(rdtValue)) {
                rdtPropertyDTO.setUseRdtHealthStatus(rdtValue);
            } else {
                // Fallback used only when the file was read but holds no value for the flag.
                String url = configuration.getAapUrl() + API_V1_PATH + "/cache/rdtStatus";
                try {
                    RDTPropertyRequestDTO resultDTO = restOperations.getForObject(url, RDTPropertyRequestDTO.class);
                    rdtPropertyDTO.setUseRdtHealthStatus(resultDTO.getUseRdtHealthStatus());
                } catch (RestClientException e1) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("Failed to retrieve {} property from AAP", RDT_HEALTHSTATUS_PROPERTY);
                    }
                }
            }
        } catch (ConfigurationException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to retrieve {} property file", RDT_PROPERTY_FILE_PATH);
            }
        }
        // Covers every path that produced no value, so callers always get "true", "false" or the
        // stored text.
        if(ObjectUtils.isEmpty(rdtPropertyDTO.getUseRdtHealthStatus())) {
            rdtPropertyDTO.setUseRdtHealthStatus(Boolean.FALSE.toString());
        }
        return rdtPropertyDTO;

    }

}
