/*
 * Tests the facility and system status endpoints against the data served on ports 8091 and 8092.
 * It covers current shift and shift labels, current status in versions 1 to 3, health and
 * performance events, reset-all forwarding, and the RDT property kept in
 * services_application.properties and read by AAP. A one-time setup inserts facility 6, systems 61
 * and 62 and group 61, then reloads the caches. call sends admin GETs, and refusal reduces a
 * refused request to its status and exception message. The round-trip test rewrites the properties
 * file and restores its bytes, and the other RDT test expects the file without the property.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

import com.galrivio.il.commons.model.global.config.RDTPropertyRequestDTO;
import com.galrivio.ilcore.service.IFacilityStatusService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.util.DateParseUtil;

/**
 * Jobs E1 to E16: facility and system status, shifts, events and the RDT property, from the AAP and
 * DACQ stand-ins' data (stubs/data/aap.json, dacq.json) for systems 61 (WARNING) and 62 (ERROR,
 * blocked in DACQ), both in the active-passive group 61, and facility 6 whose AAP status is null.
 */
class StatusJobsTest {

	private static final String ADMIN = "Bearer admin-token";
	private static final String V1 = "/fa/api/v1/facility";
	/**
	 * A JSONPath filter returns a list even for a single match, which is why the checks below use
	 * contains(...).
	 */
	private static final String SYSTEMS_61 = "$.systemStatus[?(@.systemId == '61')]";
	private static final String SYSTEMS_62 = "$.systemStatus[?(@.systemId == '62')]";
	private static final String GROUP_61 = "$.systemGroupStatusDTO[?(@.systemGroupId == '61')]";
	/**
	 * Relative to the working directory. Both RDT tests read this file, and the round-trip test
	 * rewrites it.
	 */
	private static final Path APP_PROPERTIES = Path.of("lda-properties", "services_application.properties");

	@BeforeAll
	static void systemsAndGroupInTheDatabase() throws Exception {
		RunningProgram.jdbc().update("insert into facility (id, name) values (6, 'i6-facility') on conflict do nothing");
		// Both systems belong to facility 1. Facility 6 gets no systems here.
		for (int id : new int[] { 61, 62 }) {
			RunningProgram.jdbc().update("insert into system_config (id, facility_id, name, label, system_type, date_added, last_modified)"
					+ " values (?, 1, ?, ?, 'Non-Redundant', now(), now()) on conflict do nothing", id, "i6-system-" + id, "I6 " + id);
		}
		RunningProgram.jdbc().update("insert into system_group (id, facility_id, name, group_type, duplicate_check, date_added, date_modified)"
				+ " values (61, 1, 'i6-group', 'active-passive', false, now(), now()) on conflict do nothing");
		// Puts both systems into group 61, so the grouped statuses report them inside the group.
		RunningProgram.jdbc().update("insert into system_group_system values (61, '61', 'i6-system-61'), (61, '62', 'i6-system-62')"
				+ " on conflict do nothing");
		RunningProgram.syncIds("facility", "system_config", "system_group");
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
		// Only group 61 is reloaded into the group cache.
		RunningProgram.bean(ISystemGroupConfigurationCache.class).refreshSystemGroupConfig("61");
	}

	private static ResultActions call(String path) throws Exception {
		return RunningProgram.mvc().perform(get(path).header("Authorization", ADMIN));
	}

	/**
	 * Formats a refusal as status and message, for example "404 The facility '1' - system '69' is
	 * not configured". It expects the request to have raised an exception.
	 */
	private static String refusal(String path) throws Exception {
		MvcResult result = call(path).andReturn();
		return result.getResponse().getStatus() + " " + result.getResolvedException().getMessage();
	}

	@Test
	void currentShiftIsLabelledWithItsDay() throws Exception {
		// The path with facility 1 and the path with no facility give the same shift.
		for (String path : new String[] { V1 + "/1/currentShift", V1 + "/currentShift" }) {
			call(path).andExpect(status().isOk()).andExpect(jsonPath("$.startTime.label").value("01/01/2025, 06:00"))
					.andExpect(jsonPath("$.endTime.label").value("01/01/2025, 14:00")).andExpect(jsonPath("$.dayLabel").value("01/01/2025"));
		}
		DateParseUtil dates = RunningProgram.bean(DateParseUtil.class);
		Date time = Date.from(Instant.parse("2024-05-06T07:41:00Z"));
		String minutes = dates.parseDate(time, false, false, "en_US");
		// The third flag adds seconds, so 07:41:00 gives the minute form followed by ":00".
		assertThat(dates.parseDate(time, false, true, "en_US")).isEqualTo(minutes + ":00");
	}

	@Test
	void currentFacilityStatusListsEverySystemWithoutGroups() throws Exception {
		for (String path : new String[] { V1 + "/1/status/current", V1 + "/status/current" }) {
			call(path).andExpect(status().isOk()).andExpect(jsonPath("$.facilityName").value("Facility 1"))
					.andExpect(jsonPath(SYSTEMS_61 + ".systemCurrentStatus").value(contains("WARNING")))
					.andExpect(jsonPath(SYSTEMS_61 + ".totalValidObjects").value(contains(1270)))
					.andExpect(jsonPath(SYSTEMS_61 + ".statistics[0].readRate").value(contains(95.0)))
					.andExpect(jsonPath(SYSTEMS_62 + ".systemCurrentStatus").value(contains("ERROR")))
					.andExpect(jsonPath("$.systemGroupStatusDTO").doesNotExist());
		}
	}

	@Test
	void shiftsAreLabelledForDisplay() throws Exception {
		call(V1 + "/1/shifts").andExpect(status().isOk()).andExpect(jsonPath("$[0].startTime.label").value("12/31/2024, 22:00"))
				.andExpect(jsonPath("$[0].dayLabel").value("12/31/2024")).andExpect(jsonPath("$[1].dayLabel").value("01/01/2025"));
	}

	@Test
	void rdtPropertyRoundTripsThroughTheFileAndAap() throws Exception {
		// The file's bytes are kept so that the finally block can restore them exactly.
		byte[] original = Files.readAllBytes(APP_PROPERTIES);
		try {
			RunningProgram.mvc().perform(put(V1 + "/updateRDTProperty").header("Authorization", ADMIN)
					.contentType(MediaType.APPLICATION_JSON).content("{\"useRdtHealthStatus\":\"TRUE\"}")).andExpect(status().isOk());

			String file = new String(Files.readAllBytes(APP_PROPERTIES), StandardCharsets.UTF_8);
			// The request's TRUE is written as lowercase true, and the AAP URL entry is kept.
			assertThat(file).contains("data.use.rdt.healthStatus = true", "http.aap.url=http://127.0.0.1:8091");
			assertThat(aapRdtStatusBecomes("true")).isTrue();
			call(V1 + "/rdtProperty").andExpect(jsonPath("$.useRdtHealthStatus").value("true"));
			// The /aap/ path answers without a token.
			RunningProgram.mvc().perform(get(V1 + "/aap/rdtProperty")).andExpect(jsonPath("$.useRdtHealthStatus").value("true"));
			// A body without useRdtHealthStatus is refused with 400.
			RunningProgram.mvc().perform(put(V1 + "/updateRDTProperty").header("Authorization", ADMIN)
					.contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isBadRequest());
		} finally {
			// Cleanup turns the property off through the service and waits for AAP to see false
			// before the file is restored.
			RDTPropertyRequestDTO off = new RDTPropertyRequestDTO();
			off.setUseRdtHealthStatus("false");
			RunningProgram.bean(IFacilityStatusService.class).updateRDTProperty(off);
			assertThat(aapRdtStatusBecomes("false")).isTrue();
			Files.write(APP_PROPERTIES, original);
		}
	}

	/** AAP is notified in the background and then reads the file: waits up to 5 s for its value. */
	private static boolean aapRdtStatusBecomes(String value) throws InterruptedException {
		for (int i = 0; i < 50 && !value.equals(aapRdtStatus()); i++) {
			Thread.sleep(100);
		}
		// The loop ends either on a match or after 50 tries, and this last read decides which.
		return value.equals(aapRdtStatus());
	}

	private static Object aapRdtStatus() {
		return new RestTemplate().getForObject("http://127.0.0.1:8091/fa/api/v1/cache/rdtStatus", Map.class).get("useRdtHealthStatus");
	}

	@Test
	void rdtPropertyMissingInTheFileComesFromAapForTheUiOnly() throws Exception {
		// The file has no RDT entry, as the round-trip test leaves it.
		assertThat(new String(Files.readAllBytes(APP_PROPERTIES), StandardCharsets.UTF_8)).doesNotContain("data.use.rdt.healthStatus");
		// The UI endpoint fills in the value from AAP, while the /aap/ endpoint leaves the field
		// out.
		call(V1 + "/rdtProperty").andExpect(jsonPath("$.useRdtHealthStatus").value(aapRdtStatus()));
		RunningProgram.mvc().perform(get(V1 + "/aap/rdtProperty")).andExpect(status().isOk())
				.andExpect(jsonPath("$.useRdtHealthStatus").doesNotExist());
		// The searcher token is forbidden.
		RunningProgram.mvc().perform(get(V1 + "/rdtProperty").header("Authorization", "Bearer searcher-token"))
				.andExpect(status().isForbidden());
	}

	@Test
	void statusV2GroupsSystemsWithTheWorstStateAndTheBlockedOne() throws Exception {
		for (String path : new String[] { "/fa/api/v2/facility/1/status/current", "/fa/api/v2/facility/status/current" }) {
			// Group 61 takes the worse state of its members: ERROR from 62 over WARNING from 61.
			// Only 62 is blocked, and grouped systems do not appear in the top-level list.
			call(path).andExpect(status().isOk()).andExpect(jsonPath("$.totalObjects").value(1850))
					.andExpect(jsonPath(GROUP_61 + ".currentStatus").value(contains("ERROR")))
					.andExpect(jsonPath(GROUP_61 + ".systemStatus[*].blocked").value(containsInAnyOrder(false, true)))
					.andExpect(jsonPath(GROUP_61 + ".systemStatus[?(@.systemId == '62')].blocked").value(contains(true)))
					.andExpect(jsonPath("$.systemStatus[*].systemId").value(not(hasItem("61"))));
		}
	}

	@Test
	void resetAllHealthAndPerformanceEventsAreSentToAap() throws Exception {
		for (String events : new String[] { "health", "performance" }) {
			// The viewer token is forbidden, and the admin's reset is forwarded to port 8091 under
			// the same path below /v1.
			RunningProgram.mvc().perform(put("/fa/api/v2/facility/6/status/" + events + "/resetall").header("Authorization",
					"Bearer viewer-token")).andExpect(status().isForbidden());
			RunningProgram.mvc().perform(put("/fa/api/v2/facility/6/status/" + events + "/resetall").header("Authorization", ADMIN))
					.andExpect(status().isOk());
			assertThat(RunningProgram.received(8091)).contains("PUT /fa/api/v1/facility/6/status/" + events + "/resetall");
		}
	}

	@Test
	void facilityHealthEventsAreDescribedAndDatesChecked() throws Exception {
		// Both systems' events fall in the window. The first has no device number and is described
		// as analytics generated, with a Warning severity.
		call("/fa/api/v2/facility/1/status/health?systemIds=61,62&startTime=2025-01-01T00:00:00Z&endTime=2025-01-02T00:00:00Z")
				.andExpect(status().isOk()).andExpect(jsonPath("$.totalCount").value(2))
				.andExpect(jsonPath("$.deviceEventDTO[0].deviceNumber").value("Analytics generated"))
				.andExpect(jsonPath("$.deviceEventDTO[0].severityLevel.label").value("Warning"))
				.andExpect(jsonPath("$.deviceEventDTO[1].systemName").value("i6-system-62"));
		// Each date problem is refused with 400 and its own message: a start after the end, an end
		// without a start, and a start that is not ISO-8601.
		assertThat(refusal("/fa/api/v2/facility/1/status/health?startTime=2025-01-02T00:00:00Z&endTime=2025-01-01T00:00:00Z"))
				.isEqualTo("400 Start date cannot be after end date!");
		assertThat(refusal("/fa/api/v2/facility/1/status/performance?endTime=2025-01-01T00:00:00Z"))
				.isEqualTo("400 startTime must be set if using endTime");
		assertThat(refusal("/fa/api/v2/facility/1/status/health?startTime=today"))
				.isEqualTo("400 startTime today is not an ISO-8601 date-time such as 2021-02-01T12:12:12Z");
	}

	@Test
	void facilityPerformanceEventsAreDescribed() throws Exception {
		// The performance event's description is built with the system's name.
		call("/fa/api/v2/facility/1/status/performance?systemIds=61,62").andExpect(status().isOk())
				.andExpect(jsonPath("$.totalCount").value(1))
				.andExpect(jsonPath("$.systemEventDTO[0].errorDescription").value("Read rate of system i6-system-62 fell below expected read rate"));
	}

	@Test
	void statusV3AddsHealthAndPerformanceOfSystemsAndGroups() throws Exception {
		// v3 splits the group's state into health ERROR and performance WARNING, and gives each
		// member its own health.
		call("/fa/api/v3/facility/1/status/current").andExpect(status().isOk())
				.andExpect(jsonPath(GROUP_61 + ".systemHealthStatus").value(contains("ERROR")))
				.andExpect(jsonPath(GROUP_61 + ".systemPerformanceStatus").value(contains("WARNING")))
				.andExpect(jsonPath(GROUP_61 + ".systemStatus[?(@.systemId == '61')].systemHealthStatus").value(contains("WARNING")));
	}

	@Test
	void statusV3OfAnotherFacilityFindsTheMembersOfItsGroups() throws Exception {
		// Facility 7 and group 32001 reuse systems 61 and 62, showing that a facility other than 1
		// finds the members of its group.
		RunningProgram.jdbc().update("insert into facility (id, name) values (7, 'i6-facility-7') on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_group (id, facility_id, name, group_type, duplicate_check, date_added, date_modified)"
				+ " values (32001, 7, 'i6-group-7', 'active-passive', false, now(), now()) on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_group_system values (32001, '61', 'i6-system-61'), (32001, '62', 'i6-system-62')"
				+ " on conflict do nothing");
		RunningProgram.syncIds("facility");
		RunningProgram.bean(ISystemGroupConfigurationCache.class).refreshSystemGroupConfig("32001");

		try {
			call("/fa/api/v3/facility/7/status/current").andExpect(status().isOk())
					.andExpect(jsonPath("$.systemGroupStatusDTO[?(@.systemGroupId == '32001')].systemHealthStatus").value(contains("ERROR")))
					.andExpect(jsonPath("$.systemGroupStatusDTO[?(@.systemGroupId == '32001')].systemPerformanceStatus").value(contains("WARNING")));
		} finally {
			// The id stays above the ones the tests' groups get from the sequence.
			RunningProgram.jdbc().update("delete from system_group where id = 32001");
		}
	}

	@Test
	void systemHealthAndPerformanceAreRefusedWithoutTheSystemStatusLicence() throws Exception {
		for (String events : new String[] { "health", "performance" }) {
			// Both event endpoints of a single system are refused with 403 without the licence.
			call(V1 + "/1/system/61/status/" + events).andExpect(status().isForbidden());
		}
	}

	@Test
	void systemCurrentStatusByIdOrNameAndUnknownSystemsRefused() throws Exception {
		// A system is found by id or by name. An unknown id or name is refused with 404, and the
		// message names the facility and the system.
		call(V1 + "/1/system/61/status/current").andExpect(status().isOk()).andExpect(jsonPath("$.systemCurrentStatus").value("WARNING"));
		call(V1 + "/1/system/status/current?systemName=i6-system-62").andExpect(status().isOk())
				.andExpect(jsonPath("$.systemId").value("62")).andExpect(jsonPath("$.systemCurrentStatus").value("ERROR"));
		assertThat(refusal(V1 + "/1/system/69/status/current")).isEqualTo("404 The facility '1' - system '69' is not configured");
		assertThat(refusal(V1 + "/1/system/status/current?systemName=i6-none"))
				.isEqualTo("404 The facility '1' - system 'i6-none' is not configured");
	}

	@Test
	void facilityWithoutAapStatusGivesItsEmptyStatus() throws Exception {
		// Facility 6 has a name but no systems, so v1 and v3 both return an empty system list.
		for (String path : new String[] { V1 + "/6/status/current", "/fa/api/v3/facility/6/status/current" }) {
			call(path).andExpect(status().isOk()).andExpect(jsonPath("$.facilityName").value("i6-facility"))
					.andExpect(jsonPath("$.systemStatus").isEmpty());
		}
	}
}
