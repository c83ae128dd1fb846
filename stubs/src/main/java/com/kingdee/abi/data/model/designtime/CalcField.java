// Stand-in for the engine's calculated field of a table: name, type, formula and business description.
package com.kingdee.abi.data.model.designtime;

import java.util.Date;

public class CalcField {
	private String tableId;

	private String subTableName;

	private String name;

	private DesigningDataType type;

	private String formula;

	private String bizDesc;

	private Date createTime;

	private Date modifiedTime;

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getSubTableName() {
		return subTableName;
	}

	public void setSubTableName(String subTableName) {
		this.subTableName = subTableName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DesigningDataType getType() {
		return type;
	}

	public void setType(DesigningDataType type) {
		this.type = type;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getBizDesc() {
		return bizDesc;
	}

	public void setBizDesc(String bizDesc) {
		this.bizDesc = bizDesc;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
