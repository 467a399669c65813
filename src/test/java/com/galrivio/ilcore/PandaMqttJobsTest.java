/*
 * Tests the PANDA and MQTT feed endpoints of the running program, sending every web request with
 * the admin token. The dashboard parsing tests skip HTTP. withInflux swaps the read service's
 * Influx client for mocks that answer each query, in order, with FluxTables built by table and
 * record, and it notes each query's text in QUERIES. The real client is put back afterwards. The
 * assertions then check the DTOs the service builds from those rows, and sometimes the Flux text
 * it sent. The feed tests compare answers with what the DACQ server holds, or with what it reports
 * having received.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;
import com.galrivio.il.commons.model.global.panda.PandaActivityStatus;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorDowntimeDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaStatisticsStatusDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAlarmDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatusDTO;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.dacq.MqttLiveFeedAPIService;
import com.galrivio.ilcore.service.panda.IPandaInfluxReadService;
import com.galrivio.ilcore.util.DateParseUtil;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.QueryApi;
import com.influxdb.query.FluxRecord;
import com.influxdb.query.FluxTable;

/**
 * Jobs H1 to H15: the PANDA dashboards (behind the PANDA licence; their parsing of Flux results is
 * tried through the read service with results built here, as the Influx stand-in has no Flux
 * engine), the PANDA system notification and the MQTT data feeds forwarded to DACQ.
 */
class PandaMqttJobsTest {

	private static final String ADMIN = "Bearer admin-token";
	private static final String DACQ = "http://127.0.0.1:8092";
	/**
	 * Feed body sent to add, update and delete; the licence refuses all three before anything
	 * reaches DACQ.
	 */
	private static final String FEED = "{\"name\":\"feed-9\",\"systemName\":\"PANDA-9A\"}";
	/**
	 * Shared by all tests and cleared at the start of each withInflux call, so it holds only the
	 * queries of the latest one.
	 */
	private static final List<String> QUERIES = new ArrayList<>();

	@Test
	void pandaDashboardsAreRefusedWithoutThePandaLicence() throws Exception {
		// Each dashboard path under facility 1 is expected to refuse the admin token, since the
		// licence lacks the PANDA feature.
		for (String path : new String[] { "statistics", "applicator/statistics", "applicator/downtime/statistics",
				"applicator/activevsoffline", "trend", "applicator/trend", "applicator/active/trend", "alarm", "status" }) {
			call(get("/fa/api/v1/facility/1/panda/" + path + "?systemName=PANDA-1&duration=4")).andExpect(status().isForbidden());
		}
	}

	@Test
	void notifiedNamesShowAsPandaSystemsInTheSystemList() throws Exception {
		// The systems are created first, so the system list below has them to flag.
		system("PANDA-9A");
		system("PANDA-9B");

		call(get("/fa/api/v1/panda/system/notify?pandaSystemNames=PANDA-9A,PANDA-9B")).andExpect(content().string("true"));

		// Only systems flagged isPandaSystem are selected, and they must be exactly these two, in
		// any order.
		call(get("/fa/api/v1/config/facility/1/system")).andExpect(
				jsonPath("$.systems[?(@.isPandaSystem == true)].systemName", containsInAnyOrder("PANDA-9A", "PANDA-9B")));
	}

	@Test
	void feedVersionsAndFeedsAreWhatDacqHolds() throws Exception {
		RestTemplate dacq = new RestTemplate();
		// The expected JSON is fetched from DACQ at run time, so the check holds whatever feeds
		// DACQ has; content().json compares leniently, ignoring field order.
		call(get("/fa/api/v1/config/mqtt/versions"))
				.andExpect(content().json(dacq.getForObject(DACQ + "/fa/api/v1/mqtt-feed/versions", String.class)));
		call(get("/fa/api/v1/config/mqtt/get-feeds"))
				.andExpect(content().json(dacq.getForObject(DACQ + "/fa/api/v1/mqtt-feed/get-all-feeds", String.class)));
	}

	@Test
	void feedChangesAreRefusedWithoutTheMqttLicenceAndNotSentOn() throws Exception {
		for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[] { post("/fa/api/v1/config/mqtt/add-feed"),
				post("/fa/api/v1/config/mqtt/update-feed"), delete("/fa/api/v1/config/mqtt/delete-feed") }) {
			// A 412 with Configured false is the refusal given when the licence lacks MQTT.
			call(request.contentType(MediaType.APPLICATION_JSON).content(FEED)).andExpect(status().isPreconditionFailed())
					.andExpect(content().json("{\"Message\":\"License does not allow MQTT configuration\",\"Configured\":false}"));
		}
		// None of the requests DACQ has received may be a feed add, update or delete, which shows
		// the refusal came before any forwarding.
		assertThat(RunningProgram.received(8092)).noneMatch(r -> r.matches("(POST|DELETE) /fa/api/v1/mqtt-feed/(add|update|delete)"));
	}

	@Test
	void dacqAnswerBecomesALocalisedReply() throws Exception {
		MqttLiveFeedAPIService feeds = RunningProgram.bean(MqttLiveFeedAPIService.class);

		// The first argument is null and the key selects the feed-creation messages; only
		// Configured decides between 200 and 412.
		ResponseEntity<String> done = feeds.createResponse(null, "mqttCreate", new JSONObject("{\"Configured\":true,\"Message\":\"x\"}"));
		ResponseEntity<String> failed = feeds.createResponse(null, "mqttCreate", new JSONObject("{\"Configured\":false,\"Message\":\": busy\"}"));

		assertThat(done.getStatusCodeValue()).isEqualTo(200);
		assertThat(new JSONObject(done.getBody()).getString("Message")).isEqualTo("The MQTT feed was added.");
		assertThat(failed.getStatusCodeValue()).isEqualTo(412);
		// On failure, DACQ's own message is appended after the localised text, so ": busy"
		// completes the sentence.
		assertThat(new JSONObject(failed.getBody()).getString("Message")).isEqualTo("The MQTT feed could not be configured: busy");
	}

	@Test
	void systemStatisticsTakeEachCountColumnAsAStatusAndShareItsTotal() throws Exception {
		// Two Influx answers. The first gives each count column as a status with its total, CUSTOM
		// 3 and ELIGIBLE 2. The second splits CUSTOM into OK 2 and NOK 1.
		PandaSystemStatisticsDTO stats = withInflux(() -> service().getPandaSystemObjectStatistcs("PANDA-1", 0, 60, "ALL", null),
				List.of(table(record("result", "_result", "table", 0L, "SYSTEM", "PANDA-1", "CUSTOM", 3L, "ELIGIBLE", 2L))),
				List.of(table(record("CUSTOM", "OK", "count", 2L), record("CUSTOM", "NOK", "count", 1L))));

		assertThat(stats.getStatuses()).extracting(PandaStatisticsStatusDTO::getStatusType, PandaStatisticsStatusDTO::getTotalObjectCount)
				.containsExactly(tuple("CUSTOM", 3L), tuple("ELIGIBLE", 2L));
		// Rates are shares of the status total: 2 of 3 is 66.67 and 1 of 3 is 33.33, rounded to
		// two places.
		assertThat(stats.getStatuses().get(0).getStatistics()).extracting("name", "count", "reatRate")
				.containsExactly(tuple("OK", 2L, 66.67f), tuple("NOK", 1L, 33.33f));
		assertThat(stats.getStatuses().get(1).getStatistics()).isEmpty();
		// Exactly two queries were sent, the second grouped by CUSTOM. A query for ELIGIBLE would
		// also be recorded, even though it would get no tables.
		assertThat(QUERIES).hasSize(2);
		assertThat(QUERIES.get(1)).contains("group(columns: [\"CUSTOM\"])");
		// An empty system name gives an empty status list.
		assertThat(withInflux(() -> service().getPandaSystemObjectStatistcs("", 0, 60, "ALL", null).getStatuses())).isEmpty();
		assertThat(withInflux(() -> service().getPandaSystemObjectStatistcs("PANDA-1", 60, 60, "ALL", null).getStatuses())).isEmpty();
		// The last withInflux cleared QUERIES, so this shows that a zero-length range (start 60,
		// end 60) sends no query at all.
		assertThat(QUERIES).isEmpty();
	}

	@Test
	void applicatorStatisticsUseOnlyTheFirstTotalRecordAndTagEachValuePrinter() throws Exception {
		// In the first answer only the first record, VERIFY 8, becomes the total; PRINTER 9 and
		// OBJECT 7 are ignored. In the second answer, GOOD 6 and BAD 2 out of that 8 give 75 and
		// 25 percent, and each is tagged with type PRINTER.
		PandaApplicatorStatisticsDTO stats = (PandaApplicatorStatisticsDTO) withInflux(
				() -> service().getPandaApplicatorStatistcs("PANDA-1", "APP-1", 0, 60, "verify", null),
				List.of(table(record("OBJECT_STATUS_TYPE", "VERIFY", "_value", 8L), record("OBJECT_STATUS_TYPE", "PRINTER", "_value", 9L)),
						table(record("OBJECT_STATUS_TYPE", "OBJECT", "_value", 7L))),
				List.of(table(record("_field", "GOOD", "_value", 6L), record("_field", "BAD", "_value", 2L))));

		assertThat(stats.getApplicatorName()).isEqualTo("APP-1");
		assertThat(stats.getStatuses()).singleElement().extracting("statusType", "totalObjectCount").containsExactly("VERIFY", 8L);
		assertThat(stats.getStatuses().get(0).getStatistics()).extracting("name", "type", "reatRate").containsExactly(
				tuple("GOOD", "PRINTER", 75f), tuple("BAD", "PRINTER", 25f));
	}

	@Test
	void downtimeAndActivityGiveSharesAndDurationLabels() throws Exception {
		// JAM has 3 of 4 errors (75%) and 90061 of 90091 seconds of downtime (99.97%); EMPTY has 1
		// of 4 and 30 seconds (0.03%). 90061 s is 86400 + 3600 + 60 + 1, shown as 1d 1h 1m 1s, and
		// the total 90091 s is shown as 1d 1h 1m 31s.
		PandaApplicatorDowntimeDTO downtime = withInflux(
				() -> service().getPandaApplicatorErrorDowntimeStatistics("PANDA-1", "APP-1", (short) 1, 0, 60, null),
				List.of(table(record("_field", "JAM", "count", 3L, "downtime", 90061L, "state", "1"),
						record("_field", "EMPTY", "count", 1L, "downtime", 30L, "state", "-1"))));
		// ACTIVE 3600 s and OFFLINE 1200 s out of 4800 give 75 and 25 percent; the labels are 1h
		// and 20m, each with a trailing space, and the durations come back as ints.
		List<PandaActivityStatus> activity = withInflux(() -> service().getPandaApplicatorActiveVsOffline("PANDA-1", "APP-1", 0, 60, null),
				List.of(table(record("_field", "ACTIVE", "_value", 3600L)), table(record("_field", "OFFLINE", "_value", 1200L))));

		assertThat(downtime.getTotalErrorCount()).isEqualTo(4);
		assertThat(downtime.getTotalErrorDurationFormatted()).isEqualTo("1d 1h 1m 31s");
		assertThat(downtime.getApplicatorDowntimeStats()).extracting("error", "state", "downtimeLabel", "errorPercent", "downtimePercent")
				.containsExactly(tuple("JAM", "1", "1d 1h 1m 1s", 75f, 99.97f),
						tuple("EMPTY", "-1", "30s", 25f, 0.03f));
		assertThat(activity).extracting("state", "durationInSec", "durationTimeLabel", "activityTimePercent").containsExactly(
				tuple("ACTIVE", 3600, "1h ", 75f), tuple("OFFLINE", 1200, "20m ", 25f));
		// Called without mocks: a null system name still gives a DTO, with an empty formatted
		// total and a null stats list.
		PandaApplicatorDowntimeDTO none = service().getPandaApplicatorErrorDowntimeStatistics(null, "APP-1", null, 0, 60, null);
		assertThat(none.getTotalErrorDurationFormatted()).isEmpty();
		assertThat(none.getApplicatorDowntimeStats()).isNull();
	}

	@Test
	void trendTablesBecomeNamedEntriesWithSummedCounts() throws Exception {
		Instant first = Instant.parse("2025-01-01T10:01:15Z");
		Instant last = Instant.parse("2025-01-01T10:02:15Z");
		// Each table becomes one entry. VERIFY sums 4 + 6 = 10 and GOOD gives 5, while the empty
		// third table still yields an entry, with a null name and count 0.
		PandaSystemAggregatedStatisticsDTO trend = withInflux(() -> service().getPandaSystemTrend("PANDA-1", "VERIFY", 1, "minutes", 0, 60, null),
				List.of(table(record("VERIFY", "VERIFY", "count", 4L, "_time", first), record("VERIFY", "VERIFY", "count", 6L, "_time", last)),
						table(record("VERIFY", "GOOD", "count", 5L, "_time", first)), table()));
		PandaApplicatorAggregatedStatisticsDTO applicator = withInflux(
				() -> service().getApplicatorStatisticsTrend("PANDA-1", "APP-1", 1, "hours", 0, 60, null), List.of());

		assertThat(trend.getStatisticsType()).isEqualTo("VERIFY");
		assertThat(trend.getAggregatedStatistics()).extracting("name", "totalObjectCount")
				.containsExactly(tuple("VERIFY", 10L), tuple("GOOD", 5L),
						tuple(null, 0L));
		DateParseUtil dates = RunningProgram.bean(DateParseUtil.class);
		// The last point of a series is formatted with a different final flag than the points
		// before it.
		assertThat(trend.getAggregatedStatistics().get(0).getReadCount()).extracting(c -> c.getPointOfTime().getLabel())
				.containsExactly(dates.parseDate(Date.from(first), true, false, null), dates.parseDate(Date.from(last), true, true, null));
		assertThat(applicator.getApplicatorName()).isEqualTo("APP-1");
		assertThat(applicator.getStatisticsType()).isEqualTo("VERIFY");
		// The filter on the PRINTER column and an interval of 1 with unit hours, written as every:
		// 1h, appear in the Flux text.
		assertThat(QUERIES.get(0)).contains("r[\"PRINTER\"] == \"APP-1\"", "every: 1h");
	}

	@Test
	void activeTrendKeepsThePointsWhereAStateOccurred() throws Exception {
		Instant time = Instant.parse("2025-01-01T10:01:00Z");
		// The first point has RUNNING 2 and ERROR 0, and the second has only zeros. A point with
		// no non-zero state is dropped, and a state is listed only if its count is not zero.
		List<Map<String, Object>> trend = withInflux(() -> service().getPandaApplicatorStatusTrend("PANDA-1", "APP-1", 0, 60, null),
				List.of(table(record("result", "_result", "table", 0L, "_start", time, "_stop", time, "_time", time, "RUNNING", 2L, "ERROR", 0L),
						record("table", 0L, "_time", time.plusSeconds(60), "RUNNING", 0L, "ERROR", 0L))));

		assertThat(trend).singleElement().satisfies(point -> {
			assertThat(point.get("states")).isEqualTo(List.of("RUNNING"));
			// pointOfTime holds the epoch milliseconds of the record's _time.
			assertThat(((DateDTO) point.get("pointOfTime")).getDate()).isEqualTo(time.toEpochMilli());
		});
	}

	@Test
	void alarmsNameTheirComponentAndOccurrences() throws Exception {
		String at = "2025-01-01T10:00:00Z";
		// An APPLICATOR-level alarm is named Applicator: plus its component, while a SYSTEM-level
		// one shows its component capitalised, printer becoming Printer. The Long values become
		// int counts.
		List<PandaSystemAlarmDTO> alarms = withInflux(() -> service().getPandaSystemAlarm("PANDA-1", "ALL", 0, 60, null),
				List.of(table(record("_field", "Label missing", "_value", 3L, "LEVEL", "APPLICATOR", "COMPONENT", "APP-2", "SYSTEM", "PANDA-1",
						"state", "1", "FirstOccurrence", at, "LastOccurrence", at),
						record("_field", "Door open", "_value", 1L, "LEVEL", "SYSTEM", "COMPONENT", "printer", "SYSTEM", "PANDA-1",
								"state", "0", "FirstOccurrence", at, "LastOccurrence", at))));

		assertThat(alarms).extracting("description", "count", "type", "componentName", "name", "state").containsExactly(
				tuple("Label missing", 3, "APPLICATOR", "Applicator: APP-2", "PANDA-1", "1"),
				tuple("Door open", 1, "SYSTEM", "Printer", "PANDA-1", "0"));
		assertThat(alarms.get(0).getLastOccurrence())
				.isEqualTo(RunningProgram.bean(DateParseUtil.class).parseDate(Date.from(Instant.parse(at)), true, true, null));
	}

	@Test
	void statusComesFromDacqOrElseFromTheLastHeartbeat() throws Exception {
		system("PANDA-9A");
		Instant now = Instant.now();
		// PANDA-1's status comes from DACQ, with the heartbeat flag false and DACQ's own
		// timestamp.
		PandaSystemStatusDTO live = service().getSystemStatus("PANDA-1", null);
		// PANDA-9A is answered from Influx with a data field holding JSON with the current
		// timestamp and state IDLE, and the heartbeat flag is expected to be set.
		PandaSystemStatusDTO heartbeat = withInflux(() -> service().getSystemStatus("PANDA-9A", null), List.of(table(
				record("_field", "data", "_value", "{\"timestamp\":\"" + now + "\",\"state\":\"IDLE\"}"))));

		assertThat(live.getStatus()).containsEntry("state", "RUNNING");
		assertThat(live.getIsHBPresentWithPA()).isFalse();
		assertThat(live.getTimeDTO().getDate()).isEqualTo(Instant.parse("2025-01-01T10:00:00Z").toEpochMilli());
		assertThat(heartbeat.getStatus()).containsEntry("state", "IDLE");
		assertThat(heartbeat.getIsHBPresentWithPA()).isTrue();
		// An empty name gives null rather than an empty status.
		assertThat(service().getSystemStatus("", null)).isNull();
	}

	private static ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
		// Adds the admin token to whatever request was built, so refusals in these tests come from
		// licence checks.
		return RunningProgram.mvc().perform(request.header("Authorization", ADMIN));
	}

	private static IPandaInfluxReadService service() throws Exception {
		return RunningProgram.bean(IPandaInfluxReadService.class);
	}

	/** A system of facility 1 with this name in the database and in the system cache. */
	private static void system(String name) throws Exception {
		// on conflict (name) do nothing makes the call repeatable, as more than one test creates
		// PANDA-9A; the id is then looked up whether the row is new or old.
		RunningProgram.jdbc().update("insert into system_config (facility_id, name, label, system_type, date_added, last_modified)"
				+ " values (1, ?, ?, 'Non-Redundant', now(), now()) on conflict (name) do nothing", name, name);
		Integer id = RunningProgram.jdbc().queryForObject("select id from system_config where name = ?", Integer.class, name);
		// Reloads only this system of facility 1 instead of the whole cache.
		RunningProgram.bean(ISystemConfigurationCache.class).refreshSystemConfig("1", String.valueOf(id), false);
	}

	/** Runs the call while the read service's queries answer these results in turn; the queries land in QUERIES. */
	@SafeVarargs
	private static <T> T withInflux(Callable<T> call, List<FluxTable>... results) throws Exception {
		// The bean may be a proxy, so the field is read and set on the object behind it, where the
		// service's own code looks.
		Object service = AopTestUtils.getUltimateTargetObject(service());
		// Kept so the finally block can put the real client back.
		Object influx = ReflectionTestUtils.getField(service, "bipInfluxDBClientService");
		InfluxDBClientService mockInflux = mock(InfluxDBClientService.class);
		InfluxDBClient client = mock(InfluxDBClient.class);
		QueryApi queries = mock(QueryApi.class);
		LinkedList<List<FluxTable>> answers = new LinkedList<>(List.of(results));
		when(mockInflux.getInfluxClient()).thenReturn(client);
		when(client.getQueryApi()).thenReturn(queries);
		// Each query is recorded and then answered with the next list of tables; once the lists
		// run out, every further query gets no tables.
		when(queries.query(anyString())).thenAnswer(q -> {
			QUERIES.add(q.getArgument(0));
			return answers.isEmpty() ? List.of() : answers.removeFirst();
		});
		// Cleared only here, so QUERIES holds just this call's queries.
		QUERIES.clear();
		ReflectionTestUtils.setField(service, "bipInfluxDBClientService", mockInflux);
		try {
			return call.call();
		} finally {
			ReflectionTestUtils.setField(service, "bipInfluxDBClientService", influx);
		}
	}

	private static FluxTable table(FluxRecord... records) {
		FluxTable table = new FluxTable();
		table.getRecords().addAll(List.of(records));
		return table;
	}

	private static FluxRecord record(Object... columnsAndValues) {
		// Every record is given table index 0.
		FluxRecord record = new FluxRecord(0);
		// Arguments come in name-value pairs. An odd count makes the last index step past the
		// array end, and a name that isn't a String fails the cast.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			record.getValues().put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return record;
	}
}
