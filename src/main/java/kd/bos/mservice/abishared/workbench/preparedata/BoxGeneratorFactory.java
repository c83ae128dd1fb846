/*
 * Only the metric source type gets the metric generator; every other type, null included, gets the
 * report generator.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.workbench.model.gpt.SourceType;

/**
 * 按组件的数据来源类型创建取数模型生成器
 */
public class BoxGeneratorFactory {

	public static AbstractBoxGenerator newBoxGenerator(SourceType sourceType) {
		if (sourceType == SourceType.metric) {
			return new MetricBoxGenerator();
		}
		return new RptBoxGenerator();
	}
}
