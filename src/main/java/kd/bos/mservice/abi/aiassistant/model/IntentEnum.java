/*
 * Lists the intents the classifier can report and maps their lower-case text values to constants.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public enum IntentEnum {

	// 过滤单据
	FILTER_BILL("filter_bill"),
	// 生成图表
	GENERATE_CHART("generate_chart"),
	// 重新过滤单据
	RE_FILTER_BILL("re_filter_bill"),
	// 保存图表
	SAVE_CHART("save_chart"),
	// 未知意图
	UNKNOWN("unknown");

	private final String value;

	IntentEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the text value, so string concatenation yields "save_chart", for example, and not
	 * the constant name.
	 */
	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Matching ignores case, so "Filter_Bill" gives FILTER_BILL. Null or unmatched text returns
	 * null, not UNKNOWN.
	 */
	public static IntentEnum fromValue(String value) {
		for (IntentEnum intent : IntentEnum.values()) {
			if (intent.getValue().equalsIgnoreCase(value)) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Each unmatched string adds a null element, so positions stay aligned with the input. A parse
	 * failure is logged, and the list built so far is returned.
	 */
	public static List<IntentEnum> fromJsonArray(String json) {
		List<IntentEnum> enums = new ArrayList<>();
		try {
			List<String> intents = JsonUtil.decodeFromStringToList(json, String.class);
			if (intents == null) {
				return enums;
			}
			for (String intent : intents) {
				IntentEnum intentEnum = fromValue(intent);
				enums.add(intentEnum);
			}
		} catch (Exception e) {
			LogUtil.error("parse intents error", e);
		}
		return enums;
	}
}
