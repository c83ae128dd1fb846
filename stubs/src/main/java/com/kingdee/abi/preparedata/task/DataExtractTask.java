// Stand-in for the engine's data extraction: there is no data source to read here, so a run checks that its source
// still exists and reports its progress; the data then stands under the context's tag. A run that reports its progress
// to the client counts as one that goes on in the background.
package com.kingdee.abi.preparedata.task;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;

public class DataExtractTask {
	private final AbstractPrepareDataContext context;

	public DataExtractTask(AbstractPrepareDataContext context) {
		this.context = context;
	}

	public ProgressModel call() throws AbstractException {
		try {
			context.checkSource();
		} catch (SQLException e) {
			throw new PrepareDataException(e);
		}
		if (context.isDealProgresss()) {
			ServerChannelMessagePublisher.publishToCurrentClient("ExtractData" + context.getTimeStamp(), "extracted " + context.getFromType());
		}
		return new ProgressModel(context.getTag(), context.isDealProgresss());
	}
}
