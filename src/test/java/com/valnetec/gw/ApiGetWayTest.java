/*
 * Static setup runs in a fixed order: both servers start when the class loads, the
 * DynamicPropertySource points the three Logstash properties at them before the context starts,
 * and @BeforeAll seeds auth_user rows and Redis method URLs. Each test builds signed parameters
 * with call, sends them through mApi or jsonApi, then reads the answer JSON and whatever the
 * servers queued. The queues are shared by all tests, so tests that inspect them clear them first.
 */
package com.valnetec.gw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valnetec.gw.core.config.ApiGetWayConfig;
import com.valnetec.gw.kit.IdKit;
import com.valnetec.gw.utils.LazyUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

/**
 * Runs each request through the started gateway against the real Redis and MariaDB; a backend and a
 * Logstash input are HTTP servers inside the test that record what reaches them.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApiGetWayTest {

	/** method, path with query, body and Authorization header of each backend call */
	static final BlockingQueue<String[]> backend = new LinkedBlockingQueue<>();
	/** path and decoded form fields of each Logstash record */
	static final BlockingQueue<Map<String, String>> logstash = new LinkedBlockingQueue<>();
	/**
	 * Created during class initialisation, so their ports exist before Spring reads the property
	 * suppliers.
	 */
	static final HttpServer backendServer = server(true);
	static final HttpServer logstashServer = server(false);

	@Autowired
	MockMvc mvc;

	static HttpServer server(boolean isBackend) {
		try {
			// Port 0 lets the system pick a free port, which url reads back through getAddress.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String path = exchange.getRequestURI().toString();
				// The Authorization header is kept so a test can check that the gateway passes it
				// on.
				if (isBackend) {
					backend.add(new String[] { exchange.getRequestMethod(), path, body,
							exchange.getRequestHeaders().getFirst("Authorization") });
				} else {
					Map<String, String> record = new HashMap<>();
					record.put("path", path);
					for (String pair : body.split("&")) {
						// Limit 2 keeps any '=' in the value, e.g. a=b=c gives key a and value
						// b=c.
						String[] kv = pair.split("=", 2);
						record.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
					}
					logstash.add(record);
				}
				// Both servers send this fixed reply; the tests expect its data, result and
				// codename to reappear in the gateway's answer.
				byte[] reply = "{\"data\":{\"got\":\"yes\"},\"result\":\"done\",\"codename\":\"BACKEND_OK\",\"code\":0}".getBytes();
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			});
			server.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@DynamicPropertySource
	static void logstashUrls(DynamicPropertyRegistry registry) {
		// A separate path for each environment lets logRecord tell which URL the gateway chose.
		registry.add("Logstash.url.formal", () -> url(logstashServer, "/formal"));
		registry.add("Logstash.url.test", () -> url(logstashServer, "/test"));
		registry.add("Logstash.url.dev", () -> url(logstashServer, "/dev"));
	}

	@BeforeAll
	static void data(@Autowired JdbcTemplate jdbc, @Autowired StringRedisTemplate redis) throws IOException {
		// Deleting first keeps reruns on the same database from adding duplicate keys.
		jdbc.update("DELETE FROM auth_user WHERE application_key IN ('test-key', 'test-expired')");
		// ifexpire 0 is the usable key; the 2 on the next row makes the gateway answer
		// KEY_HAS_EXPIRED. Both rows share application id 10001 and the secret.
		jdbc.update("INSERT INTO auth_user (application_id, application_key, application_secret, ifexpire) VALUES (?, ?, ?, ?)",
				"10001", "test-key", "test-secret", 0);
		jdbc.update("INSERT INTO auth_user (application_id, application_key, application_secret, ifexpire) VALUES (?, ?, ?, ?)",
				"10001", "test-expired", "test-secret", 2);
		// URL for method test.echo, version 1.0; the fixed=1 query is kept for GET and dropped for
		// POST, per the two mApi tests.
		redis.opsForValue().set("open.method-1.0-test.echo", url(backendServer, "/echo?fixed=1"));
		// The same method under the test environment, chosen when the environment header is test.
		redis.opsForValue().set("open.method-test-1.0-test.echo", url(backendServer, "/env"));
		// The port is closed when this block ends, so nothing listens on it and the call to
		// test.down fails.
		try (ServerSocket down = new ServerSocket(0)) {
			redis.opsForValue().set("open.method-1.0-test.down", "http://127.0.0.1:" + down.getLocalPort() + "/gone");
		}
		// With no URL, test.none is answered with METHOD_NOTEXIST.
		redis.getConnectionFactory().getConnection().del("open.method-1.0-test.none".getBytes());
	}

	/** the gateway parameters of a call, signed with the test secret unless _sig is given */
	static Map<String, String> call(String mode, String... more) {
		// TreeMap keeps keys sorted, which the signature text relies on.
		Map<String, String> p = new TreeMap<>();
		p.put("_mt", "test.echo");
		p.put("_version", "1.0");
		p.put("_aid", "10001");
		p.put("_akey", "test-key");
		p.put("_requestMode", mode);
		p.put("_sm", "md5");
		p.put("_timestamp", "2026-12-12 10:00:00");
		// more holds name and value pairs; a null value removes the parameter, so call("post",
		// "_mt", null) leaves out _mt.
		for (int i = 0; i < more.length; i += 2) {
			if (more[i + 1] == null) {
				p.remove(more[i]);
			} else {
				p.put(more[i], more[i + 1]);
			}
		}
		// A given _sig, even "", is kept; otherwise the sorted k=v pairs, joined by & with
		// test-secret appended, are hashed with MD5. Business fields such as name are signed too.
		if (!p.containsKey("_sig")) {
			StringBuilder text = new StringBuilder();
			p.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
			p.put("_sig", DigestUtils.md5DigestAsHex((text + "test-secret").getBytes(StandardCharsets.UTF_8)));
		}
		return p;
	}

	MockHttpServletResponse mApi(Map<String, String> params, String... headers) throws Exception {
		// Parameters go as form fields of a POST; headers come as name and value pairs.
		MockHttpServletRequestBuilder request = post("/m.api");
		params.forEach((k, v) -> request.param(k, v));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse();
	}

	MockHttpServletResponse jsonApi(String body) throws Exception {
		// No content type is set; the body is sent exactly as given.
		return mvc.perform(post("/json.api").content(body)).andReturn().getResponse();
	}

	static JSONObject answer(MockHttpServletResponse response) throws Exception {
		// Failed checks still answer HTTP 200, with the result code inside stat.
		assertEquals(200, response.getStatus());
		return JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
	}

	static String codename(MockHttpServletResponse response) throws Exception {
		return answer(response).getJSONObject("stat").getString("codename");
	}

	static String[] backendCall() throws InterruptedException {
		// Waits up to ten seconds; null means no request reached the backend.
		String[] call = backend.poll(10, TimeUnit.SECONDS);
		assertNotNull(call, "the backend was not called");
		return call;
	}

	static Map<String, String> logRecord(String path) throws InterruptedException {
		// Polls in one-second steps for up to ten seconds and drops records for other paths, so a
		// /formal record cannot hide a /test one.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Map<String, String> record = logstash.poll(1, TimeUnit.SECONDS);
			if (record != null && record.get("path").equals(path)) {
				return record;
			}
		}
		throw new AssertionError("no Logstash record on " + path);
	}

	@Test
	void mApiPostForwardsBusinessParametersAndLogsTheCall() throws Exception {
		// Clears the shared queues so records left by earlier tests are not read.
		backend.clear();
		logstash.clear();
		JSONObject answer = answer(mApi(call("post", "name", "x"), "Authorization", "Bearer t"));

		assertEquals("{\"got\":\"yes\"}", answer.getString("data"));
		assertEquals("done", answer.getString("result"));
		assertEquals("BACKEND_OK", answer.getJSONObject("stat").getString("codename"));
		assertEquals(0, answer.getJSONObject("stat").getIntValue("code"));
		// The backend gets POST on /echo without the stored query, only the business field name=x
		// in the body, and the Authorization header passed through.
		assertEquals(Arrays.asList("POST", "/echo", "name=x", "Bearer t"), Arrays.asList(backendCall()));
		// With no environment header the formal URL is used; fields are named apiGetWay.*, and
		// returncode 0 matches the backend's code.
		Map<String, String> record = logRecord("/formal");
		assertEquals("test.echo", record.get("apiGetWay.method"));
		assertEquals("1.0", record.get("apiGetWay.version"));
		assertEquals("test-key", record.get("apiGetWay.applicationKey"));
		assertEquals("0", record.get("apiGetWay.returncode"));
	}

	@Test
	void mApiGetCallsTheRegisteredUrlWithItsQuery() throws Exception {
		backend.clear();
		assertEquals("BACKEND_OK", codename(mApi(call("get", "name", "x"))));
		String[] call = backendCall();
		assertEquals("GET", call[0]);
		assertEquals("/echo?fixed=1", call[1]);
	}

	@Test
	void jsonApiSendsTheDataBodyWithPostPutAndDelete() throws Exception {
		// Modes are sent in lower case; the backend sees the upper-case HTTP method.
		for (String mode : new String[] { "POST", "PUT", "DELETE" }) {
			backend.clear();
			// The signed TreeMap is copied into the JSON body and data is added after signing, yet
			// the call still passes.
			JSONObject body = new JSONObject(new HashMap<>(call(mode.toLowerCase())));
			body.put("data", JSON.parseObject("{\"a\":1}"));
			JSONObject answer = answer(jsonApi(body.toJSONString()));
			assertEquals("done", answer.getString("result"));
			assertEquals("BACKEND_OK", answer.getJSONObject("stat").getString("codename"));
			String[] call = backendCall();
			assertEquals(mode, call[0]);
			assertEquals("/echo", call[1]);
			assertEquals("{\"a\":1}", call[2]);
		}
	}

	@Test
	void dubboApiAnswersAPassedCallWithNoBodyAndAFailedCheckWithItsCode() throws Exception {
		MockHttpServletRequestBuilder request = post("/dubbo.api");
		call("post").forEach((k, v) -> request.param(k, v));
		// A call that passes the checks answers 200 with an empty body.
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		assertEquals(200, response.getStatus());
		assertEquals("", response.getContentAsString());
		// A bad signature still gets a JSON answer with its code.
		MockHttpServletRequestBuilder failed = post("/dubbo.api");
		call("post", "_sig", "0123456789abcdef0123456789abcdef").forEach((k, v) -> failed.param(k, v));
		assertEquals("SIGN_WRONG", codename(mvc.perform(failed).andReturn().getResponse()));
	}

	@Test
	void checkAuthUserCountsTheMatchingRows() {
		// checkAuthUser returns a row count: 1 for the seeded key and secret, 0 for a wrong
		// secret.
		assertEquals(1L, LazyUtils.load().checkAuthUser("test-key", "test-secret"));
		assertEquals(0L, LazyUtils.load().checkAuthUser("test-key", "wrong"));
	}

	@Test
	void idKitFormsHaveTheirShapeAndDiffer() {
		// The same shapes UUidUtils and GUIDUtils produce: 32 lowercase hex digits, the dashed
		// form with and without a prefix, and uppercase; repeated calls differ.
		assertTrue(IdKit.getEasyUUID().matches("[0-9a-f]{32}"));
		assertTrue(IdKit.getIntricateUUID().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertTrue(IdKit.getIntricateUUID("log-").matches("log-[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertTrue(IdKit.getGuuid().matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"));
		assertNotEquals(IdKit.getEasyUUID(), IdKit.getEasyUUID());
		assertNotEquals(IdKit.getGuuid(), IdKit.getGuuid());
	}

	@Test
	void eachCheckAnswersWithItsCode() throws Exception {
		// Each row gives the expected codename, the parameter to change and its new value, where
		// null removes it. call re-signs after each change, so only that check fails, apart from
		// the _sig rows. 10002 differs from the key's 10001, and "" counts as a missing signature.
		String[][] cases = {
				{ "METHOD_NOTNULL", "_mt", null },
				{ "APPLICATIONID_NOTSAME", "_aid", "10002" },
				{ "KEY_NOTNULL", "_akey", null },
				{ "REQUESTMODE_NOTNULL", "_requestMode", null },
				{ "SIGN_TYPE_NOTEXIST", "_sm", "sha1" },
				{ "VERSION_NOTNULL", "_version", null },
				{ "TIMESTAMP_FORMAT_ERROR", "_timestamp", "2026-02-30 10:00:00" },
				{ "KEY_UNLAWFUL", "_akey", "test-unknown" },
				{ "SIGN_NOTNULL", "_sig", "" },
				{ "KEY_HAS_EXPIRED", "_akey", "test-expired" },
				{ "SIGN_WRONG", "_sig", "0123456789abcdef0123456789abcdef" } };
		for (String[] c : cases) {
			assertEquals(c[0], codename(mApi(call("post", c[1], c[2]))), c[1] + "=" + c[2]);
		}
		// KEY_UNLAWFUL carries numeric code 2.
		assertEquals(2, answer(mApi(call("post", "_akey", "test-unknown"))).getJSONObject("stat").getIntValue("code"));
		JSONObject body = new JSONObject(new HashMap<>(call("post", "_sig", "0123456789abcdef0123456789abcdef")));
		assertEquals("SIGN_WRONG", codename(jsonApi(body.toJSONString())));
	}

	@Test
	void forwardFailuresAndUnsupportedModesAnswerWithTheirCodes() throws Exception {
		// test.none has no URL; test.down points at a closed port and is answered with
		// REQUEST_TIMEOUT.
		assertEquals("METHOD_NOTEXIST", codename(mApi(call("post", "_mt", "test.none"))));
		assertEquals("REQUEST_TIMEOUT", codename(mApi(call("post", "_mt", "test.down"))));
		// Run twice to check that a repeated call is answered the same way.
		for (int i = 0; i < 2; i++) {
			JSONObject m = answer(mApi(call("put")));
			assertEquals("REQUESTMODE_NOT_SUPPORT", m.getJSONObject("stat").getString("codename"));
			// The result text lists each endpoint's modes: get and post for m.api; get, post, put
			// and delete for json.api.
			assertEquals("请求类型不支持,m.api仅支持get,post请求", m.getString("result"));
			JSONObject json = answer(jsonApi(new JSONObject(new HashMap<>(call("file"))).toJSONString()));
			assertEquals("REQUESTMODE_NOT_SUPPORT", json.getJSONObject("stat").getString("codename"));
			assertEquals("请求类型不支持,json.api仅支持get,post,put,delete请求", json.getString("result"));
		}
		// A blank body gets JSON_IS_NULL in a 200 answer, while text that is not JSON gets HTTP
		// 400.
		assertEquals("JSON_IS_NULL", codename(jsonApi("  ")));
		assertEquals(400, jsonApi("not json").getStatus());
	}

	@Test
	void environmentHeaderPicksItsBackendAndLogstashUrl() throws Exception {
		backend.clear();
		logstash.clear();
		// The environment header test selects the URL ending in /env and the Logstash test URL.
		assertEquals("BACKEND_OK", codename(mApi(call("post"), "environment", "test")));
		assertEquals("/env", backendCall()[1]);
		assertEquals("test.echo", logRecord("/test").get("apiGetWay.method"));
	}

	@Test
	void onlyAWhitelistedOriginGetsCorsHeaders() throws Exception {
		// Without _mt the call fails with METHOD_NOTNULL, yet the CORS headers are still set for a
		// whitelisted Origin.
		MockHttpServletResponse allowed = mApi(call("post", "_mt", null), "Origin", "http://www.example.com");
		assertEquals("http://www.example.com", allowed.getHeader("Access-Control-Allow-Origin"));
		assertEquals("true", allowed.getHeader("Access-Control-Allow-Credentials"));
		// An Origin not on the whitelist gets no Allow-Origin header.
		assertNull(mApi(call("post", "_mt", null), "Origin", "http://www.other.com").getHeader("Access-Control-Allow-Origin"));
		ApiGetWayConfig config = new ApiGetWayConfig();
		// The setter is private and is called by reflection; a comma list with a space after the
		// comma gives two entries.
		Method setOriginWhiteList = ApiGetWayConfig.class.getDeclaredMethod("setOriginWhiteList", String.class);
		setOriginWhiteList.setAccessible(true);
		setOriginWhiteList.invoke(config, "http://localhost:8080, http://example.com");
		assertEquals(2, config.getOriginWhiteList().size());
	}
}
