/*
 * Drives the running program through MockMvc with its security filters. It checks which paths
 * answer with the index view, which need a bearer token, and which are refused by method-level
 * checks despite a valid token. A 401 stands for no token or an unknown one; a 403 stands for a
 * known token that lacks the access right or the licence feature.
 */
package com.galrivio.ilcore;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * Jobs A4 and A5: the index page for the root and the front-end paths, and which paths need a bearer
 * token of the sign-in stand-in and which access rights the method-security expressions ask for.
 */
class IndexAndSecurityTest {

	@Test
	void rootAndFrontEndPathsGiveTheIndexPageWithoutLicensee() throws Exception {
		// Includes a nested front-end path, so paths of any depth under these routes are expected
		// to give the index view.
		for (String path : new String[] { "/", "/config", "/search/a/b" }) {
			RunningProgram.mvc().perform(get(path).accept(MediaType.TEXT_HTML)).andExpect(status().isOk())
					.andExpect(view().name("index")).andExpect(model().attribute("licenseeName", ""));
		}
	}

	@Test
	void publicPathsOpenAndOthersNeedAValidToken() throws Exception {
		// This endpoint answers without any Authorization header.
		RunningProgram.mvc().perform(get("/fa/api/v1/config/facility/1/system-group/aap")).andExpect(status().isOk());
		RunningProgram.mvc().perform(get("/fa/api/v1/config/facility/1/system")).andExpect(status().isUnauthorized());
		// A token the sign-in server doesn't know is turned away just like no token.
		RunningProgram.mvc().perform(get("/fa/api/v1/config/facility/1/system").header("Authorization", "Bearer nobody"))
				.andExpect(status().isUnauthorized());
		RunningProgram.mvc().perform(get("/fa/api/v1/config/facility/1/system").header("Authorization", "Bearer viewer-token"))
				.andExpect(status().isOk());
		for (String path : new String[] { "/fa/api/v1/controlboxobject/save", "/fa/api/v1/config/image-server/sync" }) {
			// Sent with no token and no body; the expected 401 shows these write paths are not
			// among the open ones.
			RunningProgram.mvc().perform(put(path)).andExpect(status().isUnauthorized());
		}
	}

	@Test
	void methodSecurityChecksAccessRightsAndLicenceFeatures() throws Exception {
		String group = "{\"systemGroupName\":\"g\",\"systems\":[]}";
		// The viewer token is valid but lacks the right to create a system group, so the answer is
		// 403 rather than 401.
		RunningProgram.mvc().perform(post("/fa/api/v1/config/facility/1/system-group").header("Authorization", "Bearer viewer-token")
				.contentType(MediaType.APPLICATION_JSON).content(group)).andExpect(status().isForbidden());
		// Even the admin token gets 403 here, because the PANDA endpoints also ask for a licence
		// feature that this licence lacks.
		RunningProgram.mvc().perform(get("/fa/api/v1/facility/1/panda/status").header("Authorization", "Bearer admin-token"))
				.andExpect(status().isForbidden());
	}
}
