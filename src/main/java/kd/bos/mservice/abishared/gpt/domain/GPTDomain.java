/*
 * Turns a generated view into a compact chart description, and from a JSON array of view strings
 * builds an analysis model from the first view the generator accepts. generateSchema calls
 * convertToChartInfo on that same view, so the returned model, chart info and view always belong
 * together.
 */
package kd.bos.mservice.abishared.gpt.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.core.external.generator.Generator;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;

/**
 * 大模型生成的视图转为图表信息和分析模型
 */
public class GPTDomain {

	/**
	 * 这里的转换只用视图和元数据，不读写数据库
	 */
	public GPTDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
	}

	/**
	 * 图表信息：标题、图表类型、维度字段、度量字段及其汇总方式
	 */
	public Map<String, Object> convertToChartInfo(View view) {
		// Keeps full field names in the view's own dimension order.
		List<String> dimensions = new ArrayList<>();
		for (int i = 0; i < view.getDimensionCount(); i++) {
			dimensions.add(view.getDimension(i).getFieldFullName());
		}
		List<Map<String, String>> measures = new ArrayList<>();
		for (int i = 0; i < view.getMeasureCount(); i++) {
			Measure measure = view.getMeasure(i);
			Map<String, String> chartMeasure = new LinkedHashMap<>();
			chartMeasure.put("name", measure.getFieldFullName());
			// String.valueOf turns a null aggregation into the text "null" instead of failing.
			chartMeasure.put("aggregation", String.valueOf(measure.getAggregation()));
			measures.add(chartMeasure);
		}
		// Insertion order keeps the keys as title, viewType, dimensions, measures.
		Map<String, Object> chartInfo = new LinkedHashMap<>();
		chartInfo.put("title", view.getTitle());
		chartInfo.put("viewType", view.getViewType());
		chartInfo.put("dimensions", dimensions);
		chartInfo.put("measures", measures);
		return chartInfo;
	}

	/**
	 * viewsJson是视图JSON字符串的数组，取第一个能生成模型的视图：{schemaContent, chartInfo, view}
	 */
	public Map<String, Object> generateSchema(String viewsJson, Meta meta) throws GPTFlowException {
		// Only failures for a single view are caught; a failure while decoding the outer array
		// propagates.
		for (String viewJson : JsonUtil.decodeFromStringToList(viewsJson, String.class)) {
			try {
				View view = View.decodeFromJson(viewJson);
				ModelBook schemaContent = Generator.generateSquare(view, meta);
				Map<String, Object> result = new HashMap<>(4);
				result.put("schemaContent", schemaContent);
				result.put("chartInfo", convertToChartInfo(view));
				result.put("view", view);
				return result;
			} catch (Exception e) {
				LogUtil.warn("generate schema error: " + e.getMessage());
			}
		}
		// Reached when the array is empty or every view failed.
		throw new GPTFlowException("no view can generate a schema");
	}
}
