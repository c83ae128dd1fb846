// Stand-in for the engine's state of one package import: the package, the new id of each imported resource by
// its id in the package, the uploaded file of each package file, and the target space; and what the publish importers
// found (conflicts, duplicates, publishes to overwrite, the new light-app analyses).
package com.kingdee.abi.imexport.importer.pkg.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.manage.imexport.model.vo.ExportPublishConflictVO;

public class ImportParamModel {
	private final PackageMeta packageMeta = new PackageMeta();

	private final Map<String, String> importIds = new HashMap<>();

	private final Map<String, String> tempFile = new HashMap<>();

	private String spaceId;

	private final List<ExportPublishConflictVO> confilctPublishList = new ArrayList<>();

	private final Map<String, Boolean> duplicateMap = new HashMap<>();

	private final Map<String, String> needOverwritePublishId = new HashMap<>();

	private Map<String, String> analysisIdMap;

	private ImportParamModel() {
	}

	public ImportParamModel(String spaceId) {
		this.spaceId = spaceId;
	}

	public PackageMeta getPackageMeta() {
		return packageMeta;
	}

	public Map<String, String> getImportIds() {
		return importIds;
	}

	/**
	 * The new publish ids, by their ids in the package: the imported ids.
	 */
	public Map<String, String> getNewPublishIdMap() {
		return importIds;
	}

	public Map<String, String> getTempFile() {
		return tempFile;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public List<ExportPublishConflictVO> getConfilctPublishList() {
		return confilctPublishList;
	}

	public Map<String, Boolean> getDuplicateMap() {
		return duplicateMap;
	}

	public Map<String, String> getNeedOverwritePublishId() {
		return needOverwritePublishId;
	}

	public void setAnalysisIdMap(Map<String, String> analysisIdMap) {
		this.analysisIdMap = analysisIdMap;
	}
}
