// Stand-in for the engine's interface of a directory the workbench shows published content from.
package com.kingdee.abi.workbench.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.GroupEntityFilter;
import com.kingdee.abi.workbench.model.GroupFolderNode;

public interface IGroupDomain {
	GroupFolderNode<AbstractMenuNode> loadGroupFolder(GroupEntityFilter filter) throws AbstractException, SQLException;
}
