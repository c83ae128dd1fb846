/*
 * Third-party context for YzjAppContext users. Its corp id is the eid the lapp strategy returns,
 * and it is enabled whenever an app id is configured.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.util.StringUtils;

/**
 * 云之家：配置了轻应用id即可用，企业id为租户的eid
 */
class YzjAppContext extends AbstractThirdAppContext {

    @Override
    protected UserType getUserType() {
        return UserType.YZJ_OPENID;
    }

    @Override
    protected String getUserField(ILappContextHelper lappContextHelper) {
        // Platform user field that holds the bound open id.
        return "yzjopenid";
    }

    @Override
    protected String getCorpId(ILappContextHelper lappContextHelper) {
        return getLappStrategy().getYzjEid();
    }

    @Override
    public boolean enable(ILappContextHelper lappContextHelper) {
        // Only the configured app id counts; the helper argument is ignored.
        return StringUtils.isNotBlank(LappHelper.getAppId());
    }
}
