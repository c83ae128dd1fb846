// Stand-in for the engine's row consumer of an extraction: writes each row and counts it in the progress.
package com.kingdee.abi.data.domain.source.dataset;

import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

public class WriteRowDataCallBack implements IRowDataHandleCallBack {
	private final IDataSourceWriter writer;

	private final ProgressProcessor progressProcessor;

	public WriteRowDataCallBack(IDataSourceWriter writer, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor) {
		this.writer = writer;
		this.progressProcessor = progressProcessor;
	}

	@Override
	public boolean handle(Object[] row) throws AbstractDataSourceException, InterruptedException {
		writer.writeData(row);
		progressProcessor.addRow();
		return true;
	}
}
