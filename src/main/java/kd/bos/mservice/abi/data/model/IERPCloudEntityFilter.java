/*
 * Exposes a filter on a business entity that can be passed down into the platform query.
 */
package kd.bos.mservice.abi.data.model;

import kd.bos.orm.query.QFilter;

/**
 * 可下推到平台查询的业务实体过滤
 */
public interface IERPCloudEntityFilter {
    QFilter getFilter();
}
