/*
 * Combines several row data processors into one. It forwards each call to every processor in list
 * order, so later processors see the changes earlier ones made to the shared param map or row map.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;

import java.util.List;
import java.util.Map;

/**
 * 一组行数据处理扩展，按顺序处理每一行
 */
public class EntityTableDataProcessorGroup implements IQingTableRowDataProcessor {
    private final List<IQingTableRowDataProcessor> processors;

    public EntityTableDataProcessorGroup(List<IQingTableRowDataProcessor> processors) {
        this.processors = processors;
    }

    @Override
    public void prepareParamDatas(Map<String, Object> paramDatas) {
        for (IQingTableRowDataProcessor processor : processors) {
            processor.prepareParamDatas(paramDatas);
        }
    }

    @Override
    public void processRowData(Map<String, Object> rowData) {
        // If a processor throws, the exception propagates at once and the processors after it are
        // not run for that row.
        for (IQingTableRowDataProcessor processor : processors) {
            processor.processRowData(rowData);
        }
    }

    @Override
    public void dispose() {
        for (IQingTableRowDataProcessor processor : processors) {
            processor.dispose();
        }
    }
}
