// Stand-in for the engine's chart execution: groups the rows of the chart's entity in the theme its creator names by
// the dimension values and aggregates each measure.
package com.kingdee.abi.domain;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.model.analysis.square.SquareModel;

public class SquareExecuteDomain {
	private final AbstractDomain.IDataSourceCreator dataSourceCreator;

	public SquareExecuteDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
		this.dataSourceCreator = dataSourceCreator;
	}

	public void setI18nContext(I18nContext i18nContext) {
	}

	// Rows come from the entity of the chart's first field; a field is read by its name after "table.".
	public Result execute(SquareModel model) throws AnalysisException {
		ThemeDataSource dataSource = new ThemeDataSource(dataSourceCreator.getTableId());
		List<SquareModel.Field> fields = new ArrayList<>(model.getDimensions());
		fields.addAll(model.getMeasures());
		if (!dataSource.exists() || model.getMeasures().isEmpty()) {
			throw new AnalysisException("cannot execute " + model.getTitle() + " on " + dataSourceCreator.getTableId());
		}
		String entity = fields.get(0).getName().substring(0, fields.get(0).getName().indexOf('.'));
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject row : dataSource.getRows(entity)) {
			List<String> key = new ArrayList<>();
			for (SquareModel.Field dimension : model.getDimensions()) {
				key.add(row.getString(property(dimension)));
			}
			groups.computeIfAbsent(key.isEmpty() ? model.getTitle() : String.join("/", key), k -> new ArrayList<>()).add(row);
		}
		if (groups.isEmpty()) {
			throw new AnalysisException("no rows of " + entity);
		}
		Result result = new Result();
		result.categories.addAll(groups.keySet());
		for (SquareModel.Field measure : model.getMeasures()) {
			result.series.add(measure.getDisplayName() == null ? measure.getName() : measure.getDisplayName());
			List<Double> values = new ArrayList<>();
			for (List<JSONObject> rows : groups.values()) {
				values.add(aggregate(measure, rows));
			}
			result.values.add(values);
		}
		return result;
	}

	private static String property(SquareModel.Field field) {
		return field.getName().substring(field.getName().indexOf('.') + 1);
	}

	private static double aggregate(SquareModel.Field measure, List<JSONObject> rows) {
		double sum = 0;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		int count = 0;
		HashSet<Object> distinct = new HashSet<>();
		for (JSONObject row : rows) {
			Object value = row.get(property(measure));
			if (value == null) {
				continue;
			}
			count++;
			distinct.add(value);
			if (value instanceof Number) {
				double number = ((Number) value).doubleValue();
				sum += number;
				max = Math.max(max, number);
				min = Math.min(min, number);
			}
		}
		switch (measure.getAggregation()) {
			case CNT:
				return count;
			case CNTD:
				return distinct.size();
			case AVG:
				return count == 0 ? 0 : sum / count;
			case MAX:
				return count == 0 ? 0 : max;
			case MIN:
				return count == 0 ? 0 : min;
			default:
				return sum;
		}
	}

	// one value per series (measure) and category (group of dimension values)
	public static class Result {
		private final List<String> categories = new ArrayList<>();

		private final List<String> series = new ArrayList<>();

		private final List<List<Double>> values = new ArrayList<>();

		public List<String> getCategories() {
			return categories;
		}

		public List<String> getSeries() {
			return series;
		}

		public double getValue(int series, int category) {
			return values.get(series).get(category);
		}

		public static String format(double value) {
			return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		}
	}
}
