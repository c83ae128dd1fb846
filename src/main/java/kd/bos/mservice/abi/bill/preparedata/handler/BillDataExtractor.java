/*
 * Concrete extractor that serialises extraction per share tag. extract locks on the tag, then
 * reuses a cached data source if a request with the same inputs already produced one; otherwise it
 * runs prepareData. saveDataSource caches the new data source only when extraction succeeded,
 * after telling the callback whether its metadata differs from the one cached for this tag.
 */
package kd.bos.mservice.abi.bill.preparedata.handler;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.SubjectPrepareDataException;
import com.kingdee.abi.preparedata.task.ExtractDataLock;

import java.io.UnsupportedEncodingException;

import kd.bos.mservice.abi.bill.exception.FormAPICallException;

public class BillDataExtractor extends AbstractBillDataExtractor {
  

	public BillDataExtractor(ProgressModel progressModel, String pageId,
							 String tag, String bizTag, String ctrKey, byte[] filterContent, String currentUserId, String originalCreatorId)
			throws FormAPICallException, UnsupportedEncodingException {

		super(progressModel, pageId, tag, bizTag, ctrKey, filterContent, currentUserId, originalCreatorId);

	}

	/**
	 * 保存 FormDataSource
	 * 
	 * @param exception
	 * @throws AbstractDataSourceException
	 */
	@Override
	protected void saveDataSource(AbstractException exception) throws AbstractDataSourceException {
		// On failure nothing is cached; prepareData has already nulled dataSource in that case.
		if (exception == null) {
			AbstractDataSource oldDataSource = SessionUtil.getCache(AbstractDataSource.getCacheKey(tag),
					AbstractDataSource.class);
			callBackFunction.setMetaChanged(dataSource.isMetaChanged(oldDataSource));
			SessionUtil.setCache(dataSource);
		}
	}

	/**
	 * 子类可以通过实现该方法来封装上锁的操作。
	 */
	@Override
	public void extract() {
		ILock lock = null;
		try {
			lock = LockFactory.createLock(shareTag);
			
			// The lock is taken before the cache check, so a later request with the same share tag
			// sees the earlier request's cached result rather than extracting again.
			ExtractDataLock.lock(lock, progressModel, shareProgressCacheKey, shareDatasourceCacheKey);

			ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
			boolean success = tryToGetDataSourceFromTemp();		
			if(success) {
				return;
			}	
			this.prepareData();
			
		}catch (Exception e) {
			// Failures outside prepareData's own handling, such as lock creation or an
			// interruption before extraction, are reported here as a SubjectPrepareDataException.
			callBackFunction.finishAll(new SubjectPrepareDataException(e));
		}finally {
			if (null != lock) {
				// The lock is released on every path, including the early return after reusing a
				// cached data source.
				lock.unlock();
			}
		}
	}

}
