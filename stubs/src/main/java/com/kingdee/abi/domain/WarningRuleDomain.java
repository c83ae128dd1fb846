// Stand-in for the engine's warning rules: a rule of the model compares its value with its threshold by its operator
// (>, >=, <, <=, =); an unknown operator is an error; a rule the model lacks has no outcome.
package com.kingdee.abi.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.core.brief.WarningRule;
import com.kingdee.abi.core.model.analysis.IQingModel;

public class WarningRuleDomain {
	private static final int UNKNOWN_OPERATOR = 1405;

	public WarningRuleDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
	}

	public Map<String, WarningRule> execute(IQingModel model, List<String> warningRuleNames) {
		Map<String, WarningRule> result = new HashMap<>();
		for (String name : warningRuleNames) {
			JSONObject rule = model.getWarningRule(name);
			if (rule == null) {
				continue;
			}
			int compared = Double.compare(rule.getDoubleValue("value"), rule.getDoubleValue("threshold"));
			String operator = String.valueOf(rule.getString("operator"));
			switch (operator) {
				case ">":
					result.put(name, new WarningRule(compared > 0, null, 0));
					break;
				case ">=":
					result.put(name, new WarningRule(compared >= 0, null, 0));
					break;
				case "<":
					result.put(name, new WarningRule(compared < 0, null, 0));
					break;
				case "<=":
					result.put(name, new WarningRule(compared <= 0, null, 0));
					break;
				case "=":
					result.put(name, new WarningRule(compared == 0, null, 0));
					break;
				default:
					result.put(name, new WarningRule(false, "unknown operator: " + operator, UNKNOWN_OPERATOR));
			}
		}
		return result;
	}
}
