/*
 * Checks that a source of type ERPCloudMDD survives export to XML and import back, and how older
 * XML attributes fill its database fields. exportSource returns the XML as data text, and
 * importSource parses XML back into the source object. Both go through PlatformData.call after the
 * shared load.
 */
package kd.bos.mservice.abi.data.model;

import static kd.bos.mservice.abi.data.PlatformData.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.abi.data.PlatformData;

class ERPMDDSourceTest {
	@BeforeAll
	static void load() {
		PlatformData.load();
	}

	@Test
	void sourceKeepsItsFieldsAndFixedMembersInXml() {
		// Scalar fields become XML attributes. Each fixed-dimension member is written as a child
		// element holding its JSON in a CDATA section, and the import must restore property,
		// compare operator and value.
		String source = "{\"type\":\"ERPCloudMDD\",\"name\":\"mdd\",\"appId\":\"a1\",\"databaseId\":\"d1\",\"databaseNumber\":\"mdd01\",\"cubeName\":\"利润\","
				+ "\"fixedDimensionMemberMap\":{\"org\":{\"property\":\"org\",\"compareOp\":\"IN\",\"value\":\"O01,O02\"}}}";
		String xml = call("exportSource", "source", source).getString("data");
		assertEquals(true, xml.contains("databaseNumber=\"mdd01\""));
		assertEquals(true, xml.contains("<fixedDimensionMemberMap><org><![CDATA[{"));
		JSONObject imported = call("importSource", "xml", xml).getJSONObject("data");
		assertEquals("mdd01", imported.getString("databaseNumber"));
		assertEquals("利润", imported.getString("cubeName"));
		JSONObject member = imported.getJSONObject("fixedDimensionMemberMap").getJSONObject("org");
		assertEquals("org IN O01,O02", member.getString("property") + " " + member.getString("compareOp") + " " + member.getString("value"));
	}

	@Test
	void oldSystemAttributesAreTheDatabaseOnlyWhenItIsMissing() {
		// Only systemId and systemNumber are given, so they fill databaseId and databaseNumber:
		// d9/mdd09.
		JSONObject legacy = call("importSource", "xml", "<source type=\"ERPCloudMDD\" name=\"old\" systemId=\"d9\" systemNumber=\"mdd09\">"
				+ "<fixedDimensionMemberMap/></source>").getJSONObject("data");
		assertEquals("d9/mdd09", legacy.getString("databaseId") + "/" + legacy.getString("databaseNumber"));
		// A present databaseId wins over systemId. The missing databaseNumber is still taken from
		// systemNumber, giving d1/mdd09.
		JSONObject both = call("importSource", "xml", "<source type=\"ERPCloudMDD\" name=\"new\" databaseId=\"d1\" systemId=\"d9\" systemNumber=\"mdd09\">"
				+ "<fixedDimensionMemberMap/></source>").getJSONObject("data");
		assertEquals("d1/mdd09", both.getString("databaseId") + "/" + both.getString("databaseNumber"));
	}
}
