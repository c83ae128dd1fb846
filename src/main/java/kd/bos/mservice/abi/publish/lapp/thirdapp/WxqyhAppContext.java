/*
 * Third-party context for WxqyhAppContext users. The app info comes from the lapp strategy and is
 * read from the database on each call.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.wxqyh.WxqyhRobotPushAppInfo;
import com.kingdee.abi.util.StringUtils;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 企业微信：平台登记了企业和应用时可用
 */
class WxqyhAppContext extends AbstractThirdAppContext {

    @Override
    protected UserType getUserType() {
        return UserType.WXQYH_USERID;
    }

    @Override
    protected String getUserField(ILappContextHelper lappContextHelper) {
        // Platform user field that holds the bound id.
        return "wxqyhuserid";
    }

    @Override
    protected String getCorpId(ILappContextHelper lappContextHelper) {
        // Reads the app info again on every call, with no caching.
        return getAppInfo().getCorpId();
    }

    @Override
    public boolean enable(ILappContextHelper lappContextHelper) {
        WxqyhRobotPushAppInfo appInfo = getAppInfo();
        // Enabled only when both the corp id and the agent id are non-blank.
        return StringUtils.isNotBlank(appInfo.getCorpId()) && StringUtils.isNotBlank(appInfo.getAgentId());
    }

    private WxqyhRobotPushAppInfo getAppInfo() {
        return getLappStrategy().getWxqyhAppInfo(DBExecutorImpl.getInstance());
    }
}
