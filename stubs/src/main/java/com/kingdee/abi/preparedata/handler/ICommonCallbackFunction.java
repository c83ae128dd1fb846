// Stand-in for the engine's call-back of a data preparation: told whether the meta changed and, once, how it ended.
package com.kingdee.abi.preparedata.handler;

import com.kingdee.abi.common.exception.AbstractException;

public interface ICommonCallbackFunction {
	void setMetaChanged(boolean metaChanged);

	void finishAll(AbstractException exception);

	AbstractException getException();
}
