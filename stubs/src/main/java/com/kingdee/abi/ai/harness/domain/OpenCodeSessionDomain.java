// Stand-in for the engine's agent sessions: the sessions of the agent server (see OpenCodeClient), each marked with
// the user who created it and the subject chosen for it; a user lists his own and owns only those.
package com.kingdee.abi.ai.harness.domain;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.harness.opencode.OpenCodeClientFactory;
import com.kingdee.abi.ai.harness.opencode.sdk.OpenCodeClient;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

import kd.bos.context.RequestContext;

public class OpenCodeSessionDomain {
	private IDBExecutor dbExecutor;

	private ITransactionManagement transactionManagement;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setTransactionManagement(ITransactionManagement transactionManagement) {
		this.transactionManagement = transactionManagement;
	}

	public Object createSession(String title, String subjectId) {
		JSONObject session = sessions().create(title);
		session.put("userId", RequestContext.get().getUserId());
		session.put("subjectId", subjectId);
		return session;
	}

	public Object listSessions() {
		List<JSONObject> own = new ArrayList<>();
		for (JSONObject session : sessions().list()) {
			if (RequestContext.get().getUserId().equals(session.getString("userId"))) {
				own.add(session);
			}
		}
		return own;
	}

	public Object deleteSession(String sessionId) {
		require(sessionId);
		return sessions().delete(sessionId);
	}

	public Object getMessages(String sessionId) {
		require(sessionId);
		return sessions().messages(sessionId);
	}

	public Object abortSession(String sessionId) {
		return sessions().abort(sessionId);
	}

	public Object getSession(String sessionId) {
		return require(sessionId);
	}

	public Object getSessionStatus(String sessionId) {
		JSONObject status = new JSONObject();
		status.put("type", require(sessionId).getString("status"));
		return status;
	}

	public Object updateSessionTitle(String sessionId, String title) {
		JSONObject session = require(sessionId);
		session.put("title", title);
		return session;
	}

	public Object updateSubjectId(String sessionId, String subjectId) {
		JSONObject session = require(sessionId);
		session.put("subjectId", subjectId);
		return session;
	}

	public Object revertSession(String sessionId, String messageId, String partId) {
		return sessions().revert(sessionId, messageId, partId);
	}

	public boolean existsUserSession(String sessionId) {
		JSONObject session = sessionId == null ? null : sessions().get(sessionId);
		return session != null && RequestContext.get().getUserId().equals(session.getString("userId"));
	}

	public Object getQuestion(String sessionId) {
		require(sessionId);
		return OpenCodeClientFactory.getClient().question().pending(sessionId);
	}

	private static OpenCodeClient.Sessions sessions() {
		return OpenCodeClientFactory.getClient().session();
	}

	private static JSONObject require(String sessionId) {
		JSONObject session = sessions().get(sessionId);
		if (session == null) {
			throw new IllegalArgumentException("session not found: " + sessionId);
		}
		return session;
	}
}
