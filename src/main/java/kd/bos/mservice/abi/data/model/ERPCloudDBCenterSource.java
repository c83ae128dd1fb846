/*
 * Database-center source that carries a list of user SQL entries; the setter stores the given list
 * reference as it is, and the list may be null.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.data.model.designtime.source.DBSource;

import java.util.List;

/**
 * 数据库中心数据源，带有用户自定义的SQL
 */
public class ERPCloudDBCenterSource extends AbstractBizMetaSource {
	private List<DBSource.UserSQL> userSqls;

	public List<DBSource.UserSQL> getUserSqls() {
		return userSqls;
	}

	public void setUserSqls(List<DBSource.UserSQL> userSqls) {
		this.userSqls = userSqls;
	}
}
