/*
 * Reads a light-analysis data package from a form page through remote form-service calls addressed
 * by app id, page id and control key. getMeta fetches the column metadata and splits composite and
 * flex columns into their inner fields, registering each as a MetaInfo field. Per-column handlers
 * then fill one entity sub-view named after bizTag, with its items ordered dates, then text, then
 * numbers. nextPage fetches the rows after a previous page. Remote failures surface as
 * FormAPICallException.
 */
package kd.bos.mservice.abi.bill.data;

import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.preparedata.cache.Pager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.metainfo.viewitem.IMetaViewItemHandler;
import kd.bos.mservice.abi.bill.metainfo.viewitem.ViewItemBuilderContext;
import kd.bos.mservice.abi.bill.metainfo.viewitem.ViewItemHandlerFactory;

/**
 * 通过表单服务取表单数据包（轻分析视图）的元信息和分页数据。
 * 复合字段和弹性域字段按其内部字段取数，元信息的视图由各字段对应的视图项处理器生成。
 */
public class FormMServiceCtrDataProvider {

	private String appId;

	private String pageId;

	private String bizTag;

	private String ctrKey;

	public FormMServiceCtrDataProvider(String appId, String pageId, String bizTag, String ctrKey) {
		this.appId = appId;
		this.pageId = pageId;
		this.bizTag = bizTag;
		this.ctrKey = ctrKey;
	}

	public MetaInfo getMeta() throws FormAPICallException {
		QingMeta qingMeta = (QingMeta) FormMserviceUtil.invokeFormService(appId, "getQingMeta", pageId, ctrKey);
		MetaInfo metaInfo = new MetaInfo();
		// Every key maps to itself, so view-item handlers see field keys unchanged.
		Map<String, String> orginalAndPureNameMap = new HashMap<String, String>();
		for (Field column : qingMeta.getColumns()) {
			for (Field field : getDataFields(column)) {
				metaInfo.addField(field.getKey(), field.getName(), toDataType(field.getFieldType()));
				orginalAndPureNameMap.put(field.getKey(), field.getKey());
			}
		}
		// 字段按日期、文本、数值分组后加入表单实体的视图
		DSMetaEntitySubView subView = new DSMetaEntitySubView(bizTag, bizTag, 0);
		ViewItemBuilderContext context = new ViewItemBuilderContext(subView, orginalAndPureNameMap);
		// Handlers get the outer column, not its inner fields; a column with no handler adds no
		// view item but stays in the field list.
		for (Field column : qingMeta.getColumns()) {
			IMetaViewItemHandler viewItemHandler = ViewItemHandlerFactory.getViewItemHandler(column);
			if (viewItemHandler != null) {
				viewItemHandler.addViewItem(context, column);
			}
		}
		List<AbstractDSViewItem> viewItems = new ArrayList<AbstractDSViewItem>(context.getDateSubViewItems());
		viewItems.addAll(context.getStringSubViewItems());
		viewItems.addAll(context.getNumberSubViewItems());
		subView.addAllViewItem(viewItems);
		// The result always carries exactly this one sub-view.
		metaInfo.setSubViews(Collections.singletonList(subView));
		return metaInfo;
	}

	/**
	 * 取上一页之后的一页数据，没有数据时表示取完
	 */
	@SuppressWarnings("unchecked")
	public Pager nextPage(Pager pager) throws FormAPICallException {
		// The next start is the previous start plus the rows received, e.g. start 0 with 500 rows
		// gives 500.
		int startRow = pager.getStartRow() + pager.getData().size();
		Pager next = new Pager();
		next.setStartRow(startRow);
		// Each returned row is an Object[] of one record's values; an empty list means no rows
		// remain.
		next.setData((List<Object[]>) FormMserviceUtil.invokeFormService(appId, "getQingData", pageId, ctrKey, startRow, pager.getPageSize()));
		return next;
	}

	/**
	 * Composite columns give their inner fields and flex columns their fields; any other column
	 * stands alone.
	 */
	private static List<Field> getDataFields(Field column) {
		if (column instanceof ComplexField) {
			return ((ComplexField) column).getInnerFields();
		} else if (column instanceof FlexField) {
			return ((FlexField) column).getFields();
		}
		return Collections.singletonList(column);
	}

	private static DataType toDataType(int fieldType) {
		// Date and DateTime both map to DATE; any other or unrecognized type falls back to STRING.
		QingFieldType qingFieldType = QingFieldType.valueOfNumber(fieldType);
		if (qingFieldType == QingFieldType.Number) {
			return DataType.NUMBER;
		} else if (qingFieldType == QingFieldType.Int) {
			return DataType.INT;
		} else if (qingFieldType == QingFieldType.Date || qingFieldType == QingFieldType.DateTime) {
			return DataType.DATE;
		} else if (qingFieldType == QingFieldType.Boolean) {
			return DataType.BOOLEAN;
		}
		return DataType.STRING;
	}
}
