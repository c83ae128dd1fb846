/*
 * Handles app menu publishing requests. Each request method reads string parameters from the map,
 * delegates to an AppMenuManageDomain built on first use, and returns a ResponseUtil-encoded
 * success wrapper. Most of them turn any exception into an error response. The static regist wires
 * app menu implementations into the publish, import/export and export factories under key 0, and
 * registers reference handlers. Preset flags replace the caller's spaceId with the preset user id.
 */
package kd.bos.mservice.abi.publish.appmenu;

import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.dashboard.reference.impl.RefHandlerFactory;
import com.kingdee.abi.imexport.exporter.common.publishtarget.PublishExporterFactory;
import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishManageDomainFactory;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.target.PublishTargetImexportDomainFactory;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.space.CollaborationSpacePermission;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.AppMenuHelper;
import kd.bos.mservice.abi.imexport.exporter.AppmenuExporter;
import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuServiceStrategy;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuPublishTargetDomain;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuPublishTargetImexportDomain;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;
import kd.bos.mservice.abi.publish.appmenu.refhandler.AppMenuRefHandler;

public class AppMenuService extends AbstractPublishManageService {
   
	/**
	 * Built on first call to getPublishManageDomain and reused for the rest of this service
	 * instance.
	 */
	private AppMenuManageDomain appMenuManageDomain;
	
	private AppMenuHelper appMenuHelper;

	/**
	 * Registers the class of whatever service the strategy supplies, so a strategy subclass, not
	 * necessarily AppMenuService, handles publish requests for key 0.
	 */
	public static void regist() {
		IAppMenuServiceStrategy appMenuServiceStrategy = (IAppMenuServiceStrategy) CustomStrategyRegistrar.getStrategy(IAppMenuServiceStrategy.class);
		AppMenuService appMenuService = appMenuServiceStrategy.getAppMenuService();
		PublishServcieFactory.registPublishServcie(0,appMenuService.getClass());
		PublishTargetImexportDomainFactory.registPublishTargetDomain(0, AppMenuPublishTargetImexportDomain.class);
		PublishTargetDomainFactory.registPublishTargetDomain(0, AppMenuPublishTargetDomain.class);
		PublishManageDomainFactory.registPublishManageDomain(0, AppMenuManageDomain.class);
		// Both the appmenu and appmenu_qing reference types resolve to the same handler class.
		RefHandlerFactory.registerRefHandler(RefTypeEnum.appmenu, AppMenuRefHandler.class);
		RefHandlerFactory.registerRefHandler(RefTypeEnum.appmenu_qing, AppMenuRefHandler.class);
		// 服务端导出
		PublishExporterFactory.regist(0, AppmenuExporter.class);
	}
	
	/**
	 * 获取发布管理域
	 * @return
	 */
	@Override
	protected AppMenuManageDomain getPublishManageDomain(){
		if(appMenuManageDomain==null){
			// Uses the inherited user context, transaction, database executor and schedule engine,
			// so these must be set before the first call.
			appMenuManageDomain= new AppMenuManageDomain(this.userContext, this.tx, this.dbExecutor, this.scheduleEngine);
		}
		return appMenuManageDomain;
	}
	
	private AppMenuHelper getAppMenuHelper() {
		if (appMenuHelper == null) {
			appMenuHelper = new AppMenuHelper(this.userContext, this.tx, this.dbExecutor);
		}
		return appMenuHelper;
	}
	
	public byte[] getAppMenuTree(Map<String,String> paramMap){
		try{
			String spaceId = paramMap.get("spaceId");
			// Boolean.parseBoolean yields true only for "true" in any case; a missing value, or
			// "yes", yields false.
			boolean isPreset = Boolean.parseBoolean(paramMap.get("isPreset"));
			if (isPreset) {
				// Preset requests ignore any spaceId the caller sent.
				spaceId = IntegratedHelper.getPresetUserId();
			}
			boolean showAll = Boolean.parseBoolean( paramMap.get("showAll"));
			boolean excludeEmpty = Boolean.parseBoolean(paramMap.get("excludeEmpty") );
			boolean forceLoadAll = Boolean.parseBoolean(paramMap.get("forceLoadAll") );
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().getAppMenuTree(spaceId, showAll, excludeEmpty, forceLoadAll)));
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	
	public byte[] getAppQingMenu(Map<String,String> paramMap){
		String appId = paramMap.get("appId");
		try{
			List<PublishAppMenuBO> result = getPublishManageDomain().getAppQingMenu(appId);
			// The list is encoded to a JSON string before wrapping, whereas the other methods wrap
			// the domain result directly.
			String json = JsonUtil.encodeToString(result);
			return ResponseUtil.output(new ResponseSuccessWrap(json));
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] loadPublishInfos(Map<String,String> paramMap){
		String cloudId = paramMap.get("cloudId");
		String appId = paramMap.get("appId");
		String appMenuId = paramMap.get("appMenuId");
		String appMenuId2 = paramMap.get("appMenuId2");
		try{
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getPublishManageDomain().loadPublishInfos(cloudId, appId, appMenuId, appMenuId2));
			// The wrap goes through the inherited interestInBehavior before output, as in the
			// other publish-info loads.
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] loadAllPublishInfos(Map<String,String> paramMap){
		try{
			boolean isPresetPublish = Boolean.parseBoolean(paramMap.get("isPresetPublish"));
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getPublishManageDomain().loadAllPublishInfos(isPresetPublish));
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@CollaborationSpacePermission
	public byte[] loadAllPublishInfosByPagination(  Map<String,String> paramMap){
		boolean isPresetPublish = Boolean.parseBoolean(paramMap.get("isPresetPublish"));
		String cloudId = paramMap.get("cloudId");
		String appId = paramMap.get("appId");
		String appMenuId = paramMap.get("appMenuId");
		String appMenuId2 = paramMap.get("appMenuId2");
		// Parsing runs before the try block, so a missing or non-numeric targetPage or pageSize
		// throws NumberFormatException to the caller instead of returning an error response; a
		// null value gives that exception too.
		Integer targetPage = Integer.parseInt(paramMap.get("targetPage"));
		Integer pageSize = Integer.parseInt(paramMap.get("pageSize"));
		String searchText = paramMap.get("searchText");
		String currentType = paramMap.get("currentType");
		String sortField = paramMap.get("sortField");
		String sortOrder = paramMap.get("sortOrder");
		String spaceId = paramMap.get("spaceId");
		// Here isLoadAll is passed to the domain alongside spaceId, rather than clearing spaceId
		// as loadHitNumberOfAllPath does.
		if(isPresetPublish) {
			spaceId = IntegratedHelper.getPresetUserId();
		}
		boolean isLoadAll =  Boolean.parseBoolean(paramMap.get("isLoadAll"));
		try {
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getPublishManageDomain().loadAllPublishInfosByPagination(isPresetPublish, cloudId, appId, appMenuId, appMenuId2, targetPage, pageSize, searchText, currentType,sortField,sortOrder,spaceId,isLoadAll));
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] loadHitNumberOfAllPath(  Map<String,String> paramMap){
		try {
			boolean isPresetPublish = Boolean.parseBoolean(paramMap.get("isPresetPublish"));
			String searchText = paramMap.get("searchText");
			String currentType = paramMap.get("currentType");
			String spaceId = paramMap.get("spaceId");
			boolean isLoadAll = Boolean.parseBoolean(paramMap.get("isLoadAll"));
			if(isPresetPublish) {
				spaceId = IntegratedHelper.getPresetUserId();
			}
			// This check follows the preset override, so when isPresetPublish and isLoadAll are
			// both "true", the domain receives a null spaceId.
			if(isLoadAll) {
				spaceId = null;
			}
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().getHitNumberOfAllPath(spaceId, searchText, currentType)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] checkPresetPermission(Map<String,String> paramMap) {
		try{
			// The response body holds one key, e.g. {isCurrentUserInQingAdminRole: true}; no
			// request parameter affects it.
			Map<String,Object> result = new HashMap<String,Object>();
			boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
			result.put("isCurrentUserInQingAdminRole",isCurrentUserInQingAdminRole);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] loadPageIndexByPublishId(Map<String,String> paramMap){
		try {
			String cloudId = paramMap.get("cloudId");
			String appId = paramMap.get("appId");
			String appMenuId = paramMap.get("appMenuId");
			String appMenuId2 = paramMap.get("appMenuId2");
			String publishId = paramMap.get("publishId");
			// Unlike the paginated load, parsing here is inside the try, so a bad pageSize becomes
			// an error response.
			int pageSize = Integer.parseInt(paramMap.get("pageSize"));
			String spaceId = paramMap.get("spaceId");
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadPageIndexByPublishId(cloudId, appId, appMenuId, appMenuId2, publishId,pageSize,spaceId)));
		}catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
}
