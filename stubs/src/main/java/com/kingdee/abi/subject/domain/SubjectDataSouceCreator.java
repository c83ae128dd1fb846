// Stand-in for the engine's data-source creator of a theme: one extracted-data visitor per entity of its model.
package com.kingdee.abi.subject.domain;

import java.util.Collections;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.datasource.model.MultiDataSourceWrap;
import com.kingdee.abi.datasource.spec.mult.MultiDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;

public class SubjectDataSouceCreator {
	private final ThemeDataSource dataSource;

	public SubjectDataSouceCreator(UserContext userContext, IDBExecutor dbExecutor, ThemeDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public MultiDataSourceVisitor createDataSourceVisitor() {
		MultiDataSourceWrap wrap = new MultiDataSourceWrap();
		for (AbstractEntity entity : dataSource.getBoxModel().getEntities()) {
			wrap.put(Collections.singleton(entity.getName()), new QSDataSourceVisitor(dataSource.getRows(entity.getName())));
		}
		return new MultiDataSourceVisitor(wrap);
	}
}
