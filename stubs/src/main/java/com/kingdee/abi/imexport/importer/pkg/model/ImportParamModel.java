// Stand-in for the engine's state of one package import: the package, the new id of each imported resource by
// its id in the package, the uploaded file of each package file, and the target space.
package com.kingdee.abi.imexport.importer.pkg.model;

import java.util.HashMap;
import java.util.Map;

import com.kingdee.abi.imexport.model.PackageMeta;

public class ImportParamModel {
	private final PackageMeta packageMeta = new PackageMeta();

	private final Map<String, String> importIds = new HashMap<>();

	private final Map<String, String> tempFile = new HashMap<>();

	private final String spaceId;

	public ImportParamModel(String spaceId) {
		this.spaceId = spaceId;
	}

	public PackageMeta getPackageMeta() {
		return packageMeta;
	}

	public Map<String, String> getImportIds() {
		return importIds;
	}

	public Map<String, String> getTempFile() {
		return tempFile;
	}

	public String getSpaceId() {
		return spaceId;
	}
}
