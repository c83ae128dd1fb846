/*
 * Reads the dataset as a cursor and builds a map of the entity's selected properties, keyed by
 * associate name. The row processor edits that map in place, and the map is then copied back into
 * an array in property order for the callback. The warning is kept across calls, so a handler
 * reused for several datasets reports the first failure from any of them.
 */
package kd.bos.mservice.abi.data.domain.dataset;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.data.domain.source.dataset.IQingUniteDataSet;
import com.kingdee.abi.data.domain.source.dataset.IRowDataHandleCallBack;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 逐行处理平台查询的数据：按所选属性取值（不支持ORM的属性为空），经行数据扩展处理后交给回调，回调不再要行时停止。
 * 严格模式（取数）下扩展出错即失败；否则保留原值继续，并记下第一条出错信息作为提示
 */
public class COSMICQingDataSetHandler {
    private final IQingTableRowDataProcessor rowDataProcessor;

    private final IRowDataHandleCallBack callBack;

    private final boolean strict;

    /**
     * Null until a non-strict processing error occurs; read it through getWarningMsg after
     * processDataSet.
     */
    private String warningMsg;

    public COSMICQingDataSetHandler(IQingTableRowDataProcessor rowDataProcessor, IRowDataHandleCallBack callBack, boolean strict) {
        this.rowDataProcessor = rowDataProcessor;
        this.callBack = callBack;
        this.strict = strict;
    }

    public void processDataSet(RuntimeEntity runtimeEntity, IQingUniteDataSet dataSet) throws AbstractDataSourceException, InterruptedException {
        List<RuntimeProperty> properties = runtimeEntity.getSelectedPriProperties();
        while (dataSet.hasNext()) {
            dataSet.next();
            // LinkedHashMap keeps property order; the processor may change values or add keys, but
            // only keys that match a selected property reach the row.
            Map<String, Object> rowData = new LinkedHashMap<>();
            for (RuntimeProperty property : properties) {
                rowData.put(property.getAssociateName(), property.isSupportOrm() ? dataSet.getValue(property.getAssociateName()) : null);
            }
            try {
                rowDataProcessor.processRowData(rowData);
            } catch (RuntimeException e) {
                if (strict) {
                    throw e;
                }
                if (warningMsg == null) {
                    warningMsg = e.getMessage();
                }
            }
            // Rebuilt from the map after processing, so the processor's changes are seen; two
            // properties with the same associate name both get the last value stored.
            Object[] row = new Object[properties.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rowData.get(properties.get(i).getAssociateName());
            }
            // False stops reading, and the remaining rows stay unread.
            if (!callBack.handle(row)) {
                break;
            }
        }
    }

    public String getWarningMsg() {
        return warningMsg;
    }
}
