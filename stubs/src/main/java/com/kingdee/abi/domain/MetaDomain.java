// Stand-in for the engine's meta domain: the meta of the data source that the creator makes; for a theme, its tables
// with their selected fields; other data sources have none the stand-ins know.
package com.kingdee.abi.domain;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.core.model.meta.DataType;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.core.model.meta.MetaField;
import com.kingdee.abi.core.model.meta.MetaTable;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;

public class MetaDomain {
	private final AbstractDomain.IDataSourceCreator dataSourceCreator;

	public MetaDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
		this.dataSourceCreator = dataSourceCreator;
	}

	public Meta getMeta() {
		Meta meta = new Meta();
		ThemeDataSource dataSource = new ThemeDataSource(dataSourceCreator.getTableId());
		if (!dataSource.exists()) {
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
}
