// Stand-in for the engine's agent-server prompt: message parts, system prompt and working directory.
package com.kingdee.abi.ai.harness.opencode.sdk.model.session;

import java.util.List;
import java.util.Map;

public class SessionPromptParams {
	private final List<Map<String, Object>> parts;

	private final String system;

	private final String directory;

	private SessionPromptParams(Builder builder) {
		this.parts = builder.parts;
		this.system = builder.system;
		this.directory = builder.directory;
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<Map<String, Object>> getParts() {
		return parts;
	}

	public String getSystem() {
		return system;
	}

	public String getDirectory() {
		return directory;
	}

	public static class Builder {
		private List<Map<String, Object>> parts;

		private String system;

		private String directory;

		public Builder parts(List<Map<String, Object>> parts) {
			this.parts = parts;
			return this;
		}

		public Builder system(String system) {
			this.system = system;
			return this;
		}

		public Builder directory(String directory) {
			this.directory = directory;
			return this;
		}

		public SessionPromptParams build() {
			return new SessionPromptParams(this);
		}
	}
}
