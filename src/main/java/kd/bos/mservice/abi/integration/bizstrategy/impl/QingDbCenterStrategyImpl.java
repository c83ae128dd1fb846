/*
 * Default data center strategy. It creates a new ERPCloudDBCenterDomain on every call and names
 * ERPCloudDBCenterSource as the data source class.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;

import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain;
import kd.bos.mservice.abi.data.model.ERPCloudDBCenterSource;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;

/**
 * 数据中心数据源的策略：每次创建新的数据中心领域，数据源类为ERPCloudDBCenterSource
 */
public class QingDbCenterStrategyImpl implements IQingDbCenterStrategy {

    @Override
    public AbstractBizMetaSourceDomain createSourceDomain() {
        return new ERPCloudDBCenterDomain();
    }

    @Override
    public Class<?> getDataSourceClass() {
        return ERPCloudDBCenterSource.class;
    }

    @Override
    public ERPCloudDBCenterDomain getDBCenterDomain() {
        // This is a separate new instance, not the one returned by createSourceDomain.
        return new ERPCloudDBCenterDomain();
    }
}
