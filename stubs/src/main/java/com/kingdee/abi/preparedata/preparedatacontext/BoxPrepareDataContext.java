// Stand-in for the engine's extraction context of a box (the model of a workbench widget or metric card): the box, the
// tag of the extraction it shares and whose data it reads; a box of no entity has nothing to extract.
package com.kingdee.abi.preparedata.preparedatacontext;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.preparedata.exception.PrepareDataException;

public class BoxPrepareDataContext extends AbstractPrepareDataContext {
	private Box box;

	private String ownerId;

	public void setBox(Box box) {
		this.box = box;
	}

	public void setShareTag(String shareTag) {
		getProgressModel().setShareTag(shareTag);
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public void checkSource() throws AbstractException {
		if (box == null || box.getEntities().isEmpty()) {
			throw new PrepareDataException("no entity in the box of " + ownerId);
		}
	}
}
