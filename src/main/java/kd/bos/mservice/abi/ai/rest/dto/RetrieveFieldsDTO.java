/*
 * Request parameters for field recall: the subject-qualified tables to search, the query text, and
 * an optional result limit.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 字段召回入参
 */
@ApiModel
public class RetrieveFieldsDTO implements Serializable {

    @ApiParam(value = "表名列表（主题ID.表名）", required = true)
    private List<String> tableName;

    @ApiParam(value = "查询语句", required = true)
    private String query;

    /**
     * Not required and boxed, so it is null when the request omits it.
     */
    @ApiParam("最大召回数")
    private Integer topK;

    public List<String> getTableName() {
        return tableName;
    }

    public String getQuery() {
        return query;
    }

    public Integer getTopK() {
        return topK;
    }

}
