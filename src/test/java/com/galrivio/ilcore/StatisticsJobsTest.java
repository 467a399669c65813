/*
 * Tests the shift list, read-rate and aggregated read-rate jobs for system 701, which is inserted
 * once with a fixed id and loaded into the system cache. Shift lists are fetched through MockMvc
 * with the viewer token. Read rates are refused over HTTP without the long-term charts licence, so
 * they are computed by calling IStatisticsService, IDeviceStatisticsService and
 * IDeviceGroupStatisticsService directly over the window from START to END. The port 8091 record
 * confirms the request forwarded for a computation, and WebServiceUtils is checked for time units
 * and granularity.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.StatisticReadRateDTO;
import com.galrivio.il.commons.model.global.DeviceAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedDTO;
import com.galrivio.il.commons.model.global.SystemAggregatedStatisticsDTO;
import com.galrivio.ilcore.service.IDeviceGroupStatisticsService;
import com.galrivio.ilcore.service.IDeviceStatisticsService;
import com.galrivio.ilcore.service.IStatisticsService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.StatisticGranularityType;
import com.galrivio.ilcore.util.StatisticTimeUnit;
import com.galrivio.ilcore.util.WebServiceUtils;

/**
 * Jobs F1, F2 and F3: the read rate and aggregated read rate of a system (behind the long-term charts
 * licence, so their computation is tried through the service beans) and the shift list of a system,
 * for system 701 "I7 System", whose shifts and counts the AAP stand-in holds (stubs/data/aap.json).
 */
class StatisticsJobsTest {

	/**
	 * Base path of the system endpoints of facility 1.
	 */
	private static final String URL = "/fa/api/v1/facility/1/system";
	/**
	 * A twelve-hour window. In epoch milliseconds START is 1735732800000, the value expected for
	 * the first shift and the first read-rate point.
	 */
	private static final ZonedDateTime START = ZonedDateTime.parse("2025-01-01T12:00:00Z");
	private static final ZonedDateTime END = ZonedDateTime.parse("2025-01-02T00:00:00Z");

	@BeforeAll
	static void systemExists() throws Exception {
		// The fixed id 701 is the system id passed to the services and seen in the forwarded
		// request path. ON CONFLICT keeps an existing row on a repeated run.
		RunningProgram.jdbc().update("insert into system_config (id, facility_id, name, label, system_type, date_added, last_modified)"
				+ " values (701, 1, 'I7 System', 'I7 System', 'OLC', now(), now()) on conflict do nothing");
		RunningProgram.syncIds("system_config");
		// Reloaded so that the new system can be found by name.
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
	}

	@Test
	void shiftListGivesTheShiftsOfAapLabelledAndFromTheStartTime() throws Exception {
		// Without startTime both shifts come back. The first starts at 1735732800000 ms, which
		// equals START, and its label begins with the same day as its dayLabel.
		RunningProgram.mvc().perform(get(URL + "/shifts").param("systemName", "I7 System").header("Authorization", "Bearer viewer-token"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[0].startTime.date").value(1735732800000L))
				.andExpect(jsonPath("$[0].startTime.label").value(startsWith("01/01/2025")))
				.andExpect(jsonPath("$[0].dayLabel").value("01/01/2025")).andExpect(jsonPath("$[1].dayLabel").value("Late"));

		// A startTime keeps only the shifts from that time on. 1735761600000 ms is START plus 28
		// 800 000 ms (8 hours), the given start.
		RunningProgram.mvc().perform(get(URL + "/shifts").param("systemName", "I7 System").param("startTime", "2025-01-01T20:00:00Z")
				.header("Authorization", "Bearer viewer-token"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(1))
				.andExpect(jsonPath("$[0].startTime.date").value(1735761600000L));
	}

	@Test
	void readRateAndAggregatedReadRateAreRefusedWithoutTheLongTermChartsLicence() throws Exception {
		// Even the admin token gets 403 from both endpoints.
		for (String job : new String[] { "readrate", "aggregatedreadrate" }) {
			RunningProgram.mvc().perform(get(URL + "/statistics/timeframe/" + job).param("systemName", "I7 System")
					.header("Authorization", "Bearer admin-token")).andExpect(status().isForbidden());
		}
	}

	@Test
	void wrongTimeUnitAndEndTimeWithoutStartTimeAreRefused() throws Exception {
		// An unknown time unit is refused with 400.
		RunningProgram.mvc().perform(get(URL + "/statistics/timeframe/readrate").param("systemName", "I7 System")
				.param("timeunit", "fortnights").header("Authorization", "Bearer admin-token")).andExpect(status().isBadRequest());
		// A null time unit makes getStartDate throw with a message listing the accepted units.
		assertThatThrownBy(() -> RunningProgram.bean(WebServiceUtils.class).getStartDate(1L, null, LocalDateTime.now()))
				.isInstanceOf(ParameterValidationException.class)
				.hasMessage("Provided timeUnit value is incorrect. Correct values are: years, months, weeks, days, hours, minutes");

		// An endTime without a startTime is refused with 400, and the resolved exception carries
		// the reason.
		RunningProgram.mvc().perform(get(URL + "/shifts").param("systemName", "I7 System").param("endTime", "2025-01-01T20:00:00Z")
				.header("Authorization", "Bearer viewer-token")).andExpect(status().isBadRequest())
				.andExpect(result -> assertThat(result.getResolvedException()).isInstanceOf(ParameterValidationException.class)
						.hasMessage("End Time cannot be specified without a start time."));
	}

	@Test
	void granuleUnitsOfMinutesHoursAndDaysGiveAGranularityAndOthersAreRefused() throws Exception {
		WebServiceUtils utils = RunningProgram.bean(WebServiceUtils.class);
		// Only minutes, hours and days map to a granularity. Weeks, and below months, give null.
		assertThat(utils.parseGranularity(StatisticTimeUnit.minutes)).isEqualTo(StatisticGranularityType.MINUTE);
		assertThat(utils.parseGranularity(StatisticTimeUnit.hours)).isEqualTo(StatisticGranularityType.HOURLY);
		assertThat(utils.parseGranularity(StatisticTimeUnit.days)).isEqualTo(StatisticGranularityType.DAILY);
		assertThat(utils.parseGranularity(StatisticTimeUnit.weeks)).isNull();

		IStatisticsService service = RunningProgram.bean(IStatisticsService.class);
		// Passing that null granularity makes the service throw.
		assertThatThrownBy(() -> service.getSystemReadRateByGranularity("1", "701", START, END, utils.parseGranularity(StatisticTimeUnit.months), "en_US"))
				.isInstanceOf(ParameterValidationException.class).hasMessage("The granularity must be minutes, hours or days");
		// With HOURLY the service forwards the window to port 8091, with the instants in ISO form
		// and granularity=HOURLY.
		service.getSystemReadRateByGranularity("1", "701", START, END, StatisticGranularityType.HOURLY, "en_US");
		assertThat(RunningProgram.received(8091)).contains("GET /fa/api/v1/facility/1/system/701/statistics/readrate"
				+ "?startTime=2025-01-01T12:00:00Z&endTime=2025-01-02T00:00:00Z&granularity=HOURLY");
	}

	@Test
	void readRatesAreTheConditionCountsInPercentOfTheValidObjects() throws Exception {
		IStatisticsService service = RunningProgram.bean(IStatisticsService.class);
		// Hourly points: 75 percent at START, and 0 at START plus one hour (1735736400000 ms).
		assertThat(service.getSystemReadRateByGranularity("1", "701", START, END, StatisticGranularityType.HOURLY, "en_US"))
				.extracting(StatisticReadRateDTO::getReadRate, r -> r.getPointOfTime().getDate())
				.containsExactly(tuple(75f, 1735732800000L), tuple(0f, 1735736400000L));

		// With 100 valid and 7 invalid objects, the expected 93 equals (100 − 7) / 100 expressed
		// as a percentage.
		SystemAggregatedStatisticsDTO aggregated = service.getIntervalAggregatedReadRate("1", "701", START, END);
		assertThat(aggregated.getValidObjectCount()).isEqualTo(100L);
		assertThat(aggregated.getInValidObjectCount()).isEqualTo(7L);
		assertThat(aggregated.getStatistics().get(0).getReadRate()).isEqualTo(93f);

		// The first device entry and the first device-group entry are cast to their aggregated DTO
		// types before their statistics are read.
		DeviceAggregatedDTO device = (DeviceAggregatedDTO) RunningProgram.bean(IDeviceStatisticsService.class)
				.getAggregatedShiftLevelReadRateData("1", "701", START, END).getDeviceStatistics().get(0);
		assertThat(device.getStatistics().get(0).getReadRate()).isEqualTo(75f);
		DeviceGroupAggregatedDTO group = (DeviceGroupAggregatedDTO) RunningProgram.bean(IDeviceGroupStatisticsService.class)
				.getAggregatedShiftLevelReadRateData("1", "701", START, END).getDeviceGroupStatistics().get(0);
		assertThat(group.getStatistics().get(0).getReadRate()).isEqualTo(25f);
		// Swapping START and END is refused with a message about the end time.
		assertThatThrownBy(() -> service.getIntervalAggregatedReadRate("1", "701", END, START))
				.isInstanceOf(ParameterValidationException.class).hasMessageStartingWith("the provided end time");
	}
}
