/*
 * Integration tests that send requests to the device type and error translation endpoints through
 * RunningProgram's mvc accessor, then check the outcome directly with SQL through its jdbc
 * accessor. Each test creates its own types, named from "I4", a tag and the RUN mark, so tests do
 * not depend on each other or on rows left by earlier runs. Requests carry bearer tokens of
 * different roles, admin by default, and expectations cover both the HTTP status and the JSON
 * message.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;

/**
 * Jobs C1 to C11: device types of facility 1 and the error translations of device types, on types the
 * tests add (names carry "I4" and a run mark), and the rules they rest on.
 */
class DeviceTypeJobsTest {

	/**
	 * Base path of the device type endpoints for facility 1; list, add, update and delete hang off
	 * it.
	 */
	private static final String TYPES = "/fa/api/v1/config/facility/1/deviceType";
	private static final String TRANSLATIONS = "/fa/api/v1/errorTranslation";
	/**
	 * Run mark: the current milliseconds modulo 10^7 written in base 36, four or five lowercase
	 * characters. For example, 1234567 gives "qglj", so a type tagged C1 is named "I4C1qglj". Two
	 * runs whose clocks differ by an exact multiple of 10^7 ms produce the same mark.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis() % 10000000L, 36);

	/**
	 * Sends the request under the admin token, with a non-null body sent as JSON. The returned
	 * ResultActions lets callers chain status and JSON expectations.
	 */
	private static ResultActions call(MockHttpServletRequestBuilder request, String body) throws Exception {
		request.header("Authorization", "Bearer admin-token");
		if (body != null) {
			request.contentType(MediaType.APPLICATION_JSON).content(body);
		}
		return RunningProgram.mvc().perform(request);
	}

	/** Adds a type through C2 and gives its id. */
	private static int addType(String tag, String more) throws Exception {
		// more is raw JSON spliced after the label, so it must be empty or start with a comma,
		// e.g. ,"readsBarcode":true.
		String name = "I4" + tag + RUN;
		call(post(TYPES + "/add"), "{\"name\":\"" + name + "\",\"label\":\"" + name + " label\"" + more + "}")
				.andExpect(status().isCreated());
		// Reads the id back by the name, which the RUN mark keeps apart from names of earlier
		// runs.
		return RunningProgram.jdbc().queryForObject("SELECT id FROM device_types WHERE name = ?", Integer.class, name);
	}

	private static void addTranslation(int type, String code, String text) throws Exception {
		// deviceTypeId is sent as a JSON string and every translation uses locale en_US; any
		// status other than 201 fails the calling test.
		call(post(TRANSLATIONS), "{\"deviceTypeId\":\"" + type + "\",\"errorCode\":\"" + code + "\",\"translation\":\""
				+ text + "\",\"locale\":\"en_US\"}").andExpect(status().isCreated());
	}

	private static int count(String sql, Object... args) throws Exception {
		// Returns one integer column, so it also reads a single id, as in c2.
		return RunningProgram.jdbc().queryForObject(sql, Integer.class, args);
	}

	@Test
	void c1ListsTheFacilitysTypesWithTheirAttributes() throws Exception {
		int id = addType("C1", ",\"readsBarcode\":true");
		// The listing accepts the viewer token. The JSONPath filter yields a list, hence hasItem
		// rather than an exact value; an added type must not be predefined.
		RunningProgram.mvc().perform(get(TYPES).header("Authorization", "Bearer viewer-token")).andExpect(status().isOk())
				.andExpect(jsonPath("$[?(@.id == " + id + ")].readsBarcode").value(hasItem(true)))
				.andExpect(jsonPath("$[?(@.id == " + id + ")].predefined").value(hasItem(false)));
		// Reads the stored entity through the repository bean; Optional.get throws if the id is
		// missing.
		DeviceType stored = RunningProgram.bean(IDeviceTypeRepository.class).findById(id).get();
		stored.setCapturesImages(true);
		assertThat(stored.getReadsBarcode()).isTrue();
	}

	@Test
	void c2AddsForTheSignedInUserAndClonesWithTranslations() throws Exception {
		int source = addType("C2A", "");
		addTranslation(source, "I4-C2", "Cloned");
		// Adds under the configurator token, cloning the source type and its translations; the
		// JSON message of the 201 response is checked as well.
		RunningProgram.mvc().perform(post(TYPES + "/add").header("Authorization", "Bearer configurator-token")
				.contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"I4C2B" + RUN + "\",\"label\":\"I4C2B" + RUN
						+ "\",\"cloneDeviceTypeId\":" + source + ",\"cloneErrorTranslations\":true}"))
				.andExpect(status().isCreated()).andExpect(jsonPath("$.message").value("The device type was added."));
		// created_by = 'configurator' ties the new row to the signed-in user, so the clone must be
		// found under that creator.
		int clone = count("SELECT id FROM device_types WHERE name = ? AND created_by = 'configurator'", "I4C2B" + RUN);
		// device_type_id of the translation table is bound as text here and in the other
		// translation counts; exactly one copied translation must exist.
		assertThat(count("SELECT COUNT(*) FROM device_type_error_translation WHERE device_type_id = ? AND error_code = 'I4-C2'",
				String.valueOf(clone))).isEqualTo(1);
	}

	@Test
	void c3UpdatesNameLabelAndAttributes() throws Exception {
		int id = addType("C3", ",\"readsBarcode\":true");
		// Renames the type and sends controller true; readsBarcode is not repeated in the body.
		call(put(TYPES + "/" + id + "/update"), "{\"name\":\"I4C3new" + RUN + "\",\"label\":\"I4C3new" + RUN + "\",\"controller\":true}")
				.andExpect(status().isOk());
		// Joins the type, the link table and the attribute table, so one count proves both that
		// the new name was stored and that the controller attribute is linked.
		assertThat(count("SELECT COUNT(*) FROM device_types t JOIN device_types_attributes a ON a.device_type_id = t.id"
				+ " JOIN device_attributes d ON d.id = a.device_attribute_id WHERE t.id = ? AND t.name = ? AND d.code = 'controller'",
				id, "I4C3new" + RUN)).isEqualTo(1);
	}

	@Test
	void c4DeletesTheTypeAndItsTranslations() throws Exception {
		int id = addType("C4", "");
		addTranslation(id, "I4-C4", "Gone");
		call(delete(TYPES + "/" + id + "/delete"), null).andExpect(status().isOk());
		// The sum of both counts must be zero: the type row and its translations are both gone.
		assertThat(count("SELECT COUNT(*) FROM device_types WHERE id = ?", id)
				+ count("SELECT COUNT(*) FROM device_type_error_translation WHERE device_type_id = ?", String.valueOf(id))).isZero();
		// A second delete of the same id answers 412 with a message naming the id.
		call(delete(TYPES + "/" + id + "/delete"), null).andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.message").value("The device type " + id + " does not exist."));
	}

	@Test
	void c5ListsAllTranslations() throws Exception {
		addTranslation(addType("C5", ""), "I4-C5", "All");
		// The list covers every type, so only the presence of the new code is checked.
		call(get(TRANSLATIONS), null).andExpect(status().isOk()).andExpect(jsonPath("$[*].errorCode").value(hasItem("I4-C5")));
	}

	@Test
	void c6ListsTheTranslationsOfATypeInALocale() throws Exception {
		int id = addType("C6", "");
		addTranslation(id, "I4-C6", "Mine");
		// The fresh type has a single translation, so it sits at index 0. Asking for the same type
		// in de_DE gives 404 because only en_US exists.
		call(get(TRANSLATIONS + "/byDeviceTypeId").param("deviceTypeId", String.valueOf(id)), null).andExpect(status().isOk())
				.andExpect(jsonPath("$[0].translation").value("Mine"));
		call(get(TRANSLATIONS + "/byDeviceTypeId").param("deviceTypeId", String.valueOf(id)).param("paramLocale", "de_DE"), null)
				.andExpect(status().isNotFound());
	}

	@Test
	void c7AddsATranslationOnceOnly() throws Exception {
		int id = addType("C7", "");
		addTranslation(id, "I4-C7", "Once");
		// The same type, code and locale as the first add, with another text, is refused with 412.
		call(post(TRANSLATIONS), "{\"deviceTypeId\":\"" + id + "\",\"errorCode\":\"I4-C7\",\"translation\":\"Twice\",\"locale\":\"en_US\"}")
				.andExpect(status().isPreconditionFailed()).andExpect(jsonPath("$.message").value(
						"A translation of the error code I4-C7 already exists for this device type and locale."));
	}

	@Test
	void c8UpdatesATranslation() throws Exception {
		int id = addType("C8", "");
		addTranslation(id, "I4-C8", "Old");
		// The translation is found by type, code and locale, and only its text changes.
		call(put(TRANSLATIONS + "/update"), "{\"deviceTypeId\":\"" + id + "\",\"errorCode\":\"I4-C8\",\"translation\":\"New\",\"locale\":\"en_US\"}")
				.andExpect(status().isOk());
		assertThat(count("SELECT COUNT(*) FROM device_type_error_translation WHERE device_type_id = ? AND translation = 'New'",
				String.valueOf(id))).isEqualTo(1);
	}

	@Test
	void c9DeletesAnErrorCodeOfEveryType() throws Exception {
		addTranslation(addType("C9A", ""), "I4-C9", "One");
		addTranslation(addType("C9B", ""), "I4-C9", "Two");
		// The delete path names only the code and the locale, so the translations of both new
		// types are removed.
		call(delete(TRANSLATIONS + "/delete/errorCode/I4-C9/locale/en_US"), null).andExpect(status().isOk())
				.andExpect(jsonPath("$.message").value("The error translation was deleted."));
		assertThat(count("SELECT COUNT(*) FROM device_type_error_translation WHERE error_code = 'I4-C9'")).isZero();
	}

	@Test
	void c10ListsTheLocales() throws Exception {
		// Locales come back as a JSON object keyed by locale code.
		call(get(TRANSLATIONS + "/locale"), null).andExpect(status().isOk()).andExpect(jsonPath("$.en_US").value("English"));
	}

	@Test
	void c11CopiesTranslationsToOtherTypesOnly() throws Exception {
		int source = addType("C11A", "");
		int target = addType("C11B", "");
		addTranslation(source, "I4-C11", "Copied");
		// Copying from the target, which has no translations, gives 404.
		call(post(TRANSLATIONS + "/" + target + "/copy"), "[" + source + "]").andExpect(status().isNotFound());
		// Copying from source to target gives 201 and one copied row.
		call(post(TRANSLATIONS + "/" + source + "/copy"), "[" + target + "]").andExpect(status().isCreated());
		assertThat(count("SELECT COUNT(*) FROM device_type_error_translation WHERE device_type_id = ? AND error_code = 'I4-C11'",
				String.valueOf(target))).isEqualTo(1);
		// Copying a type onto itself gives 412.
		call(post(TRANSLATIONS + "/" + source + "/copy"), "[" + source + "]").andExpect(status().isPreconditionFailed());
	}

	@Test
	void aNameTakenInAnyCaseOrWithForbiddenCharactersIsRefused() throws Exception {
		addType("Dup", "");
		// RUN is already lowercase, so "i4dup" plus RUN differs from the stored "I4Dup" plus RUN
		// only in case, and it is still refused as existing.
		call(post(TYPES + "/add"), "{\"name\":\"i4dup" + RUN + "\",\"label\":\"other" + RUN + "\"}").andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.message").value("The device type i4dup" + RUN + " already exists."));
		// A slash in the name is refused as not valid.
		call(post(TYPES + "/add"), "{\"name\":\"I4/" + RUN + "\",\"label\":\"slash" + RUN + "\"}").andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.message").value("The device type name I4/" + RUN + " is not valid."));
	}

	@Test
	void aTypeUsedByADeviceIsNotDeleted() throws Exception {
		int id = addType("Used", "");
		// A system_device row pointing at the type puts it in use.
		RunningProgram.jdbc().update("INSERT INTO system_device (device_type_id, name, number) VALUES (?, 'I4device', 1)", id);
		call(delete(TYPES + "/" + id + "/delete"), null).andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.message").value("The device type " + id + " is used by a device and cannot be deleted."));
	}

	@Test
	void aScriptCreatedTypeKeepsItsNameAndIsNotDeleted() throws Exception {
		// Inserts a type directly with created_by 'script', bypassing the API, taking MAX(id)+1 as
		// its id; RETURNING hands the id back from the same statement.
		int id = RunningProgram.jdbc().queryForObject("INSERT INTO device_types (id, name, label, created_by)"
				+ " SELECT COALESCE(MAX(id), 0) + 1, ?, ?, 'script' FROM device_types RETURNING id", Integer.class,
				"I4script" + RUN, "I4script" + RUN);
		// The update answers 200, but the stored name stays the old one and only the label
		// changes.
		call(put(TYPES + "/" + id + "/update"), "{\"name\":\"I4renamed" + RUN + "\",\"label\":\"I4relabelled" + RUN + "\"}")
				.andExpect(status().isOk());
		assertThat(count("SELECT COUNT(*) FROM device_types WHERE name = ? AND label = ?", "I4script" + RUN, "I4relabelled" + RUN))
				.isEqualTo(1);
		// Deleting a script-created type gives 412.
		call(delete(TYPES + "/" + id + "/delete"), null).andExpect(status().isPreconditionFailed())
				.andExpect(jsonPath("$.message").value("The device type " + id + " was created by the setup script and cannot be deleted."));
	}

	@Test
	void anErrorCodeWithAForbiddenCharacterIsRefused() throws Exception {
		// The code holds a space and a slash. The 400 response is checked through the message of
		// the resolved exception rather than a JSON body.
		MvcResult result = call(post(TRANSLATIONS), "{\"deviceTypeId\":\"1\",\"errorCode\":\"I4 C/1\",\"translation\":\"x\",\"locale\":\"en_US\"}")
				.andExpect(status().isBadRequest()).andReturn();
		assertThat(result.getResolvedException().getMessage())
				.contains("Error Code must be alphanumeric and may contain only underscore & hyphen");
	}
}
