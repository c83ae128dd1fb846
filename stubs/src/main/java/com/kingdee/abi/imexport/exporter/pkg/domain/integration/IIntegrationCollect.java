// Stand-in for the engine's interface of an integration collector of package export.
package com.kingdee.abi.imexport.exporter.pkg.domain.integration;

import com.kingdee.abi.imexport.model.PackageMeta;

public interface IIntegrationCollect {
	void collect(PackageMeta meta);
}
