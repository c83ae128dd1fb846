// Stand-in for the engine's source of JDBC connections for a database source.
package com.kingdee.abi.data.domain.source.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionFactory {
	Connection getConnection() throws SQLException;
}
