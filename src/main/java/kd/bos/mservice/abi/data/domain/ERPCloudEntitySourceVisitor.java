/*
 * Wrapper visitor for extracted business-entity data. Metadata, row count and iteration all pass
 * straight to the wrapped visitor, so results and exceptions are exactly those of the wrapped one.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataIterator;

/**
 * 抽取模式下业务实体的数据访问，读取交给原数据访问
 */
public class ERPCloudEntitySourceVisitor extends AbstractSingleDataSourceVisitor {
    private final AbstractSingleDataSourceVisitor dataSourceVisitor;

    /**
     * Only the wrapped visitor is kept; a null one fails on first use, not here.
     */
    public ERPCloudEntitySourceVisitor(Entity entity, DSMetaEntity dsMetaEntity, AbstractSingleDataSourceVisitor dataSourceVisitor) {
        this.dataSourceVisitor = dataSourceVisitor;
    }

    @Override
    public MetaInfo getMetaInfo() throws AbstractDataSourceException {
        return dataSourceVisitor.getMetaInfo();
    }

    @Override
    public long getRowCount() throws AbstractDataSourceException, InterruptedException {
        // May block and throw InterruptedException, as the wrapped visitor declares.
        return dataSourceVisitor.getRowCount();
    }

    @Override
    public IDataIterator iterator() throws AbstractDataSourceException {
        return dataSourceVisitor.iterator();
    }
}
