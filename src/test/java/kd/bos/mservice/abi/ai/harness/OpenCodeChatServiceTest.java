/*
 * Exercises session management, questions, permissions, files and server control of the chat
 * service through the host, as user 400001 with a temporary file directory. Prompts go through the
 * SSE service, which is what creates the questions, permission requests and report files.
 * OpenCodeChatSSEServiceTest also uses the static helpers.
 */
package kd.bos.mservice.abi.ai.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class OpenCodeChatServiceTest {
	private static final String CHAT = "kd.bos.mservice.abi.ai.harness.OpenCodeChatService";

	/**
	 * Static, so one directory serves all tests; abi.file.dir points the service at it.
	 */
	@TempDir
	static Path fileDir;

	@BeforeAll
	static void start() {
		new ABIAppStarter().start();
		System.setProperty("abi.user.id", "400001");
		System.setProperty("abi.file.dir", fileDir.toString());
	}

	@AfterAll
	static void clearSettings() {
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.file.dir");
	}

	static JSONObject call(String method, String json) {
		return JSON.parseObject(AbiHost.call(CHAT, method, json));
	}

	static String createSession(String title, String subjectId) {
		// JSON.toJSONString turns a null subjectId into a JSON null; the title is inserted
		// unescaped, so it must not contain quotes.
		return call("createSession", "{\"title\":\"" + title + "\",\"subjectId\":" + JSON.toJSONString(subjectId) + "}").getJSONObject("data").getString("id");
	}

	static String prompt(String sessionId, String subjectId, String message) {
		// The message is inserted unescaped, so it must not contain quotes or backslashes; the
		// full event stream is returned.
		return AbiHost.call("kd.bos.mservice.abi.ai.common.sse.ABISSEService", "service", "{\"sessionId\":\"" + sessionId + "\","
				+ "\"subjectId\":" + JSON.toJSONString(subjectId) + ",\"message\":\"" + message + "\"}");
	}

	@Test
	void sessionsAreListedPerUserChangedAndDeletedWithTheirDashboards() throws Exception {
		String own = createSession("May sales", "S1");
		// Changing the user property makes the next session belong to another user, and the
		// property is set back before listing.
		System.setProperty("abi.user.id", "400002");
		createSession("Someone else's", null);
		System.setProperty("abi.user.id", "400001");
		JSONArray sessions = call("listSessions", "{}").getJSONArray("data");
		// Only the caller's own session is listed.
		assertEquals(1, sessions.size());
		assertEquals("May sales", sessions.getJSONObject(0).getString("title"));

		assertEquals("Regions", call("updateSessionTitle", "{\"sessionId\":\"" + own + "\",\"title\":\"Regions\"}").getJSONObject("data").getString("title"));
		assertEquals("S2", call("updateSubjectId", "{\"sessionId\":\"" + own + "\",\"subjectId\":\"S2\"}").getJSONObject("data").getString("subjectId"));
		assertEquals("Regions", call("getSession", "{\"sessionId\":\"" + own + "\"}").getJSONObject("data").getString("title"));
		// A session that has never been prompted reports idle.
		assertEquals("idle", call("getSessionStatus", "{\"sessionId\":\"" + own + "\"}").getJSONObject("data").getString("type"));

		Path dashboards = Files.createDirectories(fileDir.resolve("ai/dashboard"));
		// Dashboards are linked to sessions by the sessionId inside the file, and only d1 matches
		// the session being deleted.
		Files.write(dashboards.resolve("d1.json"), ("{\"sessionId\":\"" + own + "\"}").getBytes(StandardCharsets.UTF_8));
		Files.write(dashboards.resolve("d2.json"), "{\"sessionId\":\"other\"}".getBytes(StandardCharsets.UTF_8));
		assertTrue(call("deleteSession", "{\"sessionId\":\"" + own + "\"}").getBoolean("data"));
		assertFalse(Files.exists(dashboards.resolve("d1.json")));
		assertTrue(Files.exists(dashboards.resolve("d2.json")));
		// After deletion, both reading and deleting the session report failure.
		assertEquals("get session failed", call("getSession", "{\"sessionId\":\"" + own + "\"}").getString("errorMsg"));
		assertEquals("delete session failed", call("deleteSession", "{\"sessionId\":\"" + own + "\"}").getString("errorMsg"));
	}

	@Test
	void questionsAndPermissionsAreAnsweredThroughTheService() {
		String session = createSession("Stock", null);
		// Without a subject the prompt stops at a question and the session stays busy.
		prompt(session, null, "Which warehouse is low?");
		JSONObject question = call("getQuestion", "{\"sessionId\":\"" + session + "\"}").getJSONObject("data");
		assertEquals("busy", call("getSessionStatus", "{\"sessionId\":\"" + session + "\"}").getJSONObject("data").getString("type"));
		// The question id is sent as requestId; answering S3 completes the waiting prompt, whose
		// answer becomes message 1.
		assertTrue(call("replyQuestion", "{\"sessionId\":\"" + session + "\",\"requestId\":\"" + question.getString("id") + "\",\"answers\":[[\"S3\"]]}").getBoolean("success"));
		JSONArray messages = call("getMessages", "{\"sessionId\":\"" + session + "\"}").getJSONArray("data");
		assertEquals("On subject S3: Which warehouse is low?", messages.getJSONObject(1).getJSONArray("parts").getJSONObject(0).getString("text"));
		// The question has already been answered, so a second reply fails.
		assertEquals("reply question failed", call("replyQuestion", "{\"sessionId\":\"" + session + "\",\"requestId\":\"" + question.getString("id") + "\",\"answers\":[[\"S3\"]]}").getString("errorMsg"));

		prompt(session, null, "And the next one?");
		question = call("getQuestion", "{\"sessionId\":\"" + session + "\"}").getJSONObject("data");
		// Rejecting clears the waiting question and returns the session to idle.
		assertTrue(call("rejectQuestion", "{\"sessionId\":\"" + session + "\",\"requestId\":\"" + question.getString("id") + "\"}").getBoolean("data"));
		assertNull(call("getQuestion", "{\"sessionId\":\"" + session + "\"}").get("data"));
		assertEquals("idle", call("getSessionStatus", "{\"sessionId\":\"" + session + "\"}").getJSONObject("data").getString("type"));

		String events = AbiHost.call("kd.bos.mservice.abi.ai.common.sse.ABISSEService", "service", "{\"sessionId\":\"" + session
				+ "\",\"subjectId\":\"S3\",\"message\":\"Mark it red\",\"reportPatch\":[{\"target\":\"#low\"}]}");
		// The report patch asks for permission, and its id is read from the last event line.
		String permissionId = JSON.parseObject(events.substring(events.lastIndexOf('\n') + 1)).getString("permissionId");
		// An unknown reply value is refused, while "once" grants the permission and applies the
		// patch.
		assertEquals("reply permission failed", call("replyPermission", "{\"sessionId\":\"" + session + "\",\"permissionId\":\"" + permissionId + "\",\"reply\":\"maybe\"}").getString("errorMsg"));
		assertTrue(call("replyPermission", "{\"sessionId\":\"" + session + "\",\"permissionId\":\"" + permissionId + "\",\"reply\":\"once\"}").getBoolean("data"));
		String report = call("readFileContent", "{\"sessionId\":\"" + session + "\",\"filePath\":\"report.html\"}").getJSONObject("data").getString("content");
		// The report holds the answer to the first prompt, then the patch on S3; the rejected
		// prompt added nothing.
		assertEquals("<p>On subject S3: Which warehouse is low?</p>\n<p>Report patched on subject S3:\n[{\"target\":\"#low\"}]</p>\n", report);
	}

	@Test
	void filesRevertAbortAndServerRestart() {
		String session = createSession("Q2", "S1");
		prompt(session, "S1", "Sales by region");
		prompt(session, "S1", "And returns?");
		// The two prompts leave four messages: user, answer, user, answer.
		JSONArray files = call("listFileStatus", "{\"sessionId\":\"" + session + "\"}").getJSONArray("data");
		assertEquals("report.html", files.getJSONObject(0).getString("path"));
		// A path that climbs out of the session directory is refused.
		assertEquals("filePath is outside the session directory: ../x", call("readFileContent", "{\"sessionId\":\"" + session + "\",\"filePath\":\"../x\"}").getString("errorMsg"));

		JSONArray messages = call("getMessages", "{\"sessionId\":\"" + session + "\"}").getJSONArray("data");
		// Reverting at message 2, the second prompt, removes it and everything after it, leaving
		// the first prompt and its answer.
		call("revertSession", "{\"sessionId\":\"" + session + "\",\"messageID\":\"" + messages.getJSONObject(2).getString("id") + "\",\"partId\":\"p\"}");
		assertEquals(2, call("getMessages", "{\"sessionId\":\"" + session + "\"}").getJSONArray("data").size());
		// Aborting an idle session returns false.
		assertFalse(call("abortSession", "{\"sessionId\":\"" + session + "\"}").getBoolean("data"));

		// Leaves a question waiting, so the restart below must clear it.
		prompt(session, null, "Which one?");
		assertTrue(call("manageServer", "{\"operation\":\"opencode.restart\"}").getBoolean("data"));
		// After the restart the session is idle and no question remains.
		assertEquals("idle", call("getSessionStatus", "{\"sessionId\":\"" + session + "\"}").getJSONObject("data").getString("type"));
		assertNull(call("getQuestion", "{\"sessionId\":\"" + session + "\"}").get("data"));
		assertTrue(call("manageServer", "{\"operation\":\"opencode.reload\"}").getBoolean("success"));
		// A request without an operation fails.
		assertEquals("operation failed", call("manageServer", "{}").getString("errorMsg"));
	}
}
