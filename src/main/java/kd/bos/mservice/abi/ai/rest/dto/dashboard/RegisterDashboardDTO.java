/*
 * Request body for registering a dashboard. Without dashboardId a new dashboard is created for
 * subjectId and sessionId; with it, the listed queries update that dashboard. Each QueryEntry has
 * the same field names as the per-query keys DashboardFileStore stores, including patchMode, which
 * the store reads but never keeps.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 注册仪表板入参：不带 dashboardId 时新建仪表板，带 dashboardId 时更新其查询
 */
@ApiModel
public class RegisterDashboardDTO implements Serializable {

    /**
     * Optional; its presence decides between creating a dashboard and updating one.
     */
    @ApiParam("仪表板ID，为空时新建")
    private String dashboardId;

    @ApiParam(value = "主题ID", required = true)
    private String subjectId;

    /**
     * Recorded on the dashboard so that deleting by session can find it later.
     */
    @ApiParam(value = "会话ID", required = true)
    private String sessionId;

    @ApiParam("仪表板名称")
    private String name;

    @ApiParam("查询列表")
    private List<QueryEntry> queries;

    public String getDashboardId() {
        return dashboardId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public List<QueryEntry> getQueries() {
        return queries;
    }

    /**
     * 一个查询：SQL 模板中的 {{filters}} 在执行时替换为筛选与联动条件
     */
    @ApiModel
    public static class QueryEntry implements Serializable {

        @ApiParam(value = "查询键", required = true)
        private String queryKey;

        @ApiParam("查询类型")
        private String queryType;

        @ApiParam("SQL模板")
        private String sqlTemplate;

        /**
         * Keys are the filter names the front end sends values for, and values are the columns
         * they constrain. For example, {"region":"t.region"}.
         */
        @ApiParam("筛选参数：筛选器名 -> 字段")
        private Map<String, String> filterParams;

        /**
         * Each name is both the key looked up in the linkage values and the column placed in the
         * condition.
         */
        @ApiParam("可联动的维度字段")
        private List<String> linkageDimensions;

        /**
         * mergeFilterParams merges only filterParams into an existing entry with the same
         * queryKey; any other value replaces the whole entry.
         */
        @ApiParam("更新方式，mergeFilterParams 时只合并筛选参数")
        private String patchMode;

        public String getQueryKey() {
            return queryKey;
        }

        public String getQueryType() {
            return queryType;
        }

        public String getSqlTemplate() {
            return sqlTemplate;
        }

        public Map<String, String> getFilterParams() {
            return filterParams;
        }

        public List<String> getLinkageDimensions() {
            return linkageDimensions;
        }

        public String getPatchMode() {
            return patchMode;
        }

    }

}
