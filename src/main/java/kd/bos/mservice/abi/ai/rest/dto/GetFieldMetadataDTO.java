/*
 * Request parameters naming one field of one table, where the table is written as
 * subjectId.tableName. Only getters are declared, so no code here assigns the fields.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 字段元数据入参
 */
@ApiModel
public class GetFieldMetadataDTO implements Serializable {

    @ApiParam(value = "表名（主题ID.表名）", required = true)
    private String tableName;

    @ApiParam(value = "字段名", required = true)
    private String fieldName;

    public String getTableName() {
        return tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

}
