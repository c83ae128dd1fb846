/*
 * Third-party context for a configured external app. Users are matched by a platform user field
 * chosen by the configured app user type.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;

/**
 * 其他第三方应用：有第三方应用配置时可用，按配置的匹配方式用平台用户的用户名、手机或邮箱对应
 */
class ThirdPartyAppContext extends AbstractThirdAppContext {

    @Override
    protected UserType getUserType() {
        return UserType.THIRDPARTY_USERID;
    }

    @Override
    protected String getUserField(ILappContextHelper lappContextHelper) {
        // With no config, the username field is used, although enable reports the app as off in
        // that case.
        ThirdPartyConfig thirdPartyConfig = lappContextHelper.getThirdPartyConfig();
        if (thirdPartyConfig == null) {
            return "username";
        }
        // PHONE maps to "phone" and EMAIL to "email"; any other type falls back to "username".
        switch (thirdPartyConfig.getAppUserType()) {
            case PHONE:
                return "phone";
            case EMAIL:
                return "email";
            default:
                return "username";
        }
    }

    @Override
    protected String getCorpId(ILappContextHelper lappContextHelper) {
        // This kind of app has no corp id.
        return null;
    }

    @Override
    public boolean enable(ILappContextHelper lappContextHelper) {
        // Enabled exactly when a third-party config exists.
        return lappContextHelper.getThirdPartyConfig() != null;
    }
}
