package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.ResultActions;

import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.enterprise.v1.SearchExportDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.util.SearchUtil;
import com.galrivio.ilcore.service.config.IFacilityConfigurationCache;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.media.MediaServerPoller;
import com.galrivio.ilcore.service.search.ISearchService;
import com.galrivio.ilcore.service.search.executor.ISearchStrategy;
import com.galrivio.ilcore.service.search.executor.SearchByBarcode;
import com.galrivio.ilcore.service.search.executor.SearchByOverMax;
import com.galrivio.ilcore.service.search.executor.SearchByUserDefinedField;

/**
 * Jobs G1 to G8: the searches in the object records of the DACQ stand-in's data file (systems
 * SEARCH-SYS-1 and SEARCH-SYS-2, configured here with a camera each and the media stand-in as their
 * image server), the licence-refused export, the media-server poller, and the strategies' rules.
 */
class SearchJobsTest {

	/**
	 * Port whose received requests are inspected to see what each search forwarded.
	 */
	private static final int DACQ_PORT = 8092;
	private static final String TOKEN = "Bearer admin-token";

	/**
	 * Id of SEARCH-SYS-1, read back after the setup and compared with the systemId of the rows
	 * returned in g1.
	 */
	private static String system1;
	/**
	 * Id of the media-i8 row, kept as text. It is used for the system rows, the g8 status updates
	 * and the SQL that reads them back.
	 */
	private static String imageServerId;

	/**
	 * Runs once before all tests. Every insert uses ON CONFLICT, so a repeated run on the same
	 * database adds no duplicate rows.
	 */
	@BeforeAll
	static void configureSystemsWithImageServer() throws Exception {
		var jdbc = RunningProgram.jdbc();
		// The new id is one above the largest existing id: ids up to 7 give 8, and an empty table
		// gives 1. An existing CAMERA-I8 row is left untouched.
		jdbc.update("INSERT INTO device_types (id, name, label) SELECT COALESCE(MAX(id), 0) + 1, 'CAMERA-I8', 'Camera I8'"
				+ " FROM device_types ON CONFLICT (name) DO NOTHING");
		jdbc.update("INSERT INTO device_types_attributes SELECT id, 2 FROM device_types WHERE name = 'CAMERA-I8' ON CONFLICT DO NOTHING");
		jdbc.update("INSERT INTO facility_device_type SELECT 1, id FROM device_types WHERE name = 'CAMERA-I8' ON CONFLICT DO NOTHING");
		// On conflict the row keeps its id, but its status and version are cleared so that g8
		// starts with no reported values.
		jdbc.update("INSERT INTO image_server (name, ip, http_port, https_port) VALUES ('media-i8', '127.0.0.1', '8094', '8095')"
				+ " ON CONFLICT (name) DO UPDATE SET status = NULL, version = NULL");
		imageServerId = jdbc.queryForObject("SELECT id FROM image_server WHERE name = 'media-i8'", String.class);
		for (String name : new String[] { "SEARCH-SYS-1", "SEARCH-SYS-2" }) {
			// The image server id is read as text and bound as a Short.
			jdbc.update("INSERT INTO system_config (facility_id, name, label, system_type, image_server_id) VALUES (1, ?, ?,"
					+ " 'Non-Redundant', ?) ON CONFLICT (name) DO NOTHING", name, name, Short.valueOf(imageServerId));
			// The device name cam-<system> and the FTP user ftp-<system> are the values that g1,
			// g3 and g7 find in the returned device lists and image paths.
			jdbc.update("INSERT INTO system_device (system_id, device_type_id, name, number, ftpUserId) SELECT s.id, t.id, ?, 1, ?"
					+ " FROM system_config s, device_types t WHERE s.name = ? AND t.name = 'CAMERA-I8' ON CONFLICT DO NOTHING",
					"cam-" + name, "ftp-" + name, name);
		}
		system1 = jdbc.queryForObject("SELECT id FROM system_config WHERE name = 'SEARCH-SYS-1'", String.class);
		// The caches are reloaded after the inserts so that they hold the new systems, devices and
		// image server.
		RunningProgram.bean(IFacilityConfigurationCache.class).refreshCache(false);
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
		RunningProgram.bean(IImageServerConfigurationCache.class).refreshCache(false);
	}

	/**
	 * Posts the JSON body under /fa/api/ with the admin token. Callers chain their expectations on
	 * the returned ResultActions.
	 */
	private static ResultActions search(String path, String body) throws Exception {
		return RunningProgram.mvc().perform(post("/fa/api/" + path).header("Authorization", TOKEN)
				.contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	void g1SearchesByBarcodeAndCompletesTheRowsFromTheSystemConfiguration() throws Exception {
		// size=1 limits the page to one row, while total still counts both matches, so only obj-1
		// is listed.
		search("v1/search/execute?size=1", "{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"4006381333931,JJD*\","
				+ "\"startDate\":\"2025-03-01T00:00:00Z\",\"endDate\":\"2025-03-03T00:00:00Z\"}}").andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.results[*].objectDetailsDTO.id", contains("obj-1")))
				.andExpect(jsonPath("$.results[0].objectDetailsDTO.systemId").value(system1))
				.andExpect(jsonPath("$.results[0].barcodeDTOS[0].devices[0].deviceName").value("cam-SEARCH-SYS-1"));
		// The comma and asterisk are URL-encoded in the forwarded query, so 4006381333931,JJD*
		// appears as 4006381333931%2CJJD%2A.
		assertThat(RunningProgram.received(DACQ_PORT)).anyMatch(r -> r.startsWith("POST /fa/api/v1/search/by/barcode?")
				&& r.contains("barcodeSearchPattern=4006381333931%2CJJD%2A") && r.contains("size=1"));
	}

	@Test
	void g2CountsTheObjectsOverMax() throws Exception {
		// A count gives the total with an empty results list.
		search("v1/search/count", "{\"type\":\"byOverMax\",\"values\":{\"girth\":\"1500\"}}").andExpect(status().isOk())
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.results", empty()));
		// unitSystemType=METRIC_MM is forwarded even though the body gives only girth.
		assertThat(RunningProgram.received(DACQ_PORT)).anyMatch(r -> r.startsWith("POST /fa/api/v1/search/count/by/overmax?")
				&& r.contains("unitSystemType=METRIC_MM"));
	}

	@Test
	void g3AddsTheImageUrlsOfTheSystemsImageServer() throws Exception {
		// The image URL is built from localhost, the image server's HTTP port 8094 and the
		// camera's device name as the folder.
		search("v1/search/execute/v2", "{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"JJD000390007\"}}")
				.andExpect(status().isOk()).andExpect(jsonPath("$.results[0].objectDetailsDTO.imageURLs",
						contains("http://localhost:8094/2.0/media/cam-SEARCH-SYS-1/SEARCH-SYS-1_20250301_100020_00000002.jpg")));
	}

	@Test
	void g4FindsTheLinkedObjectsAroundTheScanTimeAndNeedsTheirField() throws Exception {
		// With udi5 the linked search returns both objects. Without it the request is refused with
		// 412, and the message names userDefinedFieldSearchPattern.
		search("v1/search/linkedObjects", "{\"objectScanTime\":\"2025-03-01T10:00:00Z\",\"systemName\":\"SEARCH-SYS-1\",\"udi5\":\"TOTE-77\"}")
				.andExpect(status().isOk()).andExpect(jsonPath("$.results[*].objectDetailsDTO.id", contains("obj-1", "obj-2")));
		search("v1/search/linkedObjects", "{\"objectScanTime\":\"2025-03-01T10:00:00Z\",\"systemName\":\"SEARCH-SYS-1\"}")
				.andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.errors[0].message").value("The search parameter userDefinedFieldSearchPattern must not be empty."));
	}

	@Test
	void g5SearchesTheLastTimeframeOfOneSystemOrOfEverySystem() throws Exception {
		// The systemname query parameter wins over the systemName in the body: SEARCH-SYS-2 is
		// searched and only obj-4 comes back. Fifty years reaches back far enough to include every
		// record.
		search("v1/search/execute-with-timeframe?duration=50&timeunit=years&systemname=SEARCH-SYS-2",
				"{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"*\",\"systemName\":\"SEARCH-SYS-1\"}}")
				.andExpect(status().isOk()).andExpect(jsonPath("$.results[*].objectDetailsDTO.id", contains("obj-4")));
		// Without systemname every system is searched, so the objects of both systems come back.
		search("v1/search/execute-with-timeframe?duration=50&timeunit=years", "{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"*\"}}")
				.andExpect(status().isOk()).andExpect(jsonPath("$.results[*].objectDetailsDTO.id", contains("obj-1", "obj-2", "obj-4")));
	}

	@Test
	void g6ExportIsRefusedByTheLicenceAndSoIsItsCsv() throws Exception {
		// The licence refuses the export endpoint with 429.
		search("v1/search/export", "{\"query\":{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"*\"}}}")
				.andExpect(status().isTooManyRequests());

		SearchExportDTO export = new SearchExportDTO();
		export.setQuery(query("byBarcode", Map.of("barcodeSearchPattern", "JJD*")));
		// The service is called outside MockMvc, so an authentication is set in the security
		// context by hand. The finally block clears it so that later tests do not run with it.
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("admin", null, "FULL_ACCESS"));
		try {
			assertThatThrownBy(() -> RunningProgram.bean(ISearchService.class).searchExport(export,
					SearchUtil.getParamMap(-1, 0, "date", "asc"), "en_US")).isInstanceOf(AccessDeniedException.class);
		} finally {
			SecurityContextHolder.clearContext();
		}
		// At least one export request reached port 8092 under /export/by/barcode.
		assertThat(RunningProgram.received(DACQ_PORT)).anyMatch(r -> r.startsWith("POST /fa/api/v1/export/by/barcode?"));
	}

	@Test
	void g7AddsFullAndThumbnailUrlsByFtpUser() throws Exception {
		// Unlike g3, the host comes from the service's configured server host, and the folder is
		// the camera's FTP user rather than its device name.
		String base = "http://" + RunningProgram.bean(ISearchService.class).getServerHostFromConfig()
				+ ":8094/2.0/media/ftp-SEARCH-SYS-1/SEARCH-SYS-1_20250301_100000_00000001";
		// Both maps are keyed by device name. The thumbnail URL is the full URL with _3 inserted
		// before .jpg.
		search("v2/search/execute", "{\"type\":\"byBarcode\",\"values\":{\"barcodeSearchPattern\":\"4006381333931\"}}")
				.andExpect(status().isOk()).andExpect(jsonPath("$.results[0].fullImageUrls.cam-SEARCH-SYS-1").value(base + ".jpg"))
				.andExpect(jsonPath("$.results[0].thumbImageUrls.cam-SEARCH-SYS-1").value(base + "_3.jpg"));
	}

	@Test
	void g8PollerStoresWhatTheMediaServerReports() throws Exception {
		MediaServerPoller poller = RunningProgram.bean(MediaServerPoller.class);
		// The poller is stopped first so that it cannot overwrite the DISCONNECTED status before
		// that status is read back.
		poller.stop();
		MediaServerData unreachable = new MediaServerData();
		unreachable.setMsId(imageServerId);
		unreachable.setStatus(HealthState.DISCONNECTED);
		// syncImageServer returns true and stores the reported status in the image_server row.
		assertThat(RunningProgram.bean(IImageServerService.class).syncImageServer(unreachable)).isTrue();
		assertThat(RunningProgram.jdbc().queryForObject("SELECT status FROM image_server WHERE id = " + imageServerId, String.class))
				.isEqualTo("DISCONNECTED");
		// After the restart the status is read up to 50 times, 200 ms apart (about 10 s), until
		// the poller has stored OK.
		poller.startPollingImageServer();
		for (int i = 0; i < 50 && !"OK".equals(RunningProgram.jdbc().queryForObject(
				"SELECT status FROM image_server WHERE id = " + imageServerId, String.class)); i++) {
			Thread.sleep(200);
		}
		// The version and full-size path are the values reported by the server on port 8094.
		assertThat(RunningProgram.jdbc().queryForMap("SELECT status, version, path_fullsize FROM image_server WHERE id = ?",
				Short.valueOf(imageServerId))).containsValues("OK", "15", "/var/lib/media/full");
		// The cache is updated as well as the table.
		assertThat(RunningProgram.bean(IImageServerConfigurationCache.class).getSettingData(imageServerId).getStatus())
				.isEqualTo(HealthState.OK);
	}

	@Test
	void aQueryMissingItsRequiredValueIsRefusedWithTheErrorDto() throws Exception {
		// An empty values map is refused with 412, and the error names the missing parameter.
		search("v1/search/execute", "{\"type\":\"byBarcode\",\"values\":{}}").andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.errors[0].param").value("barcodeSearchPattern"))
				.andExpect(jsonPath("$.errors[0].message").value("The search parameter barcodeSearchPattern is required."));
		// An unknown type and a missing type are both refused with 400 rather than 412.
		search("v1/search/execute", "{\"type\":\"byNothing\",\"values\":{}}").andExpect(status().isBadRequest());
		search("v1/search/count", "{\"values\":{}}").andExpect(status().isBadRequest());
	}

	@Test
	void strategiesCheckTheirRequiredValuesDatesAndNumbers() throws Exception {
		// With only a date, OverMax gives one general message in place of a key.
		assertThat(keys(SearchByOverMax.class, Map.of("startDate", "2025-03-01T00:00:00Z")))
				.containsExactly("At least one parameter is required to search.");
		assertThat(keys(SearchByOverMax.class, Map.of("girth", "big", "endDate", "2025-03-01T00:00:00Z")))
				.containsExactlyInAnyOrder("searchStartDateRequired", "searchNumberInvalid");
		// A blank pattern counts as empty, and a start after the end is a range error. Both errors
		// are reported together.
		assertThat(keys(SearchByBarcode.class, Map.of("barcodeSearchPattern", " ", "startDate", "2025-03-02T00:00:00Z",
				"endDate", "2025-03-01T00:00:00Z"))).containsExactlyInAnyOrder("searchDateRangeInvalid", "searchParamEmpty");
		// Without the required pattern only searchParamRequired is reported, even though yesterday
		// is not a valid date. The date error appears once the pattern is given.
		assertThat(keys(SearchByUserDefinedField.class, Map.of("startDate", "yesterday"))).containsExactly("searchParamRequired");
		assertThat(keys(SearchByUserDefinedField.class, Map.of("userDefinedFieldSearchPattern", "T*", "startDate", "yesterday")))
				.containsExactly("searchDateInvalid");
	}

	/**
	 * Runs a strategy bean's validateParams on a query with no type and returns the message key of
	 * each error, in the order the strategy gives them.
	 */
	private static List<String> keys(Class<? extends ISearchStrategy> strategy, Map<String, String> values) throws Exception {
		List<SearchErrorDTO> errors = RunningProgram.bean(strategy).validateParams(query(null, values), List.of(), false);
		return errors.stream().map(SearchErrorDTO::getMessageKey).collect(Collectors.toList());
	}

	private static SearchQueryDTO query(String type, Map<String, String> values) {
		SearchQueryDTO query = new SearchQueryDTO();
		query.setType(type);
		// Map.of gives an immutable map, so the values are copied into a HashMap.
		query.setValues(new java.util.HashMap<>(values));
		return query;
	}
}
