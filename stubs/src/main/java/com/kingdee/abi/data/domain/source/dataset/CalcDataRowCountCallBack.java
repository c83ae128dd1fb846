// Stand-in for the engine's row consumer that counts rows.
package com.kingdee.abi.data.domain.source.dataset;

import java.util.concurrent.atomic.AtomicInteger;

public class CalcDataRowCountCallBack implements IRowDataHandleCallBack {
	private final AtomicInteger count;

	public CalcDataRowCountCallBack(AtomicInteger count) {
		this.count = count;
	}

	@Override
	public boolean handle(Object[] row) {
		count.incrementAndGet();
		return true;
	}
}
