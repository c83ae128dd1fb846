/*
 * Checks how the map library loader builds URLs from abi.domainContextUrl, which the test changes
 * between calls and clears afterwards.
 */
package kd.bos.mservice.abi.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class MapLibraryLoaderImplTest {
	private static final String LOADER = "kd.bos.mservice.abi.map.MapLibraryLoaderImpl";

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.domainContextUrl");
	}

	@Test
	void mapUrlDropsOneTrailingSlashOfThePrefix() {
		new ABIAppStarter().start();
		System.setProperty("abi.domainContextUrl", "http://maps.local/ctx/");
		// The map URL appends abi/map/<name>.json to the prefix. A prefix ending in // loses only
		// one slash, and a prefix with no trailing slash comes back unchanged.
		assertEquals("\"http://maps.local/ctx/abi/map/china.json\"", AbiHost.call(LOADER, "getMapLibraryUrl", "[\"china\"]"));
		System.setProperty("abi.domainContextUrl", "http://maps.local/ctx//");
		assertEquals("\"http://maps.local/ctx/\"", AbiHost.call(LOADER, "getServicePrefixUrl", ""));
		System.setProperty("abi.domainContextUrl", "http://maps.local/ctx");
		assertEquals("\"http://maps.local/ctx\"", AbiHost.call(LOADER, "getServicePrefixUrl", ""));
	}
}
