// Stand-in for the engine's result-set callback.
package com.kingdee.abi.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandler<T> {
	T handle(ResultSet rs) throws SQLException;
}
