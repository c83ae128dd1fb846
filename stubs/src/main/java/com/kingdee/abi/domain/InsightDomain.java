// Stand-in for the engine's insights: the highest and lowest category of each measure (basic), the share of the
// highest one in the total (advanced), from the chart executed on its data.
package com.kingdee.abi.domain;

import java.util.Map;

import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.exhibition.square.Insights;
import com.kingdee.abi.core.model.meta.Meta;

public class InsightDomain {
	private final AbstractDomain.IDataSourceCreator dataSourceCreator;

	public InsightDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
		this.dataSourceCreator = dataSourceCreator;
	}

	public void setI18nContext(I18nContext i18nContext) {
	}

	public Insights makeBasicInsight(SquareModel model, Map<String, Object> options) throws AnalysisException {
		return makeBasicInsight(new SquareExecuteDomain(dataSourceCreator).execute(model));
	}

	public static Insights makeBasicInsight(SquareExecuteDomain.Result result) {
		Insights insights = new Insights(0);
		for (int s = 0; s < result.getSeries().size(); s++) {
			int max = 0;
			int min = 0;
			for (int c = 1; c < result.getCategories().size(); c++) {
				max = result.getValue(s, c) > result.getValue(s, max) ? c : max;
				min = result.getValue(s, c) < result.getValue(s, min) ? c : min;
			}
			insights.addInsight(new Insights.Insight(new Insights.Sentence(
					"${measure}$最高的是${max}$（${maxValue}$），最低的是${min}$（${minValue}$）。",
					new Insights.Variate("measure", result.getSeries().get(s)),
					new Insights.Variate("max", result.getCategories().get(max)),
					new Insights.Variate("maxValue", SquareExecuteDomain.Result.format(result.getValue(s, max))),
					new Insights.Variate("min", result.getCategories().get(min)),
					new Insights.Variate("minValue", SquareExecuteDomain.Result.format(result.getValue(s, min))))));
		}
		return insights;
	}

	public Insights makeAdvancedInsight(Meta meta, SquareModel model, Map<String, Object> options) throws AnalysisException {
		SquareExecuteDomain.Result result = new SquareExecuteDomain(dataSourceCreator).execute(model);
		double total = 0;
		int max = 0;
		for (int c = 0; c < result.getCategories().size(); c++) {
			total += result.getValue(0, c);
			max = result.getValue(0, c) > result.getValue(0, max) ? c : max;
		}
		Insights insights = new Insights(0);
		insights.addInsight(new Insights.Insight(new Insights.Sentence("${max}$占${measure}$合计的${share}$%。",
				new Insights.Variate("max", result.getCategories().get(max)),
				new Insights.Variate("measure", result.getSeries().get(0)),
				new Insights.Variate("share", SquareExecuteDomain.Result.format(total == 0 ? 0 : result.getValue(0, max) * 100 / total)))));
		return insights;
	}
}
