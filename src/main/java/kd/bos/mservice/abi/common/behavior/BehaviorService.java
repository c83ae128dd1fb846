/*
 * Gathers user-behavior telemetry and data-source classification for the client.
 * loadBehaviorContext builds a scene message from the current request, the license product info
 * and a version derived from the database version. It adds an operating-environment log sent once
 * per user session and a per-account statistics log produced at most once every 12 hours under a
 * lock, then serializes everything with the behavior endpoint settings. loadDataSourceInfo maps
 * each requested tag to its cached data source, splits the sources into themes and embedded forms,
 * and asks whether each theme is preset and each form is custom. The setters supply the context,
 * executor, transaction and schedule engine that these lookups use.
 */
package kd.bos.mservice.abi.common.behavior;

import com.kingdee.abi.behavior.domain.BehaviorDomain;
import com.kingdee.abi.behavior.model.BehaviorContext;
import com.kingdee.abi.behavior.model.Data;
import com.kingdee.abi.behavior.model.LogResult;
import com.kingdee.abi.behavior.model.OperatingEnvMessage;
import com.kingdee.abi.behavior.model.UserBehaviorSceneMessage;
import com.kingdee.abi.behavior.stat.domain.IStatisticsDomain;
import com.kingdee.abi.behavior.stat.domain.StatisticsDomainFactory;
import com.kingdee.abi.behavior.stat.model.StatisticsMessage;
import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.IUserSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.manage.domain.impl.SubjectManageDomain;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.UserAgentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.mservice.abi.common.behavior.dao.BehaviorDao;
import kd.bos.mservice.abi.common.behavior.model.DataSourceTypeInfo;
import kd.bos.mservice.abi.common.behavior.model.DataSourceTypeInfo.DetailSourceType;
import kd.bos.mservice.abi.common.behavior.model.DataSourceTypeInfo.SourceType;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class BehaviorService implements IUserContextable, IDBAccessable, IScheduleEngineable {

	private static final String CACHE_BEHAVIOR_OPERATING_ENV_KEY = "behaviorOperatingEnv";
	
	private static final String CACHE_BEHAVIOR_OPERATING_ENV_VALUE = "true";
	
	/**
	 * Prefix only; the full key appends the account id and ".abi", for example
	 * "behavior.statistics.acc1.abi".
	 */
	private static final String CACHE_BEHAVIOR_STATISTICS_KEY = "behavior.statistics.";
	
	private static final String CACHE_BEHAVIOR_STATISTICS_VALUE = "true";
	
	private String movedAccountCacheKey = "movedAccount";
	
	/**
	 * Read once at class load from system properties, so each of these is null when its property
	 * is unset.
	 */
	public static final String BEHAVIOR_PRODUCT_NAME = System.getProperty("abi.behavior.product.name");
	private static final String BEHAVIOR_PRODUCT_VERSION_PREFIX = System.getProperty("abi.behavior.product.version.prefix");
	private static final String BEHAVIOR_PRODUCT_VERSION = System.getProperty("abi.behavior.product.version");
	private static final String BEHAVIOR_BOS_VERSION = System.getProperty("abi.behavior.bos.version");
	
	private IScheduleEngine scheduleEngine;

	private IDBExecutor dbExecutor;

	private ITransactionManagement tx;

	private UserContext userContext;
	
	private SubjectManageDomain subjectManageDomain;
	
	/**
	 * Built on first call from whatever the setters held at that moment; later setter calls do not
	 * change the cached instance.
	 */
	private SubjectManageDomain getSubjectManageDomain(){
		if(subjectManageDomain == null){
			subjectManageDomain = new SubjectManageDomain(userContext, tx, dbExecutor, scheduleEngine);
		}
		return subjectManageDomain;
	}

	@Override
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}
	
	/**
	*获取当前环境所使用的版本号
	*/
	public static String getQingVersion() {
	    // A version stored in the database takes precedence over the configured system property.
	    String qingVersion = BehaviorDao.getQingVersion();
	    if(qingVersion != null){
	    	return qingVersion;
	    }
		return BEHAVIOR_BOS_VERSION;
	}
	
	/**
	 *获取用户的唯一标识（fuid）
	 */
	private String getUserUid(){
		// Asks UserServiceHelper for only the "fuid" property of the current user. Long.parseLong
		// throws if the context's user id is not numeric.
		List<Long> userList = new ArrayList<Long>(1);
		userList.add(Long.parseLong(userContext.getUserId()));
		String [] properties = {"fuid"};
		List<Map<String,Object>> userInfos = UserServiceHelper.get(userList, properties, null);
		if(!userInfos.isEmpty()){
			Map<String,Object> userInfo = userInfos.get(0);
			// String.valueOf turns a missing "fuid" entry into the text "null", not a null
			// reference.
			return String.valueOf(userInfo.get("fuid"));
		}
		return null;
	}

	public byte[] loadBehaviorContext(Map<String, String> params) {
		UserBehaviorSceneMessage userBehaviorSceneMessage = new UserBehaviorSceneMessage();
		
		RequestContext requestContext = RequestContext.get();
		
		String userId = Long.toString(requestContext.getCurrUserId());
		String accountId = requestContext.getAccountId();
		
		Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
		String productNo = productInfo.get("productNo");
		// Composite id in the form "userId,accountId,productNo", for example "1001,acc1,P01".
		String qingUserId =  userId + "," + accountId + "," + productNo;
		
		String productVersion = kd.bos.entity.DBVersion.getVer();
		// Keeps the first two dot-separated segments, for example "5.0.3": first dot at 1, second
		// at 3, substring(0, 3) is "5.0", then the prefix is prepended. A null version or exactly
		// "1.5.0" falls back to the configured version instead.
		if(productVersion != null && !productVersion.equals("1.5.0")){
			int index = productVersion.indexOf(".");
			index = productVersion.indexOf(".", index+1);
			productVersion = BEHAVIOR_PRODUCT_VERSION_PREFIX + productVersion.substring(0, index);
		} else {
			productVersion = BEHAVIOR_PRODUCT_VERSION_PREFIX + BEHAVIOR_PRODUCT_VERSION;
		}
		
		userBehaviorSceneMessage.setQingUserId(qingUserId);
	    userBehaviorSceneMessage.setUserId(userId);
	    userBehaviorSceneMessage.setAccountId(accountId);
	    userBehaviorSceneMessage.setProductNo(productNo);
	    userBehaviorSceneMessage.setProductName(BEHAVIOR_PRODUCT_NAME);
	    userBehaviorSceneMessage.setProductVersion(productVersion);
	    userBehaviorSceneMessage.setQingVersion(getQingVersion());
	    userBehaviorSceneMessage.setTime(System.currentTimeMillis());
	    userBehaviorSceneMessage.setExt2(getUserUid());
	    
	    Data userBehaviorSceneData = new Data();
	    userBehaviorSceneData.setLogtype(BehaviorDomain.getSceneLogType());
	    userBehaviorSceneData.setMessage(userBehaviorSceneMessage);
		
		// Null when this session has already sent its environment data.
		LogResult operatingEnvLogResult = getOperatingEnvLogResult();
		
		BehaviorContext ret = new BehaviorContext();
		ret.setUrl(BehaviorDomain.getBehaviorUrl());
		ret.setClientId(BehaviorDomain.getBehaviorClientId());
		ret.setClientKey(BehaviorDomain.getBehaviorClientKey());
		ret.setUserBehaviorSceneData(userBehaviorSceneData);
		ret.setOperatingEnvLogResult(operatingEnvLogResult);
		
		// Null when statistics were sent within the last 12 hours, when another request holds the
		// lock, or when collection fails or yields nothing.
		LogResult statisticsLogResult = getStatisticsLogResult(productNo, accountId);
		ret.setStatisticLogResult(statisticsLogResult);
		
		return ResponseUtil.output(BehaviorContext.getCustomJsonParser(), new ResponseSuccessWrap(ret));
	}
	
	private LogResult getStatisticsLogResult(String productNo, String accountId){
		
		// The global session is shared across users, so the marker below limits statistics per
		// account rather than per user.
		IGlobalSession globalCache=SessionUtil.getGlobalSessionImpl();
		String behaviorStatKey = CACHE_BEHAVIOR_STATISTICS_KEY.concat(accountId + "." + "abi");
		
		String statisticsValue = globalCache.get(behaviorStatKey);
		// A stored "true" means statistics for this account were already reported, so nothing is
		// rebuilt.
		if(null != statisticsValue && (statisticsValue.equals(CACHE_BEHAVIOR_STATISTICS_VALUE))){
			return null;
		}
		
		// Locks on the same key as the marker so that only one request per account collects
		// statistics at a time. A request that fails to get the lock falls through to return null.
		ILock behaviorStatLock = LockFactory.createLock(behaviorStatKey);
		boolean lockSucceed = false;
		try {
			lockSucceed = behaviorStatLock.tryLock(300L);
			if(lockSucceed){
				List<Data> statisticsDataList =  new ArrayList<Data>(4);
			    String statisticsLogType = BehaviorDomain.getStatisticsLogType();
			
				IStatisticsDomain statisticsDomain = StatisticsDomainFactory.createDomain(userContext, dbExecutor, tx);
				if(statisticsDomain!=null){
					Map<String,String> statMap = statisticsDomain.getStatistics();
					if(statMap!=null){
						// A single timestamp is shared by every statistic in this batch.
						long now = System.currentTimeMillis();
						for(Entry<String,String>entry:statMap.entrySet()){
							Data data = new Data();
							data.setLogtype(statisticsLogType);
							StatisticsMessage statisticsMessage = new StatisticsMessage();
							statisticsMessage.setProductName(BEHAVIOR_PRODUCT_NAME);
							statisticsMessage.setProductNo(productNo);
							statisticsMessage.setAccountId(accountId);
							statisticsMessage.setAppId("abi");
							statisticsMessage.setStat(entry.getKey());
							statisticsMessage.setValue(entry.getValue());
							statisticsMessage.setTime(String.valueOf(now));
							data.setMessage(statisticsMessage);
							statisticsDataList.add(data);
						}
					}
				}
				// Returning before the marker is written means an empty result is retried on the
				// next request instead of being suppressed for 12 hours.
				if(CollectionUtils.isEmpty(statisticsDataList)){
					return null;
				}
				
				//计数完成后，12小时内不再重复统计
				globalCache.set(behaviorStatKey, CACHE_BEHAVIOR_STATISTICS_VALUE, 12, TimeUnit.HOURS);
				
				LogResult statisticsLogResult = new LogResult();
				statisticsLogResult.setLogtype(statisticsLogType);
				statisticsLogResult.setData(statisticsDataList);
				
				return statisticsLogResult;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// Unlocks only when tryLock succeeded, so a request that never got the lock never
			// releases it.
			if(lockSucceed){
				behaviorStatLock.unlock();
			}
		}
		return null;
	}
	
	private LogResult getOperatingEnvLogResult(){
		IUserSession session = SessionUtil.getUserSessionImpl();
		String operatingEnvValue = session.get(CACHE_BEHAVIOR_OPERATING_ENV_KEY);
		
		if(null != operatingEnvValue && (operatingEnvValue.equals(CACHE_BEHAVIOR_OPERATING_ENV_VALUE))){
			return null;
		}
		
		// The marker is set before the message is built, so a failure later in this method still
		// stops a retry for the rest of the session.
		session.set(CACHE_BEHAVIOR_OPERATING_ENV_KEY, CACHE_BEHAVIOR_OPERATING_ENV_VALUE);
				
		RequestContext requestContext = RequestContext.get();
		
		OperatingEnvMessage operatingEnvMessage = new OperatingEnvMessage();
		operatingEnvMessage.setIp(requestContext.getLoginIP());
		
		String userAgent = requestContext.getUserAgent();
		String browserInfo = UserAgentUtil.getBrowser(userAgent);
		// The browser string is split on "-", so "Chrome-120" gives browser "Chrome" and version
		// "120", and any further parts are ignored. With fewer than two parts, both fields record
		// the raw user agent.
		String[] browserParams = browserInfo.split("-");
		if(browserParams.length >= 2) {
			operatingEnvMessage.setBrowser(browserParams[0]);
			operatingEnvMessage.setBrowserVersion(browserParams[1]);
		} else {
			operatingEnvMessage.setBrowser("UnKnown, More-Info: " + userAgent);
			operatingEnvMessage.setBrowserVersion("UnKnown, More-Info: " + userAgent);
		}
		operatingEnvMessage.setClientOS(UserAgentUtil.getOperatingSystem(userAgent));
		
		operatingEnvMessage.setTime(System.currentTimeMillis());
		operatingEnvMessage.setServerOS(SystemPropertyUtil
				.getString("os.name"));
		operatingEnvMessage.setServerOSVersion(SystemPropertyUtil
				.getString("os.version"));
		
		
		Data operatingEnvData = new Data();
		operatingEnvData.setLogtype(BehaviorDomain.getOpEnvLogType());
		operatingEnvData.setMessage(operatingEnvMessage);
		
		List<Data> operatingEnvDataList = new ArrayList<Data>();
		operatingEnvDataList.add(operatingEnvData);
		LogResult operatingEnvLogResult = new LogResult();
		operatingEnvLogResult.setLogtype(BehaviorDomain.getOpEnvLogType());
		operatingEnvLogResult.setData(operatingEnvDataList);
		
		return operatingEnvLogResult;
	}

	
	public byte[] loadDataSourceInfo(Map<String, String> params) {
		try {
			Map<String, DataSourceTypeInfo> dataSourceTypeInfoMap = new HashMap<String, DataSourceTypeInfo>();
			Set<String> themeIds = new HashSet<String>();
			Set<String> bizTags = new HashSet<String>();
			
			// The "tags" parameter is a JSON array decoded into a set, so duplicate tags are
			// handled once. Any decoding failure reaches the outer catch.
			Set<String> tags = (Set<String>) JsonUtil.decodeFromString(params.get("tags"), Set.class);
			IUserSession qingSession=SessionUtil.getUserSessionImpl();
			AbstractDataSource dataSource;
			
			for(String tag:tags){
				// The data source is read from the user's session cache. Tags with no cached
				// source, or with a type other than theme or form, get no entry.
				dataSource = (AbstractDataSource) qingSession.getCache(
						AbstractDataSource.getCacheKey(tag),AbstractDataSource.class);
				DataSourceTypeInfo dataSourceTypeInfo = null;
				if(dataSource instanceof ThemeDataSource){
					String themeId = ((ThemeDataSource) dataSource).getThemeId();
					themeIds.add(themeId);
					dataSourceTypeInfo = new DataSourceTypeInfo();
					dataSourceTypeInfo.setSourceType(SourceType.THEME);
					// For theme sources the theme id is stored in the bizTag field, and it is used
					// later to join with themeIdMap.
					dataSourceTypeInfo.setBizTag(themeId);
					
				} else if(dataSource instanceof FormDataSource){
					String bizTag = ((FormDataSource) dataSource).getBizTag();
					bizTags.add(bizTag);
					dataSourceTypeInfo = new DataSourceTypeInfo();
					dataSourceTypeInfo.setSourceType(SourceType.EMBEDED);
					dataSourceTypeInfo.setBizTag(bizTag);
				}
				if(dataSourceTypeInfo != null){
					dataSourceTypeInfoMap.put(tag, dataSourceTypeInfo);
				}
			}
			Map<String, DetailSourceType> themeIdMap = new HashMap<String, DataSourceTypeInfo.DetailSourceType>();
			Map<String, DetailSourceType> bizTagMap = new HashMap<String, DataSourceTypeInfo.DetailSourceType>();
			
			if(!themeIds.isEmpty()){
				// All theme ids are resolved in one call, and only when at least one theme tag was
				// found.
				List<ThemePO> themePOs = getSubjectManageDomain().getThemeList(themeIds);
				for(ThemePO themePO:themePOs){
					if(themePO.isPreset()){
						themeIdMap.put(themePO.getThemeID(), DataSourceTypeInfo.DetailSourceType.PRESET_THEME);
					} else {
						themeIdMap.put(themePO.getThemeID(), DataSourceTypeInfo.DetailSourceType.THEME);
					}
				}
			}

			if(!bizTags.isEmpty()){
				for (String bizTag : bizTags) {
					// Each form's metadata decides whether it is a custom or a standard embedded
					// form.
					if(FormMetadataCache.getFormConfig(bizTag).isCustomForm()){
						bizTagMap.put(bizTag, DetailSourceType.CUSTOM_EMBEDED);
					}else{//内置图
						bizTagMap.put(bizTag, DetailSourceType.STANDARD_EMBEDED);
					}
				}
			}
			
			Map<String, DetailSourceType> result = new HashMap<String, DataSourceTypeInfo.DetailSourceType>();
			// Joins each tag with its resolved detail type. Tags whose theme or form was not
			// resolved are left out of the result.
			for(Entry<String, DataSourceTypeInfo> entry : dataSourceTypeInfoMap.entrySet()){
				DataSourceTypeInfo dataSourceTypeInfo = entry.getValue();
				String tag = entry.getKey();
				DetailSourceType detailSourceType = null;
				if(SourceType.EMBEDED == dataSourceTypeInfo.getSourceType()) {
					detailSourceType = bizTagMap.get(dataSourceTypeInfo.getBizTag());
				} else if(SourceType.THEME == dataSourceTypeInfo.getSourceType()){
					detailSourceType = themeIdMap.get(dataSourceTypeInfo.getBizTag());
				}
				if(detailSourceType != null){
					result.put(tag, detailSourceType);
				}
			}
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
			return ResponseUtil.output(wrap);
		} catch(Exception e) {
			// Errors are returned as an error response instead of propagating to the caller.
			return ResponseUtil.output(e);
		}

	}
}
