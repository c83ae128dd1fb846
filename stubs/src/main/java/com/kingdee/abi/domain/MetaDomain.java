// Stand-in for the engine's meta domain: the meta of the data source that the creator makes; for a theme, its tables
// with their selected fields; for a form's data source cached under the creator's data tag, one table named after the
// form's bill with the fields of its extracted data; other data sources have none the stand-ins know.
package com.kingdee.abi.domain;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.core.exception.MetaParseException;
import com.kingdee.abi.core.model.meta.DataType;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.core.model.meta.MetaField;
import com.kingdee.abi.core.model.meta.MetaTable;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.MetaInfo;

public class MetaDomain {
	private final AbstractDomain.IDataSourceCreator dataSourceCreator;

	public MetaDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
		this.dataSourceCreator = dataSourceCreator;
	}

	public Meta getMeta() throws MetaParseException {
		Meta meta = new Meta();
		ThemeDataSource dataSource = new ThemeDataSource(dataSourceCreator.getTableId());
		if (!dataSource.exists()) {
			AbstractDataSource formDataSource = SessionUtil.getCache(AbstractDataSource.getCacheKey(dataSourceCreator.getTableId()), AbstractDataSource.class);
			if (formDataSource instanceof FormDataSource) {
				meta.getTables().add(getFormTable(((FormDataSource) formDataSource).getBizTag()));
			}
			return meta;
		}
		for (AbstractEntity entity : dataSource.getBoxModel().getEntities()) {
			MetaTable table = new MetaTable(entity.getName(), entity.getAlias());
			for (Property property : entity.getProperties()) {
				if (property.isSelected()) {
					DesigningDataType type = property.getDataType();
					table.getFields().add(new MetaField(property.getName(), property.getAlias(),
							type == DesigningDataType.NUMBER ? DataType.NUMBER : type == DesigningDataType.DATETIME ? DataType.DATE : DataType.STRING));
				}
			}
			meta.getTables().add(table);
		}
		return meta;
	}

	private MetaTable getFormTable(String bizTag) throws MetaParseException {
		MetaTable table = new MetaTable(bizTag, bizTag);
		try {
			MetaInfo metaInfo = dataSourceCreator.createMetaVisitor().getMetaInfo();
			for (int i = 0; i < metaInfo.getSize(); i++) {
				String type = metaInfo.getFieldDataType(i);
				table.getFields().add(new MetaField(metaInfo.getFieldNames().get(i), metaInfo.getFieldDisplayName(i),
						"NUMBER".equals(type) || "INT".equals(type) ? DataType.NUMBER : "DATE".equals(type) ? DataType.DATE : DataType.STRING));
			}
		} catch (AbstractDataSourceException e) {
			throw new MetaParseException(e.getMessage());
		}
		return table;
	}
}
