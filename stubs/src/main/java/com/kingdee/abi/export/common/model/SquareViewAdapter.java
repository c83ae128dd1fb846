// Stand-in for the engine's chart view of a given size: runs the chart model, then offers its data, basic insights
// and legends (the categories of a pie-like chart, the measures of a chart of several).
package com.kingdee.abi.export.common.model;

import java.util.EnumSet;

import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.exhibition.common.Legends;
import com.kingdee.abi.core.model.exhibition.square.Insights;
import com.kingdee.abi.domain.InsightDomain;
import com.kingdee.abi.domain.SquareExecuteDomain;
import com.kingdee.abi.export.chart.renderer.longer.CellRendererForLegend;

public class SquareViewAdapter {
	private SquareModel model;

	private SquareExecuteDomain.Result result;

	private Insights basicInsights = new Insights(Insights.STATE_NOT_MADE);

	public SquareViewAdapter(int width, int height, I18nContext i18nContext) {
	}

	public void exeFromModel(SquareModel model, SquareExecuteDomain executeDomain) throws AnalysisException {
		this.model = model;
		this.result = executeDomain.execute(model);
		this.basicInsights = InsightDomain.makeBasicInsight(result);
	}

	public SquareExecuteDomain.Result getResult() {
		return result;
	}

	public Insights getBasicInsights() {
		return basicInsights;
	}

	public boolean isRTL() {
		return false;
	}

	public CellRendererForLegend.LegendRenderParameter getLegendRenderParameter() {
		if (result == null) {
			return new CellRendererForLegend.LegendRenderParameter(null);
		}
		if (EnumSet.of(ViewType.Pie, ViewType.Ring, ViewType.Rose).contains(model.getViewType())) {
			return new CellRendererForLegend.LegendRenderParameter(new Legends(result.getCategories()));
		}
		return new CellRendererForLegend.LegendRenderParameter(result.getSeries().size() > 1 ? new Legends(result.getSeries()) : null);
	}
}
