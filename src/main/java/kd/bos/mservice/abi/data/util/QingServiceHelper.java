/*
 * Serves analysis requests against platform business entities. It reads the analysis flag and
 * entity names from the metadata database, checks view permission, and builds analysis columns
 * from the cached entity metadata. It also runs list queries and counts their joins. queryList and
 * getMaxQueryJoinTableCount both read the same QueryListParameter, so the join count matches the
 * fields and filters the query will use.
 */
package kd.bos.mservice.abi.data.util;

import com.kingdee.abi.common.context.UserContext;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 轻分析访问平台业务实体的入口：是否支持轻分析（实体元数据的设置）、查看权限、分析元数据和列表查询
 */
public class QingServiceHelper {
    private static final String VIEW_PERMISSION = "view";

    public static Set<String> getAllNotSupportQingAnalysis() {
        // Collects the numbers of every entity whose analysis flag is not '1', in a single query
        // over the whole metadata table.
        return DB.query(DBRoute.meta, "SELECT FNUMBER FROM T_META_ENTITY WHERE FQINGANALYSIS <> '1'", null, (ResultSet rs) -> {
            Set<String> entityNumbers = new HashSet<>();
            while (rs.next()) {
                entityNumbers.add(rs.getString(1));
            }
            return entityNumbers;
        });
    }

    public static boolean isSupportQingAnalysis(String entityNumber) {
        // True only when a row with this number has the flag '1'. An unknown entity gives false.
        return DB.query(DBRoute.meta, "SELECT 1 FROM T_META_ENTITY WHERE FNUMBER = ? AND FQINGANALYSIS = '1'",
                new Object[]{entityNumber}, rs -> rs.next());
    }

    public static boolean hasPermission(long userId, String appId, String entityNumber) {
        return PermissionServiceHelper.checkPermission(userId, appId, entityNumber, VIEW_PERMISSION);
    }

    /**
     * 实体（指定分录时为该分录）的字段作为分析元数据的列
     */
    public static QingMeta queryAnalysisMeta(String appId, String entityNumber, String entryEntityName, UserContext userContext) {
        // When an entry name is given, it replaces the entity number as the metadata key, so the
        // columns describe the entry rather than the main entity.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryEntityName == null ? entityNumber : entryEntityName);
        QingMeta qingMeta = new QingMeta();
        for (IDataEntityProperty property : entityType.getProperties()) {
            // Only field properties become columns; any other property of the entity type is
            // skipped.
            if (property instanceof FieldProp) {
                FieldProp field = (FieldProp) property;
                // Each column carries the field name, the display name in the current locale, the
                // numeric analysis type and whether it is the primary key.
                qingMeta.getColumns().add(new Field(field.getName(), field.getDisplayName().getLocaleValue(), toQingFieldType(field.getFieldType()).toNumber(),
                        field.isPrimaryKey()));
            }
        }
        return qingMeta;
    }

    /**
     * 平台字段类型对应的轻分析字段类型
     */
    private static QingFieldType toQingFieldType(String fieldType) {
        // Any type not listed, such as a text or base data field, is analysed as String.
        switch (fieldType) {
            case "integer":
                return QingFieldType.Int;
            case "decimal":
                return QingFieldType.Number;
            case "date":
                return QingFieldType.Date;
            case "boolean":
                return QingFieldType.Boolean;
            default:
                return QingFieldType.String;
        }
    }

    /**
     * 查询所有选择的字段（含多选基础资料字段）
     */
    public static DataSet queryList(QueryListParameter parameter) {
        // A non-empty allSelectFields wins over selectFields. For example, ["id", "org.name"]
        // becomes "id,org.name".
        String selectFields = parameter.getAllSelectFields() != null && parameter.getAllSelectFields().length > 0
                ? StringUtils.join(parameter.getAllSelectFields(), ",") : parameter.getSelectFields();
        return QueryServiceHelper.queryDataSet(parameter.getAlgoKey(), parameter.getEntityName(), selectFields,
                parameter.getFilters(), parameter.getOrderBys(), parameter.getTopRows());
    }

    /**
     * 一次查询关联的表数：实体自身的表，加上字段和过滤引用的每个关联（字段名中点号前的部分）
     */
    public static int getMaxQueryJoinTableCount(QueryListParameter parameter) {
        // Example: the fields "name", "org.name", "org.number" and "creator.dept.name" give the
        // joins {"org", "creator.dept"}, so the count is 3.
        Set<String> joins = new HashSet<>();
        if (parameter.getAllSelectFields() != null) {
            for (String field : parameter.getAllSelectFields()) {
                addJoin(joins, field);
            }
        }
        if (parameter.getFilters() != null) {
            for (QFilter filter : parameter.getFilters()) {
                addJoins(joins, filter);
            }
        }
        // The 1 counts the entity's own table.
        return 1 + joins.size();
    }

    private static void addJoins(Set<String> joins, QFilter filter) {
        addJoin(joins, filter.getProperty());
        // Nested filters are walked recursively, so a property referenced deep inside an AND/OR
        // tree still counts as a join.
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            addJoins(joins, nest.getFilter());
        }
    }

    private static void addJoin(Set<String> joins, String field) {
        // Only the part before the last dot is kept, so "creator.dept.name" counts "creator.dept"
        // as one join. A name with no dot, or with the dot at index 0, adds nothing.
        if (field != null && field.lastIndexOf('.') > 0) {
            joins.add(field.substring(0, field.lastIndexOf('.')));
        }
    }
}
