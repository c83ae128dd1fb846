// Stand-in for the engine's schema of a publish as a workbench lists it: its attributes, whether the workbench shows it
// and at which version.
package com.kingdee.abi.workbench.model;

public class VersionedSchemaAttr {
	private String fId;

	private String schemaName;

	private String schemaType;

	private int seq;

	private String source;

	private boolean isDefault;

	private int generateVersion;

	private boolean select;

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaType() {
		return schemaType;
	}

	public void setSchemaType(String schemaType) {
		this.schemaType = schemaType;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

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
