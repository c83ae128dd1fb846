/*
 * Joins two child filters into one QFilter; both children must implement IERPCloudEntityFilter, or
 * the casts throw ClassCastException.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.runtime.RuntimeLogicalFilter;

import kd.bos.orm.query.QFilter;

/**
 * 业务实体的逻辑过滤：两个过滤以AND或OR连接成平台查询的QFilter
 */
public class ERPCloudEntityLogicalFilter extends RuntimeLogicalFilter implements IERPCloudEntityFilter {

    @Override
    public QFilter getFilter() {
        QFilter left = ((IERPCloudEntityFilter) getLeft()).getFilter();
        QFilter right = ((IERPCloudEntityFilter) getRight()).getFilter();
        // Any logic operator other than OR joins the two with AND.
        return getLogicOp() == FilterItem.LogicOp.OR ? left.or(right) : left.and(right);
    }
}
