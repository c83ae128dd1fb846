// Stand-in for the engine's row consumer of a preview: keeps rows until it has the requested number.
package com.kingdee.abi.data.domain.source.dataset;

import java.util.List;

import com.kingdee.abi.data.model.runtime.RuntimeEntity;

public class DataPreviewCallBack implements IRowDataHandleCallBack {
	private final int rows;

	private final List<Object[]> result;

	public DataPreviewCallBack(RuntimeEntity runtimeEntity, int rows, List<Object[]> result) {
		this.rows = rows;
		this.result = result;
	}

	@Override
	public boolean handle(Object[] row) {
		if (result.size() < rows) {
			result.add(row);
		}
		return result.size() < rows;
	}
}
