package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.ResultActions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.Device;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemStatistic;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceRepository;
import com.galrivio.ilcore.service.config.IIntegratedAppService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.jayway.jsonpath.JsonPath;

/**
 * Jobs D1 to D7: the configured systems, the facility shifts and the integrated app servers, on rows
 * stored here (no endpoint creates them).
 */
class SystemShiftAppJobsTest {

	private static final String SYSTEMS = "/fa/api/v1/config/facility/1/system";
	private static final String APPS = "/fa/api/v1/config/integrated-app";

	@BeforeAll
	static void storeSystemsShiftsAndApps() throws Exception {
		RunningProgram.jdbc().update("insert into system_config (id, facility_id, name, label, system_type,"
				+ " moving_average_warning_threshold, date_added, last_modified) values"
				+ " (5501, 1, 'i5-sys-B', 'Line B', 'Non-Redundant', 92.46, now(), now()),"
				+ " (5502, 1, 'i5-sys-A', 'Line A', null, 80, now(), now()), (5500, 1, 'i5d-sys', 'Line D', null, 80, now(), now())"
				+ " on conflict do nothing");
		// Device 5501 of system 5500 holds statistic 5501 of the system's two.
		RunningProgram.jdbc().update("insert into evaluation_condition (id, name, level) values (5501, 'i5-cond', 'OLC') on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_statistic (id, system_id, condition_id, name, threshold) values"
				+ " (5501, 5500, 5501, 'ReadRate', 90), (5502, 5500, 5501, 'NoRead', 5) on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_device (id, system_id, name, number) values (5501, 5500, 'i5-dev', 4) on conflict do nothing");
		RunningProgram.jdbc().update("insert into device_statistic (device_id, statistic_id, expected_threshold)"
				+ " select 5501, 5501, 0.5 where not exists (select 1 from device_statistic where device_id = 5501)");
		RunningProgram.jdbc().update("insert into facility_shift (facility_id, shift_name, start_time, end_time, week_days)"
				+ " values ('i5f', 'i5-late', '14:00', '22:00', 'MON,TUE'), ('i5f', 'i5-early', '06:00', '14:00', 'MON'),"
				+ " ('i5g', 'i5-night', '22:00', '06:00', null) on conflict do nothing");
		RunningProgram.jdbc().update("insert into integrated_app_server (app_name, app_code, url, username, password,"
				+ " group_ids, guest_enabled) values ('i5-dash', 'EXTERNAL', 'http://127.0.0.1:8093/d1', 'u1', 'cHcx', '3', true),"
				+ " ('i5-cfg', 'DD', 'http://127.0.0.1:8093/d2', 'u2', 'cHcy', '2,1', false),"
				+ " ('i5-both', 'EXTERNAL', 'http://127.0.0.1:8093/d3', 'u3', 'cHcz', '2,3', false) on conflict do nothing");
		RunningProgram.syncIds("system_config", "evaluation_condition", "system_statistic", "system_device");
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
		RunningProgram.bean(ISystemConfigurationService.class).disable("1", null);
	}

	private static ResultActions call(String path, String token) throws Exception {
		return RunningProgram.mvc().perform(get(path).header("Authorization", "Bearer " + token));
	}

	@Test
	void allSystemsAreSortedByNameWithoutALicenceAndAllDisabled() throws Exception {
		String body = call(SYSTEMS, "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$.systems[?(@.systemName == 'i5-sys-A')].systemType").value(hasItem("Non-Redundant")))
				.andExpect(jsonPath("$.systems[?(@.systemName == 'i5-sys-B')].movingAverageWarningThreshold").value(hasItem(92.5)))
				.andExpect(jsonPath("$.systems[?(@.systemName =~ /i5-.*/)].disabled").value(contains(true, true)))
				.andReturn().getResponse().getContentAsString();
		List<String> names = JsonPath.<List<String>>read(body, "$.systems[*].systemName").stream()
				.filter(name -> name.startsWith("i5-sys-")).collect(Collectors.toList());
		assertThat(names).containsExactly("i5-sys-A", "i5-sys-B");
	}

	@Test
	void oneSystemByIdAndUnknownOrMalformedIdsRefused() throws Exception {
		call(SYSTEMS + "/5501", "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$.systemName").value("i5-sys-B")).andExpect(jsonPath("$.systemLabel").value("Line B"));
		assertThat(call(SYSTEMS + "/5999", "viewer-token").andExpect(status().isNotFound()).andReturn().getResolvedException())
				.hasMessage("System not found. SystemId: 5999");
		call("/fa/api/v1/config/facility/2/system/5501", "viewer-token").andExpect(status().isNotFound());
		call(SYSTEMS + "/abc", "viewer-token").andExpect(status().isBadRequest());
	}

	@Test
	void aStoredDeviceKeepsItsStatisticLinksWhenTheyChange() throws Exception {
		Device device = RunningProgram.bean(IDeviceRepository.class).findById((short) 5501).get();
		SystemStatistic noRead = ((SystemConfig) RunningProgram.bean(ISystemConfigurationCache.class).getSystemById("1", "5500"))
				.getAssignedStatistics().stream().filter(statistic -> statistic.getId() == 5502).findFirst().get();

		assertThat(RunningProgram.bean(ObjectMapper.class).writeValueAsString(device)).contains("\"assignedStatistics\":{\"5501\":{\"5501\":0.5}}");
		device.add(noRead, 0.7f);
		assertThat(device.getAssignedStatistics()).isEqualTo(Map.of("5501", Map.of("5501", 0.5f, "5502", 0.7f)));
		device.remove(device.getDeviceStatistic((short) 5501).getStatistic());
		assertThat(device.getAssignedStatistics()).isEqualTo(Map.of("5501", Map.of("5502", 0.7f)));
		device.setDeviceStatistics(device.getDeviceStatistics());
		assertThat(device.getDeviceStatistics()).hasSize(1);

		Device unsaved = new Device();
		unsaved.setDeviceNumber((byte) 4);
		assertThat(unsaved).isNotEqualTo(device);
		device.setFtpPassword("i5-secret");
		assertThat(device.toString()).doesNotContain("i5-secret");
	}

	@Test
	void shiftsOfOneFacilityByStartTime() throws Exception {
		call("/fa/api/v1/config/facility/i5f/shift", "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$[*].shiftName").value(contains("i5-early", "i5-late")))
				.andExpect(jsonPath("$[0].startTime").value("06:00")).andExpect(jsonPath("$[1].weekDays").value("MON,TUE"));
	}

	@Test
	void shiftsOfAllFacilitiesByFacility() throws Exception {
		call("/fa/api/v1/config/facility/shift", "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$.i5f[*].shiftName").value(contains("i5-early", "i5-late")))
				.andExpect(jsonPath("$.i5g[*].endTime").value(contains("06:00")));
	}

	@Test
	void allAppsWithTheirGroupNames() throws Exception {
		call(APPS, "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$[?(@.appName == 'i5-cfg')].groups['1']").value(hasItem("Administrators")))
				.andExpect(jsonPath("$[?(@.appName == 'i5-both')].groups['3']").value(hasItem("Viewers")));
	}

	@Test
	void oneAppByNameAndAnUnknownNameRefused() throws Exception {
		call(APPS + "/i5-cfg", "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$.url").value("http://127.0.0.1:8093/d2")).andExpect(jsonPath("$.guestEnabled").value(false));
		assertThat(call(APPS + "/i5-none", "viewer-token").andExpect(status().isNotFound()).andReturn().getResolvedException())
				.hasMessage("integratedAppServerNotFound");
	}

	@Test
	void subscribedAppsByGroupSuperAdminAndGuest() throws Exception {
		call(APPS + "/subscribe-list", "viewer-token").andExpect(status().isOk())
				.andExpect(jsonPath("$[*].appName").value(hasItems("i5-dash", "i5-both")))
				.andExpect(jsonPath("$[*].appName").value(not(hasItem("i5-cfg"))));
		call(APPS + "/subscribe-list", "admin-token")
				.andExpect(jsonPath("$[*].appName").value(hasItems("i5-dash", "i5-cfg", "i5-both")));
		// guest access is off in the sign-in file: no token, no list
		RunningProgram.mvc().perform(get(APPS + "/subscribe-list")).andExpect(status().isUnauthorized());
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("guest", "anonymousUser",
				AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
		try {
			List<String> names = RunningProgram.bean(IIntegratedAppService.class).getSubscribedIntegratedAppServerList(null)
					.stream().map(IntegratedAppServerDTO::getAppName).collect(Collectors.toList());
			assertThat(names).contains("i5-dash").doesNotContain("i5-cfg", "i5-both");
		} finally {
			SecurityContextHolder.clearContext();
		}
	}
}
