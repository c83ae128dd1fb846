/*
 * Builds a CSV data source from two local files that share one base name: "<name>.meta" holds the
 * metadata and "<name>.csv" holds the rows. One visitor class serves both metadata and data
 * requests.
 */
package kd.bos.mservice.abi.mock.datasource;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IMetaVisitor;
import com.kingdee.abi.datasource.spec.csv.CsvDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;

public class CsvDsCreator extends AbstractDsCreator implements AbstractDomain.IDataSourceCreator {
    private IFileVisitor _metaAccesser;
    private IFileVisitor _dataAccesser;


    public CsvDsCreator(LocalFileAccessHelper helper) {
        this(helper, helper.getFileName());
    }

    /**
     * Changes the helper's file name twice, so after construction it points at the .csv file. For
     * example, dsName "sales" gives sales.meta and then sales.csv. The one-argument constructor
     * reads the base name before any change is made.
     */
    public CsvDsCreator(LocalFileAccessHelper helper, String dsName) {
        helper.setFileName(dsName + ".meta");
        this._metaAccesser = helper.newDataAccesser();
        helper.setFileName(dsName + ".csv");
        this._dataAccesser = helper.newDataAccesser();
    }


    public IMetaVisitor createMetaVisitor() throws AbstractDataSourceException {
        return createDataSourceVisitor();
    }

    public IDataSourceVisitor createDataSourceVisitor() throws AbstractDataSourceException {
        CsvDataSourceVisitor visitor = new CsvDataSourceVisitor(this._dataAccesser, this._metaAccesser);
        return visitor;
    }
}
