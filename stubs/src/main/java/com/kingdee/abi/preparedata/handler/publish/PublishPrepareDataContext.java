// Stand-in for the engine's extraction context of a publish (a row of T_ABI_PUBLISH).
package com.kingdee.abi.preparedata.handler.publish;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;

public class PublishPrepareDataContext extends AbstractPrepareDataContext {
	private String publishId;

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (!getDBExecutor().query("SELECT 1 FROM T_ABI_PUBLISH WHERE FID = ?", new Object[] { publishId }, rs -> rs.next())) {
			throw new PrepareDataException("publish not found: " + publishId);
		}
	}
}
