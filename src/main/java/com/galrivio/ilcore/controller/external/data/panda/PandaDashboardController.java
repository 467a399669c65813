/*
 * Serves read-only dashboard data for the licensed Panda feature over REST. Each GET handler turns
 * the request's time window into epoch-second bounds. It forwards those bounds, with its filters
 * and locale, to IPandaInfluxReadService and returns that result unchanged. The window comes from
 * the private helper, which every handler calls twice, first for the end and then for the start.
 * The helper takes an explicit start/end pair, or else a relative duration ending now, or else an
 * empty window at the current minute. The only shared state is the injected service and the two
 * selector constants.
 */
package com.galrivio.ilcore.controller.external.data.panda;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.globalformat.core.APDateTimeUtil;
import com.galrivio.il.commons.model.global.panda.PandaActivityStatus;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorDowntimeDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAlarmDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatusDTO;
import com.galrivio.il.commons.util.CommonUtils;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.panda.IPandaInfluxReadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Panda-Data")
@RestController
@RequestMapping(value = "/fa/api/v1/facility/{facilityName}/panda")
public class PandaDashboardController extends BaseStatisticsController {

	/**
	 * Injected by Spring; every handler delegates its query here, and the controller keeps no
	 * per-request fields, so concurrent requests share only this bean.
	 */
	@Autowired
	private IPandaInfluxReadService pandaService;

	/**
	 * Passed as the helper's timeType to pick which bound to return and compared ignoring case;
	 * the helper never reads the request by these names.
	 */
	private static final String START_TIME = "startTime";
	private static final String END_TIME = "endTime";

	/**
	 * duration is optional here, but defaultValue "0" makes Spring bind 0 when it is absent, so
	 * the helper's duration branch runs only for a positive value; type defaults to ALL.
	 */
	@GetMapping(value = "/statistics")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaSystemStatisticsDTO getPandaSystemStatistics(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = false, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "Type") @RequestParam(value = "type", required = false, defaultValue = "ALL") String type,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		// Example with no startTime/endTime, duration=4, timeunit=hours and now at 10:15:30 UTC:
		// the end call returns 10:16:00, because the 30 seconds round up to the next minute. The
		// start call returns CommonUtils.getStartDate applied to 10:15:00. Each call reads the
		// clock on its own.
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		// Bounds go to the service as whole epoch seconds; getEpochSecond drops any fraction of a
		// second left on the end instant.
		return pandaService.getPandaSystemObjectStatistcs(systemName, startTimeInstant.getEpochSecond(),
				endTimeInstant.getEpochSecond(), type, locale);

	}

	/**
	 * Same window handling as /statistics, but type defaults to VERIFY instead of ALL.
	 */
	@GetMapping(value = "/applicator/statistics")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaSystemStatisticsDTO getPandaApplicatorStatus(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "Applicator Name") @RequestParam(required = false, value = "applicatorName") String applicatorName,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "Type") @RequestParam(value = "type", required = false, defaultValue = "VERIFY") String type,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaApplicatorStatistcs(systemName, applicatorName,
				startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), type, locale);

	}

	/**
	 * state is an optional Short and stays null when absent; it is forwarded as is together with
	 * the computed window.
	 */
	@GetMapping(value = "/applicator/downtime/statistics")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaApplicatorDowntimeDTO getPandaApplicatorErrorDowntimeStatistics(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "applicatorName") String applicatorName,
			@ApiParam(value = "State of the applicator e.g 0, 1") @RequestParam(required = false, value = "state") Short state,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaApplicatorErrorDowntimeStatistics(systemName, applicatorName, state,
				startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}

	/**
	 * Reports active versus offline applicator status for the window, returned as a list rather
	 * than a single DTO.
	 */
	@GetMapping(value = "/applicator/activevsoffline")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public List<PandaActivityStatus> getPandaApplicatorActiveVsOffline(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "applicatorName") String applicatorName,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaApplicatorActiveVsOffline(systemName, applicatorName,
				startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}

	/**
	 * trendFor defaults to CUSTOM. granularity and granuleUnit (default 1 hours) are forwarded
	 * unchecked beside the window, which still comes only from duration/timeunit or
	 * startTime/endTime.
	 */
	@GetMapping(value = "/trend")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaSystemAggregatedStatisticsDTO getPandaSystemTrend(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "Trend Name") @RequestParam(required = true, value = "trendFor", defaultValue = "CUSTOM") String trendFor,
			@ApiParam(value = "Granularity duration eg. 1, 4, 8 etc", defaultValue = "1") @RequestParam(required = true, value = "granularity", defaultValue = "1") Integer granularity,
			@ApiParam(value = "Granularity duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "granuleUnit", defaultValue = "hours") String granularityTimeunit,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaSystemTrend(systemName, trendFor, granularity, granularityTimeunit,
				startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}

	/**
	 * The window is built the same way as in the other handlers; granularity and its unit go to
	 * getApplicatorStatisticsTrend with the system and applicator names.
	 */
	@GetMapping(value = "/applicator/trend")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaApplicatorAggregatedStatisticsDTO getetPandaApplicatorTrend(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "Trend Name") @RequestParam(required = true, value = "trendFor", defaultValue = "CUSTOM") String trendFor,
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "applicatorName") String applicatorName,
			@ApiParam(value = "Granularity duration eg. 1, 4, 8 etc", defaultValue = "1") @RequestParam(required = true, value = "granularity", defaultValue = "1") Integer granularity,
			@ApiParam(value = "Granularity duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "granuleUnit", defaultValue = "hours") String granularityTimeunit,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getApplicatorStatisticsTrend(systemName, applicatorName, granularity,
				granularityTimeunit, startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}

	/**
	 * Rows come back as generic maps that Spring serialises to JSON; produces restricts the
	 * response to application/json.
	 */
	@GetMapping(value = "/applicator/active/trend", produces = "application/json")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public List<Map<String, Object>> getPandaApplicatorActiveTrend(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "applicatorName") String applicatorName,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaApplicatorStatusTrend(systemName, applicatorName,
				startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}
	
	/**
	 * systemName defaults to an empty string, so the service receives "" rather than null when it
	 * is omitted; alarmType defaults to ALL.
	 */
	@GetMapping(value = "/alarm")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public List<PandaSystemAlarmDTO> getPandaSystemAlarm(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName", defaultValue = "") String systemName,
			@ApiParam(value = "AlarmType: SystemAlarm, ApplicatorAlarm") @RequestParam(required = false, value = "alarmType", defaultValue = "ALL") String alarmType,
			@ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "0") @RequestParam(required = true, value = "duration", defaultValue = "0") Long duration,
			@ApiParam(value = "Search duration time unit eg. hours, minutes, days etc", defaultValue = "hours") @RequestParam(required = true, value = "timeunit", defaultValue = "hours") String timeunit,
			@ApiParam(value = "StartDate") @RequestParam(value = "startTime", required = false) String startTime,
			@ApiParam(value = "EndDate") @RequestParam(value = "endTime", required = false) String endTime,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ParameterValidationException {
		Instant endTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, END_TIME);
		Instant startTimeInstant = getTimeIfCustomDurationAvailableByType(startTime, endTime, duration, timeunit, START_TIME);
		return pandaService.getPandaSystemAlarm(systemName, alarmType, startTimeInstant.getEpochSecond(), endTimeInstant.getEpochSecond(), locale);
	}
	
	/**
	 * The only handler with no time window; it passes just the system name and locale, so it never
	 * hits the helper's ParameterValidationException path.
	 */
	@GetMapping(value = "/status")
	@PreAuthorize("hasLicenseFeature('PANDA')")
	public PandaSystemStatusDTO getPandaSystemStatus(
			@ApiParam(value = "System Name") @RequestParam(required = false, value = "systemName") String systemName,
			@ApiParam(value = "locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws BaseException {
		return pandaService.getSystemStatus(systemName, locale);
	}

	/**
	 * Precedence: a full startTime/endTime pair wins, then a positive duration, then the current
	 * minute. The returned instant is always the start or end chosen by timeType.
	 */
	private Instant getTimeIfCustomDurationAvailableByType(String startTime, String endTime, Long duration,
			String timeunit, String timeType) throws ParameterValidationException {
		// Both strings must be non-empty; if only one is supplied this branch is skipped and that
		// value is ignored.
		if (StringUtils.hasLength(startTime) && StringUtils.hasLength(endTime)) {
			// Expects ISO-8601 text carrying an offset or zone. Malformed text throws the
			// unchecked DateTimeParseException, not the declared ParameterValidationException.
			ZonedDateTime start = ZonedDateTime.parse(startTime);
			ZonedDateTime end = ZonedDateTime.parse(endTime);
			// The end alone goes through the APDateTimeUtil adjustment and is then re-expressed in
			// the start's zone, so both bounds share one zone before they are compared.
			end = ZonedDateTime.ofInstant(APDateTimeUtil.adjustTimeForDSTOverlappedTransition(end.toInstant()), start.getZone());

			// The comparison uses the adjusted end; isAfter is strict, so an equal start and end
			// pass.
			if (start.isAfter(end)) {
				throw new ParameterValidationException("Start date cannot be after end date!");
			}
			// Clamping happens on every call because the helper runs once per bound, and each call
			// reads the current time.
			if (end.isAfter(ZonedDateTime.now())) {// endTime cannot be greater than current time
				end = ZonedDateTime.now();
			}

			if (START_TIME.equalsIgnoreCase(timeType)) {
				// Start is floored to the minute, e.g. 10:15:45 becomes 10:15:00, so the window
				// begins on a whole minute.
				return start.toInstant().truncatedTo(ChronoUnit.MINUTES);
			} else if (END_TIME.equalsIgnoreCase(timeType)) {
				// End is ceiled to the minute so a partly elapsed minute is included: 10:15:30
				// becomes 10:16:00. getSecond ignores nanoseconds, so 10:15:00.500 is returned
				// unchanged and its fraction is dropped later by getEpochSecond.
				if (end.getSecond() > 0) {
					return end.toInstant().truncatedTo(ChronoUnit.MINUTES).plus(1,ChronoUnit.MINUTES);
				}
				return end.toInstant();
			}

		} else if (duration > 0) {
			// duration is unboxed here; every handler binds it with defaultValue "0", so a request
			// never supplies null.
			if (START_TIME.equalsIgnoreCase(timeType)) {
				// The current minute is handed to CommonUtils.getStartDate as a UTC LocalDateTime
				// and converted back with the UTC offset, so the round trip adds no zone shift.
				// The result is truncated to the minute again.
				return CommonUtils
						.getStartDate(duration, timeunit, LocalDateTime.ofInstant(Instant.now().truncatedTo(ChronoUnit.MINUTES), ZoneId.of("UTC")))
						.toInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
			} else if (END_TIME.equalsIgnoreCase(timeType)) {
				// End is the current instant after the APDateTimeUtil adjustment, viewed in the
				// system default zone. That zone does not change the instant, and it rounds up to
				// the next minute exactly as in the custom branch.
				ZonedDateTime end = ZonedDateTime.ofInstant(APDateTimeUtil.adjustTimeForDSTOverlappedTransition(Instant.now()), ZoneId.systemDefault());
				if (end.getSecond() > 0) {
					return end.toInstant().truncatedTo(ChronoUnit.MINUTES).plus(1,ChronoUnit.MINUTES);
				}
				return end.toInstant();
			}
		}
		// Reached with the default duration 0 and no full pair, or when timeType matches neither
		// constant. Both calls then return the same minute, e.g. 10:15:00 for a request at
		// 10:15:30, giving a zero-length window unless the clock crosses a minute between the two
		// calls.
		return Instant.now().truncatedTo(ChronoUnit.MINUTES);
	}
}
