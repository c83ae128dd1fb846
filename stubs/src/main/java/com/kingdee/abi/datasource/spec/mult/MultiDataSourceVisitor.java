// Stand-in for the engine's visitor of a theme's several entities.
package com.kingdee.abi.datasource.spec.mult;

import com.kingdee.abi.datasource.model.MultiDataSourceWrap;

public class MultiDataSourceVisitor {
	private final MultiDataSourceWrap multiDataSourceWrap;

	public MultiDataSourceVisitor(MultiDataSourceWrap multiDataSourceWrap) {
		this.multiDataSourceWrap = multiDataSourceWrap;
	}

	public MultiDataSourceWrap getMultiDataSourceWrap() {
		return multiDataSourceWrap;
	}
}
