/*
 * Calls the preset domain's updateHomePageCardIds with a JSON map of old to new publish ids and
 * captures what it prints to System.out. The finally block restores the stream even if the call
 * fails. One pair prints one line, and an empty map prints nothing.
 */
package kd.bos.mservice.abi.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class CosmicHomePageCardUpdaterTest {
	private static String updateCards(String map) {
		new ABIAppStarter().start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AbiHost.call("com.kingdee.abi.preset.domain.PresetManageDomain", "updateHomePageCardIds", map);
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	void remappedPublishIdsReachTheHomePageCards() {
		assertEquals("home page card old1 -> new1", updateCards("{\"old1\":\"new1\"}"));
		assertEquals("", updateCards("{}"));
	}
}
