/*
 * Drives the SSE service through the host, where each call returns its events as newline-separated
 * JSON objects, and reads results back through the helpers of OpenCodeChatServiceTest. The user,
 * shift key and phone are set as system properties because the identity tag in each user message's
 * system text is built from them.
 */
package kd.bos.mservice.abi.ai.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;

class OpenCodeChatSSEServiceTest {
	@BeforeAll
	static void start() {
		new ABIAppStarter().start();
		System.setProperty("abi.user.id", "500001");
		System.setProperty("abi.opencode.shiftKey", "k3y");
		System.setProperty("abi.user.phone", "13900000000");
	}

	@AfterAll
	static void clearSettings() {
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.opencode.shiftKey");
		System.clearProperty("abi.user.phone");
	}

	/**
	 * Splits the answer on newlines, and each line must parse as one JSON object.
	 */
	private static List<JSONObject> stream(String json) {
		String events = AbiHost.call("kd.bos.mservice.abi.ai.common.sse.ABISSEService", "service", json);
		return Stream.of(events.split("\n")).map(JSON::parseObject).collect(Collectors.toList());
	}

	private static String types(List<JSONObject> events) {
		return events.stream().map(event -> event.getString("type")).collect(Collectors.toList()).toString();
	}

	/**
	 * index counts every message of the session, user and assistant alike, from 0.
	 */
	private static String userSystem(String sessionId, int index) {
		return OpenCodeChatServiceTest.call("getMessages", "{\"sessionId\":\"" + sessionId + "\"}").getJSONArray("data")
				.getJSONObject(index).getString("system");
	}

	@Test
	void promptIsSentOnceConnectedAndStreamedUntilTheSessionIsIdle() {
		String session = OpenCodeChatServiceTest.createSession("May", "S1");
		List<JSONObject> events = stream("{\"sessionId\":\"" + session + "\",\"subjectId\":\"S1\",\"message\":\"Sales in May?\",\"extraSystem\":\"Be brief.\"}");
		// A new prompt first reports connection and session status, then sends the answer text,
		// then idle.
		assertEquals("[connected, session.status, text, idle]", types(events));
		assertEquals("On subject S1: Sales in May?", events.get(2).getString("text"));
		String system = userSystem(session, 0);
		// extraSystem comes first, followed by a blank line and the standard text.
		assertTrue(system.startsWith("Be brief.\n\nYou may need"));
		// The tag joins the tenant, the account and the phone, with the last two encoded using the
		// shift key, and the raw phone never appears.
		assertTrue(system.contains("- Identity tag: abi_tenant/" + CompactCodec.encode("k3y", "abi_account") + "/" + CompactCodec.encode("k3y", "13900000000") + "\n"));
		assertFalse(system.contains("13900000000"));
		assertTrue(system.contains("- Name: demo\n"));

		// Without a phone the tag falls back to the encoded "u:" plus user name; message 2 is the
		// second user message, which follows the first answer.
		System.clearProperty("abi.user.phone");
		try {
			stream("{\"sessionId\":\"" + session + "\",\"subjectId\":\"S1\",\"message\":\"And June?\"}");
			assertTrue(userSystem(session, 2).contains("/" + CompactCodec.encode("k3y", "u:demo") + "\n"));
		} finally {
			// Restored so that later tests see the phone again.
			System.setProperty("abi.user.phone", "13900000000");
		}
	}

	@Test
	void requestsThatCannotBeSentEndWithAnError() {
		// Without a sessionId only an error is sent, while an unknown session also ends with idle.
		assertEquals("[error]", types(stream("{\"message\":\"hi\"}")));
		List<JSONObject> unknown = stream("{\"sessionId\":\"ses_unknown\",\"message\":\"hi\"}");
		assertEquals("[error, idle]", types(unknown));
		assertEquals("session not found: ses_unknown", unknown.get(0).getString("message"));
		String session = OpenCodeChatServiceTest.createSession("Empty", "S1");
		// A known session with neither message nor repliedQuestion is rejected.
		assertEquals("message or repliedQuestion is required", stream("{\"sessionId\":\"" + session + "\"}").get(0).getString("message"));
	}

	@Test
	void aRepliedQuestionIsAnsweredOrRejectedOnTheStream() {
		String session = OpenCodeChatServiceTest.createSession("Stock", null);
		List<JSONObject> asked = stream("{\"sessionId\":\"" + session + "\",\"message\":\"Low stock?\"}");
		// With no subject the prompt stops at a question event, and the reply must carry that
		// event's questionId.
		assertEquals("[connected, session.status, question]", types(asked));
		List<JSONObject> answered = stream("{\"sessionId\":\"" + session + "\",\"repliedQuestion\":{\"questionId\":\""
				+ asked.get(2).getString("questionId") + "\",\"answers\":[[\"S3\"]]}}");
		// The reply continues the original prompt on the chosen subject S3 and sends no
		// session.status.
		assertEquals("[connected, text, idle]", types(answered));
		assertEquals("On subject S3: Low stock?", answered.get(1).getString("text"));

		asked = stream("{\"sessionId\":\"" + session + "\",\"message\":\"Next?\"}");
		// A rejected question ends at once with connected and idle.
		assertEquals("[connected, idle]", types(stream("{\"sessionId\":\"" + session + "\",\"repliedQuestion\":{\"questionId\":\""
				+ asked.get(2).getString("questionId") + "\",\"rejected\":true}}")));
	}

	@Test
	void aNewerConnectionToTheSessionTakesOverAtTheNextHeartbeat() {
		String session = OpenCodeChatServiceTest.createSession("Twice", "S1");
		// Waits on a question id that does not exist, so the stream stays open and sends only
		// heartbeats.
		String waiting = "{\"sessionId\":\"" + session + "\",\"repliedQuestion\":{\"questionId\":\"que_none\"}}";
		Iterator<String> first = new ABISSEService().service(waiting);
		assertEquals("connected", JSON.parseObject(first.next()).getString("type"));
		Iterator<String> second = new ABISSEService().service(waiting);
		assertEquals("connected", JSON.parseObject(second.next()).getString("type"));
		// Once the second stream connects, the first has no more events and the second receives
		// the next heartbeat.
		assertFalse(first.hasNext());
		assertEquals("heartbeat", JSON.parseObject(second.next()).getString("type"));
		// The restart ends the waiting session, which leaves it idle for later tests.
		OpenCodeChatServiceTest.call("manageServer", "{\"operation\":\"opencode.restart\"}");
	}
}
