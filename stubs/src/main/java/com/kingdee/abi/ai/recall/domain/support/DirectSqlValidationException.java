// Stand-in for the engine's refusal of an AI query that is not a single read-only query.
package com.kingdee.abi.ai.recall.domain.support;

public class DirectSqlValidationException extends RuntimeException {
	public DirectSqlValidationException(String message) {
		super(message);
	}
}
