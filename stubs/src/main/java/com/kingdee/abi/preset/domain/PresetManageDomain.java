// Stand-in for the engine's preset manager: hands the font-library path and the remapped publish ids of
// presetting to the module's registered tool and updater.
package com.kingdee.abi.preset.domain;

import java.util.Map;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;

public class PresetManageDomain {
	public abstract static class AbstractFontLibIntegratedTool {
		public abstract String getPrefixPath();
	}

	public abstract static class CardIdCollectAndUpdater {
		protected Map<String, String> oldAndNewPublishIdMap;

		public abstract void update();
	}

	public String getFontLibPrefixPath() {
		return CustomStrategyRegistrar.getStrategy(AbstractFontLibIntegratedTool.class).getPrefixPath();
	}

	public void updateHomePageCardIds(Map<String, String> oldAndNewPublishIdMap) {
		CardIdCollectAndUpdater updater = CustomStrategyRegistrar.getStrategy(CardIdCollectAndUpdater.class);
		updater.oldAndNewPublishIdMap = oldAndNewPublishIdMap;
		updater.update();
	}
}
