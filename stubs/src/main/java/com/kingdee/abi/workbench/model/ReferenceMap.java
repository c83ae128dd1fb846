// Stand-in for the engine's reference of a workbench widget: its uid in the model, the type and the publish it refers
// to, the key its handler stores it under and the schema it shows.
package com.kingdee.abi.workbench.model;

public class ReferenceMap {
	private String uid;

	private String refType;

	private String refToId;

	private String refKey;

	private String schemaId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRefType() {
		return refType;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public String getRefToId() {
		return refToId;
	}

	public void setRefToId(String refToId) {
		this.refToId = refToId;
	}

	public String getRefKey() {
		return refKey;
	}

	public void setRefKey(String refKey) {
		this.refKey = refKey;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}
}
