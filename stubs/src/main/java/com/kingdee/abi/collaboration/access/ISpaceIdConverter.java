// Stand-in for the engine's converter of a resource id to the space that holds the resource.
package com.kingdee.abi.collaboration.access;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public interface ISpaceIdConverter {
	SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException;

	List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException;
}
