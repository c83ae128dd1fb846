// Stand-in for the engine's start-up: once, registers the engine's licence checker, then reads the module's
// plug-in declaration (/abi-plugin.properties) and registers each declared strategy, domain class, source type and
// space id converter and calls each hook.
package com.kingdee.abi.common.init;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceAccessUtil;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.NoLicenceChecker;
import com.kingdee.abi.data.model.designtime.ModelDecoder;

public class InitializeHelper {
	private static final String PLUGIN_DECLARATION = "/abi-plugin.properties";

	private static boolean initialized;

	public static synchronized void initializeOnStart() {
		if (initialized) {
			return;
		}
		initialized = true;
		CustomStrategyRegistrar.register(ILicenceChecker.class, new NoLicenceChecker());
		try (InputStream in = InitializeHelper.class.getResourceAsStream(PLUGIN_DECLARATION);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int eq = line.indexOf('=');
				declare(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			throw new IllegalStateException("fail to read " + PLUGIN_DECLARATION + ": " + e.getMessage(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void declare(String key, String value) throws Exception {
		if (key.startsWith("strategy.")) {
			Class strategyType = Class.forName(key.substring("strategy.".length()));
			CustomStrategyRegistrar.register(strategyType, Class.forName(value).getDeclaredConstructor().newInstance());
		} else if (key.startsWith("domain.")) {
			Class domainType = Class.forName(key.substring("domain.".length()));
			CustomStrategyRegistrar.registerDomainClass(domainType, Class.forName(value));
		} else if (key.startsWith("source.")) {
			ModelDecoder.registerSourceType(key.substring("source.".length()), Class.forName(value));
		} else if (key.startsWith("space.")) {
			SpaceAccessUtil.registerConverter(SpaceResourceEnum.valueOf(key.substring("space.".length())),
					(ISpaceIdConverter) Class.forName(value).getDeclaredConstructor().newInstance());
		} else if (key.startsWith("hook.")) {
			Class.forName(key.substring("hook.".length())).getMethod(value).invoke(null);
		} else {
			throw new IllegalArgumentException("unknown declaration " + key);
		}
	}
}
