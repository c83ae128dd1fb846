/*
 * Third-party context for DingDingAppContext users. The app info comes from the lapp strategy and
 * is read from the database on each call.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.dingding.DingDingRobotPushAppInfo;
import com.kingdee.abi.util.StringUtils;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 钉钉：平台配置了企业和应用时可用
 */
class DingDingAppContext extends AbstractThirdAppContext {

    @Override
    protected UserType getUserType() {
        return UserType.DINGDING_USERID;
    }

    @Override
    protected String getUserField(ILappContextHelper lappContextHelper) {
        // Platform user field that holds the bound id.
        return "dduserid";
    }

    @Override
    protected String getCorpId(ILappContextHelper lappContextHelper) {
        // Reads the app info again on every call, with no caching.
        return getAppInfo().getCorpId();
    }

    @Override
    public boolean enable(ILappContextHelper lappContextHelper) {
        DingDingRobotPushAppInfo appInfo = getAppInfo();
        // Enabled only when both the corp id and the app key are non-blank; the helper argument is
        // not used.
        return StringUtils.isNotBlank(appInfo.getCorpId()) && StringUtils.isNotBlank(appInfo.getAppKey());
    }

    private DingDingRobotPushAppInfo getAppInfo() {
        return getLappStrategy().getDingDingAppInfo(DBExecutorImpl.getInstance());
    }
}
