/*
 * Integration tests that post to /logic/{name} endpoints on the running application. They check
 * how a logic's input is assembled, how its result becomes the HTTP answer, and how async, cached
 * and locked runs behave. call parses the answer as an R object, while post keeps the raw entity
 * for status codes and headers.
 */
package com.af.v4.system.runtime.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
@ExtendWith(OutputCaptureExtension.class)
class LogicControllerTest {

	@Autowired
	private TestRestTemplate rest;

	private ResponseEntity<String> post(String path, String body) {
		return rest.postForEntity(path, body, String.class);
	}

	private JSONObject call(String path, String body) {
		return new JSONObject(post(path, body).getBody());
	}

	@Test
	void runsLogicWithJsonOrTextBody() {
		for (String path : new String[] {"/logic/echo", "/logic/openapi/echo"}) {
			// Body fields win over query parameters of the same name, so a stays 1, not 3, and
			// query values arrive as strings.
			JSONObject data = call(path + "?q=2&a=3", "{\"a\":1}").getJSONObject("data");
			assertEquals(1, data.getInt("a"));
			assertEquals("2", data.getString("q"));
			assertEquals("2", call(path + "?q=2", "").getJSONObject("data").getString("q"));
			// A body that is not JSON is passed on as str, with the request headers under header.
			data = call(path, "hello").getJSONObject("data");
			assertEquals("hello", data.getString("str"));
			assertTrue(data.getJSONObject("header").has("host"));
		}
	}

	@Test
	void asyncAnswersAtOnceAndLogsTheResult(CapturedOutput output) throws InterruptedException {
		for (String path : new String[] {"/logic/async/echo", "/logic/openapi/async/echo"}) {
			String body = "{\"id\":\"" + UUID.randomUUID() + "\"}";
			String logged = "异步调用结果：" + body;
			assertEquals("ok", call(path, body).getString("data"));
			// Polls for up to 50 × 100 ms = 5 s. The random id keeps a line logged by an earlier
			// run from matching.
			for (int i = 0; i < 50 && !output.getOut().contains(logged); i++) {
				Thread.sleep(100);
			}
			assertTrue(output.getOut().contains(logged));
		}
	}

	@Test
	void cachedLogicAnswersFromRedis() {
		String body = "{\"n\":\"" + UUID.randomUUID() + "\"}";
		JSONObject first = call("/logic/cached", body).getJSONObject("data");
		// An identical body must return identical data, at included, so the second answer is
		// reused rather than recomputed. A different body must give a different at.
		assertEquals(first.toString(), call("/logic/cached", body).getJSONObject("data").toString());
		assertTrue(first.getLong("at") != call("/logic/cached", "{\"n\":0}").getJSONObject("data").getLong("at"));
	}

	@Test
	void resultShapesBecomeTheAnswer() {
		// A bare value is wrapped as value. An object with a numeric status is unwrapped into
		// code, data and msg, while a non-numeric status leaves the whole object as data.
		assertEquals(5, call("/logic/pick", "{\"r\":5}").getJSONObject("data").getInt("value"));
		assertEquals("x", call("/logic/pick", "{\"r\":{\"status\":200,\"data\":\"x\"}}").getString("data"));
		JSONObject fail = call("/logic/pick", "{\"r\":{\"status\":403,\"msg\":\"no\"}}");
		assertEquals(403, fail.getInt("code"));
		assertEquals("no", fail.getString("msg"));
		assertEquals("ok", call("/logic/pick", "{\"r\":{\"status\":\"ok\"}}").getJSONObject("data").getString("status"));
		// header entries become HTTP response headers, and content becomes the data.
		ResponseEntity<String> content = post("/logic/pick", "{\"r\":{\"header\":{\"X-A\":\"1\"},\"content\":{\"k\":2}}}");
		assertEquals("1", content.getHeaders().getFirst("X-A"));
		assertEquals(2, new JSONObject(content.getBody()).getJSONObject("data").getInt("k"));
		// A callback logic answers with its raw result, not wrapped in code and data.
		assertEquals("{\"a\":1}", post("/logic/callback", "{\"a\":1}").getBody());
	}

	@Test
	void lockedDuplicateIsDemotedOrRefused() throws Exception {
		CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> post("/logic/busy", "{\"a\":7}").getBody());
		CompletableFuture<Integer> firstRefused = CompletableFuture.supplyAsync(() -> post("/logic/busy409", "{}").getStatusCode().value());
		// The 500 ms pause assumes both background calls hold their locks and are still running
		// when the duplicates arrive. The busy duplicate gets its input a=7 back instead of done,
		// and the busy409 duplicate is refused with 409.
		Thread.sleep(500);
		assertEquals(7, call("/logic/busy", "{\"a\":7}").getJSONObject("data").getInt("a"));
		assertEquals(409, post("/logic/busy409", "{}").getStatusCode().value());
		assertEquals("done", new JSONObject(first.get()).getJSONObject("data").getString("value"));
		assertEquals(200, firstRefused.get());
	}

	@Test
	void unknownLogicIsNotFound() {
		assertEquals(404, post("/logic/none", "{}").getStatusCode().value());
	}

}
