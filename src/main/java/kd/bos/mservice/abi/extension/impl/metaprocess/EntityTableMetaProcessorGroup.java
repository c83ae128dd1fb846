/*
 * Combines several table metadata processors into one, passing the same TableMetaObject through
 * each in list order so each sees the earlier ones' changes.
 */
package kd.bos.mservice.abi.extension.impl.metaprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableMetaProcessor;
import com.kingdee.abi.api.customtable.model.TableMetaObject;

import java.util.List;

/**
 * 一组元数据处理扩展，按顺序处理表的元数据
 */
public class EntityTableMetaProcessorGroup implements IQingTableMetaProcessor {
    private final List<IQingTableMetaProcessor> processors;

    public EntityTableMetaProcessorGroup(List<IQingTableMetaProcessor> processors) {
        this.processors = processors;
    }

    @Override
    public void processTableMeta(TableMetaObject tableMetaObject) {
        for (IQingTableMetaProcessor processor : processors) {
            processor.processTableMeta(tableMetaObject);
        }
    }

    @Override
    public void dispose() {
        for (IQingTableMetaProcessor processor : processors) {
            processor.dispose();
        }
    }
}
