/*
 * Integration tests that start the whole application on its configured port under the test profile
 * and call the /app endpoints over HTTP. Each local path is checked against its remote twin for
 * service runtime. The remote answers must equal the local ones, so the remote call has to reach
 * this same running app.
 */
package com.af.v4.system.runtime.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
class AppControllerTest {

	@Autowired
	private TestRestTemplate rest;

	private JSONObject get(String path) {
		return new JSONObject(rest.getForObject(path, String.class));
	}

	@Test
	void infoLocalAndRemote() {
		for (String path : new String[] {"/app/info", "/app/remote/runtime/info"}) {
			JSONObject data = get(path).getJSONObject("data");
			assertEquals("runtime", data.getString("name"));
			assertEquals("1.10.0", data.getString("version"));
		}
	}

	@Test
	void compareVersionsLocalAndRemote() {
		for (String prefix : new String[] {"/app/", "/app/remote/runtime/"}) {
			assertEquals(0, get(prefix + "compareAppVersion?version=1.10").getInt("data"));
			assertEquals(-1, get(prefix + "compareLiuLiVersion?version=3.9.9").getInt("data"));
		}
	}

	@Test
	void versionCodesOrderByNumber() {
		// The version must rank by number: 1.9.9 sits below 1.10.0, which a plain string
		// comparison gets wrong. The -SNAPSHOT suffix is ignored, and a missing third part counts
		// as 0.
		assertEquals(-1, get("/app/compareAppVersion?version=1.9.9").getInt("data"));
		assertEquals(0, get("/app/compareAppVersion?version=1.10.0-SNAPSHOT").getInt("data"));
		assertEquals(1, get("/app/compareAppVersion?version=1.10.1").getInt("data"));
	}

	@Test
	void missingVersionIsBadRequest() {
		assertEquals(400, rest.getForEntity("/app/compareAppVersion", String.class).getStatusCode().value());
	}

}
