// Stand-in for the engine's import of a package into a theme: the theme, the collected publishes and files, the
// imported app-menu paths with their new publish ids, and the publishes whose names clash.
package com.kingdee.abi.manage.imexport.model.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.manage.imexport.model.vo.ExportPublishConflictVO;

public abstract class AbstractThemeImportModel {
	private final String themeID;

	private final String themeType;

	private final String nameSpace;

	private final List<AbstractPublishImportModel> publishImportModels = new ArrayList<>();

	private final Map<String, byte[]> files = new LinkedHashMap<>();

	private final Map<String, String> importAppmenuPathAndId = new LinkedHashMap<>();

	private final List<ExportPublishConflictVO> confilctPublishList = new ArrayList<>();

	protected AbstractThemeImportModel(String themeID, String themeType, String nameSpace) {
		this.themeID = themeID;
		this.themeType = themeType;
		this.nameSpace = nameSpace;
	}

	public String getThemeID() {
		return themeID;
	}

	public String getThemeType() {
		return themeType;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public List<AbstractPublishImportModel> getPublishImportModels() {
		return publishImportModels;
	}

	public Map<String, byte[]> getFiles() {
		return files;
	}

	public Map<String, String> getImportAppmenuPathAndId() {
		return importAppmenuPathAndId;
	}

	public List<ExportPublishConflictVO> getConfilctPublishList() {
		return confilctPublishList;
	}
}
