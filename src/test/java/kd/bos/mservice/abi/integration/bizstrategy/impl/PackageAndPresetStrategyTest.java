/*
 * Checks two strategies, both looked up through CustomStrategyRegistrar and called through AbiHost
 * with JSON text. The package strategy fills an environment description of client, account,
 * product, user and server. The preset strategy finds preset folders in jars seen by the context
 * class loader. Behaviour settings are set in the static block before anything loads them. The
 * user agent and purePlatform settings are cleared after each test.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.imexport.strategy.IQHFStrategy;
import com.kingdee.abi.preset.strategy.IQingPresetStrategy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class PackageAndPresetStrategyTest {
	private static final String QHF = "kd.bos.mservice.abi.integration.bizstrategy.impl.QHFStrategyImpl";

	private static final String PRESET = "kd.bos.mservice.abi.integration.bizstrategy.impl.PresetStrategyImpl";

	private static final String PICTURES = "com/kingdee/bos/qing/configuration/preset/common/picture";

	// the behaviour service reads these once, when it is loaded: the same values as its own test's
	static {
		System.setProperty("abi.behavior.product.name", "ABI");
		System.setProperty("abi.behavior.product.version.prefix", "V");
		System.setProperty("abi.behavior.product.version", "1.0");
		System.setProperty("abi.behavior.bos.version", "5.0.0");
	}

	@TempDir
	Path dir;

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.agent");
		System.clearProperty("abi.purePlatform");
	}

	private static JSONObject environment() {
		// assignEnvironmentValue takes an empty object and null, and returns an array whose first
		// element is the filled environment.
		return JSON.parseArray(AbiHost.call(QHF, "assignEnvironmentValue", "[{},null]")).getJSONObject(0);
	}

	@Test
	void packageEnvironmentTakesBrowserSystemAndAccountFromTheRequest() {
		assertTrue(CustomStrategyRegistrar.getStrategy(IQHFStrategy.class) instanceof QHFStrategyImpl);
		System.setProperty("abi.user.agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
		JSONObject environment = environment();
		JSONObject client = environment.getJSONObject("client");
		assertEquals("Chrome 120.0.0.0 Windows", client.getString("browser") + " " + client.getString("browserVersion") + " " + client.getString("clientOS"));
		assertEquals("abi_account", environment.getJSONObject("account").getString("name"));
		assertEquals("ABI", environment.getJSONObject("product").getString("name"));
		assertEquals("demo", environment.getJSONObject("userContext").getJSONObject("systemVars").getString("USER_NAME"));
		assertEquals(System.getProperty("os.name"), environment.getJSONObject("server").getString("serverOS"));

		// An agent matching no known browser gives UnKnown, with the whole agent text after
		// More-Info.
		System.setProperty("abi.user.agent", "curl/8.5.0");
		assertEquals("UnKnown, More-Info: curl/8.5.0", environment().getJSONObject("client").getString("browserVersion"));
	}

	@Test
	void presetFoldersNeedAKnownEditionWhileCommonFoldersDoNot() {
		assertTrue(CustomStrategyRegistrar.getStrategy(IQingPresetStrategy.class) instanceof PresetStrategyImpl);
		// With no edition set, the product type is 0 and getPath throws. The host returns the
		// exception text as errorMsg.
		assertEquals("java.lang.RuntimeException: unknown product type: 0",
				JSON.parseObject(AbiHost.call(PRESET, "getPath", "")).getString("errorMsg"));
		// The picture path is fixed and needs no edition.
		assertEquals("\"" + PICTURES + "\"", AbiHost.call(PRESET, "getPicturePath", ""));
		assertEquals("false", AbiHost.call(PRESET, "ignoreExecuteInProduct", "[\"CloudGalaxyFE\"]"));
	}

	@Test
	void presetPackagesAreTheFoldersOfConfigFilesInJars() throws Exception {
		Path jar = dir.resolve("preset.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			// The jar holds the PICTURES folder itself, config.xml at two depths and a non-config
			// file. Only folders that directly contain config.xml count, so p1/ and p2/sub/ are
			// expected but not p2/.
			for (String entry : new String[] { "", "p1/config.xml", "p2/sub/config.xml", "p2/logo.png" }) {
				out.putNextEntry(new ZipEntry(PICTURES + "/" + entry));
				out.closeEntry();
			}
		}
		// The strategy reads resources through the thread's context class loader, so the jar is
		// added there. The old loader is restored in finally so later tests see the usual class
		// path.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader presetLoader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, loader)) {
			Thread.currentThread().setContextClassLoader(presetLoader);
			String pictures = "[\"" + PICTURES + "\"]";
			assertEquals(JSON.toJSONString(new String[] { PICTURES + "/p1/", PICTURES + "/p2/sub/" }),
					JSON.toJSONString(JSON.parseArray(AbiHost.call(PRESET, "getPkgDirectorys", pictures), String.class).stream().sorted().toArray()));
			// getJarUrls gives a jar: URL for each jar holding the folder, and a folder found in
			// no jar gives an empty array.
			assertEquals("[\"jar:" + jar.toUri().toURL() + "!/" + PICTURES + "\"]", AbiHost.call(PRESET, "getJarUrls", pictures));
			assertEquals("[]", AbiHost.call(PRESET, "getJarUrls", "[\"kd/bos/mservice\"]"));
			// With abi.purePlatform true, no business package folders are returned even though the
			// jar holds config files.
			System.setProperty("abi.purePlatform", "true");
			assertEquals("[]", AbiHost.call(PRESET, "getBizPkgDirectorys", pictures));
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
