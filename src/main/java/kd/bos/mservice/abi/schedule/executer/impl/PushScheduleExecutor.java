/*
 * Runs one scheduled or manually triggered push for a push configuration: it extracts data, saves
 * publish metadata and content with a thumbnail, and records the outcome as push records and error
 * logs. execute drives the flow: a network check, extraction via pushExtractData, then, inside one
 * transaction, loading the config, savePublish, getThumbnailFileName and saveLappContent, with
 * cleanup in its finally block. A "timeStamp" entry in the call params marks a manual push. A
 * manual push skips the warning-rule check, reports progress to the client and is not recorded as
 * a failed push. The helper domain and DAO objects are created lazily and share the executor's
 * userContext, tx, dbExecutor and scheduleEngine. regist must run so the factories can map the
 * "pushExecute" key to this class and its job-param creator.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.core.brief.WarningRule;
import com.kingdee.abi.core.exception.AnalysisException;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.core.model.analysis.IPreferences;
import com.kingdee.abi.core.model.analysis.IQingModel;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.datasource.spec.mult.MultiDataThreadLocalUtil;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.WarningRuleDomain;
import com.kingdee.abi.exceptionlog.model.ExceptionLog;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.AbstractFileType;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PushRecordConfig;
import com.kingdee.abi.publish.target.lapp.LappDomain;
import com.kingdee.abi.publish.target.lapp.PushScheduleExecuteDomian;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;
import com.kingdee.abi.publish.target.lapp.exception.ExecuteSqlException;
import com.kingdee.abi.publish.target.lapp.exception.LappException;
import com.kingdee.abi.publish.target.lapp.exception.LappWarningRuleExcuteException;
import com.kingdee.abi.publish.target.lapp.exception.LappWarningRuleUnMatchedException;
import com.kingdee.abi.publish.target.lapp.exception.NetworkErrorException;
import com.kingdee.abi.publish.target.lapp.model.PushRecord;
import com.kingdee.abi.publish.target.lapp.model.PushThumbnailInfoModel;
import com.kingdee.abi.publish.target.lapp.model.PushTriggerTypeEnum;
import com.kingdee.abi.publish.thumbnail.ThumbnailHelper;
import com.kingdee.abi.publish.thumbnail.model.ThumbnailInfo;
import com.kingdee.abi.publish.thumbnail.model.ThumbnailUrlModel;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.util.DateUtils;
import com.kingdee.abi.util.ModelBookUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.JobParamFactory;
import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.PushExtractJobParam;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 定时推送调度执行器
 */
public class PushScheduleExecutor extends AbstractABIScheduleExecutor {

	/**
	 * Created on first use by getPushScheduleExecuteDomian; reach it only through that getter,
	 * since the field stays null until then.
	 */
	private PushScheduleExecuteDomian pushScheduleExecuteDomian;

	/**
	 * Lazily built by getLappDao over the executor's dbExecutor.
	 */
	private LappDao lappDao;

	/**
	 * Lazily built by getPublishManageDomain. It is used in execute's finally block to load
	 * push-record storage settings and to delete records by them.
	 */
	private LappDomain lappDomain; 
	/**
	 * Fallback thumbnail name that getDashboardThumbnailFileName returns when the dashboard has no
	 * thumbnail path or its image file does not exist.
	 */
	public static final String LAPP_DASHBOARD_COMMUNICATE_TIMINGPUSH_THUMBNAIL = "dashboard_thumbnail.png";

	/**
	 * Registers the executor class and the job-param creator under the same "pushExecute" key, so
	 * a job of that type can be both built and run.
	 */
	public static void regist() {

		ScheduleExecuterFactory.register("pushExecute", PushScheduleExecutor.class);
		JobParamFactory.register("pushExecute", new PushExecuteJobParamCreator());
	}
	
	/**
	 * Returns the cached LappDomain, creating it once from the executor's user context,
	 * transaction, DB executor and schedule engine; later calls reuse that instance.
	 */
	private LappDomain getPublishManageDomain() {
		if (this.lappDomain == null){
			this.lappDomain = new LappDomain(this.userContext,this.tx,this.dbExecutor,this.scheduleEngine);
		}
		return this.lappDomain;
	}

	/**
	 * Builds the domain once and wires the same four collaborators through setters, so execute,
	 * savePushRecord and executeRunEmpty all work through one shared transaction object.
	 */
	private PushScheduleExecuteDomian getPushScheduleExecuteDomian() {
		if (this.pushScheduleExecuteDomian == null) {
			this.pushScheduleExecuteDomian = new PushScheduleExecuteDomian();
			this.pushScheduleExecuteDomian.setDBExecutor(this.dbExecutor);
			this.pushScheduleExecuteDomian.setUserContext(this.userContext);
			this.pushScheduleExecuteDomian.setTx(this.tx);
			this.pushScheduleExecuteDomian.setScheduleEngine(this.scheduleEngine);
		}
		return this.pushScheduleExecuteDomian;
	}

	private LappDao getLappDao() {

		if (this.lappDao == null) {
			this.lappDao = new LappDao(this.dbExecutor);
		}

		return this.lappDao;
	}
	
	/**
	 * Returns SUCCESS on the normal path and when an InterruptedException hits a manual push.
	 * Every other failure leaves by throwing: NetworkErrorException from extractedConnAvailable,
	 * or AbstractScheduleExecuteException from the catch block. The finally block trims push
	 * records by the storage settings, clears the thread-local data state and ends any open
	 * transaction. On a failure that is not a partial success, it also removes saved files and
	 * analysis content and, for scheduled pushes, stores a failed push record.
	 */
	@Override
	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> params) throws AbstractException, SQLException, ParseException  {
	
		// Stays false unless the catch block sees a partial-success error; it decides whether the
		// transaction is marked for rollback and whether cleanup runs in finally.
		boolean isPartSuccess = false;
		//检查网络
		boolean isConnAvailable = LappHelper.isConnAvailable();
		// 获取推送配置ID
		String configId = schedulePO.getSourceID();
		// Starts as the current user id and is replaced by the config's space id once that is
		// loaded, so the record cleanup in finally still has a value if loading fails first.
		String spaceId = this.userContext.getUserId();
		// 立即执行任务，获取时间戳
		boolean immediatelyPush = false;
		// A manual run carries its own time stamp as a string. For example, params
		// {"timeStamp":"12345"} give timeStamp 12345 and immediatelyPush true. A non-numeric
		// string fails in Long.parseLong before any work starts.
		long timeStamp = System.currentTimeMillis();
		if(params.get("timeStamp")!=null){
			timeStamp = Long.parseLong((String) params.get("timeStamp"));
			immediatelyPush = true;
		}
		//当网络连接测试失败时，给出提示
		if(!isConnAvailable){
			//保存推送记录，同时记录异常。
			extractedConnAvailable(configId, immediatelyPush);
		}else{
			String analysisId = null;
			// Both start as empty objects rather than null, so the finally block can call
			// pushConfigModel.getId() even when the failure came before the config was loaded.
			LappSchedulePushConfigModel pushConfigModel = new LappSchedulePushConfigModel();
			PublishPO publishPO = new PublishPO();
			//发布过程中保存的文件，出现异常时清理
			List<IFile> savedQingFiles = new ArrayList<IFile>();
			// One random tag per run links the extraction context, savePublish, the warning-rule
			// data source and the thumbnail data source to the same run.
			String tag = UUID.randomUUID().toString();
			// Holds the caught exception for the finally block; null there means the try block
			// completed.
			Exception exception = null;
			try {
				// Paired with MultiDataThreadLocalUtil.remove() in finally, which clears this
				// thread-local state on every exit path.
				MultiDataThreadLocalUtil.setAsyncJoin(false);// m-service
				// 抽取数据
				ServerRequestInvokeContext invokeContext = ServerRequestInvokeContext.get();
				// Extraction runs before the transaction below is begun; its failures arrive as
				// PrepareDataException and go through the same catch block.
				pushExtractData(tag, configId, timeStamp, immediatelyPush);
				// 抽取数据前先保存当前请求上下文，抽取完成后重新设置为当前线程的上下文
				ServerRequestInvokeContext.setThreadLocal(invokeContext);
				

				// 发布前检查任务是否中断
				ServerRequestInvokeContext.staticCheckInterrupt(ServerRequestInvokeContext.get());

				// Only manual pushes report progress. For example, timeStamp 12345 publishes
				// "pushing" under the key "ExtractData12345" to the current client.
				if (immediatelyPush) {
					ServerChannelMessagePublisher.publishToCurrentClient("ExtractData" + timeStamp, "pushing");
				}

				//开启数据库事务
				tx.beginRequired();

				// 生成待发布的内容
				String userId = this.userContext.getUserId();
				Map<String, String> yzjInfo = LappContextUtils.getShareContext(userId);
				Map<String, String> lappContext = LappContextUtils.getLappContextForPublish();
				String sParamPathPrefix = LappContextUtils.getLappPathPrefix();
				// Loading the config also yields the space id that the finally block uses for
				// push-record cleanup.
				pushConfigModel = this.getPushScheduleExecuteDomian().getPushConfigById(configId);
				spaceId = pushConfigModel.getSpaceId();
				// 保存lapp_publish元数据相关信息
				publishPO = this.getPushScheduleExecuteDomian().savePublish(tag, configId, lappContext, savedQingFiles);
				
				// 获取缩略图文件名称
				String thumbnailFileName = getThumbnailFileName(configId,immediatelyPush, pushConfigModel,
						tag, publishPO);
				//保存schema相关信息
				analysisId = this.getPushScheduleExecuteDomian().saveLappContent(thumbnailFileName, sParamPathPrefix, pushConfigModel, publishPO, yzjInfo, lappContext, immediatelyPush);
			} catch (Exception e) {
				// A LappException with error code 4300114 counts as partial success. The
				// transaction is then not marked for rollback, and saved files, analysis content
				// and failed-record saving are all skipped, though the exception is still
				// rethrown.
				isPartSuccess = (e instanceof LappException && ((LappException)e).getErrorCode() == 4300114);
				//部分成功之外的异常，回滚事务
				if(this.tx.isInTX() && !isPartSuccess){
					this.tx.markRollback();
				}
				
				exception = e;
				// The exception is rethrown wrapped with the code and message that ExceptionLog
				// extracts from it. Only an InterruptedException during a manual push is
				// swallowed; execute then runs the cleanup and returns SUCCESS.
				if (!immediatelyPush || !(e instanceof InterruptedException)) {
					ExceptionLog exceptionLog = new ExceptionLog();
					exceptionLog.bindException(e);
					throw new AbstractScheduleExecuteException(exceptionLog.getErrorMessage(), exceptionLog.getErrorCode(), e);
				}
			} finally {
				//针对推送记录删除进行处理
				int pushTargetType= this.getPushScheduleExecuteDomian().loadPushTargetTypeByConfigId(schedulePO.getSourceID());
				PushRecordConfig pushRecordStorageSet = getPublishManageDomain().loadPushRecordConfigInfo(spaceId, pushTargetType);
				if(pushRecordStorageSet != null){
					getPublishManageDomain().deletePushRecordByConfigInfo(pushRecordStorageSet, configId);
				}
				
				MultiDataThreadLocalUtil.remove();// m-service

				// Ends the transaction opened by beginRequired in the try block; the check skips
				// this when the failure came before beginRequired.
				if (this.tx.isInTX()) {
					this.tx.end();
				}
				
				//发生异常后，清理已保存的文件和分析内容
				if(exception != null && !isPartSuccess){
					//异常发生后，元数据保存文件清理	
					FileFactory.clearFile(savedQingFiles);
					//删除分析内容
					this.getPushScheduleExecuteDomian().deleteAnalysis(pushConfigModel.getId(), analysisId);
				
					//保存推送记录及异常信息
					if(!immediatelyPush){
							// Only scheduled pushes get a failed push record here. savePushRecord
							// opens its own transaction, since the one above has already ended.
							savePushRecordAndErrorInfo(configId, exception, immediatelyPush);
					}
				}
			}
		}
		return ExecuteStateEnum.SUCCESS;
	}
	
	/**
	 * 根据配置信息获得缩略图文件名称
	 * 
	 * @param configId
	 * @param immediatelyPush
	 * @param pushConfigModel
	 * @param tag
	 * @param publishPO
	 * @return
	 * @throws AbstractIntegratedException
	 * @throws SQLException
	 * @throws XmlParsingException
	 * @throws IOException
	 * @throws LappWarningRuleUnMatchedException 
	 * @throws AnalysisException 
	 * @throws LappWarningRuleExcuteException 
	 */
	private String getThumbnailFileName(String configId, boolean immediatelyPush, LappSchedulePushConfigModel pushConfigModel, String tag,
			PublishPO publishPO) throws AbstractIntegratedException, SQLException, XmlParsingException, IOException,
			LappWarningRuleExcuteException, LappWarningRuleUnMatchedException, AnalysisException {

		String thumbnailFileName = null;
		// 加载缩略图配置
		PushThumbnailInfoModel pushThumbnailInfoModel = getLappDao().loadThumbnailInfo(configId);
		// With a thumbnail configuration, the image is rendered from the schema. Without one, the
		// dashboard's thumbnail or the default name is used and no warning rule is checked.
		if(pushThumbnailInfoModel != null){
			// The model is loaded before the warning-rule check, so a schema read failure surfaces
			// first, even for pushes whose rule would not match.
			ModelBook modelBook = this.loadSchemaContent(configId, pushThumbnailInfoModel);
			// 不是立即执行推送和没有满足预警规则条件的推送方案不生成实例。
			if (!immediatelyPush && !checkByWarningRuleMatched(pushConfigModel, tag)) {
				// A scheduled push whose rule does not match aborts the whole publish: execute
				// catches this, marks rollback, deletes saved files and records it as a failed
				// push.
				throw new LappWarningRuleUnMatchedException();
			}
			//生成缩略图
			thumbnailFileName = generateMobileImage(tag, pushThumbnailInfoModel, publishPO.getId(), modelBook, publishPO.getSchemaId());
		} else {
			// 使用看板配置的缩略图，没有则使用默认缩略图
			thumbnailFileName = getDashboardThumbnailFileName(pushConfigModel);
		}
		
		return thumbnailFileName;
	}
	
	/**
	 * 对看板配置的缩略图进行压缩并上传，未配置或图片不存在时返回默认的缩略图。
	 * 
	 * @param pushConfigModel
	 * @return
	 * @throws IOException
	 */
	private String getDashboardThumbnailFileName(LappSchedulePushConfigModel pushConfigModel) throws IOException {

		// Starts as the default name and is replaced only when a compressed image exists and has
		// been uploaded.
		String thumbnailFileName = LAPP_DASHBOARD_COMMUNICATE_TIMINGPUSH_THUMBNAIL;
		String thumbnailPath = pushConfigModel.getThumbnailPath();
		if (!StringUtils.isEmpty(thumbnailPath)) {
			IFile localImagePath = null;
			// 路径为JSON格式时，按缩略图URL模型解析
			if(thumbnailPath.indexOf("{") > -1){
				// A path containing "{" is parsed as JSON into ThumbnailUrlModel, and its image is
				// compressed with 800 and 400 as the size arguments. Any other path names a stored
				// CARD_THUMBNAIL file, which is compressed with both size arguments set to 0.
				ThumbnailUrlModel thumbnailUrlModel = ThumbnailUrlModel.fromJsonObject(thumbnailPath);
				localImagePath = (IFile) thumbnailUrlModel.getImageIFile();
				localImagePath = ThumbnailHelper.generateCompressImage(localImagePath, 800, 400, TempFileType.EXPORT, null, null);
			} else {
				// 从持久化存储中读取图片，然后转化成IFile对象
				AbstractFileType abstractFileType = PersistentFileType.CARD_THUMBNAIL;
				localImagePath = (IFile) FileFactory.newFileVisitor(abstractFileType, thumbnailPath);
				localImagePath = ThumbnailHelper.generateCompressImage(localImagePath, 0, 0, TempFileType.EXPORT, null, null);
			}
		
			// A null result, or a file that does not exist, leaves the default name in place.
			if (localImagePath != null && localImagePath.exists()) {
				thumbnailFileName = ThumbnailHelper.upload(localImagePath);
			} 
		}

		return thumbnailFileName;
	}
	
	/**
	 * 网络不可用时，保存推送记录，并保存对应的异常信息。
	 * 
	 * @param configId
	 * @param immediatelyPush
	 * @throws AbstractIntegratedException
	 * @throws ExecuteSqlException
	 * @throws SQLException
	 * @throws NetworkErrorException 
	 */
	private void  extractedConnAvailable(String configId, boolean immediatelyPush)
			throws AbstractIntegratedException, ExecuteSqlException, SQLException, NetworkErrorException {
		// The record is saved and committed in its own transaction before the error is attached,
		// so it exists even though this method ends by throwing.
		String recordId = savePushRecord(configId, immediatelyPush);
		//直接保存一条异常信息到推送记录当中。
		int errorCode = 4300106;
		String errorMessage = Messages.getMLS(this.userContext, "networkError", "网络连接失败，请检查网络", Messages.ProjectName.ABI_THEME);
		ExceptionLog exceptionLog = new ExceptionLog();
		exceptionLog.setErrorCode(errorCode);
		exceptionLog.setErrorMessage(errorMessage);
		this.getPushScheduleExecuteDomian().saveErrorInfo(recordId, exceptionLog);
		throw new NetworkErrorException(errorMessage);
	}

	/**
	 * 预推送规则,是不是满足预警规则条件
	 * 
	 * @param pushConfigModel
	 * @param tag
	 * @return
	 * @throws AbstractIntegratedException
	 * @throws SQLException
	 * @throws PersistentModelParseException 
	 * @throws PersistentModelTooModernException 
	 * @throws IOException 
	 * @throws XmlParsingException 
	 * @throws LappWarningRuleExcuteException 
	 */
	private boolean checkByWarningRuleMatched(LappSchedulePushConfigModel pushConfigModel, String tag)
			throws AbstractIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException, IOException, XmlParsingException, LappWarningRuleExcuteException {
		// Defaults to true, so an empty rule name, or a rule missing from the result map, lets the
		// push go ahead.
		boolean warningRuleMatched = true;
		// 如果预警规则不为空，判断是否匹配预警规则
		if(StringUtils.isEmpty(pushConfigModel.getWarningRuleName())){
			return warningRuleMatched;
		}else{
			// Loads the schema stored under the config id and evaluates the rule against the model
			// and preferences of the first page only; an empty page list would fail at get(0).
			byte[] schemaContent = this.getLappDao().getSchemaContent(pushConfigModel.getId());
			ModelBook modelBook = ModelBookUtil.fromByte(schemaContent);
			IQingModel model = modelBook.getPages().get(0).getModel();
			IPreferences preferences = modelBook.getPages().get(0).getPreferences();
			// The first page's model is prepared with the book metadata and preferences before any
			// rule runs on it.
			ModelBook.ModelPage.prepareForExecuting(modelBook.getMeta(), model, preferences);
			List<String> warningRuleNames = new ArrayList<String>();
			warningRuleNames.add(pushConfigModel.getWarningRuleName());
			// The data source is built from the same tag that was given to the extraction context
			// for this run.
			AbstractDomain.IDataSourceCreator dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(this.userContext, tag);
			WarningRuleDomain warningRuleDomain = new WarningRuleDomain(dataSourceCreator);
			// 根据规则名称执行预警规则
			Map<String,WarningRule> warningRuleResult = warningRuleDomain.execute(model,warningRuleNames);
			WarningRule warningRule = warningRuleResult.get(pushConfigModel.getWarningRuleName());
			// A rule that reports an error stops the push with the rule's own message and code,
			// rather than being treated as unmatched.
			if(null != warningRule && warningRule.isError()){
				throw new LappWarningRuleExcuteException(warningRule.getErrorMessage(), warningRule.getErrorCode());
			}
			if(null != warningRule && !warningRule.isMatched()){
				warningRuleMatched = false;
			}
		}
		return warningRuleMatched;
	}
	
	/**
	 * 保存推送记录及异常信息
	 * 
	 * @throws SQLException
	 * @throws AbstractIntegratedException
	 * @throws ExecuteSqlException
	 */
	private void savePushRecordAndErrorInfo(String configId, Exception e, boolean immediatelyPush)
			throws AbstractIntegratedException, SQLException, ExecuteSqlException {
		//生成异常日志，供推送记录表保存错误信息使用
		ExceptionLog exceptionLog = new ExceptionLog();
		// Binds the caught exception first so its code and message are ready, then creates the
		// record and attaches the log to it.
		exceptionLog.bindException(e);
		//保存推送记录，保存异常日志到日志表中。
		String recordId = savePushRecord(configId, immediatelyPush);
			this.getPushScheduleExecuteDomian().saveErrorInfo(recordId, exceptionLog);
	}

	/**
	 * 为推送方案抽取数据
	 * 
	 * @param tag
	 * @param configId
	 * @param timeStamp
	 * @param immediatelyPush
	 * @throws PrepareDataException
	 */
	private void pushExtractData(String tag,String configId,long timeStamp,boolean immediatelyPush) throws PrepareDataException {
		
		// 设置抽取数据环节的上下文
		TimingPushPrepareDataContext timingPushPrepareDataContext = new TimingPushPrepareDataContext();
		// The extraction context reuses the executor's user context, DB executor, transaction and
		// schedule engine, and carries the run tag, config id and time stamp. Progress tracking is
		// switched on only for manual pushes.
		timingPushPrepareDataContext.setUserContext(this.userContext);
		timingPushPrepareDataContext.setDBExecutor(this.dbExecutor);
		timingPushPrepareDataContext.setTx(this.tx);
		timingPushPrepareDataContext.setScheduleEngine(this.scheduleEngine);
		timingPushPrepareDataContext.setTag(tag);
		timingPushPrepareDataContext.setFromType(FromType.timingPushRobot);
		timingPushPrepareDataContext.setDealProgresss(immediatelyPush);
		timingPushPrepareDataContext.setStartBySchedule(true);
		timingPushPrepareDataContext.setTimeStamp(timeStamp);
		timingPushPrepareDataContext.setConfigId(configId);
		DataExtractTask dataExtractTask = new DataExtractTask(timingPushPrepareDataContext);
		// PrepareDataException passes through unchanged, and any other exception from call() is
		// wrapped in one, so callers see a single checked type.
		try {
			dataExtractTask.call();
		} catch (PrepareDataException e) {
			throw e;
		} catch (Exception e) {
			throw new PrepareDataException(e);
		}
	}

	/**
	 * 保存推送记录，返回推送记录ID
	 * 
	 * @param configId
	 * @param immediatelyPush
	 * @throws AbstractIntegratedException
	 * @throws ExecuteSqlException
	 * @throws SQLException
	 */
	private String savePushRecord(String configId, boolean immediatelyPush)
			throws AbstractIntegratedException, ExecuteSqlException, SQLException {
		// Runs in its own begin/end pair. Only AbstractIntegratedException, ExecuteSqlException
		// and SQLException mark the transaction for rollback before being rethrown, and tx.end
		// runs on every exit.
		try {
			// 开启数据库事务
			this.tx.beginRequired();
			LappSchedulePushConfigModel pushConfigModel = this.getPushScheduleExecuteDomian().getPushConfigById(configId);
			//保存推送记录
			String userId = this.userContext.getUserId();
			PushRecord pushRecordModel = new PushRecord();
			pushRecordModel.setConfigId(configId);
			// With a name rule set, date text formatted for the user's locale is appended to the
			// config name. This changes only the loaded model, whose name is then copied to the
			// record.
			if(pushConfigModel.getNameRule() != null){
				Locale locale = this.userContext.getIi18nContext().getLanManager().getLocale();
				String dateStr = DateUtils.date2StrByLang(locale, pushConfigModel.getNameRule(),new Date());
				pushConfigModel.setName(pushConfigModel.getName() + dateStr);
			}
			// Manual pushes are recorded as MANUALLY triggered and all others as SCHEDULED;
			// executeRunEmpty always passes false.
			if(immediatelyPush){
				pushRecordModel.setTriggerType(PushTriggerTypeEnum.MANUALLY);
			}else{
				pushRecordModel.setTriggerType(PushTriggerTypeEnum.SCHEDULED);
			}
			pushRecordModel.setName(pushConfigModel.getName());
			// Returns the id the DAO gives the stored record, which callers use to attach error
			// info.
			return getLappDao().savePushRecord(pushRecordModel, userId);
		} catch (AbstractIntegratedException e) {
			this.tx.markRollback();
			throw e;
		} catch (ExecuteSqlException e) {
			this.tx.markRollback();
			throw e;
		} catch (SQLException e) {
			this.tx.markRollback();
			throw e;
		} finally {
			this.tx.end();
		}
	}

	/**
	 * 根据Schema加载ModelBook模型相关信息
	 * 
	 * @param configId
	 * @param pushThumbnailInfoModel
	 * @return
	 * @throws AbstractIntegratedException
	 * @throws SQLException
	 * @throws PersistentModelParseException 
	 * @throws PersistentModelTooModernException 
	 * @throws XmlParsingException 
	 * @throws IOException 
	 */
	private ModelBook loadSchemaContent(String configId, PushThumbnailInfoModel pushThumbnailInfoModel)
			throws AbstractIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException, XmlParsingException, IOException{
		byte[] schemaContentBytes = null;
		// 模型外部引用对象
		List<OutsideReference> outsideRef = new ArrayList<OutsideReference>();
		// Reads the schema bytes and outside references under the thumbnail model's id when a
		// model is given, otherwise under the config id.
		if(pushThumbnailInfoModel != null){
			schemaContentBytes = getLappDao().getSchemaContent(pushThumbnailInfoModel.getId());
			outsideRef = getLappDao().loadSchemaRef(pushThumbnailInfoModel.getId());
		}else{
			schemaContentBytes = getLappDao().getSchemaContent(configId);
			outsideRef = getLappDao().loadSchemaRef(configId);
		}
		
		ModelBook modelBook = ModelBookUtil.fromByte(schemaContentBytes);
		// Outside references are applied to the parsed book before it is returned to the caller.
		modelBook.fixReferences(outsideRef);

		return modelBook;
	}

	/**
	 * Renders the model book to a mobile image using the aperture and scroll settings, then
	 * returns the name that ThumbnailHelper.upload gives back for it.
	 */
	public String generateMobileImage(String tag, PushThumbnailInfoModel pushThumbnailInfoModel, String publishId, ModelBook modelBook,String schemaId) throws AnalysisException, IOException {
		
		ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
		thumbnailInfo.setPublishId(publishId);
		// A missing model, or an aperture width of 0, falls back to a 720 by 360 aperture at left
		// 0, top 0 with no scroll. For example, apeWidth 0 with apeHeight 500 still yields height
		// 360.
		if(pushThumbnailInfoModel == null || pushThumbnailInfoModel.getApeWidth() == 0){
			thumbnailInfo.setApertureLeft(0);
			thumbnailInfo.setApertureTop(0);
			thumbnailInfo.setApertureHeight(360);
			thumbnailInfo.setApertureWidth(720);
			thumbnailInfo.setScrollLeft(0);
			thumbnailInfo.setScrollTop(0);
		}else{
			thumbnailInfo.setApertureLeft(pushThumbnailInfoModel.getApeLeft());
			thumbnailInfo.setApertureTop(pushThumbnailInfoModel.getApeTop());
			thumbnailInfo.setApertureHeight(pushThumbnailInfoModel.getApeHeight());
			thumbnailInfo.setApertureWidth(pushThumbnailInfoModel.getApeWidth());
			thumbnailInfo.setScrollLeft(pushThumbnailInfoModel.getScoLeft());
			thumbnailInfo.setScrollTop(pushThumbnailInfoModel.getScoTop());
		}
		
		// 缩略图相关设置
		thumbnailInfo.setSchemaId(schemaId);
		
		// The data source uses the same tag as the extraction context, so rendering reads data
		// tied to this run.
		AbstractDomain.IDataSourceCreator dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(this.userContext, tag);
		IFile localImagePath = ThumbnailHelper.generateMobileImage(modelBook, dataSourceCreator, this.userContext.getIi18nContext(), thumbnailInfo );
		
		return ThumbnailHelper.upload(localImagePath);
	}

	/**
	 * Records a failed push with code 4300108 and a localized message instead of running the push;
	 * unlike execute, it returns normally after saving.
	 */
	@Override
	public void executeRunEmpty(SchedulePO schedulePO, Map<String, Object> params) throws AbstractException, SQLException {
		String configId = schedulePO.getSourceID();
		//保存推送记录
		String recordId = savePushRecord(configId, false);
		String errorMsg = Messages.getMLS(this.userContext, "noEnoughSchedule", "调度次数不足",
				Messages.ProjectName.MSERVICE_ABI);
		ExceptionLog exceptionLog = new ExceptionLog();
		exceptionLog.setErrorCode(4300108);
		exceptionLog.setErrorMessage(errorMsg);
		this.getPushScheduleExecuteDomian().saveErrorInfo(recordId, exceptionLog);
	}

	/**
	 * Turns raw schedule params into a PushExtractJobParam. "JobType", "pkId", "sourceId" and
	 * "sourceName" must be present and non-null, because toString is called on each of them.
	 */
	static class PushExecuteJobParamCreator implements JobParamFactory.IJobParamCreator {

		@Override
		public AbstractJobParam createJobParam(Map<String, Object> params) {

			String jobType = params.get("JobType").toString();
			PushExtractJobParam jobParam = new PushExtractJobParam();
			jobParam.setPkId(params.get("pkId").toString());
			// The job type string becomes the method name of the param.
			jobParam.setMethodName(jobType);
			jobParam.setSourceId(params.get("sourceId").toString());
			jobParam.setSourceName(params.get("sourceName").toString());
			
			// spaceId is copied without conversion, so a missing value is stored as null.
			jobParam.getScheduleParams().put("spaceId", params.get("spaceId"));

			return jobParam;
		}
	}

	/**
	 * Checks the push licence for the "lapp" target and this config; currUserId is not used.
	 */
	@Override
	public LicenseCheckResult checkLicense(String configId, long currUserId) {
		ILicenceChecker licenseChecker = LicenseCheckerUtil.getLicenseChecker();
		return licenseChecker.checkLicenseForPush("lapp", configId);
	}

	
}
