// Stand-in for the engine's agent-server answer to a question: the answers (one list per question) and the directory.
package com.kingdee.abi.ai.harness.opencode.sdk.model.question;

import java.util.List;

public class QuestionReplyParams {
	private final List<List<String>> answers;

	private final String directory;

	private QuestionReplyParams(Builder builder) {
		this.answers = builder.answers;
		this.directory = builder.directory;
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<List<String>> getAnswers() {
		return answers;
	}

	public String getDirectory() {
		return directory;
	}

	public static class Builder {
		private List<List<String>> answers;

		private String directory;

		public Builder answers(List<List<String>> answers) {
			this.answers = answers;
			return this;
		}

		public Builder directory(String directory) {
			this.directory = directory;
			return this;
		}

		public QuestionReplyParams build() {
			return new QuestionReplyParams(this);
		}
	}
}
