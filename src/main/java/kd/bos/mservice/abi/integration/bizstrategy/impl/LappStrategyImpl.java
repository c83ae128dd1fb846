/*
 * Supplies platform-side enterprise settings for light-app publishing and builds entry URLs for
 * WeChat Work and DingTalk sign-in. Each URL builder first asks LappContextUtils whether this is
 * an XK standard environment, and the WeChat Work builder then checks a T_ABI_CONFIG flag. Either
 * case redirects through getKingdeeSkyDomainUrl with a QingDomainUrlEnum entry. Otherwise the corp
 * id and agent id or app key from the get...AppInfo methods are added to the URL. User-context
 * lookups create a new LappContextDomain per call, and the class keeps no mutable state of its
 * own.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.dingding.DingDingRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.wxqyh.WxqyhRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.push.missioncloud.MissonCloudServiceAccount;
import com.kingdee.abi.publish.target.lapp.strategy.ILappStrategy;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dd.service.DDConfig;
import kd.bos.dd.service.DingDingServiceHelper;
import kd.bos.dto.AppTypeEnum;
import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.lapp.model.LappUser;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;
import kd.bos.wxqyh.service.WxqyhServiceHelper;

/**
 * 轻应用获取平台方企业配置信息接口
 */

public class LappStrategyImpl implements ILappStrategy {
    /**
     * Each constant pairs a qingAppType value with the appid and suiteid parameters that
     * getKingdeeSkyDomainUrl appends. XH_WXQYH is used when the database flag is on, and XK_WXQYH
     * and XK_DINGDING are used in the XK standard environment.
     */
    enum QingDomainUrlEnum {

        XH_WXQYH("wxqyh", "YOUR_QING_APP_ID_XH", "YOUR_WXQYH_SUITE_ID_XH"),
        XK_WXQYH("wxqyh", "YOUR_QING_APP_ID_XK", "YOUR_WXQYH_SUITE_ID_XK"),
        XK_DINGDING("dingdingoffline", "YOUR_QING_APP_ID_XK", "YOUR_DINGDING_SUITE_ID");

        private final String qingAppType;
        private final String appid;
        private final String suiteid;

        QingDomainUrlEnum(String qingAppType, String appid, String suiteid) {
            this.qingAppType = qingAppType;
            this.appid = appid;
            this.suiteid = suiteid;
        }

        public String getQingAppType() {
            return qingAppType;
        }

        public String getAppid() {
            return appid;
        }

        public String getSuiteid() {
            return suiteid;
        }
    }

    /**
     * Company name passed to WxqyhServiceHelper.getCompanyInfoByName in the non-XK branch.
     */
    private static final String APP_NAME = "\u8f7b\u5206\u6790";
    private static final String CORPID = "corpid";
    private static final String AGENTID = "agentid";
    private static final String APPKEY = "appkey";
    private static final String ACCOUNT_ID = "accountId";
    /**
     * Marker in the source URL: getKingdeeSkyDomainUrl keeps the text from here on as the q
     * parameter, so every URL sent there must contain it.
     */
    private static final String LAPP_ENTRANCE = "/abi/lappEntrance.do";
    /**
     * System property key for the sky domain base URL; a built-in default applies when the
     * property is unset.
     */
    private static final String KINGDEE_SKY_DOMAIN_URL = "abi.lightapp.standard.domian.url";


    public String getId() {
        return ILappStrategy.class.getName();
    }

    /**
     * 获取平台方的企业微信账号
     */
    @Override
    public WxqyhRobotPushAppInfo getWxqyhAppInfo(IDBExecutor dbExecutor) {
        // In the XK branch, an empty corp id leaves both fields unset, so the result can carry no
        // corp id at all.
        WxqyhRobotPushAppInfo wxqyhRobotPushAppInfo = new WxqyhRobotPushAppInfo();
        if (LappContextUtils.isXKStandardEnv(LappContextUtils.XKLightAppType.WXQYH)) {
            String corpId = LappContextUtils.getXKCorpId(LappContextUtils.XKLightAppType.WXQYH);
            if (StringUtils.isNotEmpty(corpId)) {
                wxqyhRobotPushAppInfo.setCorpId(corpId);
                wxqyhRobotPushAppInfo.setAgentId("XK_WXQYH_AGENTID");
            }
        } else {
            // A null map or a missing key gives a null field; any other value is turned into text
            // with String.valueOf.
            Map<String, Object> map = WxqyhServiceHelper.getCompanyInfoByName(AppTypeEnum.QYWX.getType(), APP_NAME);
            String corpId = null;
            String agentId = null;
            if (map != null) {
                corpId = map.get(CORPID) != null ? String.valueOf(map.get(CORPID)) : null;
                agentId = map.get(AGENTID) != null ? String.valueOf(map.get(AGENTID)) : null;
            }
            wxqyhRobotPushAppInfo.setCorpId(corpId);
            wxqyhRobotPushAppInfo.setAgentId(agentId);
        }

        return wxqyhRobotPushAppInfo;
    }

    /**
     * 获取平台方的钉钉账号
     */
    @Override
    public DingDingRobotPushAppInfo getDingDingAppInfo(IDBExecutor dbExecutor) {
        DingDingRobotPushAppInfo dingDingRobotPushAppInfo = new DingDingRobotPushAppInfo();
        if (LappContextUtils.isXKStandardEnv(LappContextUtils.XKLightAppType.DINGDING)) {
            String corpId = LappContextUtils.getXKCorpId(LappContextUtils.XKLightAppType.DINGDING);
            if (StringUtils.isNotEmpty(corpId)) {
                dingDingRobotPushAppInfo.setCorpId(corpId);
                dingDingRobotPushAppInfo.setAppKey("XK_DINGDING_APPKEY");
            }
        } else {
            // Both values are copied from the shared DingTalk configuration with no checks.
            DDConfig ddConfig = DingDingServiceHelper.getConfig();
            dingDingRobotPushAppInfo.setCorpId(ddConfig.getCorpId());
            dingDingRobotPushAppInfo.setAppKey(ddConfig.getAppKey());
        }

        return dingDingRobotPushAppInfo;
    }

    /**
     * 获取平台方的任务云服务帐号
     */
    @Override
    public MissonCloudServiceAccount getMissonCloudServiceAccount() {
        return null;
    }

    /**
     * 微信企业号OAuth授权URL生成策略
     *
     * @param sourceUrl 最终要跳转的前端URL
     */
    public String genWxqyhOAuth2Url(String sourceUrl, IDBExecutor dbExecutor) {
        // Branch order matters: the XK environment check wins over the database flag, and a direct
        // WeChat OAuth2 URL is built only when neither applies.
        if (LappContextUtils.isXKStandardEnv(LappContextUtils.XKLightAppType.WXQYH)) {
            return getKingdeeSkyDomainUrl(sourceUrl, QingDomainUrlEnum.XK_WXQYH);
        }
        // The flag is read from the database on every call; a true value sends the user through
        // the XH_WXQYH sky domain entry.
        if (isWxqyhStandardIntegrationFromDB(dbExecutor)) {
            return getKingdeeSkyDomainUrl(sourceUrl, QingDomainUrlEnum.XH_WXQYH);
        }
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, "apptype", "wxqyh");
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, "appType", "wxqyh");
        // Corp id and agent id can be null here and are appended as returned.
        WxqyhRobotPushAppInfo wxqyhRobotPushAppInfo = getWxqyhAppInfo(dbExecutor);

        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, CORPID, wxqyhRobotPushAppInfo.getCorpId());
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, AGENTID, wxqyhRobotPushAppInfo.getAgentId());

        // The whole redirect URL is percent-encoded only after every parameter is added, so its
        // own ? and & stay inside redirect_uri instead of being read as parameters of the
        // authorize URL. If encoding fails, the error is logged and the raw URL is used.
        try {
            sourceUrl = URLEncoder.encode(sourceUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.getMessage(), e);
        }
        // The corp id is sent as the OAuth appid, and the encoded source URL is sent as
        // redirect_uri.
        String oAuth2Url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + wxqyhRobotPushAppInfo.getCorpId()
                + "&redirect_uri=" + sourceUrl
                + "&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
        return oAuth2Url;
    }

    /**
     * 钉钉OAuth授权URL生成策略
     *
     * @param sourceUrl 最终要跳转的前端URL
     */
    public String genDingDingOAuth2Url(String sourceUrl, IDBExecutor dbExecutor) {

        // In the XK environment, any appType parameter is removed before redirecting. corpid is
        // then added to the finished sky domain URL, so it stays outside the encoded q value.
        if (LappContextUtils.isXKStandardEnv(LappContextUtils.XKLightAppType.DINGDING)) {
            sourceUrl = removeAppTypeParam(sourceUrl);
            String qingDomainUrl = getKingdeeSkyDomainUrl(sourceUrl, QingDomainUrlEnum.XK_DINGDING);
            qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, CORPID, LappContextUtils.getXKCorpId(LappContextUtils.XKLightAppType.DINGDING));
            return qingDomainUrl;
        }

        // Otherwise no OAuth endpoint is involved: the source URL itself is returned, unencoded,
        // with apptype=dd, corpid and appkey added.
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, "apptype", "dd");
        DingDingRobotPushAppInfo dingDingRobotPushAppInfo = getDingDingAppInfo(dbExecutor);
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, CORPID, dingDingRobotPushAppInfo.getCorpId());
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, APPKEY, dingDingRobotPushAppInfo.getAppKey());
        return sourceUrl;
    }

    /**
     * 获取企业eid
     */
    public String getYzjEid() {
        // The account is resolved from the current request context's account id and tenant id.
        RequestContext requestContext = RequestContext.get();
        Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(), requestContext.getTenantId());
        return account.getEid();
    }

    /**
     * 添加从外部应用范围添加的OAuth2的uri参数
     */
    @Override
    public String addExtraParamsToUrl(String url) {
        // Adds nothing: the URL is returned as given.
        return url;
    }

    @Override
    public LappUserContext getLappUserContext(List<PublishLappConfigVO> publishLappConfigVOs, UserContext ctx, IDBExecutor executor, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        LappContextDomain lappContextDomain = new LappContextDomain(ctx, executor, tx, scheduleEngine);
        return lappContextDomain.getLappContext(null, publishLappConfigVOs);
    }

    public boolean hasConfigOpenIdByUserIdAndAppType(String userId, String appType, UserContext ctx, IDBExecutor executor, ITransactionManagement tx, IScheduleEngine scheduleEngine) {

        // Loads all light-app users for this single user id. It returns true on the first entry
        // whose stored type matches appType and whose lapp user id is not blank; no entries or no
        // match gives false.
        LappContextDomain lappContextDomain = new LappContextDomain(ctx, executor, tx, scheduleEngine);
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        Map<String, List<LappUser>> map = lappContextDomain.getAllLappContextsByUserIds(userIds);
        List<LappUser> lappUsers = map.get(userId);
        if (lappUsers != null) {
            for(LappUser lappUser : lappUsers){
                // appType is parsed with AppType.valueOf for every entry, and toPersistance is
                // applied twice before comparing with the stored user type.
                LappUserContext.AppType appTypeEnum = LappUserContext.AppType.valueOf(appType);
                if(appTypeEnum != null
                        && ((lappUser.getLappUserType().equals(appTypeEnum.toPersistance().toPersistance())))
                        && (StringUtils.isNotBlank(lappUser.getLappUserId())) ){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * sourceUrl must contain LAPP_ENTRANCE, otherwise indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String getKingdeeSkyDomainUrl(String sourceUrl, QingDomainUrlEnum domainUrlEnum) {
        // apptype and qingAppType are appended before the cut so they end up inside q. Example:
        // for a source of the form prefix/abi/lappEntrance.do?id=1, q keeps
        // /abi/lappEntrance.do?id=1 with both parameters added and drops the prefix.
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, "apptype", "kingdee_sky");
        sourceUrl = URLUtil.appendParamToUrl(sourceUrl, "qingAppType", domainUrlEnum.getQingAppType());
        // 轻云域名 lappEntrance入口之前的内容 需要放进参数q中
        String custparam = sourceUrl.substring(sourceUrl.indexOf(LAPP_ENTRANCE));
        try {  // q存在特殊符号 故需要base 64
            // If encoding fails, the error is logged and q gets the unencoded text.
            custparam = new String(Base64.getEncoder().encode(custparam.getBytes("UTF-8")),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.getMessage(), e);
        }
        // The current request's account id is appended last, after appid, suiteid and the fixed n
        // and type values.
        String accountId = RequestContext.get().getAccountId();
        String qingDomainUrl = SystemPropertyUtil.getString(KINGDEE_SKY_DOMAIN_URL, "https://qing.vendor.example/mobile/index.html");
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, "q", custparam);
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, "appid", domainUrlEnum.getAppid());
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, "n", "1");
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, "type", "1");
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, "suiteid", domainUrlEnum.getSuiteid());
        qingDomainUrl = URLUtil.appendParamToUrl(qingDomainUrl, ACCOUNT_ID, accountId);
        return qingDomainUrl;
    }

    public Boolean isWxqyhStandardIntegrationFromDB(IDBExecutor dbExecutor) {
        try {
            String sql = "SELECT FVALUE FROM T_ABI_CONFIG WHERE FKEY = ?";
            String configKey = "abi.lightapp.wxqyh.standard.integration";
            return dbExecutor.query(sql, new Object[]{configKey}, new ResultHandler<Boolean>() {
                @Override
                public Boolean handle(ResultSet rs) throws SQLException {
                    // Only the first row is read. Its FVALUE bytes are decoded with the platform
                    // default charset, and Boolean.parseBoolean accepts only "true" in any letter
                    // case, so a missing row or any other value gives false.
                    while (rs.next()) {
                        return Boolean.parseBoolean(new String(rs.getBytes("FVALUE")));
                    }
                    return false;
                }
            });
        } catch (AbstractIntegratedException e) {
            // Query failures are logged and fall through to false, so a database error acts like
            // the flag being off.
            LogUtil.error("获取企微集成配置信息失败：" + e.getMessage(), e);
        } catch (SQLException e) {
            LogUtil.error("获取企微集成配置信息失败：" + e.getMessage(), e);
        }
        return false;
    }

    /**
     * The search is case-sensitive, so a lowercase apptype parameter is left in place.
     */
    private String removeAppTypeParam(String url) {
        // 找到 "appType=" 的起始位置
        int index = url.indexOf("appType=");

        // 如果没有找到 "appType=" 参数，直接返回原始 URL
        if (index == -1) {
            return url;
        }

        // 找到参数之后的 "&" 符号或 "=" 之后的内容
        int endIndex = url.indexOf("&", index);

        // Example: x?a=1&appType=dd&b=2 loses appType=dd& up to and including the next &, giving
        // x?a=1&b=2. x?a=1&appType=dd has no later &, so appType=dd is cut, leaving x?a=1&.
        if (endIndex == -1) {
            // 如果没有找到后续的 "&" 符号，则表示是 URL 的最后一个参数
            url = url.replace("appType=" + url.substring(index + "appType=".length()), "");
        } else {
            // 如果有后续的 "&" 符号，则表示不是 URL 的最后一个参数
            url = url.replace(url.substring(index, endIndex + 1), "");
        }

        // Trims one leftover separator. x?a=1& becomes x?a=1, and x?appType=dd first becomes x?
        // and then x.
        if (url.endsWith("?") || url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }
}
