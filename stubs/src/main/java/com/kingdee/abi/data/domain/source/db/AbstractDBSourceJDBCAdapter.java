// Stand-in for the engine's JDBC adapter of a database source: reads the database's schemas, tables and columns
// through the connection factory it is given, and runs a query.
package com.kingdee.abi.data.domain.source.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.source.DBSource;

public abstract class AbstractDBSourceJDBCAdapter {
	private IConnectionFactory connectionFactory;

	public static DBSource createDBSourceBySource(AbstractSource source) throws UnSupportDataSourceException {
		if (!(source instanceof DBSource)) {
			throw new UnSupportDataSourceException("not a database source: " + source.getType());
		}
		return (DBSource) source;
	}

	public static AbstractDBSourceJDBCAdapter newInstance(DBSource dbSource) {
		return new AbstractDBSourceJDBCAdapter() {
		};
	}

	public void setConnectionFactory(IConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public Map<String, String> getUsableSchemas(UserContext userContext, DBSource dbSource) throws SQLException {
		Map<String, String> schemas = new LinkedHashMap<>();
		try (Connection conn = connectionFactory.getConnection(); ResultSet rs = conn.getMetaData().getSchemas()) {
			while (rs.next()) {
				schemas.put(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_SCHEM"));
			}
		}
		return schemas;
	}

	/**
	 * The database's spelling of the schema, or null when the database has no such schema.
	 */
	public String findSchema(String schema) throws SQLException {
		for (String name : getUsableSchemas(null, null).keySet()) {
			if (name.equalsIgnoreCase(schema)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * Table name to its remarks (or its name), for the tables and views of the schema.
	 */
	public Map<String, String> getTables(String schema) throws SQLException {
		Map<String, String> tables = new LinkedHashMap<>();
		try (Connection conn = connectionFactory.getConnection();
				ResultSet rs = conn.getMetaData().getTables(null, schema, "%", new String[] { "TABLE", "VIEW" })) {
			while (rs.next()) {
				String remarks = rs.getString("REMARKS");
				tables.put(rs.getString("TABLE_NAME"), remarks == null || remarks.isEmpty() ? rs.getString("TABLE_NAME") : remarks);
			}
		}
		return tables;
	}

	/**
	 * Each column of the table: its name, data type and whether it is in the primary key.
	 */
	public List<Object[]> getColumns(String schema, String table) throws SQLException {
		List<Object[]> columns = new ArrayList<>();
		try (Connection conn = connectionFactory.getConnection()) {
			List<String> keys = new ArrayList<>();
			try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, schema, table)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			try (ResultSet rs = conn.getMetaData().getColumns(null, schema, table, "%")) {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME");
					columns.add(new Object[] { name, toDataType(rs.getInt("DATA_TYPE")), keys.contains(name) });
				}
			}
		}
		return columns;
	}

	public List<Object[]> query(String sql) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try (Connection conn = connectionFactory.getConnection(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static DesigningDataType toDataType(int sqlType) {
		switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return DesigningDataType.NUMBER;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DesigningDataType.DATETIME;
			default:
				return DesigningDataType.STRING;
		}
	}
}
