/*
 * Turns a stored dashboard query into runnable SQL. validateSqlTemplate accepts only a single
 * SELECT or WITH statement whose only placeholder is {{filters}}. prepare loads the query from the
 * file store, validates it, builds one condition per filter or linkage value present, and
 * substitutes them for {{filters}}. It returns the result together with the dashboard's subject
 * ID. The caller supplies filter and linkage values as JSON object strings.
 */
package kd.bos.mservice.abi.ai.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.util.StringUtils;

/**
 * 已注册仪表板查询的模板校验与填充。SQL 模板是单条 SELECT（或 WITH）查询，其中的 {{filters}}
 * 在执行时替换为条件：查询的 filterParams（筛选器名 -> 字段）中有值的筛选器、linkageDimensions
 * 中有联动值的维度，各成一个条件（单值为 =，数组为 IN），以 AND 连接；没有条件时为 1=1。
 * 值写成 SQL 字面量（字符串中的单引号成对转义）。
 */
public class RegisteredQueryExecutor {

    private static final String FILTERS = "{{filters}}";

    public static void validateSqlTemplate(String sqlTemplate) {
        // trim first, so a single trailing semicolon is dropped before the semicolon check. SELECT
        // a FROM t; passes, while SELECT 1; SELECT 2 fails.
        String sql = trim(sqlTemplate);
        if (sql.isEmpty()) {
            throw new DirectSqlValidationException("sqlTemplate不能为空");
        }
        // (?is) makes the keyword check case-insensitive and lets . match newlines, so a
        // multi-line template is accepted.
        if (!sql.matches("(?is)(select|with)\\b.*") || sql.contains(";")) {
            throw new DirectSqlValidationException("sqlTemplate只能是单条 SELECT 查询");
        }
        // Removing every {{filters}} first means any remaining {{ belongs to another placeholder.
        if (sql.replace(FILTERS, "").contains("{{")) {
            throw new DirectSqlValidationException("sqlTemplate只支持 " + FILTERS + " 占位符");
        }
    }

    public static PreparedQuery prepare(DashboardFileStore fileStore, String dashboardId, String queryKey,
                                        String filters, String linkage) throws IOException {
        JSONObject dashboard = fileStore.load(dashboardId);
        if (dashboard == null) {
            throw new IllegalArgumentException("dashboardId不存在: " + dashboardId);
        }
        JSONObject query = dashboard.getJSONObject("queries").getJSONObject(queryKey);
        if (query == null) {
            throw new IllegalArgumentException("queryKey不存在: " + queryKey);
        }
        String sqlTemplate = query.getString("sqlTemplate");
        validateSqlTemplate(sqlTemplate);

        List<String> conditions = new ArrayList<>();
        // A null or empty string means no filter values, so every filter is skipped.
        JSONObject filterValues = StringUtils.isEmpty(filters) ? new JSONObject() : JSON.parseObject(filters);
        JSONObject filterParams = query.getJSONObject("filterParams");
        if (filterParams != null) {
            // Values are looked up by filter name, and the column comes from filterParams. For
            // example, {"region":"t.region"} with filters {"region":["E","W"]} gives t.region IN
            // ('E', 'W').
            for (String name : filterParams.keySet()) {
                addCondition(conditions, filterParams.getString(name), filterValues.get(name));
            }
        }
        JSONObject linkageValues = StringUtils.isEmpty(linkage) ? new JSONObject() : JSON.parseObject(linkage);
        JSONArray linkageDimensions = query.getJSONArray("linkageDimensions");
        if (linkageDimensions != null) {
            for (String dimension : linkageDimensions.toJavaList(String.class)) {
                // Linkage values are looked up by the dimension name itself, which is also used as
                // the column.
                addCondition(conditions, dimension, linkageValues.get(dimension));
            }
        }
        String sql = trim(sqlTemplate);
        // A template without the placeholder is allowed only while no condition applies; otherwise
        // the conditions would be silently dropped.
        if (!conditions.isEmpty() && !sql.contains(FILTERS)) {
            throw new DirectSqlValidationException("sqlTemplate缺少 " + FILTERS + " 占位符，无法应用筛选条件");
        }
        // For example, two conditions give t.region = 'E' AND t.month = 3, and none gives 1=1.
        String where = conditions.isEmpty() ? "1=1" : String.join(" AND ", conditions);
        // replace substitutes every occurrence of the placeholder, so a template may use it more
        // than once.
        return new PreparedQuery(dashboard.getString("subjectId"), sql.replace(FILTERS, where));
    }

    private static void addCondition(List<String> conditions, String column, Object value) {
        // An empty collection and a null value both add no condition, so that filter is simply not
        // applied.
        if (value instanceof Collection) {
            if (!((Collection<?>) value).isEmpty()) {
                conditions.add(column + " IN (" + ((Collection<?>) value).stream().map(RegisteredQueryExecutor::literal)
                        .collect(Collectors.joining(", ")) + ")");
            }
        } else if (value != null) {
            // The column text is inserted exactly as stored in filterParams or linkageDimensions.
            conditions.add(column + " = " + literal(value));
        }
    }

    private static String literal(Object value) {
        // Numbers and booleans go in bare; everything else becomes a quoted string, for example
        // O'Brien becomes 'O''Brien'.
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private static String trim(String sql) {
        // Removes only the last semicolon and any whitespace after it: "SELECT 1;;" becomes
        // "SELECT 1;", which the semicolon check then rejects.
        return sql == null ? "" : sql.trim().replaceAll(";\\s*$", "");
    }

    /**
     * 填充后的查询：所属主题与最终 SQL
     */
    public static class PreparedQuery {

        private final String subjectId;

        private final String finalSql;

        PreparedQuery(String subjectId, String finalSql) {
            this.subjectId = subjectId;
            this.finalSql = finalSql;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getFinalSql() {
            return finalSql;
        }

    }
}
