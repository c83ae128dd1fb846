/*
 * Request parameter listing the subject-qualified tables to join. The rule of at least two tables
 * is stated only in the annotation text; this class checks nothing.
 */
package kd.bos.mservice.abi.ai.rest.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Join路径推断入参
 */
@ApiModel
public class SuggestJoinsDTO implements Serializable {

    @ApiParam(value = "表名列表（主题ID.表名），至少2个", required = true)
    private List<String> tableName;

    public List<String> getTableName() {
        return tableName;
    }

}
