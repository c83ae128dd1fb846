/*
 * Runs extraction for non-scheduled bill prepares, so that concurrent requests for the same
 * shareTag extract only once. The thread that wins the lock swaps in a share progress model, tag
 * and callback, then runs prepareData under a fresh invoke context. Threads that lose only link
 * their client id to shareTag and clear their thread-local context. The result is stored in the
 * global session only when extraction ends without an exception.
 */
package kd.bos.mservice.abi.bill.preparedata.handler;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.manage.ClientCallManager;
import com.kingdee.abi.common.framework.server.task.InvokeHealthCheckTask;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.ShareSourceProgressUpdateTask;

import java.io.UnsupportedEncodingException;

import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.preparedata.ShareBillPrepareDataCallbackImpl;

public class ShareBillDataExtractor extends AbstractBillDataExtractor {

    public ShareBillDataExtractor(ProgressModel progressModel, String pageId, String tag, String bizTag,
                                  String ctrKey, byte[] filterContent, String currentUserId,
                                  String originalCreatorId) throws FormAPICallException, UnsupportedEncodingException {
        super(progressModel, pageId, tag, bizTag, ctrKey, filterContent, currentUserId, originalCreatorId);
    }

    /**
     * A null exception means success, and only then is the data source cached under shareTag, with
     * the current time as its last visit.
     */
    @Override
    protected void saveDataSource(AbstractException exception) throws AbstractDataSourceException {
        if (exception == null) {
            dataSource.setTag(shareTag);
            dataSource.setLastVisitTime(System.currentTimeMillis());
            globalQingSession.setCache(dataSource);
        }
    }

    @Override
    public void extract() {
        try {
            // 启动分享任务开始更新数据提取进度
            ShareSourceProgressUpdateTask.startShareExtractTask(progressModel);
        } catch (Exception e) {
            callBackFunction.finishAll(new PrepareDataException(e));
            return;
        }

        ServerRequestInvokeContext requestInvokeContext = ServerRequestInvokeContext.get();
        boolean isLock = false;
        ILock lock = null;
        try {
            // 创建unique tag对应的同步锁，获取不到锁的线程不执行抽取和更新进度条
            lock = LockFactory.createLock(shareTag);
            isLock = lock.tryLock();
            if (isLock) {
                doExtract(requestInvokeContext);
            } else {
                // Threads that lose the lock do no extraction. They attach their client id to
                // shareTag, so they follow the winning thread's progress.
                requestInvokeContext.setNeedCalcCosts(false);
                ClientCallManager.addRelativeClientIDs(shareTag, requestInvokeContext.getClientID());
                ServerRequestInvokeContext.setThreadLocal(null);
            }
        } catch (Exception e) {
            callBackFunction.finishAll(new PrepareDataException(e));
            return;
        } finally {
            // 获取到锁的线程结束分享抽取任务；未获取到锁的线程不持有锁，不释放
            if (isLock) {
                ShareSourceProgressUpdateTask.endShareExtractTask(shareTag, lock, null);
            }
        }
    }

    /**
     * The new invoke context is keyed on shareTag and keeps the caller's order id and client id,
     * and it is registered for health checks during prepareData.
     */
    public void doExtract(ServerRequestInvokeContext requestInvokeContext) {
        ServerRequestInvokeContext newRequestInvokeContext = null;
        try {
            newRequestInvokeContext =
                    new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.MService, shareTag, shareTag, requestInvokeContext.getOrderID());
            newRequestInvokeContext.getRelativeClientIDs().add(requestInvokeContext.getClientID());
            InvokeHealthCheckTask.addInvokeContext(newRequestInvokeContext);
            ServerRequestInvokeContext.setThreadLocal(newRequestInvokeContext);

            // 准备数据
            progressModel = progressModel.createShareModel();
            tag = shareTag;
            callBackFunction = new ShareBillPrepareDataCallbackImpl(progressModel);
            prepareData();
        } finally {
            // Stops the health check and clears the thread-local even when prepareData throws.
            if (newRequestInvokeContext != null) {
                newRequestInvokeContext.stopHealthCheck();
            }
            ServerRequestInvokeContext.setThreadLocal(null);
        }

    }

}
