// Stand-in for the platform's report template of a form list: row and column fields, the rows with subtotals,
// measures, filters and whether rows and columns show grand totals.
package kd.bos.entity.qing.model;

import java.util.ArrayList;
import java.util.List;

public class Template {
	private List<String> row = new ArrayList<>();

	private List<String> column = new ArrayList<>();

	private List<String> subTotalField = new ArrayList<>();

	private List<Measure> measures = new ArrayList<>();

	private List<Filter> filters = new ArrayList<>();

	private boolean rowGrandTotal;

	private boolean columnGrandTotal;

	public List<String> getRow() {
		return row;
	}

	public List<String> getColumn() {
		return column;
	}

	public List<String> getSubTotalField() {
		return subTotalField;
	}

	public List<Measure> getMeasures() {
		return measures;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public boolean isRowGrandTotal() {
		return rowGrandTotal;
	}

	public boolean isColumnGrandTotal() {
		return columnGrandTotal;
	}
}
