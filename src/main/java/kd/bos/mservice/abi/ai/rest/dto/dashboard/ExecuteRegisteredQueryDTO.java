/*
 * Carries the request parameters for running a registered query on a dashboard. The dashboard and
 * query key are marked required. The session, channel, data source type and space are optional.
 * Filter and linkage arguments arrive as raw JSON strings. It is a plain Serializable bean with
 * getters and setters, and it does no validation or parsing of its own.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 执行查询入参
 */
@ApiModel
public class ExecuteRegisteredQueryDTO implements Serializable {

    /**
     * The required flag exists only in the annotation. The bean itself accepts null here and never
     * checks it.
     */
    @ApiParam(value = "仪表板ID", required = true)
    private String dashboardId;

    @ApiParam("会话ID")
    private String sessionId;

    @ApiParam("渠道类型(ABI/KWORK)")
    private String channel;

    @ApiParam("数据来源(ABI/DC)")
    private String dataSourceType;

    @ApiParam("DC空间ID")
    private String spaceId;

    @ApiParam(value = "查询键", required = true)
    private String queryKey;

    /**
     * Kept as an unparsed JSON string. Nothing in this class decodes or validates it.
     */
    @ApiParam("筛选器参数JSON")
    private String filters;

    /**
     * Also held as raw JSON text, like filters.
     */
    @ApiParam("联动参数JSON")
    private String linkage;

    public String getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(String dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getLinkage( ) {
        return linkage;
    }

    public void setLinkage(String linkage) {
        this.linkage = linkage;
    }

}
