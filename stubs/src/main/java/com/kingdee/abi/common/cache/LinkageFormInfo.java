// Stand-in for the engine's linkage form information: the form a data row opens (its key JSON), the JSON that names
// the row's primary key, the form layouts that can show it, and whether the form is a business entity's.
package com.kingdee.abi.common.cache;

import java.util.List;

public class LinkageFormInfo {
	private String formKey;

	private String primaryKey;

	private List<String> formNumbers;

	private boolean entity;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public List<String> getFormNumbers() {
		return formNumbers;
	}

	public void setFormNumbers(List<String> formNumbers) {
		this.formNumbers = formNumbers;
	}

	public boolean isEntity() {
		return entity;
	}

	public void setEntity(boolean entity) {
		this.entity = entity;
	}
}
