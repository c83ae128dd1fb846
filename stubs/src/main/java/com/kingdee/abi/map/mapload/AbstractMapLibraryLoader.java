// Stand-in for the engine's map-library loader: a map's URL lies under the subclass's service prefix URL.
package com.kingdee.abi.map.mapload;

import com.kingdee.abi.common.dao.IDBExecutor;

public abstract class AbstractMapLibraryLoader {
	protected abstract IDBExecutor getDBExecutor();

	protected abstract String getServicePrefixUrl();

	public String getMapLibraryUrl(String mapName) {
		return getServicePrefixUrl() + "/abi/map/" + mapName + ".json";
	}
}
