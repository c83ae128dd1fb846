/*
 * Extracts rows from a form's data package into a temporary QS file and a FormDataSource, and
 * reports progress and the outcome through an IBillPrepareDataCallBack. The constructor resolves
 * the page and filter, builds the data source with its linkage info, and derives a share tag.
 * Requests with the same app, bizTag, ctrKey, filter and user get the same tag, so they share one
 * lock, progress key and data source key. tryToGetDataSourceFromTemp reuses a data source already
 * cached under that tag. Otherwise prepareData pages rows into the file, calls saveDataSource, and
 * always ends with finishAll. The callback must be set before either method runs.
 */
package kd.bos.mservice.abi.bill.preparedata.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.LinkageFormInfo;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.trace.TraceSpan;
import com.kingdee.abi.common.trace.TracerUtil;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceSizeLimitedException;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceWriter;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.preparedata.cache.Pager;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.DeviceNoSpacePrepareDataException;
import com.kingdee.abi.preparedata.exception.FileSizeLimitPrepareDataException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mservice.abi.bill.data.FormMServiceCtrDataProvider;
import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.exception.FormEmptyMetaInfoException;
import kd.bos.mservice.abi.bill.preparedata.BillMserviceProgressProcessor;
import kd.bos.mservice.abi.bill.preparedata.IBillPrepareDataCallBack;
import kd.bos.mservice.abi.bill.preparedata.exception.FormAPICallPrepareDataException;
import kd.bos.mservice.abi.util.LinkageFormInfoHelper;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 
 * @desc 从发布态的动态表单中取数
 *
 */
public abstract class AbstractBillDataExtractor{


	protected IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
	protected ProgressModel progressModel;
	/**
	 * 页面版本的ID
	 */
	protected String pageId;
	/**
	 * 取数临时批次
	 */
	protected String tag;
	/**
	 * 表单应用的ID
	 */
	protected String bizTag;
	/**
	 * 表单数据包ID
	 */
	protected String ctrKey;

	/**
	 * Holds the filter JSON text: taken from filterContent when no pageId is given, otherwise
	 * looked up by app, page and ctrKey. It stays "" if neither applies, and its MD5 feeds the
	 * share key.
	 */
	protected String filterParameter;
	/**
	 * 当前用户ID
	 */
	protected String currentUserId;
	/**
	 * 针对不同用户的ShareTag不一样
	 */
	protected String shareTag;

	protected IBillPrepareDataCallBack callBackFunction;
	/**
	 * 表单应用ID
	 */
	protected String appId;
	/**
	 * 创建者ID
	 */
	protected String originalCreatorId;

	/**
	 * Q文件
	 */
	protected IFile dataFile;
	/**
	 * 中间数据库
	 */
	protected FormDataSource dataSource;
	
	/**
	 * MD5 of the composite code built in the constructor; the same value becomes shareTag.
	 */
	protected String lockKey;
	
	/**
	 * 共享任务状态的CacheKey
	 */
	protected String shareProgressCacheKey;
	/**
	 * 共享DataSource的CacheKey
	 */
	protected String shareDatasourceCacheKey;
	
	/**
	 * Captured at construction and passed to staticCheckInterrupt, so interruption checks target
	 * the request that created the extractor.
	 */
	protected ServerRequestInvokeContext serverRequestInvokeContext = ServerRequestInvokeContext.get();


	public AbstractBillDataExtractor(ProgressModel progressModel, String pageId, String tag, String bizTag, String ctrKey, byte[] filterContent, String currentUserId, String originalCreatorId) throws FormAPICallException, UnsupportedEncodingException {
		this.progressModel = progressModel;
		this.pageId = pageId;
		this.tag = tag;
		this.bizTag = bizTag;
		this.ctrKey = ctrKey;
		this.currentUserId = currentUserId;
		this.originalCreatorId = originalCreatorId;
		this.appId = FormMserviceUtil.getAppId(bizTag);
		this.filterParameter = "";
		// With no pageId, the page is resolved from the app and the filter text; with a pageId,
		// the filter is fetched for that page and control instead.
		if (this.pageId == null) {
			if(filterContent!=null) {
				filterParameter = new String(filterContent, "UTF-8");
			}
			// A null filterContent is passed as "", so the page lookup still receives a string.
			this.pageId = FormMserviceUtil.getPageId(appId, filterContent == null ? "" : new String(filterContent, "UTF-8"));
		} else {
			filterParameter = FormMserviceUtil.getFilterParameter(appId,pageId,ctrKey);
		}
		
        // For example, two calls with the same appId, bizTag, ctrKey, filter text and user produce
        // the same digest and share the cached result. Changing only the user changes the key.
        String code = appId + "." + bizTag + "." + ctrKey + "." + DigestUtils.md5Hex(filterParameter) + "." + currentUserId;
		lockKey = DigestUtils.md5Hex(code);
		shareTag = lockKey;
		progressModel.setShareTag(shareTag);
		shareProgressCacheKey = ProgressModel.getCacheKey(shareTag);
		shareDatasourceCacheKey = FormDataSource.getCacheKey(shareTag);


		// Each extractor gets its own temp file; the data source records it by name under the
		// per-request tag.
		this.dataFile = FileFactory.newTempFile(TempFileType.TEMP_QS);

		dataSource = new FormDataSource(tag, TempFileType.TEMP_QS, dataFile.getName());

		// Without a ctrKey, one linkage entry is built for bizTag itself. With one, each linked
		// form is added under the FormId parsed from its JSON formKey.
		if (StringUtils.isEmpty(ctrKey)) {
			LinkageFormInfo linkageFormInfo = LinkageFormInfoHelper.createLinkageFormInfoBySql(appId, bizTag, bizTag, false);
			if (linkageFormInfo != null) {
				dataSource.addLinkageFormInfo(bizTag, linkageFormInfo);
			}	
		} else {
			// 动态表单联动
			List<LinkageFormInfo> linkageInfos = LinkageFormInfoHelper.createLinkageInfoForDynamicForm(appId, this.pageId, ctrKey);
			if(linkageInfos!=null && !linkageInfos.isEmpty()) {
				for (LinkageFormInfo info : linkageInfos) {
					String formKey = info.getFormKey();
					// formKey must be a JSON object with a string FormId. Otherwise parsing throws
					// here, and the constructor fails because nothing catches it.
					JsonObject jsonObject = JsonParser.parseString(formKey).getAsJsonObject();
		            String formId = jsonObject.get("FormId").getAsString();
					dataSource.addLinkageFormInfo(formId, info);
				}
			}
		}
		dataSource.setOriginalCreatorId(originalCreatorId);
		dataSource.setExtractDataTime(System.currentTimeMillis());
		dataSource.setBizTag(bizTag);
		dataSource.setPageId(this.pageId);

		// AppId is read from the raw filter bytes, or else from filterParameter. Any failure while
		// decoding or reading the map is only logged, and construction continues.
		try {
			Map<String, String> map=null;
			if(filterContent!=null) {
				map = (Map) JsonUtil.decodeFromString(new String(filterContent, "UTF-8"), Map.class);
			} else {
				map = (Map) JsonUtil.decodeFromString(filterParameter, Map.class);
			}
			dataSource.setAppId(map.get("AppId"));
		} catch (Exception e) {
			LogUtil.error(e.getMessage(),e);
		}
		// Per-tag session entries record the control key (null stored as "") and the filter text.
		SessionUtil.set("qing_ctrl_tag_" + tag, ctrKey == null ? "" : ctrKey);
		SessionUtil.set("qing_filter_" + tag, filterParameter);
	}

	/**
	 *
	 * @param callBackFunction 抽象化的回调方法，最终数据抽完以后，必须要通过该方法执行后续步骤。
	 */
	public void setCallBackFunction(IBillPrepareDataCallBack callBackFunction) {
		this.callBackFunction = callBackFunction;
	}

	/**
	 * 从内置表单的表单数据包中取数构建
	 * @param dataSourceWriter
	 * @param bizTag
	 * @param ctrKey
	 * @throws FormAPICallException
	 * @throws InterruptedException
	 * @throws PrepareDataException 
	 * @throws DataSourcePersistenceException 
	 */
	private void getFormCtrDataSource(QSDataSourceWriter dataSourceWriter, String appid, String tag, String pageId, String bizTag, String ctrKey) throws PrepareDataException, DataSourcePersistenceException, InterruptedException, FormAPICallException {
		//获取任务进度映射
		BillMserviceProgressProcessor formMserviceProgressProcessor = callBackFunction.start();
		//获取表单数据包服务类异步数据提供接口
		FormMServiceCtrDataProvider ctrDataProvider = new FormMServiceCtrDataProvider(appid, pageId, bizTag, ctrKey);
		//表单数据包取数元信息
		MetaInfo metaInfo = ctrDataProvider.getMeta();
		//当存在字段时(可以理解元字段不为空)
		if (null != metaInfo.getFieldNames() && metaInfo.getFieldNames().size() != 0) {
			//数据集启动
			dataSourceWriter.start(metaInfo);
			//分页结果集，提供分页取数之后的数据集结果
			Pager pager = new Pager();
			//分页取数
			pager = ctrDataProvider.nextPage(pager);//第一页取数
			//有数据时
			while (pager.hasData()) {
				//取数遍历结果，单条遍历
				for (Object[] datum : pager.getData()) {
					//检测在因任务中断的检查节点状态
					ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
					//全文数据集写入
					dataSourceWriter.writeData(datum);
					//任务进度添加
					formMserviceProgressProcessor.dealOneRow();
				}
				// Each page is requested from the previous pager, and the loop ends at the first
				// page without data. The interrupt check runs before every row, so an interruption
				// can stop the write partway through a page.
				pager = ctrDataProvider.nextPage(pager);
			}
			//数据集写入关闭()
			dataSourceWriter.finishWriteData();
			//任务进度全部完成
			formMserviceProgressProcessor.dealtAllRows();
		} else {
			//字段为空，抛出异常(表单字段配置可能为空)
			throw new FormEmptyMetaInfoException("there is no field to display");
		}
	}

	/**
	 * 判断是否有可用的中间数据库
	 * @return
	 */
	public boolean tryToGetDataSourceFromTemp(){		
		// A cached data source under the share key means a request with identical inputs already
		// finished, so its result is reused instead of extracting again.
		FormDataSource shareDatasourceCache = SessionUtil.getCache(shareDatasourceCacheKey, FormDataSource.class);
		if (shareDatasourceCache != null) {
			try {
				// The old data source cached for this request's tag is compared with the shared
				// one, so the callback learns whether the metadata changed.
				AbstractDataSource oldDataSource = SessionUtil.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
				callBackFunction.setMetaChanged(shareDatasourceCache.isMetaChanged(oldDataSource));
			} catch (AbstractDataSourceException e) {
				// A comparison failure is reported through the callback, and the method still
				// returns true so the caller does not start an extraction.
				callBackFunction.finishAll(new PrepareDataException(e));
				return true;
			}
			// The shared data source is given this request's tag before being cached again,
			// associating it with this request.
			shareDatasourceCache.setTag(tag);
			SessionUtil.setCache(shareDatasourceCache);
			// A null argument signals success to the callback.
			callBackFunction.finishAll(null);
			return true;
		}
		
		// False tells the caller that no reusable result exists and it must extract.
		return false;
	}

	/**
	 * 保存 FormDataSource
	 *
	 * @param exception
	 * @throws AbstractDataSourceException
	 */
	protected abstract void saveDataSource(AbstractException exception) throws AbstractDataSourceException;

	public abstract void extract();

	/**
	 * 生成DataSource。
	 */
	protected void prepareData() {

		// The writer targets this extractor's temp file, which the data source already references
		// by name.
		QSDataSourceWriter dataSourceWriter = new QSDataSourceWriter(dataFile);

		Exception prepareException = null;
		TraceSpan traceSpan = null;
		try {
			// The span is closed and its root spans are stored on the data source only when
			// extraction completes without an exception.
			traceSpan = TracerUtil.create(ResManager.loadKDString("嵌入式取数", "embedData", "mservice-qing"));
			traceSpan.addAttribute(ResManager.loadKDString("方法", "method", "mservice-qing"), "createDataSource");
			traceSpan.addAttribute("bizTag", bizTag);


			// A blank or null ctrKey writes nothing. The flow then goes straight to saving with no
			// exception.
			if (ctrKey != null && !"".equals(ctrKey.trim())) {
				getFormCtrDataSource(dataSourceWriter, appId, tag, pageId, bizTag, ctrKey);	
			}


			TracerUtil.close(traceSpan);
			dataSource.setExtractDataTraceSpans(TracerUtil.getRootTraceSpans());
		}  catch (PrepareDataException prepareDataEx) {
			prepareException = prepareDataEx;
			dataSource = null;
		} catch (FormAPICallException apiCallEx) {
			prepareException = new FormAPICallPrepareDataException(apiCallEx);
			dataSource = null;
		} catch (DataSourcePersistenceSizeLimitedException sizeLimitEx) {
			prepareException = new FileSizeLimitPrepareDataException(sizeLimitEx);
			dataSource = null;
		} catch (DataSourcePersistenceNoSpaceException noSpaceEx) {
			prepareException = new DeviceNoSpacePrepareDataException(noSpaceEx);
			dataSource = null;
		} catch (Exception ex) {
			prepareException = new PrepareDataException(ex);
			dataSource = null;
		} finally {
            // The writer is closed with the failure, or null on success, before the data source is
            // saved.
            if(dataSourceWriter != null) {
               	dataSourceWriter.close(prepareException);
            }
			try {
				// saveDataSource receives null on success. The cast relies on every value assigned
				// to prepareException being an AbstractException.
				saveDataSource((AbstractException) prepareException);
			} catch (AbstractDataSourceException dataSourceEx) {
				// A save failure replaces any earlier outcome and is reported as the result.
				prepareException = new PrepareDataException(dataSourceEx);
				dataSource = null;
			}
			// finishAll runs on every path through prepareData, with null meaning success.
			callBackFunction.finishAll((AbstractException) prepareException);
		}
	}
}
