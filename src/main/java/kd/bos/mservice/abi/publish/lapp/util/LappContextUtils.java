/*
 * Gathers request-scoped context for publishing light apps: the current user and account, the URL
 * prefix for published paths, a user's name and picture for sharing, and a datacenter model. It
 * also checks for the XK environment. Account data is always resolved through
 * AccountUtils.getCorrectAccount from the account and tenant ids of the current RequestContext,
 * and the product type comes from ThirdAppFactory. The XK helpers read a tenant property whose key
 * is chosen by the XKLightAppType value.
 */
package kd.bos.mservice.abi.publish.lapp.util;

import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.target.lapp.exception.GetServicePrefixUrlException;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.login.thirdauth.app.sky.SkyUtils;
import kd.bos.mservice.abi.publish.lapp.model.DatacenterModel;
import kd.bos.mservice.abi.publish.lapp.thirdapp.ThirdAppFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class LappContextUtils {
	/**
	 * Value that SkyUtils.getSystemEnv must return for isXKStandardEnv to hold.
	 */
	private static final String XK_ENV_TYPE = "2";
    /**
     * 小咖轻应用类型
     */
    public enum XKLightAppType {

        /**
         * 微信轻应用
         */
        WXQYH("abi.lightapp.xk.wxqyh.corpid"),
        /**
         * 钉钉轻应用
         */
        DINGDING("abi.lightapp.xk.dingding.corpid");

        /**
         * Tenant property key that holds the corp id for this app type.
         */
        private final String key;

        XKLightAppType(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

	/**
	 * Returns a new map with the keys scene, userName and accountId. The account id comes from the
	 * account that AccountUtils resolves, not straight from the request.
	 */
	public static Map<String,String> getLappContextForPublish() {
		RequestContext requestContext = RequestContext.get();
		Map<String,String> result = new HashMap<>();
		result.put("scene", ThirdAppFactory.getProductType());
        Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(), requestContext.getTenantId());
		result.put("userName", requestContext.getUserName());
		result.put("accountId", account.getAccountId());
		return result;
	}
	
	public static String getLappPathPrefix() {
		// A configured prefix wins; the domain context URL is used only when the configured one is
		// blank.
		String sParamPathPrefix = LappHelper.getConfiguredPublishUrlPrefix();
		if (StringUtils.isNotBlank(sParamPathPrefix)) {
			return sParamPathPrefix;
		}
		sParamPathPrefix = UrlService.getDomainContextUrl();
		if(sParamPathPrefix == null) {
			new GetServicePrefixUrlException("fail to get service prefix url");
		}else if(sParamPathPrefix.endsWith("/")){
			// Drops exactly one trailing slash, for example host/ctx/ becomes host/ctx, so callers
			// can append paths that begin with a slash.
			sParamPathPrefix = sParamPathPrefix.substring(0,sParamPathPrefix.lastIndexOf('/'));
		}
		return sParamPathPrefix;
	}

	public static Map<String,String> getShareContext(String userId){
		Map<String,String> result = new HashMap<>();
		//获取用户信息
		DynamicObject userInfoObject = BusinessDataServiceHelper.loadSingle(userId,"bos_user", "name, picturefield");
		result.put("userName", userInfoObject.get("name").toString());
		result.put("userPictureFiled", userInfoObject.get("picturefield").toString());
		return result;
	}
	
	public static DatacenterModel getDatacenterModel(String datacenterUUID) {
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(), requestContext.getTenantId());
		DatacenterModel datacenterModel = new DatacenterModel();
        datacenterModel.setDatacenterUUID(datacenterUUID);
        datacenterModel.setAccountId(account.getAccountId());
        datacenterModel.setAccountName(account.getAccountName());
        datacenterModel.setProductType(ThirdAppFactory.getProductType());
        return datacenterModel;
	}

    /**
     * 判断是否为小咖标准环境
     */
    public static boolean isXKStandardEnv(XKLightAppType xkLightAppType) {
        // True only when the system env equals XK_ENV_TYPE and the tenant has a non-blank corp id
        // for this app type.
        return XK_ENV_TYPE.equals(SkyUtils.getSystemEnv()) && StringUtils.isNotBlank(SystemPropertyUtil.getTenantProperty(xkLightAppType.getKey(), null, false));
    }

    /**
     * 获取小咖企业id
     */
    public static String getXKCorpId(XKLightAppType xkLightAppType){
        return SystemPropertyUtil.getTenantProperty(xkLightAppType.getKey(), null, false);
    }
}
