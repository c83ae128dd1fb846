// Stand-in for the engine's chart model ready to run: the meta, the chart model and the preferences.
package com.kingdee.abi.core.model;

import java.util.Map;

import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.meta.Meta;

public class ExecutingModelWrapper {
	private Meta meta;

	private SquareModel model;

	private Map<String, String> preferences;

	public Meta getMeta() {
		return meta;
	}

	public SquareModel getModel() {
		return model;
	}

	public SquareModel getSquareModel() {
		return model;
	}

	public Map<String, String> getPreferences() {
		return preferences;
	}
}
