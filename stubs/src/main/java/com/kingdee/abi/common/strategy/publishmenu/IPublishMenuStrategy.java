// Stand-in for the engine's publish-menu strategy of the file-resource listing: menu path names and path filters.
package com.kingdee.abi.common.strategy.publishmenu;

import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.filesystem.manager.fileresource.model.FileResourceVO;

public interface IPublishMenuStrategy extends ICustomStrategy {
	void buildMenuPath(List<FileResourceVO> list, String userId, UserContext ctx, ITransactionManagement transaction, IDBExecutor executor) throws Exception;

	String appendMenuPath(String originSql, String path, List<Object> appendParams);
}
