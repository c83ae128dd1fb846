// Stand-in for the engine's space-permission lookup: the space id converter declared for each kind of resource (a map
// filled at start from the plug-in declaration) turns resource ids into their spaces.
package com.kingdee.abi.collaboration.access;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;

public class SpaceAccessUtil {
	private static final Map<SpaceResourceEnum, ISpaceIdConverter> CONVERTERS = new EnumMap<>(SpaceResourceEnum.class);

	public static void registerConverter(SpaceResourceEnum type, ISpaceIdConverter converter) {
		CONVERTERS.put(type, converter);
	}

	public static SpaceResourceEntry convertToSpaceResourceEntry(String resourceId, SpaceResourceEnum type)
			throws AbstractIntegratedException, SQLException {
		return getConverter(type).convert(resourceId);
	}

	public static List<SpaceResourceEntry> convertToSpaceResourceEntries(List<String> resourceIds, SpaceResourceEnum type)
			throws AbstractIntegratedException, SQLException {
		return getConverter(type).convert(resourceIds);
	}

	private static ISpaceIdConverter getConverter(SpaceResourceEnum type) {
		ISpaceIdConverter converter = CONVERTERS.get(type);
		if (converter == null) {
			throw new IntegratedRuntimeException("no space id converter for " + type);
		}
		return converter;
	}
}
