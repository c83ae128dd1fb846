// Stand-in for the platform's app metadata: an app's number by its id, from T_META_BIZAPP (null when unknown).
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {
	public static String getAppNumberById(String appId) {
		return DB.query(DBRoute.meta, "SELECT FNUMBER FROM T_META_BIZAPP WHERE FID = ?", new Object[] { appId },
				rs -> rs.next() ? rs.getString(1) : null);
	}
}
