/*
 * Supplies the pieces a data center data source needs: the source domain, the data source class
 * and the data center domain.
 */
package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;

import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain;

/**
 * 数据中心数据源的策略：数据源领域、数据源类和数据中心领域
 */
public interface IQingDbCenterStrategy {
    AbstractBizMetaSourceDomain createSourceDomain();

    Class<?> getDataSourceClass();

    ERPCloudDBCenterDomain getDBCenterDomain();
}
