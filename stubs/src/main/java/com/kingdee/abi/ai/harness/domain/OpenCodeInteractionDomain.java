// Stand-in for the engine's answers to the agent server's questions and permission requests (see OpenCodeClient).
package com.kingdee.abi.ai.harness.domain;

import java.util.List;

import com.kingdee.abi.ai.harness.opencode.OpenCodeClientFactory;
import com.kingdee.abi.ai.harness.opencode.OpenCodeDirectoryResolver;
import com.kingdee.abi.ai.harness.opencode.sdk.model.question.QuestionReplyParams;

public class OpenCodeInteractionDomain {
	public Object replyQuestion(String sessionId, String requestId, List<List<String>> answers) {
		OpenCodeClientFactory.getClient().question().reply(requestId, QuestionReplyParams.builder().answers(answers)
				.directory(OpenCodeDirectoryResolver.resolve(sessionId)).build());
		return true;
	}

	public Object rejectQuestion(String sessionId, String requestId) {
		OpenCodeClientFactory.getClient().question().reject(requestId, OpenCodeDirectoryResolver.resolve(sessionId));
		return true;
	}

	public Object replyPermission(String sessionId, String permissionId, String reply) {
		OpenCodeClientFactory.getClient().permission().reply(sessionId, permissionId, reply);
		return true;
	}
}
