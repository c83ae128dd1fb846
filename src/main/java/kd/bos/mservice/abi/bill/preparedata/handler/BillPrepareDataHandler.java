/*
 * Prepares the form data source for a bill, either from a direct bill request or from a publish
 * request, and reports every outcome through the callback's finishAll, where null means success.
 * The constructor turns any publish context into a BillPrepareDataContext so that later casts to
 * that type hold. createDataSource and createPublishDataSource both first check the session cache
 * under the progress model's tag. Without a cache hit, ordinary bills go to an extractor, and
 * published bills first load their model and filter from the database. Published bills that carry
 * data reuse a copied data file instead of extracting.
 */
package kd.bos.mservice.abi.bill.preparedata.handler;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.LinkageFormInfo;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.exception.PublishedPrepareDataException;
import com.kingdee.abi.preparedata.handler.AbstractPrepareDataHandler;
import com.kingdee.abi.preparedata.handler.publish.IPublishDataPrepareHandler;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;
import com.kingdee.abi.publish.dao.BillManagerDao;
import com.kingdee.abi.publish.model.BillModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.preparedata.BillPrepareDataContext;
import kd.bos.mservice.abi.bill.preparedata.IBillPrepareDataCallBack;
import kd.bos.mservice.abi.bill.preparedata.exception.FormAPICallPrepareDataException;
import kd.bos.mservice.abi.util.LinkageFormInfoHelper;

public class BillPrepareDataHandler extends AbstractPrepareDataHandler implements IPublishDataPrepareHandler {
    /**
     * Its user id is passed to every extractor as the current user.
     */
    private UserContext userContext;

    /**
     * Used only to build the lazily created BillManagerDao.
     */
    private IDBExecutor dbExecutor;

    /**
     * Its tag is the session cache key for the data source built here.
     */
    private ProgressModel progressModel;

    private BillManagerDao billManagerDao;

    /**
     * Every result, success or error, ends in finishAll on this object.
     */
    private IBillPrepareDataCallBack callBackFunction;

    /**
     * User context, executor and progress model are read before any context swap, and the same
     * objects are copied into the new context, so these fields stay valid after the swap.
     */
    public BillPrepareDataHandler(IPrepareDataContext extractContext) {
        super(extractContext);
        this.userContext = getPrepareContext().getUserContext();
        this.dbExecutor = getPrepareContext().getDBExecutor();
        this.progressModel = getPrepareContext().getProgressModel();
        // A bill context already carries its own callback and needs no conversion.
        if (getPrepareContext() instanceof BillPrepareDataContext) {
            BillPrepareDataContext billPrepareDataContext = (BillPrepareDataContext) getPrepareContext();
            this.callBackFunction = billPrepareDataContext.getBillPrepareDataCallBackImpl();
        } else if (getPrepareContext() instanceof PublishPrepareDataContext) {
            // 下面是把PublishPrepareDataContext的内容补全到prepareContext
            BillPrepareDataContext billPrepareDataContext = new BillPrepareDataContext();
            // 把初始化传入PublishPrepareDataContext的内容补充到BillPrepareDataContext
            billPrepareDataContext.setDBExecutor(getPrepareContext().getDBExecutor());
            // The transaction, schedule engine and flags are carried over one by one, because the
            // new context starts empty.
            billPrepareDataContext.setUserContext(getPrepareContext().getUserContext());
            billPrepareDataContext.setTx(getPrepareContext().getTransManagement());
            billPrepareDataContext.setScheduleEngine(getPrepareContext().getScheduleEngine());

            billPrepareDataContext.setDealProgresss(getPrepareContext().isDealProgresss());
            billPrepareDataContext.setProgressModel(getPrepareContext().getProgressModel());
            billPrepareDataContext.setStartBySchedule(getPrepareContext().isStartBySchedule());
            billPrepareDataContext.setTag(getPrepareContext().getTag());
            billPrepareDataContext.setFirstFromCache(getPrepareContext().isFirstFromCache());
            // 重新设置prepareContext
            this.prepareContext = billPrepareDataContext;
            // 把prepareContext设置回去
            PublishPrepareDataContext publishPrepareDataContext = (PublishPrepareDataContext) extractContext;
            // Writes the new context back into the caller's publish context, so both sides work on
            // one shared bill context.
            publishPrepareDataContext.setGeneralPrepareDataContext((BillPrepareDataContext) prepareContext);

            // The callback comes from the newly created context, not from the publish context.
            this.callBackFunction = billPrepareDataContext.getBillPrepareDataCallBackImpl();
        }
    }

    /**
     * Built on first use and reused for both lookups in createPublishDataSource.
     */
    private BillManagerDao getBillManagerDao() {
        if (billManagerDao == null)
            billManagerDao = new BillManagerDao(dbExecutor);
        return billManagerDao;
    }

    /**
     * The cast needs the context to be a BillPrepareDataContext, which the constructor ensures for
     * both context types it handles.
     */
    public void createDataSource() {
        BillPrepareDataContext billPrepareDataContext = (BillPrepareDataContext) getPrepareContext();
        String pageId = billPrepareDataContext.getPageId();
        String bizTag = billPrepareDataContext.getBizTag();
        String ctrKey = billPrepareDataContext.getCtrKey();
        byte[] filterContent = billPrepareDataContext.getFilterContent();
        String originalCreatorId = billPrepareDataContext.getCreatorId();
        boolean isFirstFromCache = billPrepareDataContext.isFirstFromCache();
        createDataSource(pageId, bizTag, ctrKey, filterContent, originalCreatorId, isFirstFromCache);
    }

    /**
     * Picks an extractor by start mode, then tries the temp copy before a full extract, so an
     * existing temp data source skips extraction.
     */
    private void createDataSource(String pageId, String bizTag, String ctrKey, byte[] filterContent,
                                  String originalCreatorId, boolean isFirstFromCache) {
        String tag = progressModel.getTag();

        // On a cache hit for the progress tag, finishAll(null) reports success at once, and no
        // extractor is built.
        if (isFirstFromCache) {
            String cacheKey = FormDataSource.getCacheKey(tag);
            FormDataSource datasourceCache = (FormDataSource) SessionUtil.getCache(cacheKey, FormDataSource.class);
            if (datasourceCache != null) {
                callBackFunction.finishAll(null);
                return;
            }
        }

        AbstractBillDataExtractor billDataExtractor = null;
        // A scheduled start uses BillDataExtractor, and any other start uses the shared extractor,
        // in which concurrent requests for the same data extract only once.
        try {
            // 处理分享数据准备的情况
            if (prepareContext.isStartBySchedule()) {
                billDataExtractor = new BillDataExtractor(progressModel, pageId, tag, bizTag, ctrKey,
                        filterContent, userContext.getUserId(), originalCreatorId);
            } else {
                billDataExtractor = new ShareBillDataExtractor(progressModel, pageId, tag, bizTag, ctrKey,
                        filterContent, userContext.getUserId(), originalCreatorId);
            }
        } catch (FormAPICallException e) {
            callBackFunction.finishAll(new FormAPICallPrepareDataException(e));
            return;
        } catch (UnsupportedEncodingException e) {
            callBackFunction.finishAll(new PrepareDataException(e));
            return;
        }
        // Set before tryToGetDataSourceFromTemp and extract, because the extractor reports through
        // this field.
        billDataExtractor.setCallBackFunction(callBackFunction);

        // 尝试从temp中拿取数据源，如果没有再取
        boolean success = billDataExtractor.tryToGetDataSourceFromTemp();
        if (success) {
            return;
        }
        billDataExtractor.extract();
    }

    /**
     * Loads the bill model and its saved filter by publish id, then either reuses the data carried
     * by the bill or runs a normal extraction.
     */
    public void createPublishDataSource(PublishPO publishPO, boolean isEditScene) {
        BillPrepareDataContext billPrepareDataContext = (BillPrepareDataContext) getPrepareContext();
        boolean isFirstFromCache = billPrepareDataContext.isFirstFromCache();

        String tag = progressModel.getTag();

        // Same cache shortcut as in the direct path, keyed on the progress model's tag.
        if (isFirstFromCache) {
            String cacheKey = FormDataSource.getCacheKey(tag);
            FormDataSource datasourceCache = (FormDataSource) SessionUtil.getCache(cacheKey, FormDataSource.class);
            if (datasourceCache != null) {
                callBackFunction.finishAll(null);
                return;
            }
        }

        String publishId = publishPO.getId();

        BillModel billModel = null;
        try {
            // Both SQL errors and integrated errors end the prepare with a
            // PublishedPrepareDataException.
            billModel = getBillManagerDao().findBillByPublishId(publishId);
        } catch (SQLException e1) {
            callBackFunction.finishAll(new PublishedPrepareDataException(e1));
            return;
        } catch (AbstractIntegratedException e) {
            callBackFunction.finishAll(new PublishedPrepareDataException(e));
            return;
        }

        byte[] filterContent = null;
        try {
            filterContent = getBillManagerDao().loadFilterContent(publishId);
        } catch (SQLException e2) {
            callBackFunction.finishAll(new PublishedPrepareDataException(e2));
            return;
        } catch (AbstractIntegratedException e) {
            callBackFunction.finishAll(new PublishedPrepareDataException(e));
            return;
        }
        // 单据中携带数据
        if (publishPO.isCarryData()) {
            createDataSourceWithCarryData(billModel, publishPO, filterContent);
        } else {
            // Passes null pageId and false for isFirstFromCache, because any cache check has
            // already run above.
            String ctrKey = billModel.getCtrKey();
            String bizTag = publishPO.getTagId();
            String originalCreatorId = publishPO.getCreatorId();
            createDataSource(null, bizTag, ctrKey, filterContent, originalCreatorId, false);
        }
    }

    /**
     * Builds a FormDataSource straight from a data file stored with the published bill, with no
     * extraction.
     */
    private void createDataSourceWithCarryData(BillModel billModel, PublishPO publishPO,
                                               byte[] filterContent) {
        String tag = progressModel.getTag();

        // 单据携带的数据源会放到持久目录里，这里需要把文件copy到临时目录当中
        String tempDataFileName;
        // Names the file in the persistent embedded-publish store.
        String dataFileName = billModel.getQsFileName();
        try {
            IFileVisitor dataFile = FileFactory.newFileVisitor(PersistentFileType.EMBEDDED_PUB_QS, dataFileName);
            // A missing source file is raised here and reported by the catch below as a
            // PrepareDataException.
            if (!dataFile.exists()) {
                throw new FileNotFoundException(dataFileName);
            }

            IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
            // The global session maps the persistent file name to the name of its temp copy, so
            // later prepares of the same bill reuse one copy.
            String cachekey = "tempqsfile." + dataFileName;
            tempDataFileName = globalQingSession.get(cachekey);

            IFileVisitor tmpDataFile = FileFactory.newFileVisitor(TempFileType.TEMP_QS, tempDataFileName);
            // Copies again when no mapping exists or the mapped temp file has been removed, then
            // records the new temp name.
            if (tempDataFileName == null || !tmpDataFile.exists()) {
                IFile tempDataFile = FileFactory.newTempFile(TempFileType.TEMP_QS);
                FileFactory.copy(dataFile, tempDataFile, true);
                tempDataFileName = tempDataFile.getName();
                globalQingSession.set(cachekey, tempDataFileName);
            }
        } catch (Exception e) {
            callBackFunction.finishAll(new PrepareDataException(e));
            return;
        }
        // From here on the data source points at the temp copy, never at the persistent file.
        dataFileName = tempDataFileName;

        FormDataSource dataSource = new FormDataSource(tag, TempFileType.TEMP_QS, dataFileName);
        // 如果ctrKey为空，补充联动表单信息
        if (StringUtils.isBlank(billModel.getCtrKey())) {
            try {
                String bizTag = publishPO.getTagId();
                String appId = FormMserviceUtil.getAppId(bizTag);
                LinkageFormInfo linkageFormInfo = LinkageFormInfoHelper.createLinkageFormInfoBySql(appId,
                        bizTag, bizTag, false);
                if (linkageFormInfo != null) {
                    dataSource.addLinkageFormInfo(bizTag, linkageFormInfo);
                }
            } catch (FormAPICallException e) {
                // A failed form API call is only logged, and the data source is still cached
                // without linkage info.
                LogUtil.error(e.getMessage(), e);
            }
        }
        dataSource.setTag(tag);
        dataSource.setOriginalCreatorId(publishPO.getCreatorId());
        dataSource.setLastVisitTime(System.currentTimeMillis());
        dataSource.setBizTag(publishPO.getTagId());
        // filterContent 编码固定为UTF-8
        try {
            // AppId is read from the filter's JSON. A parse failure, including a null filter, is
            // only logged and leaves the app id unset.
            Map<String, String> map = (Map<String, String>) JsonUtil.decodeFromString(new String(filterContent, "UTF-8"), Map.class);
            dataSource.setAppId(map.get("AppId"));
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        if (billModel.getExtractDataTime() != null) {
            dataSource.setExtractDataTime(billModel.getExtractDataTime().getTime());
        }
        try {
            // Compares with the data source already cached under this tag before it is
            // overwritten, so the callback learns whether the metadata changed.
            AbstractDataSource oldDataSource = (AbstractDataSource) SessionUtil.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            callBackFunction.setMetaChanged(dataSource.isMetaChanged(oldDataSource));
        } catch (AbstractDataSourceException e) {
            callBackFunction.finishAll(new PrepareDataException(e));
            return;
        }
        // Cached before finishAll(null), so the success report comes after the data source is
        // available in the session.
        SessionUtil.setCache(dataSource);
        callBackFunction.finishAll(null);
    }

}
