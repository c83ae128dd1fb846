/*
 * Answers light-app publishing requests. Each public method reads string parameters from a map and
 * delegates to a lazily built LappContextDomain, a PushScheduleExecutor or inherited domains, then
 * wraps the result in a success response serialized to bytes. Most methods catch exceptions and
 * return them as output instead of throwing. The two lazy helpers copy the inherited userContext,
 * dbExecutor, tx and scheduleEngine at first use, so those must be set before any request method
 * runs.
 */
package kd.bos.mservice.abi.publish.lapp;

import com.kingdee.abi.collaboration.access.CheckSpacePermit;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.imexport.importer.pkg.publish.PublishImporterFactory;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.lapp.util.UserContextConverter;
import com.kingdee.abi.publish.model.PermissionInfo;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PushTargetType;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.target.lapp.AbstractLappService;
import com.kingdee.abi.publish.target.lapp.LappPublishTargetDomain;
import com.kingdee.abi.publish.target.lapp.LappSyncDomain;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.dingding.DingDingRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.wxqyh.WxqyhRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.strategy.ILappStrategy;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.mservice.abi.imexport.importer.LappTargetPublishImporter;
import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.lapp.model.DatacenterModel;
import kd.bos.mservice.abi.publish.lapp.model.LappContextModel;
import kd.bos.mservice.abi.publish.lapp.model.LappUser;
import kd.bos.mservice.abi.publish.lapp.thirdapp.ThirdAppFactory;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;
import kd.bos.mservice.abi.schedule.executer.impl.PushScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class IERPLappServcie extends AbstractLappService {

	public static void regist() {
		// This service, LappPublishTargetDomain and LappTargetPublishImporter are each bound to
		// key 2 in their own factory.
		PublishServcieFactory.registPublishServcie(2, IERPLappServcie.class);
		PublishTargetDomainFactory.registPublishTargetDomain(2,
				LappPublishTargetDomain.class);
		PublishImporterFactory.regist(2, LappTargetPublishImporter.class);
	}

	private LappContextDomain lappContextDomain;

	private PushScheduleExecutor pushScheduleExecuter;

	/**
	 * Created once and cached. It is wired to the inherited publish manage domain, so both work on
	 * the same context and transaction objects.
	 */
	private LappContextDomain getLappContextDomain() {
		if (lappContextDomain == null) {
			lappContextDomain = new LappContextDomain(userContext, dbExecutor,
					tx, scheduleEngine);
			lappContextDomain.setLappDomain(getPublishManageDomain());
		}
		return lappContextDomain;
	}

	/**
	 * Same lazy pattern as the context domain: the executor keeps the collaborators that were
	 * current at first use.
	 */
	private PushScheduleExecutor getPushScheduleExecuter() {
		if (pushScheduleExecuter == null) {
			pushScheduleExecuter = new PushScheduleExecutor();
			pushScheduleExecuter.setDBExecutor(dbExecutor);
			pushScheduleExecuter.setUserContext(userContext);
			pushScheduleExecuter.setTx(tx);
			pushScheduleExecuter.setScheduleEngine(scheduleEngine);
		}
		return pushScheduleExecuter;
	}

	@Override
	public byte[] getLappContext(Map<String, String> params) {
		try {
			RequestContext requestContext = RequestContext.get();

			// The user's name and picture field are loaded from the bos_user entity by the current
			// user id. A missing picture value would fail at toString below and come back as an
			// error response.
			String userId = userContext.getUserId();
			DynamicObject userInfoObject = BusinessDataServiceHelper
					.loadSingle(userId, "bos_user",
							"name, picturefield");

			Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(),
					requestContext.getTenantId());

			String datacenterUUID = getLappSyncDomain()
					.getSyncedDatacenterUUID();

			String appType = params.get("appType");

			List<PublishLappConfigVO> publishLappConfigVOs = new ArrayList<>();

			// publishLappConfigVOs is passed in empty and the same list is later put on the model,
			// so whatever the domain adds to it is what the response carries.
			LappUserContext lappUserContext = getLappContextDomain()
					.getLappContext(appType, publishLappConfigVOs);

			LappContextModel lappContextModel = new LappContextModel();

			lappContextModel.setScene(ThirdAppFactory.getProductType());
			lappContextModel.setEid(lappUserContext.getCorpId());
			lappContextModel.setLappUserId(lappUserContext.getLappUserId());
			lappContextModel
					.setLappUserType(lappUserContext.getLappUserType());

			lappContextModel.setUserName(requestContext.getUserName());
			lappContextModel.setUserPictureField(
					userInfoObject.get("picturefield").toString());

			// account
			lappContextModel.setAccountId(account.getAccountId());
			// 服务器地址
			lappContextModel.setServerHostUrl(LappHelper.getServerHostUrl());
			// 应用id
			lappContextModel.setAppId(LappHelper.getAppId());
			// 移动端地址
			lappContextModel.setMobileServerHostUrl(
					LappHelper.getMobileServerHostUrl());

			// 同步过数据中心，这个uuid才有值
			// 当前数据中心uuid
			lappContextModel.setDatacenterUUID(datacenterUUID);

			// qing管理员权限
			boolean isQingAdminRole = IntegratedHelper
					.isCurrentUserInQingAdminRole();
			lappContextModel.setQingAdminRole(isQingAdminRole);

			boolean hasLappManagePerm = IntegratedHelper.checkLappManagePermission(userContext);
			lappContextModel.setHasLappManagePermission(hasLappManagePerm);

			if (isQingAdminRole) {
				String adminRoleUserId = IntegratedHelper.getPresetUserId();
				lappContextModel.setQingAdminRoleUserId(adminRoleUserId);
			}
			// Editing the data center needs both a synced data center (non-null UUID) and the
			// admin role. An admin with no synced data center stays a non-editor.
			if (datacenterUUID != null && isQingAdminRole) {
				lappContextModel.setDatacenterEditor(true);
			}

			// 配置的应用入口访问地址前缀
			lappContextModel.setConfiguredPublishUrlPrefix(
					LappHelper.getConfiguredPublishUrlPrefix());
			// 发布应用入口地址的额外参数Map
			lappContextModel.setExtraPublishUrlParamMap(new HashMap<>());
			// 轻应用发布配置列表
			lappContextModel.setPublishLappConfigs(publishLappConfigVOs);
			// 部署类型私有化判断
			lappContextModel.setPrivate(LappHelper.isPrivate());

			return ResponseUtil.output(new ResponseSuccessWrap(lappContextModel));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getLappContextsByIds(Map<String, String> params) {
		try {
			String appType = params.get("appType");
			// userIds arrives as a JSON array string. Boolean.parseBoolean turns a missing value,
			// or anything but a case-insensitive "true", into false.
			List<String> userIds = (List<String>) JsonUtil
					.decodeFromString(params.get("userIds"), List.class);

			boolean loadAllContexts = Boolean
					.parseBoolean(params.get("loadAllContexts"));

			AbstractLappService.LappContextResult result = getLappContextDomain()
					.getLappContextsByIds(userIds, appType, loadAllContexts);

			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getShareContext(Map<String, String> params) {
		// Has no try block, so an exception from LappContextUtils propagates to the caller instead
		// of becoming an error response.
		String userId = userContext.getUserId();

		Map<String, String> result = LappContextUtils.getShareContext(userId);
		return ResponseUtil.output(new ResponseSuccessWrap(result));
	}

	@Override
	public byte[] loadPushContext(Map<String, String> params) {
		// Keys are the persisted push target type as a string, and only configured targets get an
		// entry with value true. A target with no entry means it is not configured.
		Map<String, Boolean> result = new HashMap<>();
		ILappStrategy lappStrategy = (ILappStrategy) CustomStrategyRegistrar
				.getStrategy(ILappStrategy.class);

		WxqyhRobotPushAppInfo wxqyhAppInfo = lappStrategy
				.getWxqyhAppInfo(dbExecutor);

		// The first robot counts as configured only when both corpId and agentId are non-empty.
		// The second robot, below, needs corpId and appKey instead.
		if (StringUtils.isNotEmpty(wxqyhAppInfo.getCorpId())
				&& StringUtils.isNotEmpty(wxqyhAppInfo.getAgentId())) {
			result.put(
					String.valueOf(PushTargetType.WXQYH_ROBOT.toPersistance()),
					true);
		}

		DingDingRobotPushAppInfo dingDingAppInfo = lappStrategy
				.getDingDingAppInfo(dbExecutor);

		if (StringUtils.isNotEmpty(dingDingAppInfo.getCorpId())
				&& StringUtils.isNotEmpty(dingDingAppInfo.getAppKey())) {
			result.put(String
					.valueOf(PushTargetType.DINGDING_ROBOT.toPersistance()),
					true);
		}

		// The third target needs only a non-null service account object.
		if (lappStrategy.getMissonCloudServiceAccount() != null) {
			result.put(String.valueOf(
					PushTargetType.MISSION_CLOUD_SERVICE_ACCOUNT
							.toPersistance()),
					true);
		}

		return ResponseUtil.output(new ResponseSuccessWrap(result));

	}
	
	/**
	 * 根据角色Id获取对应的用户id
	 */
	public byte[] getUserIdsByRoleId(Map<String, String> params) {
		// A set is used so that a user who holds several of the listed roles appears once. For
		// example, roles A={u1,u2} and B={u2,u3} give {u1,u2,u3}.
		Set<String> userIds = new HashSet<String>();
		try {
			String roleIdStr = params.get("roleId");
			// roleId carries a JSON array of role ids, not a single id.
			List<String> roleIds = (List<String>) JsonUtil.decodeFromString(roleIdStr, List.class);
			for(int i=0;i < roleIds.size();i++) {
				String roleId = roleIds.get(i);
				userIds.addAll(IntegratedHelper.getUserIdsByRoleId(roleId));
			}
			
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
		return ResponseUtil.output(new ResponseSuccessWrap(userIds));
	}

	/**
	 * Converts the persisted user type into its app type, and passes that app type's name to the
	 * domain. The config list is filled by the domain and then discarded.
	 */
	protected LappUserContext getLappContext(String lappUserType) {
		LappUserContext.UserType userType = LappUserContext.UserType
				.fromPersistance(lappUserType);
		LappUserContext.AppType appType = LappUserContext.AppType
				.getAppTypeByUserType(userType);

		List<PublishLappConfigVO> publishLappConfigVOs = new ArrayList<>(16);
		return getLappContextDomain().getLappContext(appType.name(),
				publishLappConfigVOs);
	}

	public byte[] loadDatacenterInfo(Map<String, String> params) {
		try {
			LappSyncDomain lappSyncDomain = getLappSyncDomain();
			// The returned map must contain a datacenterUUID entry as a String. The model built
			// from it is added under datacenterInfo in the same map.
			Map<String, Object> result = lappSyncDomain.loadDatacenterInfoMap();
			DatacenterModel datacenterModel = LappContextUtils
					.getDatacenterModel((String) result.get("datacenterUUID"));
			result.put("datacenterInfo", datacenterModel);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}

	}

	@Override
	public byte[] checkSameSource(Map<String, String> params) {
		String publishId = params.get("publishId");
		String sourceId = params.get("sourceId");

		try {
			PublishPO publishPO = getPublishManageDomain().checkSameSource(publishId);

			List<PermissionInfo> permissionInfos = getPublishManageDomain().loadPublishPermissionInfo(publishId);

			Set<String> allUserId = new HashSet<>();
			// Type 0 entries hold a user id and are added directly. Type 1 entries hold a role id
			// that is expanded into its users. Entries of any other type are ignored.
			for (PermissionInfo permissionInfo : permissionInfos) {
				if (permissionInfo.getType() == 0) {
					allUserId.add(permissionInfo.getViewerId());
				} else if (permissionInfo.getType() == 1) {
					allUserId.addAll(IntegratedHelper.getUserIdsByRoleId(permissionInfo.getViewerId()));
				}
			}

			// If sourceId is itself a publish id, it is replaced by the tag id of that stored
			// publish record, so both sides are compared as tag ids. If no record is found, the id
			// stays unchanged.
			if (sourceId != null && PublishUtil.isPublish(sourceId)) {
				PublishPO oldInfo = getPublishInfoDao().getPublishInfoByInfoId(sourceId);
				if (oldInfo != null) {
					sourceId = oldInfo.getTagId();
				}
			}

			// With no publish record for publishId the sources count as the same. Otherwise the
			// record's tag id must equal sourceId, e.g. tag "t1" vs source "t1" gives true and
			// "t2" gives false.
			boolean sameSource = true;
			if (publishPO != null) {
				sameSource = publishPO.getTagId().equals(sourceId);
			}

			Map<String, Object> result = new HashMap<>();
			result.put("sameSource", sameSource);
			result.put("permissionId", allUserId);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
			return ResponseUtil.output(wrap);

		} catch (Exception e) {
			return ResponseUtil.output(e);
		}

	}

	@Override
	@CheckSpacePermit(type = SpaceResourceEnum.LAPP_PUSH, pattern = "configId")
	public byte[] doPush(Map<String, String> params) {
		String configId = params.get("configId");

		String timeStamp = params.get("timeStamp");

		try {
			// Unlike the e-mail push, only the source id is set on the schedule record, and the
			// map carries only the timestamp.
			SchedulePO schedulePO = new SchedulePO();
			schedulePO.setSourceID(configId);
			Map<String, Object> map = new HashMap<>();
			map.put("timeStamp", timeStamp);
			// A rejected timestamp produces an error response without running the executor.
			boolean isAuthorizedRequest = getPushScheduleExecuter()
					.checkDoPushRequest(timeStamp);

			if (isAuthorizedRequest) {
				getPushScheduleExecuter().execute(schedulePO, map);
				return ResponseUtil.output(new ResponseSuccessWrap(true));
			} else {
				return ResponseUtil
						.output(new ResponseErrorWrap(
								new Exception("unauthorized request!")));
			}

		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getServerTimeStamp(Map<String, String> params) {
		try {
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(
					(System.currentTimeMillis() + ""));
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getServerTimeStampForDoPush(Map<String, String> params) {
		try {
			String timeStamp = getPushScheduleExecuter()
					.getServerTimeStampForDoPush();
			return ResponseUtil
					.output(new ResponseSuccessWrap(timeStamp));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] loadThirdPartyConfig(Map<String, String> params) {

		// These three user-matching types are always offered, whatever the stored config says.
		List<ThirdPartyConfig.AppUserType> appUserTypes = new ArrayList<>();
		appUserTypes.add(ThirdPartyConfig.AppUserType.USER_NAME);
		appUserTypes.add(ThirdPartyConfig.AppUserType.PHONE);
		appUserTypes.add(ThirdPartyConfig.AppUserType.EMAIL);
		// The license lookup runs outside the try block, so a failure there is not turned into an
		// error response.
		Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
		String licenseCode = productInfo.get("productNo");

		try {
			ThirdPartyConfig thirdPartyConfig = getPublishManageDomain()
					.loadThirdPartyConfig();
			Map<String, Object> result = new HashMap<>();
			result.put("thirdPartyConfig", thirdPartyConfig);
			result.put("appUserTypes", appUserTypes);
			result.put("licenseCode", licenseCode);

			// The current time in milliseconds is encrypted with the RSA public key before being
			// returned, so the client receives ciphertext rather than a readable timestamp.
			result.put("timestamp", UserContextConverter.RSAEncryptUtils
					.encryptByPublicKey(String.valueOf(System.currentTimeMillis())));
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}

	}

	public byte[] loadPermissionLappContexts(Map<String, String> params) {
		try {
			String appType = params.get("appType");
			List<String> publishIds = (List<String>) JsonUtil
					.decodeFromString(params.get("publishIds"), List.class);

			Map<String, Set<String>> permissionUserMap = new HashMap<>();
			Set<String> allUserIds = new HashSet<>();
			Set<String> roleNames = new HashSet<>();
			// The three collections start empty and are filled by collectPermissionUserInfos for
			// the given publish ids. The first two are then handed to the context domain, and
			// roleNames is added to its result.
			getPublishManageDomain().collectPermissionUserInfos(permissionUserMap, allUserIds, roleNames, publishIds);
			Map<String, Object> result = getLappContextDomain()
					.loadPermissionLappContexts(permissionUserMap, allUserIds,
							appType);
			result.put("roleNames", roleNames);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getLappContextToken(Map<String, String> params) {
		String appTypeStr = params.get("appType");
		// AppType.valueOf throws for an unknown or missing appType, and this happens before the
		// try block, so that failure is not turned into an error response.
		LappUserContext.AppType appType = LappUserContext.AppType.valueOf(appTypeStr);

		Map<String, String> result = getLappContextDomain()
				.getLappContextToken(appType);
		// 同步过数据中心，这个uuid才有值
		// 当前数据中心uuid
		try {
			String datacenterUUID = getLappSyncDomain()
					.getSyncedDatacenterUUID();
			result.put("datacenterUUID", datacenterUUID);
		} catch (AbstractException e) {
			LogUtil.error("get datacenterUUID failed", e);
		}
		return ResponseUtil.output(new ResponseSuccessWrap(result));
	}

	@Override
	public byte[] getAllLappContextsByUserIds(Map<String, String> params) {
		try {
			List<String> userIds = (List<String>) JsonUtil
					.decodeFromString(params.get("userIds"), List.class);
			// Only the first element is checked for the "curUserId" placeholder. For example,
			// ["curUserId","u9"] becomes [current user id,"u9"], while a placeholder in any later
			// position is passed on unchanged.
			if (CollectionUtils.isNotEmpty(userIds)
					&& "curUserId".equals(userIds.get(0))) {
				userIds.set(0, userContext.getUserId());
			}

			Map<String, List<LappUser>> result = getLappContextDomain()
					.getAllLappContextsByUserIds(userIds);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

}
