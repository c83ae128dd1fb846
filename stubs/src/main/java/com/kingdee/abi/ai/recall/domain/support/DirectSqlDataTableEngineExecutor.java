// Stand-in for the engine's in-process query engine over a subject's extracted data: each query gets a private
// in-memory H2 database holding the subject's source tables (see DefaultSourceTableModelReader) in a schema named after
// the subject, which is also the default one; names are matched without regard to case. Only a single SELECT (or
// WITH) query is run; dates come back as text, numbers in plain notation.
package com.kingdee.abi.ai.recall.domain.support;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.kingdee.abi.ai.recall.data.semantic.DefaultSubjectQuerySemanticModelBuilder;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQueryField;
import com.kingdee.abi.ai.recall.data.semantic.SubjectQueryTable;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public class DirectSqlDataTableEngineExecutor {
	public static DirectSqlQueryResultDTO query(IDBExecutor dbExecutor, String subjectId, String sql)
			throws AbstractDataSourceException, SQLException, AbstractIntegratedException {
		String query = sql == null ? "" : sql.trim().replaceAll(";\\s*$", "");
		if (!query.matches("(?is)(select|with)\\b.*") || query.contains(";")) {
			throw new DirectSqlValidationException("只允许执行单条 SELECT 查询: " + sql);
		}
		List<SubjectQueryTable> tables = DefaultSubjectQuerySemanticModelBuilder.build(dbExecutor, subjectId).getTables();
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
				Statement statement = conn.createStatement()) {
			statement.execute("CREATE SCHEMA " + quote(subjectId));
			statement.execute("SET SCHEMA " + quote(subjectId));
			for (SubjectQueryTable table : tables) {
				List<SubjectQueryField> fields = table.getFields();
				statement.execute("CREATE TABLE " + quote(table.getName()) + " ("
						+ fields.stream().map(field -> quote(field.getName()) + " " + columnType(field)).collect(Collectors.joining(", ")) + ")");
				try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + quote(table.getName()) + " VALUES ("
						+ fields.stream().map(field -> "?").collect(Collectors.joining(", ")) + ")")) {
					for (Map<String, Object> row : table.getRows()) {
						for (int i = 0; i < fields.size(); i++) {
							insert.setObject(i + 1, row.get(fields.get(i).getName()));
						}
						insert.executeUpdate();
					}
				}
			}
			try (ResultSet rs = statement.executeQuery(query)) {
				List<String> columns = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					columns.add(rs.getMetaData().getColumnLabel(i));
				}
				List<Map<String, Object>> data = new ArrayList<>();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= columns.size(); i++) {
						Object value = rs.getObject(i);
						row.put(columns.get(i - 1), value instanceof Date ? rs.getString(i)
								: value instanceof BigDecimal ? new BigDecimal(((BigDecimal) value).stripTrailingZeros().toPlainString()) : value);
					}
					data.add(row);
				}
				return new DirectSqlQueryResultDTO(columns, data);
			}
		}
	}

	private static String columnType(SubjectQueryField field) {
		return "NUMBER".equals(field.getDataType()) ? "DECFLOAT" : "DATETIME".equals(field.getDataType()) ? "TIMESTAMP" : "VARCHAR";
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
