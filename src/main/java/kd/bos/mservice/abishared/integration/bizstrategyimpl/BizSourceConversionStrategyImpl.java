/*
 * Builds a database source from a super query source by copying its name, schema and owner and
 * setting the requesting user as database user. Connections are supplied from the platform
 * database.
 */
package kd.bos.mservice.abishared.integration.bizstrategyimpl;

import com.kingdee.abi.data.domain.source.db.IConnectionFactory;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.designtime.source.SuperQuerySource;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

/**
 * 业务数据源转为数据库数据源：超级查询为平台数据库中的一个模式，连接取自平台数据库
 */
public class BizSourceConversionStrategyImpl {

	/**
	 * 数据库用户为当前用户，所有者为超级查询数据源的所有者
	 */
	public static DBSource createDBSource(SuperQuerySource superQuerySource) {
		DBSource dbSource = new DBSource();
		dbSource.setType("DB");
		dbSource.setName(superQuerySource.getName());
		dbSource.setSchema(superQuerySource.getSchema());
		dbSource.setOwnerId(superQuerySource.getOwnerId());
		dbSource.setUserName(RequestContext.get().getUserId());
		return dbSource;
	}

	public static IConnectionFactory createConnFactory(DBSource dbSource) {
		// The given source is ignored: every connection comes from DB.getConnection.
		return DB::getConnection;
	}
}
