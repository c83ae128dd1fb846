// Stand-in for the engine's import of one publish: its exported model.
package com.kingdee.abi.manage.imexport.model.runtime;

import com.kingdee.abi.imexport.model.po.AbstractPublishModel;

public abstract class AbstractPublishImportModel {
	private AbstractPublishModel publishModel;

	public AbstractPublishModel getPublishModel() {
		return publishModel;
	}

	public void setPublishModel(AbstractPublishModel publishModel) {
		this.publishModel = publishModel;
	}
}
