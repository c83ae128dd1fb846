// Stand-in for the engine's domain of a database source, over JDBC through the source's JDBC adapter: the tables of
// the source's schema, the entity of a table (schema.table), its row count, a preview and an extraction of its rows.
// A schema the database does not have reads as no permission on it; a table it does not have, as a missing table.
package com.kingdee.abi.data.domain.source.db.impl;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.dataset.IRowDataHandleCallBack;
import com.kingdee.abi.data.domain.source.dataset.WriteRowDataCallBack;
import com.kingdee.abi.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.kingdee.abi.data.domain.source.db.IConnectionFactory;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.exception.db.SuperQueryMissTableException;
import com.kingdee.abi.data.exception.db.SuperQueryNoSchemaPermException;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

public class DBSourceDelegateDomain {
	private final DBSource dbSource;

	private final AbstractDBSourceJDBCAdapter adapter;

	public DBSourceDelegateDomain(DBSource dbSource, IConnectionFactory connectionFactory) {
		this.dbSource = dbSource;
		this.adapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
		this.adapter.setConnectionFactory(connectionFactory);
	}

	public AbstractNode getUsableEntities(UserContext userContext) throws AbstractSourceException {
		String schema = schema();
		FolderNode root = new FolderNode();
		root.setName(schema);
		root.setDisplayName(schema);
		try {
			for (Map.Entry<String, String> table : adapter.getTables(schema).entrySet()) {
				LeafNode leaf = new LeafNode();
				leaf.setName(schema + "." + table.getKey());
				leaf.setDisplayName(table.getValue());
				leaf.setCommentInfo(table.getKey());
				leaf.setType("table");
				root.addChild(leaf);
			}
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
		return root;
	}

	public Map<String, String> getUsableSchemas(UserContext userContext) throws AbstractSourceException {
		try {
			return adapter.getUsableSchemas(userContext, dbSource);
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
	}

	public DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, String associateName) throws AbstractSourceException {
		String schema = schema();
		String table = table(schema, associateName);
		Entity entity = new Entity();
		entity.setName(table);
		entity.setAssociateName(associateName);
		entity.setSource(dbSource.getName());
		try {
			entity.setAlias(adapter.getTables(schema).get(table));
			for (Object[] column : adapter.getColumns(schema, table)) {
				Property property = new Property();
				property.setName((String) column[0]);
				property.setAlias((String) column[0]);
				property.setAssociateName((String) column[0]);
				property.setDataType((DesigningDataType) column[1]);
				property.setPkProperty((Boolean) column[2]);
				entity.getProperties().add(property);
			}
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
		DesigntimeDataObject designtimeDataObject = new DesigntimeDataObject();
		designtimeDataObject.setName(associateName);
		designtimeDataObject.getEntities().add(entity);
		return designtimeDataObject;
	}

	public long getDataCount(UserContext userContext, RuntimeEntity runtimeEntity) throws AbstractSourceException {
		return ((Number) query("SELECT COUNT(*) FROM " + from(runtimeEntity)).get(0)[0]).longValue();
	}

	public PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows) throws AbstractSourceException {
		String sql = select(runtimeEntity) + " LIMIT " + rows;
		PreviewDataModel previewDataModel = new PreviewDataModel(query(sql));
		previewDataModel.setSqlContent(sql);
		return previewDataModel;
	}

	public String extractData(UserContext userContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity,
			ProgressProcessor progressProcessor) throws AbstractSourceException, AbstractDataSourceException, InterruptedException {
		IRowDataHandleCallBack callBack = new WriteRowDataCallBack(dataSourceWriter, runtimeEntity, progressProcessor);
		for (Object[] row : query(select(runtimeEntity))) {
			callBack.handle(row);
		}
		return null;
	}

	private String schema() throws AbstractSourceException {
		try {
			String schema = adapter.findSchema(dbSource.getSchema());
			if (schema == null) {
				throw new SuperQueryNoSchemaPermException("no schema " + dbSource.getSchema());
			}
			return schema;
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
	}

	private String table(String schema, String associateName) throws AbstractSourceException {
		String table = associateName.substring(associateName.lastIndexOf('.') + 1);
		try {
			for (String name : adapter.getTables(schema).keySet()) {
				if (name.equalsIgnoreCase(table)) {
					return name;
				}
			}
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
		throw new SuperQueryMissTableException("no table " + table + " in schema " + schema);
	}

	private String from(RuntimeEntity runtimeEntity) throws AbstractSourceException {
		String schema = schema();
		return quote(schema) + "." + quote(table(schema, runtimeEntity.getAssociateName()));
	}

	private String select(RuntimeEntity runtimeEntity) throws AbstractSourceException {
		StringBuilder sql = new StringBuilder("SELECT ");
		List<RuntimeProperty> properties = runtimeEntity.getSelectedPriProperties();
		for (int i = 0; i < properties.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(quote(properties.get(i).getAssociateName()));
		}
		return sql.append(" FROM ").append(from(runtimeEntity)).toString();
	}

	private List<Object[]> query(String sql) throws AbstractSourceException {
		try {
			return adapter.query(sql);
		} catch (SQLException e) {
			throw new DBExcuseException(e);
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
