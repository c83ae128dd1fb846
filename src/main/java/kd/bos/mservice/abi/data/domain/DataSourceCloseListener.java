/*
 * Close hook that logs which runtime entity's data source is closing, by name and alias, so closes
 * can be traced in the logs.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.datasource.spec.IQsDataSourceClosable;
import com.kingdee.abi.util.LogUtil;

/**
 * 业务实体取数的数据文件关闭前，记录是哪个实体的数据
 */
public class DataSourceCloseListener implements IQsDataSourceClosable.IBeforeCloseListener {
    private final RuntimeEntity runtimeEntity;

    public DataSourceCloseListener(RuntimeEntity runtimeEntity) {
        this.runtimeEntity = runtimeEntity;
    }

    @Override
    public void beforeClose() {
        // Runs before the close, so the entity can still be read here; a null entity would throw
        // NullPointerException.
        LogUtil.info("data source of entity " + runtimeEntity.getName() + " (" + runtimeEntity.getAlias() + ") closes");
    }
}
