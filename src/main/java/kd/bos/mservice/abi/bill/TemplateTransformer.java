/*
 * Builds a table-type AnalyticalModel from a Template: row and column field names become dimension
 * fields, measures become continuous measure fields with label marks, and each filter becomes a
 * dimension field paired with a discrete filter of its selected values. Grand-total flags are
 * copied across unchanged. Each helper handles one part of the template on its own, and the class
 * holds no state, so one instance can be reused.
 */
package kd.bos.mservice.abi.bill;

import com.kingdee.abi.core.model.analysis.common.Aggregation;
import com.kingdee.abi.core.model.analysis.common.AnalyticalField;
import com.kingdee.abi.core.model.analysis.common.filter.AbstractAnalyticalFilter;
import com.kingdee.abi.core.model.analysis.common.filter.DiscreteFilter;
import com.kingdee.abi.core.model.analysis.longer.AnalyticalFieldSet;
import com.kingdee.abi.core.model.analysis.longer.AnalyticalModel;
import com.kingdee.abi.core.model.analysis.longer.ChartType;
import com.kingdee.abi.core.model.analysis.longer.FilterFieldSet;
import com.kingdee.abi.core.model.analysis.longer.MarkFieldSet;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.qing.model.Filter;
import kd.bos.entity.qing.model.Measure;
import kd.bos.entity.qing.model.Template;

/*清单列表数据结构转分析模型数据结构*/
public class TemplateTransformer {

    public AnalyticalModel transform(Template bizModel) {
        AnalyticalModel model = new AnalyticalModel();

        // The result is a table whatever the template held.
        model.setChartType(ChartType.Table);

        model.setRow(this.createRowDimensions(bizModel.getRow(), bizModel.getSubTotalField()));
        model.setColumn(this.createColDimensions(bizModel.getColumn()));
        model.setMarkFieldSet(this.createMeasure(bizModel.getMeasures()));
        model.setFilterFieldSet(this.createFilter(bizModel.getFilters()));

        model.setRowGrandTotal(bizModel.isRowGrandTotal());
        model.setColumnGrandTotal(bizModel.isColumnGrandTotal());

        return model;
    }

    /**
     * Both lists must be non-null, since size() and indexOf() are called on them. A row field
     * shows a subtotal only if its name is also in subTotalFields; for rows ["region", "product"]
     * with subtotals ["region"], only region gets showSubtotal true.
     */
    private AnalyticalFieldSet createRowDimensions(List<String> fieldNames,List<String> subTotalFields ) {
        List<AnalyticalField> fields = new ArrayList<AnalyticalField>(fieldNames.size());
        String role = "dimension";
        for(String fieldName: fieldNames) {
            AnalyticalField field = new AnalyticalField();
            field.setName(fieldName);
            field.setRole(role);
            field.setShowSubtotal(subTotalFields.indexOf(fieldName) != -1);
            fields.add(field);
        }
        AnalyticalFieldSet fieldSet = new AnalyticalFieldSet();
        fieldSet.setFields(fields);
        return fieldSet;
    }

    /**
     * Same as the row builder, but with no subtotal setting.
     */
    private AnalyticalFieldSet createColDimensions(List<String> fieldNames) {
        List<AnalyticalField> fields = new ArrayList<AnalyticalField>(fieldNames.size());
        String role = "dimension";
        for(String fieldName: fieldNames) {
            AnalyticalField field = new AnalyticalField();
            field.setName(fieldName);
            field.setRole(role);
            fields.add(field);
        }
        AnalyticalFieldSet fieldSet = new AnalyticalFieldSet();
        fieldSet.setFields(fields);
        return fieldSet;
    }

    private MarkFieldSet createMeasure(List<Measure> measures){
        MarkFieldSet fieldSet = new MarkFieldSet();
        // An empty measure list still gets empty, non-null field and mark-type lists.
        if(measures.isEmpty()) {
            fieldSet.setFields(new ArrayList<AnalyticalField>());
            fieldSet.setMarkTypes(new ArrayList<String>());
        } else {
            List<AnalyticalField> fieldList = new ArrayList<AnalyticalField>(measures.size());
            List<String> types = new ArrayList<String>(measures.size());

            for(Measure measure: measures) {
                AnalyticalField field = new AnalyticalField();
                field.setName(measure.getFieldName());
                field.setRole("measure");
                // Maps by enum constant name, so a measure aggregation whose name has no
                // Aggregation constant makes valueOf throw IllegalArgumentException.
                field.setAggregation(Aggregation.valueOf(measure.getAggregation().name()));
                field.setContinuous(true);
                // Only SUM is used for totals; a measure not marked for totals gets null.
                field.setTotalUsing(measure.isTotalUsing() ? Aggregation.SUM : null);

                fieldList.add(field);
                // Mark types form a list parallel to the fields, with one "label" per measure at
                // the same index.
                types.add("label"); //默认
            }

            fieldSet.setFields(fieldList);
            fieldSet.setMarkTypes(types);
        }
        return fieldSet;
    }

    private FilterFieldSet createFilter(List<Filter> bizFilters){
        List<AnalyticalField> fields = new ArrayList<AnalyticalField>(bizFilters.size());
        List<AbstractAnalyticalFilter> filters = new ArrayList<AbstractAnalyticalFilter>(bizFilters.size());
        // Fields and filters are kept in two parallel lists, so the filter at index i applies to
        // the field at index i.
        for(Filter bizFilter: bizFilters) {
            AnalyticalField field = new AnalyticalField();
            field.setName(bizFilter.getFieldName());
            field.setRole("dimension");
            fields.add(field);

            DiscreteFilter filter = new DiscreteFilter();
            filter.setSelecteds(bizFilter.getSelecteds());
            filters.add(filter);
        }

        FilterFieldSet fieldSet = new FilterFieldSet();
        fieldSet.setFields(fields);
        fieldSet.setFilters(filters);
        return fieldSet;
    }
}
