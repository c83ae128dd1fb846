/*
 * Request parameters for saving a calculated field that carries a business definition. Unlike the
 * other DTOs, the subject ID and table name arrive as separate fields rather than as one
 * subjectId.tableName string. Only getters are declared.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 计算字段（业务口径载体）入参
 */
@ApiModel
public class SaveCalcFieldDTO implements Serializable {

    @ApiParam(value = "主题ID", required = true)
    private String subjectId;

    @ApiParam(value = "表名", required = true)
    private String tableName;

    @ApiParam(value = "计算字段名", required = true)
    private String calcFieldName;

    @ApiParam(value = "业务口径描述", required = true)
    private String bizDesc;

    public String getSubjectId() {
        return subjectId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCalcFieldName() {
        return calcFieldName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

}
