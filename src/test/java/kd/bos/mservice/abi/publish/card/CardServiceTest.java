/*
 * Exercises the card publishing service end to end through AbiHost.call, sending JSON strings and
 * parsing the JSON replies. Each test first creates a group in a space and publishes a card into
 * it through publishCard. It then checks how a publish id maps to a "group/card" path and back,
 * who may ask for that mapping, and what deleting a space removes. The host is started before
 * every test, and the abi.user.id property, which one test sets to act as a second user, is
 * cleared after each test.
 */
package kd.bos.mservice.abi.publish.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class CardServiceTest {
	private static final String CARD_SERVICE = "kd.bos.mservice.abi.publish.card.CardService";

	@BeforeEach
	void start() {
		// Run before every test so each one calls the services on a freshly started host.
		new ABIAppStarter().start();
	}

	@AfterEach
	void clearSettings() {
		// Clearing this keeps the second user from leaking into later tests, which expect the
		// default user (loadDataSource reports userId 100001).
		System.clearProperty("abi.user.id");
	}

	private static JSONObject call(String method, String json) {
		return JSON.parseObject(AbiHost.call(CARD_SERVICE, method, json));
	}

	private static String publishCard(String groupName, String spaceId, String cardName) {
		// The data field of the saveGroup reply is the new group id, which is passed to publish;
		// the data of the publish reply is the publish id. The tag "orders" comes back later as
		// the tableId of the data source.
		String groupId = call("saveGroup", "{\"groupName\":\"" + groupName + "\",\"spaceId\":\"" + spaceId + "\"}").getString("data");
		return call("publish", "{\"groupId\":\"" + groupId + "\",\"publishName\":\"" + cardName + "\",\"tag\":\"orders\"}").getString("data");
	}

	private static JSONObject switchCard(String method, String key, String value) {
		// The switch methods take a JSON array holding one JSON string, and they reply with a JSON
		// string literal that wraps an object. The reply is therefore parsed twice: first to a
		// String, then to a JSONObject.
		return JSON.parseObject(JSON.parseObject(AbiHost.call(CARD_SERVICE, method, JSON.toJSONString(new String[] { "{\"" + key + "\":\"" + value + "\"}" })), String.class));
	}

	@Test
	void cardPublishOfTheRegisteredTypeSwitchesBetweenIdAndGroupPath() {
		String publishId = publishCard("Sales", "s1", "Q1");
		// Group Sales and card Q1 give the path "Sales/Q1", and switching that path back yields
		// the same publish id.
		assertEquals("Sales/Q1", switchCard("switchHomepageCardIdToPath", "QingCardId", publishId).getString("QingCardFullPath"));
		assertEquals(publishId, switchCard("switchHomepageCardPathToId", "QingCardFullPath", "Sales/Q1").getString("QingCardId"));
		// loadFullPath reports only the group name, not the card name.
		assertEquals("Sales", call("loadFullPath", "{\"publishId\":\"" + publishId + "\"}").getJSONObject("data").getString("REF_PUBLISH_FULL_PATH_KEY"));
		assertEquals("{\"tableId\":\"orders\",\"userId\":\"100001\"}", call("loadDataSource", "{\"publishId\":\"" + publishId + "\"}").getString("data"));
	}

	@Test
	void onlyTheCreatorSwitchesAndOnlyGroupSlashCardGivesAnId() {
		String publishId = publishCard("Stock", "s2", "Q2");
		// A path with a third segment, or one with an empty card part, gets no id; only exactly
		// "group/card" resolves.
		assertFalse(switchCard("switchHomepageCardPathToId", "QingCardFullPath", "Stock/Q2/x").containsKey("QingCardId"));
		assertFalse(switchCard("switchHomepageCardPathToId", "QingCardFullPath", "Stock/").containsKey("QingCardId"));
		// An empty id is answered with the string literal "{}", so the raw reply is compared
		// rather than a parsed object.
		assertEquals("\"{}\"", AbiHost.call(CARD_SERVICE, "switchHomepageCardIdToPath", "[\"\"]"));
		// From here on the calls run as user 100002, who did not publish the card, so neither
		// direction returns a mapping.
		System.setProperty("abi.user.id", "100002");
		assertFalse(switchCard("switchHomepageCardIdToPath", "QingCardId", publishId).containsKey("QingCardFullPath"));
		assertFalse(switchCard("switchHomepageCardPathToId", "QingCardFullPath", "Stock/Q2").containsKey("QingCardId"));
	}

	@Test
	void deletingASpaceDropsOnlyItsGroups() {
		String dropped = publishCard("Costs", "s3", "Q3");
		// This group has the same name, Costs, but lives in space s4, so deleting s3 must leave it
		// in place.
		String kept = publishCard("Costs", "s4", "Q4");
		assertEquals(true, call("deleteGroupBySpaceId", "{\"spaceId\":\"s3\"}").getBoolean("success"));
		assertFalse(switchCard("switchHomepageCardIdToPath", "QingCardId", dropped).containsKey("QingCardFullPath"));
		assertEquals("Costs/Q4", switchCard("switchHomepageCardIdToPath", "QingCardId", kept).getString("QingCardFullPath"));
	}
}
