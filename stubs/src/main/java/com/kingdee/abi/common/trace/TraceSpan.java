// Stand-in for the engine's trace span: a named step with its attributes.
package com.kingdee.abi.common.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class TraceSpan {
	private final String name;

	private final Map<String, String> attributes = new LinkedHashMap<>();

	TraceSpan(String name) {
		this.name = name;
	}

	public void addClassMethodAttribute(String classMethod) {
		addAttribute("classMethod", classMethod);
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String toString() {
		return name + attributes;
	}
}
