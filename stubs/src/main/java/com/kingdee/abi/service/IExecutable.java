// Stand-in for the engine's injection interface for the data-source creator of the request's tag.
package com.kingdee.abi.service;

import com.kingdee.abi.domain.AbstractDomain;

public interface IExecutable {
	void setDataSourceCreator(AbstractDomain.IDataSourceCreator creator);
}
