/*
 * Builds QS data source visitors over one file visitor supplied at construction. Metadata and data
 * requests are both served by a new QSDataSourceVisitor wrapping that same file, so every visitor
 * this creator returns reads the same data.
 */
package kd.bos.mservice.abi.mock.datasource;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IMetaVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;

public class QsDsCreator extends AbstractDsCreator implements AbstractDomain.IDataSourceCreator {
	
	private IFileVisitor _dataAccesser;
	
	public QsDsCreator(IFileVisitor dataAccesser) {
		this._dataAccesser = dataAccesser;
	}

	/**
	 * 构建含有元数据访问能力的数据集
	 * @return
	 * @throws AbstractDataSourceException 
	 */
	@Override
	public IMetaVisitor createMetaVisitor() throws AbstractDataSourceException {
		// No separate metadata visitor exists; each call builds a fresh data source visitor.
		return createDataSourceVisitor();
	}
	
	/**
	 * 构建含有数据访问能力的数据集
	 * @return
	 * @throws AbstractDataSourceException 
	 */
	@Override
	public IDataSourceVisitor createDataSourceVisitor() throws AbstractDataSourceException{
		return new QSDataSourceVisitor(_dataAccesser);
	}
	

}
