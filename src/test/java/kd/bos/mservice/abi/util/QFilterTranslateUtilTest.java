/*
 * Translates one platform filter (property, compare operator, value) into a filter item through
 * AbiHost. Each test checks the item's compareOp, value and compareType.
 */
package kd.bos.mservice.abi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class QFilterTranslateUtilTest {
	/**
	 * Runs the starter on every call. It sends two positional arguments, a name and the filter.
	 * value is pasted in as raw JSON, so text must arrive already quoted, as in "\"east%\"". The
	 * three fields are joined with spaces; an absent field prints as "null".
	 */
	private static String translate(String cp, String value) {
		new ABIAppStarter().start();
		String response = AbiHost.call("kd.bos.mservice.abi.util.QFilterTranslateUtil", "translate",
				"[\"name\",{\"property\":\"fname\",\"cp\":\"" + cp + "\",\"value\":" + value + "}]");
		JSONObject item = JSON.parseObject(response);
		return item == null ? null : item.getString("compareOp") + " " + item.getString("value") + " " + item.getString("compareType");
	}

	@Test
	void platformFilterBecomesAFilterItem() {
		assertEquals("GREATER_EQUAL 100 APPOINTED", translate(">=", "100"));
		assertEquals("NOT_IN [\"a\",\"b\"] RAW", translate("not in", "[\"a\",\"b\"]"));
		// A between filter with a single value is expected to give no item at all.
		assertEquals(null, translate("between", "1"));
	}

	@Test
	void likeValueTellsItsCompareByItsWildcards() {
		// The like value's wildcards choose the compare, and the value comes back without them:
		// %east% is INCLUDE, east% is START_WITH, %east is END_WITH, and no wildcard is EQUAL.
		assertEquals("INCLUDE east RAW", translate("like", "\"%east%\""));
		assertEquals("START_WITH east RAW", translate("like", "\"east%\""));
		assertEquals("END_WITH east RAW", translate("like", "\"%east\""));
		assertEquals("EQUAL east RAW", translate("like", "\"east\""));
		assertEquals("NOT_INCLUDE east RAW", translate("not like", "\"%east%\""));
	}
}
