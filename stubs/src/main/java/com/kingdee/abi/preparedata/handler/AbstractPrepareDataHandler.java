// Stand-in for the engine's data-preparation handler: built on the context of one preparation, it creates the data
// source of that context.
package com.kingdee.abi.preparedata.handler;

import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;

public abstract class AbstractPrepareDataHandler {
	protected IPrepareDataContext prepareContext;

	protected AbstractPrepareDataHandler(IPrepareDataContext prepareContext) {
		this.prepareContext = prepareContext;
	}

	public IPrepareDataContext getPrepareContext() {
		return prepareContext;
	}

	public abstract void createDataSource();
}
