package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.util.validators.SystemGroupValidator;

/**
 * Jobs B1 to B13: system groups of the systems stored here (no endpoint creates systems), their
 * undo steps, the available systems, the common statistics, the licence-gated statistics, and the
 * rules of the group validator.
 */
class SystemGroupJobsTest {

	private static final String GROUPS = "/fa/api/v1/config/facility/1/system-group";
	private static final String A = "3301";
	private static final String B = "3302";
	private static final String C = "3303";
	/** Group names of this run, so that reruns on the same database do not clash. */
	private static final String RUN = "i3-" + Long.toString(System.nanoTime(), 36) + "-";

	@BeforeAll
	static void storeSystems() throws Exception {
		// A and B have the statistics ReadRate and NoRead, C only ReadRate.
		RunningProgram.jdbc().update("insert into evaluation_condition (id, name, level) values (3301, 'i3-cond', 'OLC') on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_config (id, facility_id, name, label, system_type, date_added, last_modified)"
				+ " values (3301, 1, 'i3-sys-A', 'Line A', 'Non-Redundant', now(), now()), (3302, 1, 'i3-sys-B', 'Line B', null, now(), now()),"
				+ " (3303, 1, 'i3-sys-C', 'Line C', null, now(), now()) on conflict do nothing");
		RunningProgram.jdbc().update("insert into system_statistic (id, system_id, condition_id, name, threshold) values"
				+ " (3301, 3301, 3301, 'ReadRate', 90), (3302, 3301, 3301, 'NoRead', 5), (3303, 3302, 3301, 'ReadRate', 90),"
				+ " (3304, 3302, 3301, 'NoRead', 5), (3305, 3303, 3301, 'ReadRate', 80) on conflict do nothing");
		RunningProgram.syncIds("evaluation_condition", "system_config", "system_statistic");
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
	}

	private static ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
		return RunningProgram.mvc().perform(request.header("Authorization", "Bearer configurator-token"));
	}

	private static String json(String id, String name, String type, String... systems) {
		return "{" + (id == null ? "" : "\"systemGroupId\":\"" + id + "\",") + "\"systemGroupName\":\"" + name
				+ "\",\"groupType\":\"" + type + "\",\"systems\":[" + Arrays.stream(systems)
						.map(s -> "{\"systemId\":\"" + s + "\"}").collect(Collectors.joining(",")) + "]}";
	}

	private static ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
		return call(request.contentType(MediaType.APPLICATION_JSON).content(body));
	}

	/** Creates a CONVENTIONAL group through the program and gives its id. */
	private static String create(String name, String... systems) throws Exception {
		send(post(GROUPS), json(null, name, "CONVENTIONAL", systems)).andExpect(status().isCreated());
		return RunningProgram.bean(ISystemGroupConfigurationCache.class).getSystemGroupByName(name).getSystemGroupId();
	}

	private static String storedName(String id) throws Exception {
		List<String> names = RunningProgram.jdbc().queryForList("select name from system_group where id = ?", String.class, Short.valueOf(id));
		return names.isEmpty() ? null : names.get(0);
	}

	private static List<String> storedSystems(String name) throws Exception {
		return RunningProgram.jdbc().queryForList("select s.system_id from system_group g join system_group_system s"
				+ " on s.system_group_id = g.id where g.name = ? order by 1", String.class, name);
	}

	private static String message(ResultActions result) {
		return result.andReturn().getResolvedException().getMessage();
	}

	@Test
	void allGroupsListedWithTheirSystemsAndCommonStatistics() throws Exception {
		create(RUN + "list", A, B, C);
		String group = "$[?(@.systemGroupName == '" + RUN + "list')]";

		RunningProgram.mvc().perform(get(GROUPS + "/aap")).andExpect(status().isOk())
				.andExpect(jsonPath(group + ".systems[*]").value(containsInAnyOrder(A, B, C)))
				.andExpect(jsonPath(group + ".statistics.*.*.name").value(contains("ReadRate")))
				.andExpect(jsonPath(group + ".systemType['i3-sys-A'].systemType").value(contains("Non-Redundant")));
	}

	@Test
	void oneGroupById() throws Exception {
		String id = create(RUN + "one", A, B);

		call(get(GROUPS + "/aap/" + id)).andExpect(status().isOk()).andExpect(jsonPath("$.systemGroupName").value(RUN + "one"))
				.andExpect(jsonPath("$.statistics.*.*.name").value(containsInAnyOrder("ReadRate", "NoRead")));
		call(get(GROUPS + "/aap/32000")).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	void createStoresTheGroupAndRefusesAGroupOfOneSystem() throws Exception {
		create(RUN + "new", A, C);

		assertThat(storedSystems(RUN + "new")).containsExactly(A, C);
		assertThat(message(send(post(GROUPS), json(null, RUN + "single", "CONVENTIONAL", A)).andExpect(status().isBadRequest())))
				.isEqualTo("a system group needs at least 2 systems");
	}

	@Test
	void undoAddDeletesTheGroupByName() throws Exception {
		String id = create(RUN + "undo-add", A, B);

		call(put(GROUPS + "/" + RUN.toUpperCase() + "undo-add/add/undo")).andExpect(status().isOk());

		assertThat(storedName(id)).isNull();
		assertThat(message(call(put(GROUPS + "/" + RUN + "undo-add/add/undo")).andExpect(status().isNotFound())))
				.isEqualTo("systemGroup is not found in cacheService with name= " + RUN + "undo-add");
	}

	@Test
	void updateStoresTheChangesAndRefusesAnotherIdOrARedundantGroupOfThree() throws Exception {
		String id = create(RUN + "upd", A, B, C);

		send(put(GROUPS + "/" + id), json(id, RUN + "upd2", "CONVENTIONAL", A, B)).andExpect(status().isOk());

		assertThat(storedName(id)).isEqualTo(RUN + "upd2");
		assertThat(storedSystems(RUN + "upd2")).containsExactly(A, B);
		assertThat(message(send(put(GROUPS + "/" + id), json("1", "x", "CONVENTIONAL", A, B)).andExpect(status().isBadRequest())))
				.isEqualTo("the system group id in url is different from the passing system group id");
		assertThat(message(send(put(GROUPS + "/" + id), json(id, "x", "active-active", A, B, C)).andExpect(status().isBadRequest())))
				.startsWith("the system group of type active-active cannot be modified");
	}

	@Test
	void undoUpdateRestoresThePreviousGroupOnce() throws Exception {
		String id = create(RUN + "undo-upd", A, B, C);
		send(put(GROUPS + "/" + id), json(id, RUN + "undo-upd2", "CONVENTIONAL", A, B)).andExpect(status().isOk());

		call(put(GROUPS + "/" + id + "/update/undo")).andExpect(status().isOk());

		assertThat(storedName(id)).isEqualTo(RUN + "undo-upd");
		assertThat(storedSystems(RUN + "undo-upd")).containsExactly(A, B, C);
		assertThat(message(call(put(GROUPS + "/" + id + "/update/undo")).andExpect(status().isNotFound())))
				.isEqualTo("could not find the systemGroupDTO from undo history");
	}

	@Test
	void deleteRemovesTheGroupAndRefusesAnUnknownOne() throws Exception {
		String id = create(RUN + "del", A, B);

		call(delete(GROUPS + "/" + id)).andExpect(status().isOk());

		assertThat(storedName(id)).isNull();
		assertThat(message(call(delete(GROUPS + "/" + id)).andExpect(status().isNotFound())))
				.isEqualTo("System Group with SystemGroupId " + id + " does not exist.");
	}

	@Test
	void aGroupSavedWithOneSystemLeavesTheStoreAndTheCache() throws Exception {
		String id = create(RUN + "one-left", A, B);
		ISystemGroupConfigurationCache cache = RunningProgram.bean(ISystemGroupConfigurationCache.class);
		ISystemGroupConfig group = (ISystemGroupConfig) cache.getSystemGroup(id);
		group.removeSystem(B);

		cache.saveSystemGroup(group);

		assertThat(storedName(id)).isNull();
		call(get(GROUPS + "/aap/" + id)).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	void undoDeleteStoresTheGroupAgainUnderANewId() throws Exception {
		String id = create(RUN + "undo-del", A, C);
		call(delete(GROUPS + "/" + id)).andExpect(status().isOk());

		call(put(GROUPS + "/" + id + "/delete/undo")).andExpect(status().isOk());

		assertThat(storedSystems(RUN + "undo-del")).containsExactly(A, C);
		assertThat(RunningProgram.bean(ISystemGroupConfigurationCache.class).getSystemGroupByName(RUN + "undo-del")
				.getSystemGroupId()).isNotEqualTo(id);
	}

	@Test
	void removeSystemShrinksTheGroupOrDeletesAGroupOfTwo() throws Exception {
		String id = create(RUN + "rm", A, B, C);
		String pair = create(RUN + "rm-pair", A, B);

		call(delete(GROUPS + "/" + id + "/system/" + C)).andExpect(status().isOk());
		call(delete(GROUPS + "/" + pair + "/system/" + A)).andExpect(status().isOk());

		assertThat(storedSystems(RUN + "rm")).containsExactly(A, B);
		assertThat(storedName(pair)).isNull();
		assertThat(message(call(delete(GROUPS + "/" + id + "/system/" + C)).andExpect(status().isNotFound())))
				.isEqualTo("the system group " + RUN + "rm does not contain system with id " + C);
	}

	@Test
	void undoRemoveSystemAddsTheSystemAgainAfterAnUpdateDroppedItFromAnotherGroup() throws Exception {
		String dropped = create(RUN + "undo-rm-r1", A, B, C);
		send(put(GROUPS + "/" + dropped), json(dropped, RUN + "undo-rm-r1", "CONVENTIONAL", A, B)).andExpect(status().isOk());
		call(delete(GROUPS + "/" + dropped)).andExpect(status().isOk());
		String id = create(RUN + "undo-rm", A, B, C);
		call(delete(GROUPS + "/" + id + "/system/" + C)).andExpect(status().isOk());

		call(put(GROUPS + "/" + id + "/system/" + C + "/delete/undo")).andExpect(status().isOk());

		assertThat(storedSystems(RUN + "undo-rm")).containsExactly(A, B, C);
		assertThat(message(call(put(GROUPS + "/" + id + "/system/" + C + "/delete/undo")).andExpect(status().isConflict())))
				.isEqualTo("the system group with id " + id + " already existing in system with id " + C);
	}

	@Test
	void availableSystemsAreAllSystemsButNoneWithTheDisabledDuplicateCheck() throws Exception {
		create(RUN + "avail", A, B);

		call(get(GROUPS + "/available/system")).andExpect(status().isOk())
				.andExpect(jsonPath("$[*].systemName").value(hasItems("i3-sys-A", "i3-sys-B", "i3-sys-C")))
				.andExpect(jsonPath("$[?(@.systemId == '" + C + "')].systemLabel").value(contains("Line C")));
		call(get(GROUPS + "/available/system?duplicateCheckEnabled=true")).andExpect(status().isOk())
				.andExpect(content().json("[]"));
	}

	@Test
	void commonStatisticsOfTheSystemsSentAndOfAnExistingGroup() throws Exception {
		String id = create(RUN + "stats", A, B);

		send(post(GROUPS + "/commonStatistics"), json(null, "x", "CONVENTIONAL", A, B)).andExpect(status().isOk())
				.andExpect(jsonPath("$.statistics[*].name").value(contains("NoRead", "ReadRate")));
		send(post(GROUPS + "/commonStatistics"), json(id, "x", "CONVENTIONAL", A, C)).andExpect(status().isOk())
				.andExpect(jsonPath("$.systemGroupId").value(id)).andExpect(jsonPath("$.statistics[*].name").value(contains("ReadRate")))
				.andExpect(jsonPath("$.systems[*].systemName").value(contains("i3-sys-A", "i3-sys-C")));
		assertThat(message(send(post(GROUPS + "/commonStatistics"), json("32000", "x", "CONVENTIONAL", A, B))
				.andExpect(status().isNotFound()))).isEqualTo("SystemGroup does Not Exists with Id: 32000");
	}

	@Test
	void aggregatedReadRateOfAGroupIsRefusedWithoutTheChartsLicence() throws Exception {
		RunningProgram.mvc().perform(get("/fa/api/v1/facility/1/systemGroup/statistics/timeframe/aggregatedreadrate")
				.param("systemGroupName", RUN + "list").header("Authorization", "Bearer admin-token")).andExpect(status().isForbidden());
	}

	@Test
	void validatorRules() throws Exception {
		SystemGroupValidator validator = RunningProgram.bean(SystemGroupValidator.class);
		create(RUN + "taken", A, B);

		assertThatThrownBy(() -> validator.validate(dto(" ", "CONVENTIONAL", A, B), false)).hasMessage("SystemGroup name must not be null or empty");
		assertThatThrownBy(() -> validator.validate(dto("n", null, A, B), false)).hasMessage("SystemGroup type must not be null or empty");
		assertThatThrownBy(() -> validator.validate(dto("n", "CONVENTIONAL"), false)).hasMessage("a system group needs at least 2 systems");
		assertThatThrownBy(() -> validator.validate(dto("n", "active-passive", A, B, C), false))
				.hasMessage("a system group of type active-passive holds at most 2 systems");
		assertThatThrownBy(() -> validator.validate(dto("n", "CONVENTIONAL", A, A), false)).hasMessage("the system " + A + " is listed twice");
		assertThatThrownBy(() -> validator.validate(dto("n", "CONVENTIONAL", A, "3399"), false)).hasMessage("System not found. SystemId: 3399");
		assertThatThrownBy(() -> validator.validate(dto(RUN.toUpperCase() + "taken", "CONVENTIONAL", A, C), false))
				.hasMessage("a system group named " + RUN.toUpperCase() + "taken already exists");
		SystemGroupDTO checked = dto("n", "CONVENTIONAL", B, C);
		checked.setDuplicateCheck(true);
		assertThatThrownBy(() -> validator.validate(checked, false)).hasMessageContaining(" already belongs to the system group ");
		// The default groups may hold one system and repeat a name.
		assertThatCode(() -> validator.validate(dto(RUN + "taken", "CONVENTIONAL", C), true)).doesNotThrowAnyException();
	}

	private static SystemGroupDTO dto(String name, String type, String... systems) {
		SystemGroupDTO dto = new SystemGroupDTO();
		dto.setFacilityId("1");
		dto.setSystemGroupName(name);
		dto.setGroupType(type);
		dto.setSystems(Arrays.stream(systems).map(s -> new SystemConfigSimplifiedDTO(s, null, null)).collect(Collectors.toList()));
		return dto;
	}
}
