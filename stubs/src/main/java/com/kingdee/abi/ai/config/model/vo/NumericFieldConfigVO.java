// Stand-in for the engine's AI configuration of a numeric field.
package com.kingdee.abi.ai.config.model.vo;

public class NumericFieldConfigVO extends BaseFieldConfigVO {
}
