// Stand-in for the engine's package content: its publishes, integration nodes by type and the resources they need.
package com.kingdee.abi.imexport.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.imexport.model.integration.IntegratedType;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;

public class PackageMeta {
	private final List<AbstractPublishObject> publishObjs = new ArrayList<>();

	private final Map<IntegratedType, Integration.AbstractIntegratedSubNode> integrations = new LinkedHashMap<>();

	private final Resources resources = new Resources();

	public List<AbstractPublishObject> getPublishObjs() {
		return publishObjs;
	}

	public void addIntegration(IntegratedType type, Integration.AbstractIntegratedSubNode subNode) {
		integrations.put(type, subNode);
	}

	public Integration.AbstractIntegratedSubNode getIntegration(IntegratedType type) {
		return integrations.get(type);
	}

	public Map<IntegratedType, Integration.AbstractIntegratedSubNode> getIntegrations() {
		return integrations;
	}

	public Resources getResources() {
		return resources;
	}

	public static class Resources {
		private final Set<String> mapIds = new LinkedHashSet<>();

		public Set<String> getMapIds() {
			return mapIds;
		}
	}
}
