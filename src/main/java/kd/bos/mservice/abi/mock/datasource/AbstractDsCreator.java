/*
 * Provides the cache support shared by the mock creators: a cached data source visitor for a key,
 * and a writer and reader pair for exhibition caches. The writer stores a table view into a new
 * temp file on a background thread. It publishes EXPORTING, FINISH or EXCEPTION under a session
 * key derived from the file name. The reader polls that key until the status leaves EXPORTING,
 * then opens the same file and positions an iterator at the requested row.
 */
package kd.bos.mservice.abi.mock.datasource;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.core.exception.ExhibitionCacheException;
import com.kingdee.abi.core.model.exhibition.longer.TableView;
import com.kingdee.abi.datasource.cache.DataSourceCache;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;
import com.kingdee.abi.datasource.model.filter.UnderDSContinuousFilter;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.PostExecuteDomain;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.ExportStatus;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AbstractDsCreator implements AbstractDomain.IDataCacheSupporter {
    public final IDataSourceVisitor createCachedDataSourceVisitor(String key) throws AbstractDataSourceException {
        DataSourceCache cache = new DataSourceCache(key);
        return cache.createVisitor();
    }

    public final PostExecuteDomain.AbstractExhibitionCacheWriter createExhibitionCacheWriter(UserContext userContext) {
        return new QSExhibitionCacheWriter(userContext);
    }

    public final PostExecuteDomain.AbstractExhibitionCacheReader createExhibitionCacheReader() {
        return new QSExhibitionCacheReader();
    }

    /**
     * Writes one exhibition table into a QS temp file. Each row has the layout SE (row number),
     * then H0..Hn head text, optional L0..Ln tree levels, then C0..Cm cell values. cacheMeta must
     * run before any row hook, because cacheOneRowStart sizes the row from _metaInfo.
     */
    public static class QSExhibitionCacheWriter
            extends PostExecuteDomain.AbstractExhibitionCacheWriter
            implements Callable<Object> {
        private UserContext _ctx;

        private TableView _tableView;

        private boolean _isWithTree;

        private IFile _cacheFile;

        private QSDataSourceWriter _writer;

        private MetaInfo _metaInfo;

        private Object[] _data;

        /**
         * Starts at -1 so that the first row written gets SE value 0.
         */
        private long _rowIndex;

        public QSExhibitionCacheWriter(UserContext ctx) {
            this._rowIndex = -1L;
            this._ctx = ctx;
            // The temp file is created in the constructor, so the cache key exists before any data
            // is written and stays the same for the writer's life.
            this._cacheFile = FileFactory.newTempFile(TempFileType.EXHIBITION);
            this._writer = new QSDataSourceWriter(this._cacheFile);
        }


        /**
         * Runs on the background pool. Failures are not rethrown; they are logged and recorded in
         * the session under this writer's key, where the reader finds them. A Throwable that is
         * not a cache exception is wrapped as a write exception first.
         */
        public final Object call() {
            try {
                SessionUtil.set(ExportStatus.getExportStatusKey(createCacheKey()), ExportStatus.EXPORTING.name());
                cache(this._tableView);
                SessionUtil.set(ExportStatus.getExportStatusKey(createCacheKey()), ExportStatus.FINISH.name());
            } catch (ExhibitionCacheException e) {
                setExportExcetion(createCacheKey(), e);
            } catch (Throwable e) {
                ExhibitionCacheException ex = ExhibitionCacheException.forWrite(e);
                setExportExcetion(createCacheKey(), ex);
            }
            return null;
        }

        /**
         * The status is set to EXPORTING before the task is queued. A reader that checks right
         * after this call therefore waits instead of finding no status.
         */
        public final void asyncCache(TableView tv, boolean isWithTree) {
            this._tableView = tv;
            this._isWithTree = isWithTree;
            SessionUtil.set(ExportStatus.getExportStatusKey(createCacheKey()), ExportStatus.EXPORTING.name());
            ThreadPoolManage.executeThreadWithContext(ThreadPoolManage.ABIThreadPoolName.ABI_RUN_IN_BACKGROUND_HANDLER, this, this._ctx);
        }

        public String createCacheKey() {
            return this._cacheFile.getName();
        }

        /**
         * Example: 2 head columns with tree on and 3 cells gives SE, H0, H1, L0, L1, C0, C1, C2,
         * which is 8 slots per row. The writer is started with this meta, so it must exist before
         * any row is written.
         */
        protected void cacheMeta(int leftHeadColumns, int cellColumns) throws ExhibitionCacheException {
            this._metaInfo = new MetaInfo();
            this._metaInfo.addField("SE", "SE", DataType.INT);
            int headIndex;
            for (headIndex = 0; headIndex < leftHeadColumns; headIndex++) {
                String fieldName = "H" + headIndex;
                this._metaInfo.addField(fieldName, fieldName, DataType.STRING);
            }
            if (this._isWithTree) {
                for (headIndex = 0; headIndex < leftHeadColumns; headIndex++) {
                    String fieldName = "L" + headIndex;
                    this._metaInfo.addField(fieldName, fieldName, DataType.INT);
                }
            }
            for (int cellIndex = 0; cellIndex < cellColumns; cellIndex++) {
                String fieldName = "C" + cellIndex;
                this._metaInfo.addField(fieldName, fieldName, DataType.STRING);
            }
            this._writer.start(this._metaInfo);
        }

        protected void cacheOneRowStart() throws ExhibitionCacheException {
            // A new array is allocated for each row, so any field not set through cacheValue stays
            // null. Slot 0 is SE because that field was added first in cacheMeta.
            this._rowIndex++;
            this._data = new Object[this._metaInfo.getSize()];
            this._data[0] = this._rowIndex;
        }

        protected void cacheValue(String fieldName, Object value) throws ExhibitionCacheException {
            // Finds the slot by field name. In the example layout, "C1" is index 6.
            int fieldNameIndex = this._metaInfo.getFieldNameIndex(fieldName);
            this._data[fieldNameIndex] = value;
        }

        protected void cacheOneRowEnd() throws ExhibitionCacheException {
            try {
                // Nothing is written until cacheOneRowEnd. A row that was started but never ended
                // is dropped when the next start replaces _data.
                this._writer.writeData(this._data);
            } catch (AbstractDataSourceException e) {
                throw ExhibitionCacheException.forWrite(e);
            } catch (InterruptedException e) {
                throw ExhibitionCacheException.forWrite(e);
            }
        }

        protected void cacheAllEnd(Exception e) throws ExhibitionCacheException {
            try {
                this._writer.finishWriteData();
            } catch (DataSourcePersistenceException pe) {
                throw ExhibitionCacheException.forWrite(pe);
            }
            this._writer.close(e);
        }

        /**
         * Stores the status, the error code as text and the message under three keys derived from
         * the cache key. The reader rethrows the stored message.
         */
        private void setExportExcetion(String key, AbstractException e) {
            LogUtil.error(e.getMessage(), e);
            SessionUtil.set(ExportStatus.getExportStatusKey(key), ExportStatus.EXCEPTION.name());
            SessionUtil.set(ExportStatus.getExportErrorCodeKey(key), e.getErrorCode() + "");
            SessionUtil.set(ExportStatus.getExportErrorMessageKey(key), e.getMessage());
        }
    }

    /**
     * Reads back a cache written by QSExhibitionCacheWriter, one row at a time. seekCachedRow must
     * be called first, because it sets the row counter, the column counts and the iterator that
     * the other methods use.
     */
    public static class QSExhibitionCacheReader extends PostExecuteDomain.AbstractExhibitionCacheReader {
        private int _headCount = 0;

        private int _cellCount = 0;

        private IDataIterator _iterator;

        private Map<String, Object> _rowData;

        private int _rowIdx;

        private long _rowSize;

        public QSExhibitionCacheReader() {
        }

        protected void seekCachedRow(String cacheKey, int rowIdx) throws ExhibitionCacheException {
            this._rowIdx = rowIdx;
            String sExportStatus = null;
            // 等待后台导出结束
            while (true) {
                // Polls once a second with no time limit. Any status other than EXPORTING,
                // including no status at all, ends the wait. An interrupt is logged and polling
                // continues.
                sExportStatus = SessionUtil.get(ExportStatus.getExportStatusKey(cacheKey));
                if (!ExportStatus.EXPORTING.name().equals(sExportStatus)) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    LogUtil.error(e.getMessage(), e);
                }
            }
            if (ExportStatus.EXCEPTION.name().equals(sExportStatus)) {
                Integer.parseInt(SessionUtil.get(ExportStatus.getExportErrorCodeKey(cacheKey)));
                String sErrorMessage = SessionUtil.get(ExportStatus.getExportErrorMessageKey(cacheKey));
                throw ExhibitionCacheException.forWrite(sErrorMessage);
            }
            // The status key is removed only when the export succeeded. After an error the method
            // throws before this line, so the key stays in the session.
            SessionUtil.remove(ExportStatus.getExportStatusKey(cacheKey));


            IFileVisitor qingFileVisitor = FileFactory.newFileVisitor(TempFileType.EXHIBITION, cacheKey);
            try {
                QSDataSourceVisitor sourceVisitor = new QSDataSourceVisitor(qingFileVisitor);
                this._rowSize = sourceVisitor.getRowCount();
                this._iterator = sourceVisitor.iterator();
                MetaInfo metaInfo = sourceVisitor.getMetaInfo();
                // The counts are reset here because the same reader can seek more than once.
                // Fields starting with H count as head columns and fields starting with C count as
                // cells. SE and L fields are read but counted in neither.
                this._headCount = this._cellCount = 0;
                Set<DSFieldKey> fields = new HashSet<DSFieldKey>(metaInfo.getFieldNames().size());

                for (String fieldName : metaInfo.getFieldNames()) {
                    if (fieldName.startsWith("H")) {
                        this._headCount++;
                    } else if (fieldName.startsWith("C")) {
                        this._cellCount++;
                    }
                    fields.add(new DSFieldKey(fieldName));
                }
                Set<IPushdownFilter> filters = new HashSet<IPushdownFilter>();
                // A floor of rowIdx on the SE row-number column lets the iterator skip earlier
                // rows instead of reading from row 0.
                UnderDSContinuousFilter filter = new UnderDSContinuousFilter(new DSFieldKey("SE"));
                filter.setFloor(new BigDecimal(rowIdx));
                filters.add(filter);
                this._iterator.init(fields, filters, null);
                // If no row passes the filter, _rowData keeps its previous value.
                if (this._iterator.hasNextRow()) {
                    this._rowData = this._iterator.nextRow();
                }
            } catch (AbstractDataSourceException e) {
                throw ExhibitionCacheException.forRead(e);
            } catch (InterruptedException e) {
                throw ExhibitionCacheException.forRead(e);
            }
        }


        protected int getLeftHeadColumns() {
            return this._headCount;
        }

        protected int getCellColumns() {
            return this._cellCount;
        }

        protected boolean hasNextCachedRow() throws ExhibitionCacheException {
            try {
                // Checks both the total row count and the iterator. For example, with 10 rows and
                // _rowIdx at 9, 9+1<10 is false, so no further row is reported.
                return (this._rowIdx + 1 < this._rowSize && this._iterator.hasNextRow());
            } catch (AbstractDataSourceException e) {
                throw ExhibitionCacheException.forRead(e);
            } catch (InterruptedException e) {
                throw ExhibitionCacheException.forRead(e);
            }
        }

        protected void nextCachedRow() throws ExhibitionCacheException {
            this._rowIdx++;
            try {
                this._rowData = this._iterator.nextRow();
            } catch (AbstractDataSourceException e) {
                throw ExhibitionCacheException.forRead(e);
            } catch (InterruptedException e) {
                throw ExhibitionCacheException.forRead(e);
            }
        }


        protected Object getCachedValue(String fieldName) {
            return this._rowData.get(fieldName);
        }
    }
}
