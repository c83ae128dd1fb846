// Stand-in for the engine's schema of a publish as a workbench lists it: its attributes, whether the workbench shows it
// and at which version.
package com.kingdee.abi.workbench.model;

import com.kingdee.abi.schema.model.SchemaAttrVO;

public class VersionedSchemaAttr extends SchemaAttrVO {
	private int generateVersion;

	private boolean select;

	public int getGenerateVersion() {
		return generateVersion;
	}

	public void setGenerateVersion(int generateVersion) {
		this.generateVersion = generateVersion;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
