/*
 * Checks that the file-extension plug-in found on the test class path is the one the plug-in
 * manager applies on upload. DatedNamePlugin prefixes the file name, and the call returns that
 * prefixed name as quoted JSON text.
 */
package kd.bos.mservice.abi.data.extend.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kingdee.abi.data.domain.source.plugin.IFileExtensionPlugin;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class FileExtensionPluginGetterImplTest {
	/**
	 * The platform's plug-in of the test class path (META-INF/services).
	 */
	public static class DatedNamePlugin implements IFileExtensionPlugin {
		@Override
		public String beforeUploadFile(String fileName) {
			return "2024-" + fileName;
		}
	}

	@Test
	void uploadUsesThePlatformsPlugin() {
		new ABIAppStarter().start();
		assertEquals("\"2024-sales.xlsx\"", AbiHost.call("com.kingdee.abi.subject.plugin.FileExtensionPluginManager", "beforeUploadFile", "[\"sales.xlsx\"]"));
	}
}
