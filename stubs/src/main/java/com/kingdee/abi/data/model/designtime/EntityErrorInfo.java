// Stand-in for the engine's error found on an entity: its state, code, description and the entity's name.
package com.kingdee.abi.data.model.designtime;

public class EntityErrorInfo {
	private EntityErrorState errorState;

	private int errorCode;

	private String errorDesc;

	private String entityName;

	public EntityErrorInfo() {
	}

	public EntityErrorInfo(EntityErrorState errorState) {
		this.errorState = errorState;
	}

	public EntityErrorState getErrorState() {
		return errorState;
	}

	public void setErrorState(EntityErrorState errorState) {
		this.errorState = errorState;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
