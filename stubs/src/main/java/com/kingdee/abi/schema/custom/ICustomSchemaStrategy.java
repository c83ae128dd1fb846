// Stand-in for the engine's strategy that makes the analysis book of a custom schema (e.g. a form's report template)
// from the request's parameters.
package com.kingdee.abi.schema.custom;

import java.util.Map;

import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.schema.exception.CustomSchemaException;

public interface ICustomSchemaStrategy {
	ModelBook loadCustomModelBook(Map<String, String> extParams) throws CustomSchemaException;

	String getId();
}
