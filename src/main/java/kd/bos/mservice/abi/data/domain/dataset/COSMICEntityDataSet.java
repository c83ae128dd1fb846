/*
 * Adapts a platform query DataSet to the cursor interface: next moves to a row and getValue reads
 * a field from it.
 */
package kd.bos.mservice.abi.data.domain.dataset;

import com.kingdee.abi.data.domain.source.dataset.IQingUniteDataSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 平台查询结果的数据集
 */
public class COSMICEntityDataSet implements IQingUniteDataSet {
    private final DataSet dataSet;

    private Row row;

    public COSMICEntityDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public boolean hasNext() {
        return dataSet.hasNext();
    }

    @Override
    public void next() {
        // getValue called before the first next finds no row and throws NullPointerException.
        row = dataSet.next();
    }

    @Override
    public Object getValue(String field) {
        return row.get(field);
    }
}
