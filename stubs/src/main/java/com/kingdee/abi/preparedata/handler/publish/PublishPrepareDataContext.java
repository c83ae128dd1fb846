// Stand-in for the engine's extraction context of a publish (a row of T_ABI_PUBLISH); a source's handler may put its
// own context in its place, which the context then keeps.
package com.kingdee.abi.preparedata.handler.publish;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;

public class PublishPrepareDataContext extends AbstractPrepareDataContext {
	private String publishId;

	private boolean editScene;

	private AbstractPrepareDataContext generalPrepareDataContext;

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public boolean isEditScene() {
		return editScene;
	}

	public void setEditScene(boolean editScene) {
		this.editScene = editScene;
	}

	public void setGeneralPrepareDataContext(AbstractPrepareDataContext generalPrepareDataContext) {
		this.generalPrepareDataContext = generalPrepareDataContext;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (!getDBExecutor().query("SELECT 1 FROM T_ABI_PUBLISH WHERE FID = ?", new Object[] { publishId }, rs -> rs.next())) {
			throw new PrepareDataException("publish not found: " + publishId);
		}
	}
}
