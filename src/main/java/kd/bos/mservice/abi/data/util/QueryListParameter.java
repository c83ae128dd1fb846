/*
 * Carries the arguments of one list query over a business entity: the algo key, entity, select
 * fields, row limit, filters and primary key. QingServiceHelper reads it both to run the query and
 * to count its joins. allSelectFields, when set and non-empty, replaces the comma-separated
 * selectFields string.
 */
package kd.bos.mservice.abi.data.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

/**
 * 业务实体列表查询的参数；有主键时按主键排序，使多选基础资料展开的行相邻
 */
public class QueryListParameter {
    private final String algoKey;

    private final String entityName;

    private final String selectFields;

    private final int topRows;

    private boolean isolationOrg;

    private List<String> mulBasedataSelectFields = new ArrayList<>();

    /**
     * Used in place of selectFields when not empty, and also scanned for joins by
     * getMaxQueryJoinTableCount.
     */
    private String[] allSelectFields;

    /**
     * May stay null. QingServiceHelper checks for null before walking the filters for joins.
     */
    private QFilter[] filters;

    private String pk;

    public QueryListParameter(String algoKey, String appId, TimeService timeService, UserService userService, String entityName, String selectFields, int topRows) {
        this.algoKey = algoKey;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.topRows = topRows;
    }

    public String getAlgoKey() {
        return algoKey;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public int getTopRows() {
        return topRows;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public void setMulBasedataSelectFields(List<String> mulBasedataSelectFields) {
        this.mulBasedataSelectFields = mulBasedataSelectFields;
    }

    public String[] getAllSelectFields() {
        return allSelectFields;
    }

    public void setAllSelectFields(String[] allSelectFields) {
        this.allSelectFields = allSelectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    /**
     * The order-by is just the primary key field set by setPk, so it is null when no key was set.
     */
    public String getOrderBys() {
        return pk;
    }
}
