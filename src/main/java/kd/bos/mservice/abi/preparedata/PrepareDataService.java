/*
 * Turns request parameter maps into prepare-data contexts for subjects, bills, published boards,
 * timed pushes and box widgets, then runs each one through startExtractData, which executes a
 * DataExtractTask and serializes the progress or the error into response bytes. It also reads
 * data-source details cached in the user session for the front end, builds publish
 * operation-permission maps, takes resource locks and reads two system preferences. Every domain
 * object and context is built from the same injected userContext, tx and dbExecutor. Those setters
 * must therefore run before any handler, because lazily created domains keep whatever values the
 * fields held when the domain was first built.
 */
package kd.bos.mservice.abi.preparedata;

import com.kingdee.abi.access.AccessException;
import com.kingdee.abi.behavior.impl.BehaviorService;
import com.kingdee.abi.collaboration.domain.CollaborationSpaceDomain;
import com.kingdee.abi.collaboration.model.CollaborationSpacePO;
import com.kingdee.abi.collaboration.model.SpaceType;
import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.lock.IResourceLock;
import com.kingdee.abi.common.lock.ResourceLockFactory;
import com.kingdee.abi.common.lock.model.ResourceLockResult;
import com.kingdee.abi.common.session.IUserSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.config.domain.ConfigDomain;
import com.kingdee.abi.config.model.ConfigKeyEnum;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.data.util.DateUtils;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.OutsideFilterExpireException;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.model.DataSourceInfo;
import com.kingdee.abi.preparedata.model.OutsideFilter;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;
import com.kingdee.abi.preparedata.preparedatacontext.BoxPrepareDataContext;
import com.kingdee.abi.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.exception.PublishSourcePublishNotExistException;
import com.kingdee.abi.publish.model.PublishOperTypeEnum;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.workbench.model.RefTypeEnum;
import com.kingdee.abi.workbench.model.gpt.SourceType;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kd.bos.mservice.abi.aianalysis.AIAnalysisDomain;
import kd.bos.mservice.abi.aianalysis.prepare.AICustomPrepareDataCallBack;
import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.bill.preparedata.BillPrepareDataContext;
import kd.bos.mservice.abi.common.security.QingLicenseHelper;
import kd.bos.mservice.abi.dashboard.RuntimeDashboardService;
import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abishared.common.login.LoginUtil;
import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;
import kd.bos.mservice.abishared.workbench.preparedata.AbstractBoxGenerator;
import kd.bos.mservice.abishared.workbench.preparedata.BoxExtractDataInfo;
import kd.bos.mservice.abishared.workbench.preparedata.BoxGeneratorFactory;
import kd.bos.mvc.SessionManager;

/**
 * The service shape comes from IPrepareDataService, and the three injected collaborators come from
 * IUserContextable and IDBAccessable. BehaviorService supplies interestInBehavior, which
 * startExtractData calls on every synchronous success.
 */
public class PrepareDataService extends BehaviorService implements IPrepareDataService, IUserContextable, IDBAccessable {
    /**
     * Injected per request, then copied into every context, generator and domain this service
     * creates.
     */
    private UserContext userContext;
    private ITransactionManagement tx;
    private IDBExecutor dbExecutor;
    /**
     * The five domain fields start null and are filled on first use by their getters, so one
     * instance is reused for the rest of this service's life.
     */
    private CommonPublishDomain commonPublishDomain;
    private AIAnalysisDomain aiAnalysisDomain;
    private ConfigDomain configDomain;
    private CollaborationSpaceDomain spaceDomain;
    private ChatRecordDomain chatRecordDomain;
    /**
     * Compared against the "scene" parameter in setPublishOper. Every other scene value, null
     * included, selects the SQUARE operation type instead.
     */
    private static final String SCENE_LONGER = "longer";

    @Override
    public void setUserContext(UserContext context) {
        this.userContext = context;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    /**
     * Builds the domain on first call and returns the cached one afterwards. A domain built before
     * a later setTx or setDBExecutor call keeps the old collaborators.
     */
    private CommonPublishDomain getCommonPublishDomain() {
        if (commonPublishDomain == null) {
            this.commonPublishDomain = new CommonPublishDomain(userContext, tx, dbExecutor);
        }
        return commonPublishDomain;
    }

    /**
     * Same lazy pattern as getCommonPublishDomain, with constructor arguments in the order this
     * domain expects.
     */
    private AIAnalysisDomain getAIAnalysisDomain() {
        if (aiAnalysisDomain == null) {
            this.aiAnalysisDomain = new AIAnalysisDomain(tx, dbExecutor, userContext);
        }
        return aiAnalysisDomain;
    }

    private ConfigDomain getConfigDomain() {
        if (configDomain == null) {
            this.configDomain = new ConfigDomain(dbExecutor, userContext);
        }
        return configDomain;
    }

    private CollaborationSpaceDomain getSpaceDomain() {
        if (spaceDomain == null) {
            this.spaceDomain = new CollaborationSpaceDomain(tx, dbExecutor, userContext);
        }
        return spaceDomain;
    }

    private ChatRecordDomain getChatRecordDomain() {
        if (chatRecordDomain == null) {
            this.chatRecordDomain = new ChatRecordDomain(userContext, dbExecutor, tx);
        }
        return chatRecordDomain;
    }

    /**
     * 主题分析准备数据生成任务
     * api_JSON={tag:'主题标识',timeStamp:'主题timeStamp',themeId:'智能分析主题id',dealProgresss:'true', openSync:'true/false', filterCacheKey: '过滤条件在session中的key'}
     */
    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] subjectStartExtractData(Map<String, String> params) {
        // checkQingLicence returns null when the licence is valid. Any non-null value is an
        // already-serialized error response and is passed back as is.
        byte[] checkResult = checkQingLicence();
        if (checkResult != null) {
            return checkResult;
        }

        String tag = params.get("tag");
        // This parse sits outside any try block, so a missing or non-numeric timeStamp throws from
        // this method instead of becoming an error response.
        long timeStamp = Long.parseLong(params.get("timeStamp"));
        String themeId = params.get("themeId");
        // Only the exact lowercase string "true" switches a flag on. A missing key, "TRUE" or "1"
        // all leave it false.
        boolean dealProgresss = "true".equals(params.get("dealProgresss"));
        boolean needSyncExtract = "true".equals(params.get("openSync"));
        boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
        // startBySchedule simply mirrors openSync: it is true only when synchronous extraction was
        // requested.
        boolean startBySchedule = false;
        if (needSyncExtract) {
            startBySchedule = true;
        }

        SubjectPrepareDataContext subjectPrepareDataContext = new SubjectPrepareDataContext();
        subjectPrepareDataContext.setUserContext(userContext);
        subjectPrepareDataContext.setDBExecutor(dbExecutor);
        subjectPrepareDataContext.setTx(tx);
        subjectPrepareDataContext.setTag(tag);
        subjectPrepareDataContext.setTimeStamp(timeStamp);
        subjectPrepareDataContext.setFromType(FromType.subject);
        subjectPrepareDataContext.setDealProgresss(dealProgresss);
        subjectPrepareDataContext.setStartBySchedule(startBySchedule);
        subjectPrepareDataContext.setFirstFromCache(isFirstFromCache);
        subjectPrepareDataContext.setThemeId(themeId);
        //解析实体时，保存解析数据
        subjectPrepareDataContext.setSaveMode(true);

        // The filter is optional. When a key is given, its value is read from the global session
        // without a key prefix. A blank or absent value means the stored filter has expired, so
        // the request ends with OutsideFilterExpireException and no extraction runs.
        String filterCacheKey = params.get("filterCacheKey");
        if (StringUtils.isNotBlank(filterCacheKey)) {
            String entityFilters = SessionUtil.getGlobalSessionImpl().getNoPrefix(filterCacheKey);
            if (StringUtils.isEmpty(entityFilters)) {
                return ResponseUtil.output(new OutsideFilterExpireException());
            }
            // Only the entity list of the decoded OutsideFilter reaches the context; any other
            // content of the JSON is dropped.
            OutsideFilter outsideFilter = JsonUtil.decodeFromString(entityFilters, OutsideFilter.class);
            subjectPrepareDataContext.setOutsideEntityFilters(outsideFilter.getEntities());
        }

        return startExtractData(subjectPrepareDataContext);
    }

    /**
     * AI首页改造，主题模式下，增加并发执行选题
     */
    @IOTaskServiceMethodAnnotation
    public byte[] startAIHomePageSubjectExtractData(Map<String, String> params) {
        try {
            String tag = params.get("tag");
            long timeStamp = Long.parseLong(params.get("timeStamp"));
            String themeId = params.get("themeId");
            boolean dealProgresss = "true".equals(params.get("dealProgresss"));
            boolean needSyncExtract = "true".equals(params.get("openSync"));
            boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
            boolean startBySchedule = false;
            if (needSyncExtract) {
                startBySchedule = true;
            }
            // A single-count latch is handed both to the async recommended-question loader and to
            // the extraction callback, so the two run concurrently and coordinate through this
            // shared latch.
            CountDownLatch latch = new CountDownLatch(1);
            getAIAnalysisDomain().asyncLoadThemeRecommendedQuestions(tag, themeId, latch);
            SubjectPrepareDataContext subjectPrepareDataContext = new SubjectPrepareDataContext();
            subjectPrepareDataContext.setUserContext(userContext);
            subjectPrepareDataContext.setDBExecutor(dbExecutor);
            subjectPrepareDataContext.setTx(tx);
            subjectPrepareDataContext.setTag(tag);
            subjectPrepareDataContext.setTimeStamp(timeStamp);
            subjectPrepareDataContext.setFromType(FromType.subject);
            subjectPrepareDataContext.setDealProgresss(dealProgresss);
            subjectPrepareDataContext.setStartBySchedule(startBySchedule);
            subjectPrepareDataContext.setFirstFromCache(isFirstFromCache);
            subjectPrepareDataContext.setThemeId(themeId);
            subjectPrepareDataContext.setSaveMode(true);
            AICustomPrepareDataCallBack prepareDataCallBack = new AICustomPrepareDataCallBack();
            prepareDataCallBack.setLatch(latch);
            prepareDataCallBack.setTimeStamp(timeStamp);
            // The client ID is captured here on the request thread, so the callback can address
            // the right client later when it runs.
            prepareDataCallBack.setClientId(ServerRequestInvokeContext.staticGetClientID());
            subjectPrepareDataContext.setCustomPrepareDataCallBack(prepareDataCallBack);
            return startExtractData(subjectPrepareDataContext);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 单据分析准备数据生成任务
     * api_JSON={tag:'主题标识',timeStamp:'主题timeStamp',bizTag:'',ctrKey:'',pageId:'',dealProgresss:'true', openSync:'true/false'}
     */
    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] billStartExtractData(Map<String, String> params) {
        // Bill extraction performs no licence check, and timeStamp is parsed outside any try, so
        // parse failures propagate to the caller.
        String tag = params.get("tag");
        long timeStamp = Long.parseLong(params.get("timeStamp"));
        String bizTag = params.get("bizTag");
        String ctrKey = params.get("ctrKey");
        String pageId = params.get("pageId");
        boolean dealProgresss = "true".equals(params.get("dealProgresss"));
        boolean needSyncExtract = "true".equals(params.get("openSync"));
        boolean startBySchedule = false;
        if (needSyncExtract) {
            startBySchedule = true;
        }

        BillPrepareDataContext billPrepareDataContext = new BillPrepareDataContext();
        billPrepareDataContext.setUserContext(userContext);
        billPrepareDataContext.setDBExecutor(dbExecutor);
        billPrepareDataContext.setTx(tx);
        billPrepareDataContext.setTag(tag);
        billPrepareDataContext.setTimeStamp(timeStamp);
        billPrepareDataContext.setFromType(FromType.bill);
        billPrepareDataContext.setDealProgresss(dealProgresss);
        billPrepareDataContext.setStartBySchedule(startBySchedule);
        billPrepareDataContext.setBizTag(bizTag);
        billPrepareDataContext.setCtrKey(ctrKey);
        billPrepareDataContext.setPageId(pageId);
        // The bill context records the current user as its creator.
        billPrepareDataContext.setCreatorId(userContext.getUserId());

        return startExtractData(billPrepareDataContext);
    }

    /**
     * 已发布看板准备数据生成任务
     * api_JSON={tag:'主题标识',timeStamp:'主题timeStamp',publishId:'发布id',dealProgresss:'true/false'
     *      openSync:'true/false'，isEditScene:'true/false'
     * }
     * isEditScene 是否编辑场景
     */
    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] publishedStartExtractData(Map<String, String> params) {
        // Licence gate for the public entry point. workbenchWidgetStartExtractData reaches
        // publishedExtractData directly after doing its own licence checks.
        byte[] checkResult = checkQingLicence();
        if (checkResult != null) {
            return checkResult;
        }
        return publishedExtractData(params);
    }

    /**
     * Shared by publishedStartExtractData and the widget fallback path. It reads only tag,
     * timeStamp, publishId and the four boolean flags from params.
     */
    private byte[] publishedExtractData(Map<String, String> params) {
        String tag = params.get("tag");
        long timeStamp = Long.parseLong(params.get("timeStamp"));
        String publishId = params.get("publishId");
        boolean dealProgresss = "true".equals(params.get("dealProgresss"));
        boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
        boolean needSyncExtract = "true".equals(params.get("openSync"));
        // isEditScene is passed to the context as the editing-scene flag. Like the other flags, it
        // is true only for the exact string "true".
        boolean isEditScene = "true".equals(params.get("isEditScene"));
        boolean startBySchedule = false;
        if (needSyncExtract) {
            startBySchedule = true;
        }

        PublishPrepareDataContext publishPrepareDataContext = new PublishPrepareDataContext();
        publishPrepareDataContext.setUserContext(userContext);
        publishPrepareDataContext.setDBExecutor(dbExecutor);
        publishPrepareDataContext.setTx(tx);
        publishPrepareDataContext.setTag(tag);
        publishPrepareDataContext.setTimeStamp(timeStamp);
        publishPrepareDataContext.setFromType(FromType.publish);
        publishPrepareDataContext.setDealProgresss(dealProgresss);
        publishPrepareDataContext.setStartBySchedule(startBySchedule);
        publishPrepareDataContext.setFirstFromCache(isFirstFromCache);
        publishPrepareDataContext.setEditScene(isEditScene);
        publishPrepareDataContext.setPublishId(publishId);

        return startExtractData(publishPrepareDataContext);
    }

    /**
     * 已发布看板数据分析组件应用关联的仪表盘组件DSP发布ID准备数据生成任务
     */
    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] publishedDsdRefAnalysisStartExtractData(Map<String, String> params) {
        // Delegates the whole request to a new RuntimeDashboardService that shares this service's
        // context, transaction and executor. Its refreshData result is returned unchanged.
        RuntimeDashboardService dashboardService = new RuntimeDashboardService();
        dashboardService.setUserContext(userContext);
        dashboardService.setDBExecutor(dbExecutor);
        dashboardService.setTx(tx);
        return dashboardService.refreshData(params);
    }

    /**
     * 编辑定时推送页面获取数据任务
     */
    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] editTimedPushStartExtractData(Map<String, String> params) {
        // timeStamp is parsed before the context is built and outside any try, so a bad value
        // throws from this method.
        String tag = params.get("tag");
        String configId = params.get("configId");
        long timeStamp = Long.parseLong(params.get("timeStamp"));

        TimingPushPrepareDataContext timingPushPrepareDataContext = new TimingPushPrepareDataContext();
        timingPushPrepareDataContext.setUserContext(userContext);
        timingPushPrepareDataContext.setDBExecutor(dbExecutor);
        timingPushPrepareDataContext.setTx(tx);
        String manageType = params.get("manageType");
        // manageType picks the push channel. "emailTimedPush" maps to timingPushEmail and
        // "lappTimedPush" maps to timingPushRobot. Any other value leaves the context's fromType
        // at its default.
        if ("emailTimedPush".equals(manageType)) {
            timingPushPrepareDataContext.setFromType(FromType.timingPushEmail);
        } else if ("lappTimedPush".equals(manageType)) {
            timingPushPrepareDataContext.setFromType(FromType.timingPushRobot);
        }
        timingPushPrepareDataContext.setTag(tag);
        // The timed-push edit page never tracks progress, and each call gets its own
        // ScheduleEngine.
        timingPushPrepareDataContext.setDealProgresss(false);
        timingPushPrepareDataContext.setTimeStamp(timeStamp);
        timingPushPrepareDataContext.setScheduleEngine(new ScheduleEngine());
        timingPushPrepareDataContext.setConfigId(configId);
        return startExtractData(timingPushPrepareDataContext);
    }

    /**
     * This is the single execution point for every extract entry. The task runs on the calling
     * thread via call(), and any exception it throws is turned into an error response.
     */
    private byte[] startExtractData(AbstractPrepareDataContext prepareDataContext) {
        DataExtractTask task = new DataExtractTask(prepareDataContext);
        try {
            //采用异步模式下，result是空
            ProgressModel progressModel = task.call();
            // When the task ran asynchronously, null is returned, so the caller sends no body
            // here; the result is delivered by another route.
            if (progressModel.isAsyncResult()) {
                return null;
            }
            // A synchronous result is wrapped, handed to interestInBehavior, and then serialized.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(progressModel);
            interestInBehavior(wrap, 0L, null);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取服务器当前毫秒数
     */
    @Override
    public byte[] getServerTimeStamp(Map<String, String> params) {
        // The server clock is sent as decimal milliseconds in string form, for example
        // "1700000000000".
        ResponseSuccessWrap wrap = new ResponseSuccessWrap(System.currentTimeMillis() + "");
        return ResponseUtil.output(wrap);
    }

    @Override
    public byte[] loadSubjectDataInfo(Map<String, String> params) {
        // Reads the AbstractDataSource cached in the user session under the key derived from tag.
        // With no cached source, an empty DataSourceInfo is returned as a success.
        String tag = params.get("tag");
        try {
            DataSourceInfo dataSourceInfo = new DataSourceInfo();

            IUserSession qingSession = SessionUtil.getUserSessionImpl();
            AbstractDataSource dataSource = (AbstractDataSource) qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            if (dataSource != null) {
                long extractDataTime = dataSource.getExtractDataTime();
                // An extract time of 0 means none was recorded, so the formatted time is left
                // unset instead of showing the 1970 epoch.
                if (extractDataTime != 0L) {
                    String extractDataTimeStr = DateUtils.DateToString(new Date(extractDataTime), "yyyy-MM-dd HH:mm:ss");
                    dataSourceInfo.setExtractDataTime(extractDataTimeStr);
                }
                dataSourceInfo.setHasDirectModeTable(dataSource.hasDirectModeTable());
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataSourceInfo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] loadPublishedDataInfo(Map<String, String> params) {
        String tag = params.get("tag");
        String scene = params.get("scene");
        String isEdit = params.get("isEdit");
        // Boolean.parseBoolean is case-insensitive, so "TRUE" counts here. isEdit below is
        // compared with "true".equals and is case-sensitive.
        boolean isTimedPush = Boolean.parseBoolean(params.get("isTimedPush"));
        try {
            DataSourceInfo dataSourceInfo = new DataSourceInfo();

            IUserSession qingSession = SessionUtil.getUserSessionImpl();
            AbstractDataSource dataSource = (AbstractDataSource) qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            String publishId = params.get("publishId");
            // The publish record is loaded on every call, even when a cached data source exists.
            // It is still needed for the space info further down.
            PublishPO publishPO = getCommonPublishDomain().loadPublishInfo(publishId);
            // Creator-name precedence works like this. With a cached source that has an extract
            // time, the name comes from the source's original creator. With no cached source, it
            // comes from the publish record's modifier. A cached source with time 0 sets no name
            // at all.
            if (dataSource != null) {
                long extractDataTime = dataSource.getExtractDataTime();
                if (extractDataTime != 0L) {
                    String extractDataTimeStr = DateUtils.DateToString(new Date(extractDataTime), "yyyy-MM-dd HH:mm:ss");
                    dataSourceInfo.setExtractDataTime(extractDataTimeStr);
                    String originalCreatorName = IntegratedHelper.getUserName(dataSource.getOriginalCreatorId());
                    dataSourceInfo.setOriginalCreatorName(originalCreatorName);
                }
                dataSourceInfo.setHasDirectModeTable(dataSource.hasDirectModeTable());

            }else if(publishPO != null){
                String originalCreatorId = publishPO.getModifierId();
                String originalCreatorName = IntegratedHelper.getUserName(originalCreatorId);
                dataSourceInfo.setOriginalCreatorName(originalCreatorName);
            }
            // Operation permissions are added only when publishId is recognised as a publish ID.
            if (PublishUtil.isPublish(publishId)) {
                setPublishOper(dataSourceInfo, publishId, scene, null, "true".equals(isEdit), isTimedPush);
            }
            if (publishPO != null) {
                fillSpaceInfo(dataSourceInfo, publishPO);
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataSourceInfo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Fills space name and creator only for spaces whose type equals SpaceType.COLLABORATION.
     * Other space types, or a missing space, leave those fields empty.
     */
    private void fillSpaceInfo(DataSourceInfo dataSourceInfo, PublishPO publishPO) throws AbstractIntegratedException, SQLException {
        CollaborationSpacePO collaborationSpacePO = getSpaceDomain().queryCollaborationSpace(publishPO.getSpaceId());
        if (collaborationSpacePO != null && collaborationSpacePO.getSpaceType() == SpaceType.COLLABORATION.getValue()) {
            dataSourceInfo.setSpaceName(collaborationSpacePO.getName());
            dataSourceInfo.setSpaceCreatorName(IntegratedHelper.getUserName(collaborationSpacePO.getCreatorId()));
        }
    }

    /**
     * Loads the full no-permission operation map, passing !isEdit as the third argument, then
     * keeps exactly one entry. Example: scene "longer" yields a single map with the LONGER type
     * key. Every other scene yields the SQUARE type key. The value can be null when the loaded map
     * lacks that key.
     */
    private void setPublishOper(DataSourceInfo dataSourceInfo, String publishId, String scene, String dsbPublishId,
                                boolean isEdit, boolean isTimedPush)
            throws AbstractIntegratedException, SQLException, PublishSourcePublishNotExistException {
        Map<String, Integer> noOperAuthValueMap = getCommonPublishDomain().loadPublishOperList(publishId, dsbPublishId,
                !isEdit, isTimedPush);
        Map<String, Integer> resultNoOperAuthValueMap = new HashMap<>(16);
        if (SCENE_LONGER.equals(scene)) {
            resultNoOperAuthValueMap.put(PublishOperTypeEnum.LONGER.getType(),
                    noOperAuthValueMap.get(PublishOperTypeEnum.LONGER.getType()));
        } else {
            resultNoOperAuthValueMap.put(PublishOperTypeEnum.SQUARE.getType(),
                    noOperAuthValueMap.get(PublishOperTypeEnum.SQUARE.getType()));
        }
        dataSourceInfo.setNoAuthOperValueMap(resultNoOperAuthValueMap);
    }

    /**
     * 查询数据分析组件关联仪表盘组件源数据信息
     */
    @Override
    public byte[] loadPublishedDsdRefAnalysisDataInfo(Map<String, String> params) {
        // jsonRef must decode to a ReferenceMap. Its refToId, not a publishId parameter, drives
        // the publish checks and the permission lookup here.
        String tag = params.get("tag");
        String jsonRef = params.get("ref");
        String dsbPublishId = params.get("dsbPublishId");
        String scene = params.get("scene");
        String isEdit = params.get("isEdit");
        // The flag key here is "timedPush", while loadPublishedDataInfo reads "isTimedPush". It is
        // parsed case-insensitively.
        boolean timedPush = Boolean.parseBoolean(params.get("timedPush"));
        try {
            DataSourceInfo dataSourceInfo = new DataSourceInfo();

            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
            String refToId = referenceMap.getRefToId();

            IUserSession qingSession = SessionUtil.getUserSessionImpl();
            AbstractDataSource dataSource = (AbstractDataSource) qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            if (dataSource != null) {
                long extractDataTime = dataSource.getExtractDataTime();
                if (extractDataTime != 0L) {
                    String extractDataTimeStr = DateUtils.DateToString(new Date(extractDataTime), "yyyy-MM-dd HH:mm:ss");
                    dataSourceInfo.setExtractDataTime(extractDataTimeStr);
                    // With a cached source, the creator name is filled only when the source has an
                    // extract time and refToId is a publish ID.
                    if (PublishUtil.isPublish(refToId)) {
                        String originalCreatorName = IntegratedHelper.getUserName(dataSource.getOriginalCreatorId());
                        dataSourceInfo.setOriginalCreatorName(originalCreatorName);
                    }
                }
                dataSourceInfo.setHasDirectModeTable(dataSource.hasDirectModeTable());
            } else {
                // Without a cached source, the name comes from the publish record's creator.
                // loadPublishedDataInfo uses the modifier instead.
                if (PublishUtil.isPublish(refToId)) {
                    PublishPO publishPO = getCommonPublishDomain().loadPublishInfo(refToId);
                    if (publishPO != null) {
                        String originalCreatorId = publishPO.getCreatorId();
                        String originalCreatorName = IntegratedHelper.getUserName(originalCreatorId);
                        dataSourceInfo.setOriginalCreatorName(originalCreatorName);
                    }
                }
            }

            // Unlike loadPublishedDataInfo, permissions are always loaded here, and dsbPublishId
            // is passed so the lookup can take the dashboard publish into account.
            setPublishOper(dataSourceInfo, refToId, scene, dsbPublishId, "true".equals(isEdit), timedPush);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataSourceInfo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] loadEditTimedPushDataInfo(Map<String, String> params) {
        // Same session-cache read as loadSubjectDataInfo: extract time and the direct-mode flag
        // only, with no creator, permission or space details.
        String tag = params.get("tag");
        try {
            DataSourceInfo dataSourceInfo = new DataSourceInfo();

            IUserSession qingSession = SessionUtil.getUserSessionImpl();
            AbstractDataSource dataSource = (AbstractDataSource) qingSession.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
            if (dataSource != null) {
                long extractDataTime = dataSource.getExtractDataTime();
                if (extractDataTime != 0L) {
                    String extractDataTimeStr = DateUtils.DateToString(new Date(extractDataTime), "yyyy-MM-dd HH:mm:ss");
                    dataSourceInfo.setExtractDataTime(extractDataTimeStr);
                }
                dataSourceInfo.setHasDirectModeTable(dataSource.hasDirectModeTable());
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataSourceInfo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] tryAddResourceLock(Map<String, String> params) {
        String groupId = params.get("groupId");
        // The resource ID keeps everything after the first 13 characters, with every hyphen
        // removed. Example: a 13-character prefix followed by "ab-cd-ef" becomes "abcdef". A
        // missing or shorter value throws here, before the try block.
        String resourceId = params.get("resourceId").substring(13).replaceAll("-","");
        try {
            // groupId is passed for both of the first two arguments. The response carries only
            // whether the lock was obtained, and nothing in this class releases it.
            IResourceLock resourceLock = ResourceLockFactory.createLock(groupId, groupId, true);
            ResourceLockResult lockResult = resourceLock.lock(resourceId);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(lockResult.isSuccessed())));
        } catch (Exception ex) {
            return ResponseUtil.output(ex);
        }
    }

    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] workbenchWidgetStartExtractData(Map<String, String> params) {
        String widgetBizId = params.get("widgetBizId");
        String jsonReferenceMap = params.get("referenceMap");
        String refType = params.get("refType");

        //权限逻辑
        LicenseCheckResult licenseCheckResult = checkLicenseForPrepareData(params);
        try {
            QingLicenseHelper.parseLicenseCheckResult(licenseCheckResult);
            LoginUtil.checkReplicatedLogin(userContext);

        } catch (AbstractException e) {
            return ResponseUtil.output(e);
        }

        try{
            // Permission on widgetBizId is checked for the current user before any generator or
            // context is built. Any exception stops the request.
            RefreshDataUtil.checkPermission(userContext.getUserId(), widgetBizId, userContext, tx, dbExecutor);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }

        // Only three reference types take the box path: metric_library uses the metric generator,
        // and the two report types use the rpt generator. A null refType, or any other type, falls
        // through to the published-board path below.
        if (refType != null) {
            RefTypeEnum refTypeEnum = RefTypeEnum.fromPersistence(refType);
            AbstractBoxGenerator boxGenerator = null;
            if (refTypeEnum == RefTypeEnum.metric_library) {
                boxGenerator = BoxGeneratorFactory.newBoxGenerator(SourceType.metric);
            } else if (refTypeEnum == RefTypeEnum.appmenu_rpt
                    || refTypeEnum == RefTypeEnum.qingcenter_rpt) {
                boxGenerator = BoxGeneratorFactory.newBoxGenerator(SourceType.rpt);
            }

            if (boxGenerator != null) {
                boxGenerator.setDBExecutor(dbExecutor);
                boxGenerator.setUserContext(userContext);
                boxGenerator.setTx(tx);
                com.kingdee.abi.workbench.model.ReferenceMap referenceMap = null;
                //处理引用
                if (jsonReferenceMap == null) {
                    referenceMap = new com.kingdee.abi.workbench.model.ReferenceMap();
                    referenceMap.setRefToId(widgetBizId);
                } else {
                    referenceMap = JsonUtil.decodeFromString(jsonReferenceMap,
                            com.kingdee.abi.workbench.model.ReferenceMap.class);
                }
                BoxExtractDataInfo boxExtractDataInfo = null;
                try {
                    boxExtractDataInfo = boxGenerator.generate(referenceMap);
                } catch (Exception e) {
                    return ResponseUtil.output(e);
                }

                // Box contexts always track progress and never start by schedule. Box, share tag
                // and owner come from the generator's output.
                BoxPrepareDataContext boxPrepareDataContext = new BoxPrepareDataContext();
                boxPrepareDataContext.setUserContext(userContext);
                boxPrepareDataContext.setDBExecutor(dbExecutor);
                boxPrepareDataContext.setTx(tx);
                boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
                boxPrepareDataContext.setTag(params.get("tag"));
                boxPrepareDataContext.setTimeStamp(Long.parseLong(params.get("timeStamp")));
                boxPrepareDataContext.setFromType(FromType.box);
                boxPrepareDataContext.setDealProgresss(true);
                boxPrepareDataContext.setStartBySchedule(false);
                boxPrepareDataContext.setFirstFromCache(isFirstFromCache);

                boxPrepareDataContext.setBox(boxExtractDataInfo.getBox());
                boxPrepareDataContext.setShareTag(boxExtractDataInfo.getShareTag());
                boxPrepareDataContext.setOwnerId(boxExtractDataInfo.getOwnerId());
                return startExtractData(boxPrepareDataContext);
            }
        }

        //引用为空时使用原有逻辑进行处理
        params.put("publishId", widgetBizId);
        //防止重复检查许可
        params.put("isCheckLicense", String.valueOf(false));
        return publishedExtractData(params);
    }

    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] metricStartExtractData(Map<String, String> params) {
        String metricLibId = params.get("metricLibId");
        // The generator is given a plain map holding only refToId instead of a ReferenceMap, so
        // this calls a different generate overload than the widget path.
        AbstractBoxGenerator boxGenerator = BoxGeneratorFactory.newBoxGenerator(SourceType.metric);
        Map<String, String> boxGenerateParam = new HashMap<>(5);
        boxGenerateParam.put("refToId", metricLibId);
        BoxExtractDataInfo boxExtractDataInfo;
        // Generation, context setup and timeStamp parsing all sit in one try block, so any failure
        // comes back as an error response. No licence or permission check runs on this path.
        try {
            boxGenerator.setDBExecutor(dbExecutor);
            boxGenerator.setUserContext(userContext);
            boxGenerator.setTx(tx);
            boxExtractDataInfo = boxGenerator.generate(boxGenerateParam);

            BoxPrepareDataContext boxPrepareDataContext = new BoxPrepareDataContext();
            boxPrepareDataContext.setUserContext(userContext);
            boxPrepareDataContext.setDBExecutor(dbExecutor);
            boxPrepareDataContext.setTx(tx);
            boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
            boxPrepareDataContext.setTag(params.get("tag"));
            boxPrepareDataContext.setTimeStamp(Long.parseLong(params.get("timeStamp")));
            boxPrepareDataContext.setFromType(FromType.box);
            boxPrepareDataContext.setDealProgresss(true);
            boxPrepareDataContext.setStartBySchedule(false);
            boxPrepareDataContext.setFirstFromCache(isFirstFromCache);

            boxPrepareDataContext.setBox(boxExtractDataInfo.getBox());
            boxPrepareDataContext.setShareTag(boxExtractDataInfo.getShareTag());
            boxPrepareDataContext.setOwnerId(boxExtractDataInfo.getOwnerId());
            return startExtractData(boxPrepareDataContext);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    @IOTaskServiceMethodAnnotation
    public byte[] embeddedAssistantExtractData(Map<String, String> params) {
        String pageId = params.get("pageId");
        String tag = params.get("tag");
        String bizTag = params.get("bizTag");
        String dialogId = params.get("dialogId");
        String ctrKey = params.get("ctrKey");
        // These flags use Boolean.parseBoolean, so any casing of "true" enables them. The key
        // spelling "dealProgresss" with three s's matches the other handlers.
        boolean dealProgress = Boolean.parseBoolean(params.get("dealProgresss"));
        boolean isFirstFromCache = Boolean.parseBoolean(params.get("isFirstFromCache"));
        long timeStamp = Long.parseLong(params.get("timeStamp"));
        byte[] filterContent;
        try {
            // The filter saved with the chat dialog record is sent as UTF-8 bytes. Only
            // AbstractException from the lookup is turned into an error response.
            String filter = this.getChatRecordDomain().getChartContent(dialogId).getFilter();
            filterContent = filter.getBytes(StandardCharsets.UTF_8);
        } catch (AbstractException e) {
            return ResponseUtil.output(e);
        }

        BillPrepareDataContext billPrepareDataContext = new BillPrepareDataContext();
        billPrepareDataContext.setUserContext(userContext);
        billPrepareDataContext.setDBExecutor(dbExecutor);
        billPrepareDataContext.setTx(tx);
        // pageId is kept only when the current session manager still holds a view for it.
        // Otherwise the context gets null.
        billPrepareDataContext.setPageId(SessionManager.getCurrent().getViewNoPlugin(pageId) != null ? pageId : null);
        billPrepareDataContext.setTag(tag);
        billPrepareDataContext.setTimeStamp(timeStamp);
        billPrepareDataContext.setFromType(FromType.bill);
        // Unlike billStartExtractData, startBySchedule is never set here, so the context's default
        // applies.
        billPrepareDataContext.setDealProgresss(dealProgress);

        billPrepareDataContext.setFilterContent(filterContent);
        billPrepareDataContext.setFirstFromCache(isFirstFromCache);
        billPrepareDataContext.setBizTag(bizTag);
        billPrepareDataContext.setCtrKey(ctrKey);
        billPrepareDataContext.setCreatorId(userContext.getUserId());
        return startExtractData(billPrepareDataContext);
    }

    /**
     * Runs the analysis-licence check only in the "Square" widget scene for the two report types
     * and metric_library. A failed result is returned immediately. Otherwise the publish licence
     * check for widgetBizId decides, so in that scene both checks must pass.
     */
    private LicenseCheckResult checkLicenseForPrepareData(Map<String, String> params) {
        String refType = params.get("refType");
        if (refType != null) {
            String widgetScene = params.get("widgetScene");
            RefTypeEnum refTypeEnum = RefTypeEnum.fromPersistence(refType);
            if ("Square".equals(widgetScene) && (refTypeEnum == RefTypeEnum.appmenu_rpt || refTypeEnum == RefTypeEnum.qingcenter_rpt
                    || refTypeEnum == RefTypeEnum.metric_library)) {
                LicenseCheckResult licenseCheckResult = QingLicenseHelper.checkQingAnalysisLicense();
                if(!licenseCheckResult.isHasLicense()) {
                    return licenseCheckResult;
                }
            }
        }
        String widgetBizId = params.get("widgetBizId");
        return QingLicenseHelper.checkLicenseForPublish(widgetBizId);
    }

    @Override
    public byte[] getSystemPreferencesParams(Map<String, String> params) {
        // Reads two configuration keys through the cached config lookup and returns them under
        // fixed response names. A key absent from the config comes back with a null value.
        Map<String, String> result = new HashMap<>(2);
        try {
            List<String> keys = new ArrayList<>(2);
            keys.add(ConfigKeyEnum.DATA_DETAIL_SHOW_ALL_FIELDS.getKey());
            keys.add(ConfigKeyEnum.DATA_DETAIL_FIELD_ORDER.getKey());
            Map<String, String> dbMap = getConfigDomain().getConfigByKeysCache(keys);
            result.put("DataDetail_ShowAllFields", dbMap.get(ConfigKeyEnum.DATA_DETAIL_SHOW_ALL_FIELDS.getKey()));
            result.put("DataDetail_FieldOrder", dbMap.get(ConfigKeyEnum.DATA_DETAIL_FIELD_ORDER.getKey()));
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    /**
     * Returns null when the registered ILicenceChecker reports 0. A missing checker raises
     * RuntimeException, and a non-zero code raises AccessException carrying that code. Both are
     * serialized and returned, so callers treat non-null as "stop and send this".
     */
    public byte[] checkQingLicence() {
        try {
            ILicenceChecker licenseChecker = CustomStrategyRegistrar.getStrategy(ILicenceChecker.class);
            if (licenseChecker == null) {
                throw new RuntimeException("Get ILicenceChecker Impl Failed, Please check LicenseChecker is registed.");
            }
            int licenseResult = licenseChecker.checkLicence();
            if (licenseResult != 0) {
                throw new AccessException("no permission", licenseResult);
            }
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        return null;
    }
}
