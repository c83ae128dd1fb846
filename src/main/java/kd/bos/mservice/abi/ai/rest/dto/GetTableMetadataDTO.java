/*
 * Request parameter naming one table as subjectId.tableName; only getters are declared.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 表元数据入参
 */
@ApiModel
public class GetTableMetadataDTO implements Serializable {

    @ApiParam(value = "表名（主题ID.表名）", required = true)
    private String tableName;

    public String getTableName() {
        return tableName;
    }

}
