// Stand-in for the engine's writers that tell listeners before they close.
package com.kingdee.abi.datasource.spec;

public interface IQsDataSourceClosable {
	interface IBeforeCloseListener {
		void beforeClose();
	}

	void addBeforeCloseListener(IBeforeCloseListener listener);
}
