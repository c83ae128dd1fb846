/*
 * Checks that the design and publish dashboard services resolve the same tableId to identical
 * responses, both carrying userId 100001.
 */
package kd.bos.mservice.abi.newdashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class DashboardServiceTest {
	@Test
	void tableIdResolvesWithTheServicesContext() {
		new ABIAppStarter().start();
		String expected = "{\"data\":{\"tableId\":\"sales\",\"userId\":\"100001\"},\"success\":true}";
		assertEquals(expected, AbiHost.call("kd.bos.mservice.abi.newdashboard.DashboardDesignService", "loadDataSource", "{\"tableId\":\"sales\"}"));
		assertEquals(expected, AbiHost.call("kd.bos.mservice.abi.newdashboard.PublishDashboardService", "loadDataSource", "{\"tableId\":\"sales\"}"));
	}
}
