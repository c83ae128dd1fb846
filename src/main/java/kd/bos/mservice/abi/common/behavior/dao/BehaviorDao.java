/*
 * Looks up the stored version string for the cosmic_bos product in the meta database's
 * T_BAS_INDUSTRY_VERSION table through a parameterized query. It returns FVERSION from the first
 * row, or null when no row matches.
 */
package kd.bos.mservice.abi.common.behavior.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class BehaviorDao {

    private static final String PRODUCT_NUMBER = "cosmic_bos";

    public static String getQingVersion() {
        String sql = "SELECT FVERSION FROM T_BAS_INDUSTRY_VERSION WHERE FPRODUCTNUMBER = ?";
        return DB.query(DBRoute.meta, sql, new Object[]{PRODUCT_NUMBER},
                new ResultSetHandler<String>() {
                    @Override
                    public String handle(ResultSet rs) throws SQLException {
                        // Only the first matching row is read; any further rows are ignored.
                        if (rs.next()) {
                            return rs.getString("FVERSION");
                        }
                        return null;
                    }
                });
    }
}
