// Stand-in for the engine's client of the agent server, with the server itself in this process and no network: it
// keeps the sessions, their messages and pending questions and permissions in memory, and answers a prompt from its
// own text and the subject its system prompt names, as events to the streams open on the session's directory
// ({"type": ..., "properties": {...}}). With no subject it asks which one first; a prompt carrying a report patch
// asks leave to edit the report. Each answer is added to the session's report.html.
package com.kingdee.abi.ai.harness.opencode.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.harness.opencode.OpenCodeDirectoryResolver;
import com.kingdee.abi.ai.harness.opencode.sdk.http.SseEventStream;
import com.kingdee.abi.ai.harness.opencode.sdk.model.question.QuestionReplyParams;
import com.kingdee.abi.ai.harness.opencode.sdk.model.session.SessionPromptParams;

public class OpenCodeClient {
	private static final Pattern SUBJECT = Pattern.compile("User selected subject ID: (\\S+)");

	private static final String PATCH = "Report patch:";

	private final Map<String, JSONObject> sessions = Collections.synchronizedMap(new LinkedHashMap<>());

	private final Map<String, JSONArray> messages = Collections.synchronizedMap(new LinkedHashMap<>());

	private final Map<String, JSONObject> requests = Collections.synchronizedMap(new LinkedHashMap<>());

	private final List<SseEventStream> streams = new CopyOnWriteArrayList<>();

	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	private final Sessions sessionApi = new Sessions();

	private final Events eventApi = new Events();

	private final Questions questionApi = new Questions();

	private final Permissions permissionApi = new Permissions();

	public Sessions session() {
		return sessionApi;
	}

	public Events event() {
		return eventApi;
	}

	public Questions question() {
		return questionApi;
	}

	public Permissions permission() {
		return permissionApi;
	}

	public void restart() {
		requests.clear();
		for (JSONObject session : sessions.values().toArray(new JSONObject[0])) {
			session.put("status", "idle");
		}
		for (SseEventStream stream : streams) {
			stream.close();
		}
		streams.clear();
	}

	public class Sessions {
		public JSONObject create(String title) {
			JSONObject session = new JSONObject(true);
			String id = nextId("ses");
			session.put("id", id);
			session.put("title", title == null ? "New session" : title);
			session.put("directory", OpenCodeDirectoryResolver.resolve(id));
			session.put("status", "idle");
			session.put("created", System.currentTimeMillis());
			new File(session.getString("directory")).mkdirs();
			messages.put(id, new JSONArray());
			sessions.put(id, session);
			return session;
		}

		public List<JSONObject> list() {
			return new ArrayList<>(sessions.values());
		}

		public JSONObject get(String id) {
			return id == null ? null : sessions.get(id);
		}

		public boolean delete(String id) {
			requests.values().removeIf(request -> id.equals(request.getString("sessionID")));
			messages.remove(id);
			return sessions.remove(id) != null;
		}

		public JSONArray messages(String id) {
			return messages.get(id);
		}

		public boolean abort(String id) {
			JSONObject session = require(id);
			boolean busy = "busy".equals(session.getString("status"));
			requests.values().removeIf(request -> id.equals(request.getString("sessionID")));
			idle(session);
			return busy;
		}

		public JSONObject revert(String id, String messageId, String partId) {
			JSONObject session = require(id);
			JSONArray list = messages.get(id);
			int index = 0;
			while (index < list.size() && !list.getJSONObject(index).getString("id").equals(messageId)) {
				index++;
			}
			if (index == list.size()) {
				throw new IllegalArgumentException("message not found: " + messageId);
			}
			list.subList(index, list.size()).clear();
			JSONObject revert = new JSONObject(true);
			revert.put("messageID", messageId);
			revert.put("partID", partId);
			session.put("revert", revert);
			return session;
		}

		public void promptAsync(String id, SessionPromptParams params) {
			JSONObject session = require(id);
			StringBuilder text = new StringBuilder();
			for (Map<String, Object> part : params.getParts()) {
				text.append("text".equals(part.get("type")) ? part.get("text") : "");
			}
			JSONObject message = addMessage(session, "user", text.toString());
			message.put("system", params.getSystem());
			session.put("status", "busy");
			JSONObject status = new JSONObject(true);
			status.put("sessionID", id);
			status.put("status", "busy");
			emit(session, "session.status", status);
			Matcher subject = SUBJECT.matcher(params.getSystem() == null ? "" : params.getSystem());
			JSONObject request = new JSONObject(true);
			request.put("sessionID", id);
			request.put("prompt", text.toString());
			request.put("subjectId", subject.find() ? subject.group(1) : "null");
			if ("null".equals(request.getString("subjectId"))) {
				JSONObject question = new JSONObject(true);
				question.put("header", "Subject");
				question.put("question", "Which subject should the analysis use?");
				question.put("options", new JSONArray());
				request.put("questions", new JSONArray(Collections.singletonList(question)));
				ask(session, "question", request);
			} else if (text.indexOf(PATCH) >= 0) {
				request.put("permission", "edit");
				request.put("patterns", new JSONArray(Collections.singletonList("report.html")));
				ask(session, "permission", request);
			} else {
				answer(session, "On subject " + request.getString("subjectId") + ": " + text);
			}
		}
	}

	public class Events {
		public SseEventStream listStreaming(String directory) {
			SseEventStream stream = new SseEventStream(directory);
			stream.send(event("server.connected", new JSONObject()));
			streams.add(stream);
			return stream;
		}
	}

	public class Questions {
		public JSONObject pending(String sessionId) {
			for (JSONObject request : requests.values().toArray(new JSONObject[0])) {
				if (sessionId.equals(request.getString("sessionID")) && "question".equals(request.getString("kind"))) {
					return request;
				}
			}
			return null;
		}

		public void reply(String requestId, QuestionReplyParams params) {
			List<List<String>> answers = params.getAnswers();
			if (answers == null || answers.isEmpty() || answers.get(0).isEmpty()) {
				throw new IllegalArgumentException("no answer to question " + requestId);
			}
			JSONObject request = take(requestId, "question");
			answer(require(request.getString("sessionID")), "On subject " + answers.get(0).get(0) + ": " + request.getString("prompt"));
		}

		public void reject(String requestId, String directory) {
			idle(require(take(requestId, "question").getString("sessionID")));
		}
	}

	public class Permissions {
		public void reply(String sessionId, String permissionId, String response) {
			if (!"once".equals(response) && !"always".equals(response) && !"reject".equals(response)) {
				throw new IllegalArgumentException("unknown reply: " + response);
			}
			JSONObject request = take(permissionId, "permission");
			JSONObject session = require(request.getString("sessionID"));
			if ("reject".equals(response)) {
				idle(session);
				return;
			}
			String prompt = request.getString("prompt");
			answer(session, "Report patched on subject " + request.getString("subjectId") + ":" + prompt.substring(prompt.indexOf(PATCH) + PATCH.length()));
		}
	}

	private JSONObject require(String id) {
		JSONObject session = sessions.get(id);
		if (session == null) {
			throw new IllegalArgumentException("session not found: " + id);
		}
		return session;
	}

	private JSONObject take(String requestId, String kind) {
		JSONObject request = requests.get(requestId);
		if (request == null || !kind.equals(request.getString("kind"))) {
			throw new IllegalArgumentException(kind + " not found: " + requestId);
		}
		requests.remove(requestId);
		return request;
	}

	private void ask(JSONObject session, String kind, JSONObject request) {
		request.put("id", nextId(kind.substring(0, 3)));
		request.put("kind", kind);
		requests.put(request.getString("id"), request);
		emit(session, kind + ".asked", request);
	}

	private void answer(JSONObject session, String text) {
		JSONObject message = addMessage(session, "assistant", text);
		try {
			Files.write(new File(session.getString("directory"), "report.html").toPath(),
					("<p>" + text + "</p>\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the report: " + e.getMessage(), e);
		}
		JSONObject part = new JSONObject(true);
		part.put("part", message.getJSONArray("parts").getJSONObject(0));
		emit(session, "message.part.updated", part);
		idle(session);
	}

	private void idle(JSONObject session) {
		session.put("status", "idle");
		JSONObject idle = new JSONObject(true);
		idle.put("sessionID", session.getString("id"));
		emit(session, "session.idle", idle);
	}

	private JSONObject addMessage(JSONObject session, String role, String text) {
		JSONObject message = new JSONObject(true);
		message.put("id", nextId("msg"));
		message.put("sessionID", session.getString("id"));
		message.put("role", role);
		JSONObject part = new JSONObject(true);
		part.put("id", nextId("prt"));
		part.put("sessionID", session.getString("id"));
		part.put("messageID", message.getString("id"));
		part.put("type", "text");
		part.put("text", text);
		message.put("parts", new JSONArray(Collections.singletonList(part)));
		messages.get(session.getString("id")).add(message);
		return message;
	}

	private void emit(JSONObject session, String type, JSONObject properties) {
		String data = event(type, properties);
		for (SseEventStream stream : streams) {
			if (stream.isClosed()) {
				streams.remove(stream);
			} else if (stream.getDirectory().equals(session.getString("directory"))) {
				stream.send(data);
			}
		}
	}

	private static String event(String type, JSONObject properties) {
		JSONObject event = new JSONObject(true);
		event.put("type", type);
		event.put("properties", properties);
		return event.toJSONString();
	}

	private String nextId(String prefix) {
		return prefix + "_" + ids.incrementAndGet();
	}
}
