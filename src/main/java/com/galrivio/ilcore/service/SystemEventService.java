/*
 * Fetches shift-level performance events for one system from a remote REST endpoint and turns them
 * into aggregated event DTOs with readable descriptions. getSystemEvents builds the request URI,
 * filters the returned events by condition level and license feature, and passes each kept event
 * to generateEvent. generateEvent fills the DTO and calls generateDescription, which builds a
 * sentence from three parts: a statistic name from generateStatisticName, a scope phrase chosen by
 * event type, and an event-type phrase from eventTypeErrorMessage. Labels come from the
 * "system-status" message map, with English fallbacks when a key is missing. resetSystemEvents
 * posts to a reset endpoint, and a RestClientException in either call is logged and not rethrown.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;
import com.galrivio.as.models.enterprise.v1.AggregatedSystemEventDTO;
import com.galrivio.as.models.enterprise.v1.SeverityDTO;
import com.galrivio.il.commons.dao.entity.IShiftLevelPerformanceEvents;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IDeviceGroupConfig;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.enums.EventTypeEnum;
import com.galrivio.il.commons.model.global.enums.SystemEventEnum;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.model.ShiftLevelSystemPerformanceEvents;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class SystemEventService implements ISystemEventService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemEventService.class);

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    /**
     * Set through setConvertorUtility rather than by field injection, and generateEvent needs it
     * to build the occurrence dates.
     */
    private IConvertorUtility convertorUtility;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    private com.galrivio.ap.components.license.service.ILicenseService licenseService;

    /**
     * Appended to the configured base URL by both request methods, ahead of the facility and
     * system path segments.
     */
    private static final String API_V1_PATH = "/fa/api/v1";

    @Override
    public List<AggregatedSystemEventDTO> getSystemEvents(String facilityId, String systemId, ZonedDateTime startTime, ZonedDateTime endTime, String locale) throws BaseException {

        List<AggregatedSystemEventDTO> events = new ArrayList<>();

        // The facility and system ids become part of the URI template, while the two times are
        // filled in after encode() as template variables. Those variables are strictly encoded, so
        // a '+' in a zone offset is sent as %2B rather than being read as a space.
        URI uri = UriComponentsBuilder.fromUriString(this.config.getAapUrl() + API_V1_PATH + "/facility/" +  facilityId + "/system/" + systemId + "/status/performance")
                .queryParam("startTime", "{startTime}")
                .queryParam("endTime", "{endTime}")
                .encode()
                .buildAndExpand(startTime, endTime)
                .toUri();

        try {
            // The JSON array is deserialized as the concrete ShiftLevelSystemPerformanceEvents
            // type and assigned to the interface array type.
            IShiftLevelPerformanceEvents[] result = restOperations.getForObject(uri, ShiftLevelSystemPerformanceEvents[].class);

            // A null or empty response skips the message lookup and returns the empty list.
            if ((result != null) && (result.length != 0)) {

                // Loaded once and shared by every event in the loop rather than fetched per event.
                Map<String, String> messages = this.localizedMessagesService.getLocalizedLabelsMap("system-status", locale);

                // OLC events are always kept, BLC events only when the license has the BARCODE
                // feature, and events of any other condition level are dropped.
                for (IShiftLevelPerformanceEvents event : result) {
                	// barcode performance events require the BARCODE feature
                	if  (event.getConditionLevel().equals(EvaluationConditionLevel.OLC.name())
                		|| (this.licenseService.hasFeature("BARCODE") && event.getConditionLevel().equals(EvaluationConditionLevel.BLC.name()))) {
                		events.add(generateEvent(event, locale, messages));
                	}
                }
            }
        } catch (RestClientException e) {
            // The stack trace is logged at trace level, but only inside the error-enabled guard.
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't get system's events for systemId {}, Error: {}", systemId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }

        return events;
    }

    /**
     * Copies the counts, ids and times from the event. The description, shift label, occurrence
     * dates and severity label are derived from it.
     */
    private AggregatedSystemEventDTO generateEvent(IShiftLevelPerformanceEvents event, String locale, Map<String, String> messages) throws BaseException {
        AggregatedSystemEventDTO result = new AggregatedSystemEventDTO();

        result.setCurrentTotal(event.getShiftLevelCount());
        result.setErrorDescription(generateDescription(event, messages));
        result.setEventId(event.getEventId());
		// The label has the form "<start> TO <end>", with both times converted to local
		// date-times. It is left empty unless both shift bounds are present.
		if (event.getShiftStartTime() != null && event.getShiftEndTime() != null) {
			result.setLabel(APDateTimeConvertor.convertToLocalDateTime(event.getShiftStartTime()).toString() + " TO "
					+ APDateTimeConvertor.convertToLocalDateTime(event.getShiftEndTime()).toString());
		} else {
			result.setLabel("");
		}
        result.setFirstOccurrence(this.convertorUtility.createDateDTO(event.getFirstOccurrenceTime(), true, true, locale));
        result.setLastOccurrence(this.convertorUtility.createDateDTO(event.getLastOccurrenceTime(), true, true, locale));

        result.setSeverityLevel(new SeverityDTO(event.getSeverity()));

        // A severity missing from the map gets a visible placeholder. For example, severity "HIGH"
        // yields "!!!system-status:HIGH!!!".
        if (messages.containsKey(event.getSeverity())) {
            result.getSeverityLevel().setLabel(messages.get(event.getSeverity()));
        } else {
            result.getSeverityLevel().setLabel("!!!" + "system-status" + ":" + event.getSeverity() + "!!!");
        }

        result.setTotal(event.getTotalCount());
        result.setTypeValue(event.getTypeValue());

        return result;
    }

    /**
     * Returns an empty string when the event is null or its system is not in the configuration
     * cache, so no partial sentence is built.
     */
    private String generateDescription(IShiftLevelPerformanceEvents event, Map<String, String> messages) throws BaseException {

        if(event == null){
            return "";
        }

        ISystemConfig system = this.systemConfigCache.getSystemById(event.getFacilityId(), event.getSystemId());
        if(system == null){
            return "";
        }

        // For a SYSTEM event the result reads like "<statistic> of system <name> fell below
        // expected read rate". Each middle phrase is replaced by its localized label, padded with
        // spaces, when the map has that key.
        StringBuilder builder = new StringBuilder();
        builder.append(generateStatisticName(system, event));

        switch (event.getType()) {
            case "SYSTEM": {
                if (messages.containsKey("SYSTEM")) {
                    builder.append(" "+ messages.get("SYSTEM") +" ");
                } else {
                    builder.append(" of system ");
                }
                builder.append(system.getSystemName());
                break;
            }
            case "DEVICE": {
                if (messages.containsKey("DEVICE")) {
                    builder.append(" "+ messages.get("DEVICE") +" ");
                } else {
                    builder.append(" of device ");
                }

                IDeviceConfig device = null;
                // The type value is stripped of surrounding whitespace before the lookup. A
                // ResourceNotFoundException is only logged, leaving device null.
                try {
                    if (!StringUtils.isEmpty(event.getTypeValue())) {
                        device = system.getDevice(event.getTypeValue().strip());
                    }
                } catch (ResourceNotFoundException resourceEx) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Could not find the device {} details for the system {}", event.getTypeValue(), event.getSystemId());
                    }
                }
                // Falls back to the raw type value when the device is unknown or the type value is
                // empty.
                if (device != null) {
                    builder.append(device.getDeviceName());
                } else {
                    builder.append(event.getTypeValue());
                }
                break;
            }
            case "DEVICEGROUP": {
                if (messages.containsKey("DEVICEGROUP")) {
                    builder.append(" "+ messages.get("DEVICEGROUP") +" ");
                } else {
                    builder.append(" of device group ");
                }

                // The group is looked up by the event's type id in the system's device groups.
                // When the map or entry is missing, the event's "device_group_name" property is
                // used instead, and a null there appends the text "null".
                String deviceGroupName = system.getDeviceGroups() != null ? (system.getDeviceGroups().get(event.getTypeId()) != null ? system.getDeviceGroups().get(event.getTypeId()).getDeviceGroupName() : null) : null;
                builder.append( deviceGroupName != null ? deviceGroupName : (String)event.getProperties().get("device_group_name"));
                break;
            }
            // Any type other than SYSTEM, DEVICE or DEVICEGROUP gets the unknown-event-level
            // phrase and no target name.
            default: {
                if (messages.containsKey("unknownEventLevel")) {
                    builder.append(" "+ messages.get("unknownEventLevel") +" ");
                } else {
                    builder.append(" of unknown event level ");
                }
                break;
            }
        }


        // The event id must be a numeric string because it is parsed with Integer.parseInt before
        // the enum lookup. A non-numeric id throws NumberFormatException.
        EventTypeEnum type = SystemEventEnum.getEventById(Integer.parseInt(event.getEventId())).getEventType();
        eventTypeErrorMessage(type, builder, messages);

        return builder.toString();
    }

    /**
     * Looks up the statistic by condition id and then statistic id, trying the barcode-level map
     * before the object-level map. If neither holds it, the event's "statistic name" property is
     * returned, which may be null.
     */
    private static String generateStatisticName(ISystemConfig systemConfig, IShiftLevelPerformanceEvents event){

        // Both config lookups are skipped when getStatistics() returns null, which leaves only the
        // event property.
        if(systemConfig.getStatistics() != null){
            if((systemConfig.getBarcodeLevelStatistics() != null) && (systemConfig.getBarcodeLevelStatistics().get(event.getConditionId()) != null)
                && (systemConfig.getBarcodeLevelStatistics().get(event.getConditionId()).containsKey(event.getStatisticId()))){

                return systemConfig.getBarcodeLevelStatistics().get(event.getConditionId()).get(event.getStatisticId()).getName();
            }
            if((systemConfig.getObjectLevelStatistics() != null) && (systemConfig.getObjectLevelStatistics().get(event.getConditionId()) != null)
                    && (systemConfig.getObjectLevelStatistics().get(event.getConditionId()).containsKey(event.getStatisticId()))){

                return systemConfig.getObjectLevelStatistics().get(event.getConditionId()).get(event.getStatisticId()).getName();
            }
        }
        return (String)event.getProperties().get("statistic name");
    }

    /**
     * Appends the closing phrase for the event type. A localized label gets a leading space, and
     * the unknown-type label also gets a trailing one.
     */
    private static void eventTypeErrorMessage(EventTypeEnum type, StringBuilder builder, Map<String, String> messages) {

        switch (type) {
            case STAT_FELL_BELOW_EXPECTED:
                if (messages.containsKey("STAT_FELL_BELOW_EXPECTED")) {
                    builder.append(" " + messages.get("STAT_FELL_BELOW_EXPECTED"));
                } else {
                    builder.append(" fell below expected read rate");
                }
                break;
            case CONSECUTIVE_NO_READ_LIMIT_EXCEEDED:
                if (messages.containsKey("CONSECUTIVE_NO_READ_LIMIT_EXCEEDED")) {
                    builder.append(" " + messages.get("CONSECUTIVE_NO_READ_LIMIT_EXCEEDED"));
                } else {
                    builder.append(" exceeded consecutive no read limit.");
                }
                break;
            case MOVING_AVG_READ_RATE_DEVIATION:
                if (messages.containsKey("MOVING_AVG_READ_RATE_DEVIATION")) {
                    builder.append(" " + messages.get("MOVING_AVG_READ_RATE_DEVIATION"));
                } else {
                    builder.append(" exceeded read rate moving average read rate deviation.");
                }
                break;
            default:
                if (messages.containsKey("unknownEventType")) {
                    builder.append(" " + messages.get("unknownEventType") + " ");
                } else {
                    builder.append(" of unknown event type");
                }
                break;

        }
    }

    @Autowired
    public void setConvertorUtility(IConvertorUtility convertorUtility) {
        this.convertorUtility = convertorUtility;
    }

    /**
     * Sends a POST with no body to the performance reset endpoint, and the response body is
     * discarded.
     */
    public void resetSystemEvents(String facilityId, String systemId, String locale) throws BaseException {
        URI uri = UriComponentsBuilder.fromUriString(this.config.getAapUrl() + API_V1_PATH + "/facility/" +  facilityId + "/system/" + systemId + "/status/performance/reset")
                .build()
                .toUri();

        try {
            restOperations.postForObject(uri, null, Void.class);
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't reset system's events for systemId {}, Error: {}", systemId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }
    }
}
